/*
 * Mutable holder for one phrase of speech and its translation: spoken, translated, full and
 * original text, time range and duration, phrase index, language pair, peer flag, source, speaker
 * and phrase ids and a name. Getters and setters pass each value through without checks, and no
 * field is derived from another here.
 */
package com.welvonor.android.apiRequests;

public final class TranslateRequest {

    private long startTime;
    private String spokenText;
    /**
     * duration is stored separately rather than computed from startTime and endTime, so setting
     * the times leaves it unchanged; e.g. startTime 1000 and endTime 1500 still give duration 0
     * until setDuration(500) is called.
     */
    private long endTime;
    /**
     * Read through isFinalPhrase() and written through setFinalPhrase(), while the fromPeer flag
     * uses getFromPeer() instead.
     */
    private boolean isFinalPhrase;
    private String translatedText;
    private long duration;

    private String fullText;
    /**
     * Primitive int, so it reads 0 until set, and an unset index and an explicit 0 read the same.
     */
    private int index;
    // original text
    private String originalText = "";
    private boolean fromPeer;
    /**
     * Language codes are held as plain Strings; no format or pairing between the from and to codes
     * is enforced here.
     */
    private String toLanguageCode;
    private String fromLanguageCode;
    /**
     * sourceId, speakerId, name, phraseId and originalText start as empty strings, while
     * spokenText, translatedText, fullText and both language codes start null.
     */
    private String sourceId = "";
    private String speakerId = "";

    private String name = "";

    // phrase id
    private String phraseId = "";

    public final long getDuration() {
        return this.duration;
    }

    public final long getEndTime() {
        return this.endTime;
    }

    public final String getFromLanguageCode() {
        return this.fromLanguageCode;
    }

    public final boolean getFromPeer() {
        return this.fromPeer;
    }

    public final String getFullText() {
        return this.fullText;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getName() {
        return this.name;
    }

    public final String getOriginalText() {
        return this.originalText;
    }

    public final String getPhraseId() {
        return this.phraseId;
    }

    public final String getSourceId() {
        return this.sourceId;
    }

    public final String getSpeakerId() {
        return this.speakerId;
    }

    public final String getSpokenText() {
        return this.spokenText;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final String getToLanguageCode() {
        return this.toLanguageCode;
    }

    public final String getTranslatedText() {
        return this.translatedText;
    }

    public final boolean isFinalPhrase() {
        return this.isFinalPhrase;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final void setFinalPhrase(boolean isFinalPhrase) {
        this.isFinalPhrase = isFinalPhrase;
    }

    public final void setFromLanguageCode(String fromLanguageCode) {
        this.fromLanguageCode = fromLanguageCode;
    }

    public final void setFromPeer(boolean fromPeer) {
        this.fromPeer = fromPeer;
    }

    public final void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public final void setPhraseId(String phraseId) {
        this.phraseId = phraseId;
    }

    public final void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public final void setSpeakerId(String speakerId) {
        this.speakerId = speakerId;
    }

    public final void setSpokenText(String spokenText) {
        this.spokenText = spokenText;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final void setToLanguageCode(String toLanguageCode) {
        this.toLanguageCode = toLanguageCode;
    }

    public final void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }
}
