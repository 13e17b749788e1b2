/*
 * Mutable record of a call's status: the call id, the user, device and worldlyID it belongs to,
 * the status text, a toCallList string, and the call and update timestamps. The fields are
 * independent, and no setter validates its value.
 */
package com.welvonor.android.database;

public final class CallStatusModel {
    private String callId = "";
    /**
     * Both timestamps are primitive long and start at 0, so a 0 cannot be told apart from a value
     * that was never set.
     */
    private long callTimeStampUTC;
    private String deviceId;
    private String status;
    /**
     * toCallList is a single String, not a list, so any splitting or joining of its contents
     * happens outside this class.
     */
    private String toCallList;
    private long updatedTimeStampUTC;
    private String userId;
    private String worldlyID;

    public final String getCallId() {
        return this.callId;
    }

    public final long getCallTimeStampUTC() {
        return this.callTimeStampUTC;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getToCallList() {
        return this.toCallList;
    }

    public final long getUpdatedTimeStampUTC() {
        return this.updatedTimeStampUTC;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final String getWorldlyID() {
        return this.worldlyID;
    }

    public final void setCallId(String callId) {
        this.callId = callId;
    }

    public final void setCallTimeStampUTC(long callTimeStampUTC) {
        this.callTimeStampUTC = callTimeStampUTC;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setToCallList(String toCallList) {
        this.toCallList = toCallList;
    }

    public final void setUpdatedTimeStampUTC(long updatedTimeStampUTC) {
        this.updatedTimeStampUTC = updatedTimeStampUTC;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setWorldlyID(String worldlyID) {
        this.worldlyID = worldlyID;
    }
}
