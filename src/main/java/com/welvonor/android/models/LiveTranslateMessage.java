/*
 * Pairs a language code with a message string; both are plain mutable fields that read null until
 * set.
 */
package com.welvonor.android.models;

public final class LiveTranslateMessage {
    private String langCode;
    private String message;

    public final String getLangCode() {
        return this.langCode;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public final void setMessage(String message) {
        this.message = message;
    }
}
