/*
 * Mutable holder for a call status update: call id and type, caller, device, name, nickname, a
 * call list, queue, exchange, status and two UTC time stamps. Each field is set and read only
 * through its own setter and getter, with no checks between them.
 */
package com.welvonor.android.apiRequests;

/**
 * Payload object for a call status
 * */
public final class CallStatusRequest {

    // call id
    private String callId;

    // timestamp in utc format
    private long callTimeStampUTC;

    // update timestamp in utc format
    private long updatedTimeStampUTC;

    // call type
    private String callType;

    //  caller id
    private String caller;

    private String deviceId;

    private String name;

    private String nickName;

    /**
     * Held as one String, not a collection; the class neither splits nor joins its content.
     */
    private String toCallList;

    /**
     * queue and exchange are plain Strings passed through unchanged; like the other reference
     * fields they start null.
     */
    private String queue;

    private String exchange;

    // call status
    private String status;

    public final String getCallId() {
        return callId;
    }

    /**
     * Primitive long, unlike the boxed times in CallMessageRequest, so it reads 0 until set and
     * can never be null; the same holds for updatedTimeStampUTC.
     */
    public final long getCallTimeStampUTC() {
        return callTimeStampUTC;
    }

    public final String getCallType() {
        return callType;
    }

    public final String getCaller() {
        return caller;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final String getExchange() {
        return exchange;
    }

    public final String getName() {
        return name;
    }

    public final String getNickName() {
        return nickName;
    }

    public final String getQueue() {
        return queue;
    }

    public final String getStatus() {
        return status;
    }

    public final String getToCallList() {
        return toCallList;
    }

    public final long getUpdatedTimeStampUTC() {
        return updatedTimeStampUTC;
    }

    public final void setCallId(String callId) {
        this.callId = callId;
    }

    public final void setCallTimeStampUTC(long callTimeStampUTC) {
        this.callTimeStampUTC = callTimeStampUTC;
    }

    public final void setCallType(String callType) {
        this.callType = callType;
    }

    public final void setCaller(String caller) {
        this.caller = caller;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public final void setQueue(String queue) {
        this.queue = queue;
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
}
