/*
 * Mutable holder for one push message: its text, a request id, a status, a type and a numeric time
 * stamp. Setters store values as given and getters return them unchanged.
 */
package com.welvonor.android.fcm;

public final class PushMessageModel {

    private String message;
    private String reqId;
    private String status;
    /**
     * A primitive long, so an unset time stamp reads as 0 rather than null, unlike the string
     * fields beside it.
     */
    private long timeStamp;
    private String type;

    public final String getMessage() {
        return this.message;
    }

    public final String getReqId() {
        return this.reqId;
    }

    public final String getStatus() {
        return this.status;
    }

    public final long getTimeStamp() {
        return this.timeStamp;
    }

    public final String getType() {
        return this.type;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
