/*
 * Wraps the exception tied to a connection shutdown so that it can be passed around as a single
 * object.
 */
package com.welvonor.android.models;

public final class ConnectionShutdownModel {
    private Exception exception;

    /**
     * The NotNull annotations state the contract but add no runtime check in plain Java, so a null
     * passed here is stored as is.
     */
    public ConnectionShutdownModel(@org.jetbrains.annotations.NotNull Exception e) {
        super();
        this.exception = e;
    }

    @org.jetbrains.annotations.NotNull
    public final Exception getException() {
        return this.exception;
    }

    public final void setException(@org.jetbrains.annotations.NotNull Exception exception) {
        this.exception = exception;
    }

}
