/*
 * Mutable holder for one call message: ids of the call and its two parties, time stamps,
 * conversation type, name, platform, app version, a raw transcript and a presentation flag. Each
 * field has one getter and one setter that store or return it without checks.
 */
package com.welvonor.android.apiRequests;

public final class CallMessageRequest {

    private String callID;
    /**
     * Boxed Long, as are the two conversation time stamps, so each stays null until set, and
     * unboxing a null value into a long throws NullPointerException.
     */
    private Long timeStamp;
    private String callInitiator;
    private String callee;
    private Long convStartTimeStamp;
    private Long convEndTimeStamp;
    private String convType;
    private String name;
    private String platform;
    private String appVersion;

    /**
     * The setter keeps the caller's array and the getter hands back that same array, so changes
     * made to it on either side show in this object.
     */
    private byte[] transcript;
    /**
     * Defaults to false, but setPresentation accepts null, so isPresentation can return null;
     * callers that unbox the result must allow for that.
     */
    private Boolean isPresentation = false;

    public final String getCallID() {
        return callID;
    }

    public final Long getTimeStamp() {
        return timeStamp;
    }

    public final String getCallInitiator() {
        return callInitiator;
    }

    public final String getCallee() {
        return callee;
    }

    public final Long getConvStartTimeStamp() {
        return convStartTimeStamp;
    }

    public final Long getConvEndTimeStamp() {
        return convEndTimeStamp;
    }

    public final String getConvType() {
        return convType;
    }

    public final String getName() {
        return name;
    }

    public final String getPlatform() {
        return platform;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final byte[] getTranscript() {
        return transcript;
    }

    public final Boolean isPresentation() {
        return isPresentation;
    }

    public final void setCallID(String callID) {
        this.callID = callID;
    }

    public final void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public final void setCallInitiator(String callInitiator) {
        this.callInitiator = callInitiator;
    }

    public final void setCallee(String callee) {
        this.callee = callee;
    }

    public final void setConvStartTimeStamp(Long convStartTimeStamp) {
        this.convStartTimeStamp = convStartTimeStamp;
    }

    public final void setConvEndTimeStamp(Long convEndTimeStamp) {
        this.convEndTimeStamp = convEndTimeStamp;
    }

    public final void setConvType(String convType) {
        this.convType = convType;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPlatform(String platform) {
        this.platform = platform;
    }

    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public final void setTranscript(byte[] transcript) {
        this.transcript = transcript;
    }

    public final void setPresentation(Boolean isPresentation) {
        this.isPresentation = isPresentation;
    }
}
