/*
 * Mutable holder for a user update: the user's id, name and nickname plus default account,
 * glossary, language code and transcript save mode. Getters and setters store and return values
 * unchanged.
 */
package com.welvonor.android.apiRequests;

/**
 * Request object for updating user data
 * */
public final class UserUpdateRequest {

    /**
     * Only field naming the user; the class does not require it to be set.
     */
    private String id;

    private String name;

    private String nickname;

    // default account id
    private String defaultAccountId = "";

    // default glossary id defined for a particular user
    private String defaultGlossaryId = "";

    // default language code
    private String defaultLanguageCode = "";

    /**
     * The four default fields start as empty strings while id, name and nickname start null, so an
     * unset default reads "" and an unset name reads null.
     */
    private String defaultSaveTranscriptMode = "";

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

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getNickname() {
        return nickname;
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

    /**
     * Takes any String; no list of allowed transcript modes is kept here.
     */
    public final void setDefaultSaveTranscriptMode(String defaultSaveTranscriptMode) {
        this.defaultSaveTranscriptMode = defaultSaveTranscriptMode;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
