/*
 * Runs suspending blocks at once on the calling thread, with no interception. The two
 * startCoroutineUninterceptedOrReturn2 overloads resume the completion directly when the block
 * returns a value or throws. When the block suspends, they leave resuming to the block.
 * undispatchedWithResult instead hands the block's value, or a wrapped failure, to the coroutine's
 * k0. It then returns or throws the outcome, or returns the suspended marker when the block or k0
 * calls for it.
 */
package coroutines.start;

import J3.A_2;
import J3.D0_2;

import kotlinx.coroutines.internal.C_2;
import kotlinx.coroutines.internal.x_2;

import kotlin.Result;
import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import q3.h_2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.TypeIntrinsics;

public final class UndispatchedStartersKt {
    // Runs the block in the completion's thread context and resumes the completion with its result.
    public static final <T> void startCoroutineUninterceptedOrReturn2(Function1<? super Continuation<? super T>, ? extends Object> block, Continuation<? super T> completion) {
        // The object returned by h_2.a is both handed to the block and resumed here, so the block
        // and this method report through the same continuation.
        Continuation safeCompletion = h_2.a(completion);
        Object result;
        try {
            CoroutineContext context = completion.getContext();
            Object oldValue = C_2.c(context, null);
            try {
                result = ((Function1) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 1)).invoke(safeCompletion);
            } finally {
                // This runs before the catch below, so the value saved from C_2.c goes back to
                // C_2.a whether the block returns or throws.
                C_2.a(context, oldValue);
            }
        } catch (Throwable exception) {
            Result.Companion companion = Result.Companion;
            // Any throwable from the arity check or from the block lands here and is not thrown on
            // to the caller.
            safeCompletion.resumeWith(Result.a(ResultKt.createFailure(exception)));
            return;
        }
        // The suspended marker means the block will resume the completion itself later, and a
        // continuation must be resumed only once.
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            safeCompletion.resumeWith(Result.a(result));
        }
    }

    /**
     * Same flow as the overload above, with receiver passed as the block's first argument.
     */
    public static final <R, T> void startCoroutineUninterceptedOrReturn2(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        Continuation safeCompletion = h_2.a(completion);
        Object result;
        try {
            CoroutineContext context = completion.getContext();
            Object oldValue = C_2.c(context, null);
            try {
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, safeCompletion);
            } finally {
                C_2.a(context, oldValue);
            }
        } catch (Throwable exception) {
            Result.Companion companion = Result.Companion;
            safeCompletion.resumeWith(Result.a(ResultKt.createFailure(exception)));
            return;
        }
        if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            safeCompletion.resumeWith(Result.a(result));
        }
    }

    public static final <T, R> Object undispatchedWithResult(x_2<? super T> coroutine, R receiver, Function2<? super R, ? super Continuation<? super T>, ? extends Object> block) {
        Object makeCompletion;
        try {
            makeCompletion = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, coroutine);
        } catch (Throwable e) {
            // A throwing block becomes an A_2 value and goes through k0 like any other result.
            makeCompletion = new A_2(e, false, 2, null);
        }
        if (makeCompletion == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }
        // For example, if the block returns 7 and k0(7) yields a state that is neither D0_2.b nor
        // an A_2, D0_2.h(state) is returned.
        Object state = coroutine.k0(makeCompletion);
        if (state == D0_2.b) {
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }
        if (state instanceof A_2) {
            throw rethrow(((A_2) state).a);
        }
        return D0_2.h(state);
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
