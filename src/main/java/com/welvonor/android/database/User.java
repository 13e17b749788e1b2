/*
 * Mutable, Serializable profile of one user: identity fields, names, contact details, device data,
 * login time, EULA agreement, password, and per-user defaults for account, glossary, language and
 * transcript mode. Every setter stores its argument as given, with no checks and no copying of
 * lists, so callers share list state with this object through both email lists.
 */
package com.welvonor.android.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so changing the fields alters the derived one and breaks
 * reading older serialized User objects. No field is transient, so password and every other field
 * are written when a User is serialized.
 */
public final class User implements Serializable {
    private String authType;
    /**
     * DOB is a raw string that is never parsed as a date; its setter takes the value under the
     * lowercase name dob.
     */
    private String DOB;
    private String defaultAccountId;
    /**
     * defaultGlossaryId, defaultLanguageCode, defaultSaveTranscriptMode, id and welvonorID start
     * empty. defaultAccountId and the other strings start null.
     */
    private String defaultGlossaryId = "";
    private String defaultLanguageCode = "";
    private String defaultSaveTranscriptMode = "";
    /**
     * deviceID and deviceOS start null and are set separately from the user's id and welvonorID.
     */
    private String deviceID;
    private String deviceOS;
    /**
     * email starts as an empty ArrayList while emails starts null. The two lists are separate
     * fields and nothing here keeps them in step, so check which one a caller fills before reading
     * it.
     */
    private List<String> email = new ArrayList<>();
    private List<String> emails;
    /**
     * firstName, lastName, name and nickname are independent, and no method here builds name from
     * the first and last names.
     */
    private String firstName;
    private String id = "";
    /**
     * Starts false; it is read through isEulaAgreed() and written through setEulaAgreed().
     */
    private boolean isEulaAgreed;
    private String lastName;
    private String location;
    /**
     * A primitive long that defaults to 0, so a user whose login time was never set reads 0 rather
     * than null.
     */
    private long loginTimeStamp;
    private String name;
    private String nickname;
    private String password;
    private String phoneNumber;
    private String preferredLanguage;
    /**
     * welvonorID and id are separate fields; setting one leaves the other unchanged.
     */
    private String welvonorID = "";

    public final String getAuthType() {
        return this.authType;
    }

    public final String getDOB() {
        return this.DOB;
    }

    public final String getDefaultAccountId() {
        return this.defaultAccountId;
    }

    public final String getDefaultGlossaryId() {
        return this.defaultGlossaryId;
    }

    public final String getDefaultLanguageCode() {
        return this.defaultLanguageCode;
    }

    public final String getDefaultSaveTranscriptMode() {
        return this.defaultSaveTranscriptMode;
    }

    public final String getDeviceID() {
        return this.deviceID;
    }

    public final String getDeviceOS() {
        return this.deviceOS;
    }

    public final List<String> getEmail() {
        return this.email;
    }

    public final List<String> getEmails() {
        return this.emails;
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final String getId() {
        return this.id;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final String getLocation() {
        return this.location;
    }

    public final long getLoginTimeStamp() {
        return this.loginTimeStamp;
    }

    public final String getName() {
        return this.name;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final String getPreferredLanguage() {
        return this.preferredLanguage;
    }

    public final String getWelvonorID() {
        return this.welvonorID;
    }

    public final boolean isEulaAgreed() {
        return this.isEulaAgreed;
    }

    public final void setAuthType(String authType) {
        this.authType = authType;
    }

    public final void setDOB(String dob) {
        this.DOB = dob;
    }

    public final void setDefaultAccountId(String defaultAccountId) {
        this.defaultAccountId = defaultAccountId;
    }

    public final void setDefaultGlossaryId(String defaultGlossaryId) {
        this.defaultGlossaryId = defaultGlossaryId;
    }

    public final void setDefaultLanguageCode(String defaultLanguageCode) {
        this.defaultLanguageCode = defaultLanguageCode;
    }

    public final void setDefaultSaveTranscriptMode(String defaultSaveTranscriptMode) {
        this.defaultSaveTranscriptMode = defaultSaveTranscriptMode;
    }

    public final void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public final void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }

    public final void setEmail(List<String> email) {
        this.email = email;
    }

    public final void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public final void setEulaAgreed(boolean isEulaAgreed) {
        this.isEulaAgreed = isEulaAgreed;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    public final void setLoginTimeStamp(long loginTimeStamp) {
        this.loginTimeStamp = loginTimeStamp;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public final void setWelvonorID(String welvonorID) {
        this.welvonorID = welvonorID;
    }
}
