/*
 * No-op zero-argument function used as the default authorization callback. Its single shared
 * INSTANCE does nothing and returns Unit.
 */
package app.speech;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Empty OAuth resume callback invoked if no callback is provided.
 */
final class EmptyAuthCallback extends Lambda implements Function0 {
    public static final EmptyAuthCallback INSTANCE;

    public final void invokeNothing() {
    }

    @Override
    public Object invoke() {
        this.invokeNothing();
        return Unit.INSTANCE;
    }

    EmptyAuthCallback() {
        // Arity 0 matches the Function0 contract.
        super(0);
    }

    static {
        EmptyAuthCallback callback = new EmptyAuthCallback();
        INSTANCE = callback;
    }
}
