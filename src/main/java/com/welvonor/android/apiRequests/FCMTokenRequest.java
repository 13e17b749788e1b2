package com.welvonor.android.apiRequests;

/**
 * Request object for registering a device's FCM token
 * */
public final class FCMTokenRequest {

    // device id
    private String deviceId;

    // FCM token
    private String token;

    // user id for user
    private String userId;

    /**
     * All three fields are null until set. The token is stored as given, with no check for empty
     * or repeated values.
     */
    public final String getDeviceId() {
        return deviceId;
    }

    public final String getToken() {
        return token;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }
}
