/*
 * Mutable holder for the fields of one analytic event: app id and version, device id, event, OS
 * and timestamp, each a plain String read and written through a matching getter and setter.
 */
package com.welvonor.android.apiRequests;

/**
 * Request object for logging an analytic event
 * */
public final class AnalyticLogRequest {

    // Application id
    private String appId;

    // Application version
    private String appVersion;

    // Device id
    private String deviceId;

    // event
    private String event;

    // operating system
    private String os;

    /**
     * Held as a String rather than a number, so its format is whatever the caller sets; it starts
     * null like every other field here.
     */
    private String timestamp;

    public final String getAppId() {
        return appId;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final String getEvent() {
        return event;
    }

    public final String getOs() {
        return os;
    }

    public final String getTimestamp() {
        return timestamp;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setEvent(String event) {
        this.event = event;
    }

    public final void setOs(String os) {
        this.os = os;
    }

    public final void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
