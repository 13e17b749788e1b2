/*
 * Starts coroutines by intercepting a continuation with the interceptor from its context and
 * resuming it once with Unit in cancellable mode. The three starters differ in what they start: an
 * existing continuation, a new coroutine built from a one-argument block, or one built from a
 * block plus a receiver with an optional cancellation callback. If anything throws during startup,
 * the given completion is resumed with the failure and the same throwable is thrown on to the
 * caller.
 */
package coroutines.start;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CoroutineStartersKt {
    public static final void startCoroutineCancellable(Continuation<? super Unit> continuation, Continuation<?> fatalCompletion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable e) {
            // Here fatalCompletion, not the started continuation, receives the failure.
            resumeWithException(fatalCompletion, e);
        }
    }

    public static final <T> void createAndStartCoroutine(Function1<? super Continuation<? super T>, ? extends Object> block, Continuation<? super T> fatalCompletion) {
        try {
            // fatalCompletion serves both as the new coroutine's completion and as the one failed
            // if startup throws.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, fatalCompletion));
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable e) {
            resumeWithException(fatalCompletion, e);
        }
    }

    public static final <R, T> void startCoroutineWithReceiver(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver,
            Continuation<? super T> completion, Function1<? super Throwable, Unit> onCancellation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            Result.Companion companion = Result.Companion;
            // Only this starter passes a cancellation callback through. The other two pass null.
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    public static void startCoroutineWithReceiver$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        // Bit value 4 in mask means the caller left onCancellation out, so null is passed. For
        // example, mask 4 gives null and mask 0 keeps the given callback.
        startCoroutineWithReceiver(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    // Fails the completion with the exception, then throws it on.
    private static final void resumeWithException(Continuation<?> completion, Throwable exception) {
        Result.Companion companion = Result.Companion;
        completion.resumeWith(ResultKt.createFailure(exception));
        // rethrow never returns. The throw keyword here only tells the compiler that the path
        // ends, so the caller receives the original throwable.
        throw rethrow(exception);
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
