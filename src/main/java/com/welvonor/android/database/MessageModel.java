/*
 * Mutable record of one message in a call: the call id, a numeric id, an index string, the text
 * and its translation, a language, a display time string, a timestamp and an isSource flag.
 */
package com.welvonor.android.database;

public final class MessageModel {
    private String callID;
    private long id;
    private String index = "";
    /**
     * isSource is a boxed Boolean that starts as FALSE. setSource(null) stores null, and using
     * isSource() directly in a condition after that throws NullPointerException on unboxing.
     */
    private Boolean isSource = Boolean.FALSE;
    private String language;
    private String text;
    /**
     * time is a string and timeStamp is a nullable Long, and nothing here keeps the two in step.
     */
    private String time;
    private Long timeStamp;
    private String transText;

    public final String getCallID() {
        return this.callID;
    }

    public final long getId() {
        return this.id;
    }

    public final String getIndex() {
        return this.index;
    }

    public final String getLanguage() {
        return this.language;
    }

    public final String getText() {
        return this.text;
    }

    public final String getTime() {
        return this.time;
    }

    public final Long getTimeStamp() {
        return this.timeStamp;
    }

    public final String getTransText() {
        return this.transText;
    }

    public final Boolean isSource() {
        return this.isSource;
    }

    public final void setCallID(String callID) {
        this.callID = callID;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setIndex(String index) {
        this.index = index;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setSource(Boolean isSource) {
        this.isSource = isSource;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setTime(String time) {
        this.time = time;
    }

    public final void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public final void setTransText(String transText) {
        this.transText = transText;
    }
}
