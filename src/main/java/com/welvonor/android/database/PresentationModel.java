/*
 * Mutable, Serializable record describing one presentation: its ids, owner and account, access and
 * attend keys, attendee list and cap, language, glossary, timing, transcript settings and state.
 * Every field is independent and set through a plain setter with no validation, so limits such as
 * maxAttendees against the attendee count, or duration against requiredMinutes, are not enforced
 * here. Keys, codes and names mostly start empty, while accountId, glossaryId, presentationID,
 * presentationName, presentationState and userID start null.
 */
package com.welvonor.android.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a field changes it and prevents reading instances serialized before the change.
 */
public final class PresentationModel implements Serializable {
    private String accessKey = "";
    private String accountId;
    private String attendKey = "";
    /**
     * Starts as an empty ArrayList, and the getter returns the live list. setAttendees stores
     * whatever list it is given, and a list type that is not Serializable makes serializing this
     * object fail.
     */
    private List<String> attendees = new ArrayList<>();
    /**
     * duration and maxAttendees are int and default to 0, while requiredMinutes is a nullable
     * Long. An unset duration therefore reads 0, but an unset requiredMinutes reads null, which
     * throws NullPointerException if unboxed to long.
     */
    private int duration;
    private String glossaryId;
    /**
     * id and presentationID are separate fields, and no code here copies one into the other.
     */
    private String id = "";
    private String languageCode = "";
    private int maxAttendees;
    /**
     * pStartTime is a primitive long that defaults to 0; no unit or time zone is applied in this
     * class.
     */
    private long pStartTime;
    private boolean permanent;
    private String presentationID;
    private String presentationName;
    private String presentationState;
    private String presenterName = "";
    private Long requiredMinutes;
    private String restriction = "";
    /**
     * saveTranscript and saveTranscriptMode are set separately, so the flag can be false while the
     * mode string is non-empty, or the reverse.
     */
    private boolean saveTranscript;
    private String saveTranscriptMode = "";
    private String userID;

    public final String getAccessKey() {
        return this.accessKey;
    }

    public final String getAccountId() {
        return this.accountId;
    }

    public final String getAttendKey() {
        return this.attendKey;
    }

    public final List<String> getAttendees() {
        return this.attendees;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final String getGlossaryId() {
        return this.glossaryId;
    }

    public final String getId() {
        return this.id;
    }

    public final String getLanguageCode() {
        return this.languageCode;
    }

    public final int getMaxAttendees() {
        return this.maxAttendees;
    }

    public final long getPStartTime() {
        return this.pStartTime;
    }

    public final boolean getPermanent() {
        return this.permanent;
    }

    public final String getPresentationID() {
        return this.presentationID;
    }

    public final String getPresentationName() {
        return this.presentationName;
    }

    public final String getPresentationState() {
        return this.presentationState;
    }

    public final String getPresenterName() {
        return this.presenterName;
    }

    public final Long getRequiredMinutes() {
        return this.requiredMinutes;
    }

    public final String getRestriction() {
        return this.restriction;
    }

    public final boolean getSaveTranscript() {
        return this.saveTranscript;
    }

    public final String getSaveTranscriptMode() {
        return this.saveTranscriptMode;
    }

    public final String getUserID() {
        return this.userID;
    }

    public final void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public final void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public final void setAttendKey(String attendKey) {
        this.attendKey = attendKey;
    }

    public final void setAttendees(List<String> attendees) {
        this.attendees = attendees;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final void setGlossaryId(String glossaryId) {
        this.glossaryId = glossaryId;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public final void setMaxAttendees(int maxAttendees) {
        this.maxAttendees = maxAttendees;
    }

    public final void setPStartTime(long pStartTime) {
        this.pStartTime = pStartTime;
    }

    public final void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    public final void setPresentationID(String presentationID) {
        this.presentationID = presentationID;
    }

    public final void setPresentationName(String presentationName) {
        this.presentationName = presentationName;
    }

    public final void setPresentationState(String presentationState) {
        this.presentationState = presentationState;
    }

    public final void setPresenterName(String presenterName) {
        this.presenterName = presenterName;
    }

    public final void setRequiredMinutes(Long requiredMinutes) {
        this.requiredMinutes = requiredMinutes;
    }

    public final void setRestriction(String restriction) {
        this.restriction = restriction;
    }

    public final void setSaveTranscript(boolean saveTranscript) {
        this.saveTranscript = saveTranscript;
    }

    public final void setSaveTranscriptMode(String saveTranscriptMode) {
        this.saveTranscriptMode = saveTranscriptMode;
    }

    public final void setUserID(String userID) {
        this.userID = userID;
    }
}
