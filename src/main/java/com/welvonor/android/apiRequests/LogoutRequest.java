/*
 * Mutable holder for a logout call's device id, email and user token, all null until their setters
 * run; values are stored and returned unchanged.
 */
package com.welvonor.android.apiRequests;

/**
 * Request object for logout
 * */
public final class LogoutRequest {

    // user device id
    private String deviceID;

    // user email id
    private String email;

    // user authentication token
    private String userToken;

    public final String getDeviceID() {
        return deviceID;
    }

    public final String getEmail() {
        return email;
    }

    public final String getUserToken() {
        return userToken;
    }

    public final void setDeviceID(String id) {
        this.deviceID = id;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    /**
     * Stores the token exactly as given; no trimming or null check is done.
     */
    public final void setUserToken(String token) {
        this.userToken = token;
    }
}
