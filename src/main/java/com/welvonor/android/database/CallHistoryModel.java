/*
 * Mutable record of one call history entry: ids for the call, initiator and callee, a name,
 * platform and app version, a conversation type and three timestamps. Each field is set and read
 * on its own, and no method checks that values agree with each other, for example that the end
 * time follows the start time.
 */
package com.welvonor.android.database;

public final class CallHistoryModel {
    /**
     * Only id starts as an empty string; every other field starts null until its setter runs.
     */
    private String id = "";
    private String appVersion;
    private String callID;
    private String callInitiator;
    private String callee;
    /**
     * The timestamps are boxed Long, so null marks an unset value, and unboxing one into a long
     * while it is still null throws NullPointerException.
     */
    private Long convEndTimeStamp;
    private Long convStartTimeStamp;
    private String convType;
    private String name;
    private String platform;
    private Long timeStamp;

    public final String getAppVersion() {
        return this.appVersion;
    }

    public final String getCallID() {
        return this.callID;
    }

    public final String getCallInitiator() {
        return this.callInitiator;
    }

    public final String getCallee() {
        return this.callee;
    }

    /**
     * Returns the value exactly as stored; no unit or time zone is applied here.
     */
    public final Long getConvEndTimeStamp() {
        return this.convEndTimeStamp;
    }

    public final Long getConvStartTimeStamp() {
        return this.convStartTimeStamp;
    }

    public final String getConvType() {
        return this.convType;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPlatform() {
        return this.platform;
    }

    public final Long getTimeStamp() {
        return this.timeStamp;
    }

    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public final void setCallID(String callID) {
        this.callID = callID;
    }

    public final void setCallInitiator(String callInitiator) {
        this.callInitiator = callInitiator;
    }

    public final void setCallee(String callee) {
        this.callee = callee;
    }

    public final void setConvEndTimeStamp(Long convEndTimeStamp) {
        this.convEndTimeStamp = convEndTimeStamp;
    }

    public final void setConvStartTimeStamp(Long convStartTimeStamp) {
        this.convStartTimeStamp = convStartTimeStamp;
    }

    public final void setConvType(String convType) {
        this.convType = convType;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPlatform(String platform) {
        this.platform = platform;
    }

    public final void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
