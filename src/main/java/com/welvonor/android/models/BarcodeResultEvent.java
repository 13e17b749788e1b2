package com.welvonor.android.models;

/**
 * Posted on the EventBus with the text of a scanned QR code.
 */
public final class BarcodeResultEvent {
    private final String message;

    public BarcodeResultEvent(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return this.message;
    }
}
