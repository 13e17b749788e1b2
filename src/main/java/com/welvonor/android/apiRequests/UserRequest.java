/*
 * Mutable, serializable holder for user-related request data: identity fields, credentials, device
 * details, a location value, account ids to use, add or delete, an app id, signup and
 * forgot-password flags, and two login time stamps. Every field has a plain getter and setter, and
 * nothing here checks values or ties one field to another.
 */
package com.welvonor.android.apiRequests;

import java.io.Serializable;

/**
 * Implements Serializable with no transient fields, so Java serialization writes every field,
 * strings and primitives alike.
 */
public final class UserRequest implements Serializable {

    /**
     * User Request Object
     * Holds the data related to request corresponding to user
     * */

    private String name;

    /**
     * email, password and otp are stored exactly as given, with no trimming or null checks.
     */
    private String email;

    private String password;

    private String otp;

    /**
     * authType is a free String; no set of allowed values is defined in this class.
     */
    private String authType;

    private String nickname;
    private String deviceID;

    // device operating system name
    private String deviceOS;

    /**
     * A single double, not a pair of coordinates; it reads 0.0 until setLocation is called.
     */
    private double location;
    private String userID;

    // preferred language
    private String preferredLanguage;

    // account of current user
    private String account;

    // account to be delete
    private String accountToDeleted;

    /**
     * addAccount, account and accountToDeleted are three separate Strings; setting one never
     * changes the others.
     */
    private String addAccount;

    // application id
    private String appId = "";

    // is it during signup
    private boolean isSignup;

    // is password need to be changed
    private boolean isForgotPassword;

    /**
     * Both login time stamps are primitive longs that read 0 until set; the class does not compare
     * them or copy the current one into the last one.
     */
    private long lastLoginTimeStamp;
    private long currentLoginTimeStamp;

    public final String getAccount() {
        return account;
    }

    public final String getAccountToDeleted() {
        return accountToDeleted;
    }

    public final String getAddAccount() {
        return addAccount;
    }

    /**
     * appId starts as an empty string, unlike the other String fields, which start null.
     */
    public final String getAppId() {
        return appId;
    }

    public final String getAuthType() {
        return authType;
    }

    public final long getCurrentLoginTimeStamp() {
        return currentLoginTimeStamp;
    }

    public final String getDeviceID() {
        return deviceID;
    }

    public final String getDeviceOS() {
        return deviceOS;
    }

    public final String getEmail() {
        return email;
    }

    public final long getLastLoginTimeStamp() {
        return lastLoginTimeStamp;
    }

    public final double getLocation() {
        return location;
    }

    public final String getName() {
        return name;
    }

    public final String getNickname() {
        return nickname;
    }

    public final String getOtp() {
        return otp;
    }

    public final String getPassword() {
        return password;
    }

    public final String getPreferredLanguage() {
        return preferredLanguage;
    }

    public final String getUserID() {
        return userID;
    }

    /**
     * Boolean accessors use the is prefix here, isForgotPassword and isSignup, while their setters
     * drop it as setForgotPassword and setSignup.
     */
    public final boolean isForgotPassword() {
        return isForgotPassword;
    }

    public final boolean isSignup() {
        return isSignup;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    public final void setAccountToDeleted(String accountToDeleted) {
        this.accountToDeleted = accountToDeleted;
    }

    public final void setAddAccount(String addAccount) {
        this.addAccount = addAccount;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setAuthType(String authType) {
        this.authType = authType;
    }

    public final void setCurrentLoginTimeStamp(long currentLoginTimeStamp) {
        this.currentLoginTimeStamp = currentLoginTimeStamp;
    }

    public final void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public final void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setForgotPassword(boolean isForgotPassword) {
        this.isForgotPassword = isForgotPassword;
    }

    public final void setLastLoginTimeStamp(long lastLoginTimeStamp) {
        this.lastLoginTimeStamp = lastLoginTimeStamp;
    }

    public final void setLocation(double location) {
        this.location = location;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final void setOtp(String otp) {
        this.otp = otp;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public final void setSignup(boolean isSignup) {
        this.isSignup = isSignup;
    }

    public final void setUserID(String userID) {
        this.userID = userID;
    }
}
