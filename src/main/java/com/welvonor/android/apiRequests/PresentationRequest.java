/*
 * Mutable holder for the settings of a presentation to create or start: keys, account and glossary
 * ids, language, presenter, restriction, state, permanence, required minutes, transcript options,
 * start time and title. Getters and setters pass values straight through with no checks or links
 * between fields.
 */
package com.welvonor.android.apiRequests;

/**
 * Object used to represent request for creating/starting a presentation
 * */
public final class PresentationRequest {

    /**
     * Starts null, as do accountId, attendKey and glossaryId.
     */
    private String accessKey;

    // user account id
    private String accountId;

    private String attendKey;

    // glossary id
    private String glossaryId;

    // language code of the presentation
    private String languageCode = "";

    // name of the presenter
    private String presenterName = "";
    /**
     * languageCode, presenterName and restriction start as empty strings rather than null, while
     * the other String fields start null; a setter can still put null back.
     */
    private String restriction = "";

    private String presentationState;

    /**
     * Primitives: permanent and saveTranscript read false and requiredMinutes reads 0 until set,
     * so an unset value cannot be told apart from an explicit false or 0.
     */
    private boolean permanent;
    private long requiredMinutes;
    private boolean saveTranscript;

    // start time
    private Long startTime;

    /**
     * Independent of saveTranscript: setting one never changes the other.
     */
    private String saveTranscriptMode;

    private String title;

    public final String getAccessKey() {
        return accessKey;
    }

    public final String getAccountId() {
        return accountId;
    }

    public final String getAttendKey() {
        return attendKey;
    }

    public final String getGlossaryId() {
        return glossaryId;
    }

    public final String getLanguageCode() {
        return languageCode;
    }

    /**
     * Named getPermanent rather than isPermanent, as is getSaveTranscript.
     */
    public final boolean getPermanent() {
        return permanent;
    }

    public final String getPresentationState() {
        return presentationState;
    }

    public final String getPresenterName() {
        return presenterName;
    }

    public final long getRequiredMinutes() {
        return requiredMinutes;
    }

    public final String getRestriction() {
        return restriction;
    }

    public final boolean getSaveTranscript() {
        return saveTranscript;
    }

    public final String getSaveTranscriptMode() {
        return saveTranscriptMode;
    }

    /**
     * Boxed Long, so this returns null until a start time is set, unlike the primitive
     * requiredMinutes.
     */
    public final Long getStartTime() {
        return startTime;
    }

    public final String getTitle() {
        return title;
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

    public final void setGlossaryId(String glossaryId) {
        this.glossaryId = glossaryId;
    }

    public final void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public final void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    public final void setPresentationState(String presentationState) {
        this.presentationState = presentationState;
    }

    public final void setPresenterName(String presenterName) {
        this.presenterName = presenterName;
    }

    public final void setRequiredMinutes(long requiredMinutes) {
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

    public final void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
