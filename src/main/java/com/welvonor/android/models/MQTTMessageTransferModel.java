/*
 * Mutable carrier for one message exchanged over MQTT, holding routing data (sender and recipient
 * users, source id, index, imei), language codes, the original, translated and peer speech text, a
 * duration, a message type, and two finality flags. Setters store values without checks. Fields
 * start at Java defaults except translatedLanguageCode and sourceId, which start as empty strings,
 * so code reading a fresh instance gets null for most text fields but "" for those two.
 */
package com.welvonor.android.models;

import org.jetbrains.annotations.Nullable;

public final class MQTTMessageTransferModel {
    /**
     * An int that defaults to 0, so an unset duration cannot be told apart from a duration of 0.
     */
    private int duration;

    @Nullable
    private String fromLang;

    @Nullable
    private String fromUser;

    /**
     * The two flags are stored and set separately. A message can have isFinal true and
     * isFinalPhrase false, or the other way round, and no code here keeps them in step.
     */
    private boolean isFinal;
    private boolean isFinalPhrase;

    @Nullable
    private String message;

    @Nullable
    private String messageType;
    /**
     * Not annotated on the field, but its getter and setter are marked Nullable, so callers must
     * handle null here.
     */
    private String originalLanguageCode;

    @Nullable
    private String speechTextFromPeer;

    @Nullable
    private String toLang;

    @Nullable
    private String toUser;
    /**
     * Starts as "" rather than null, and its setter has no annotation, so it can still be set to
     * null later.
     */
    private String translatedLanguageCode = "";

    @Nullable
    private String translatedText;
    /**
     * Same as translatedLanguageCode: "" on a fresh instance, while any value passed to
     * setSourceId replaces it.
     */
    private String sourceId = "";
    /**
     * Defaults to 0, so the first index and an unset index read the same.
     */
    private int index;
    /**
     * Not annotated and has no default, so getImei returns null until setImei is called.
     */
    private String imei;

    @Nullable
    private String originalText;

    public final int getDuration() {
        return this.duration;
    }

    @Nullable
    public final String getFromLang() {
        return this.fromLang;
    }

    @Nullable
    public final String getFromUser() {
        return this.fromUser;
    }

    public final String getImei() {
        return imei;
    }

    public final int getIndex() {
        return index;
    }

    @Nullable
    public final String getMessage() {
        return this.message;
    }

    @Nullable
    public final String getMessageType() {
        return this.messageType;
    }

    @Nullable
    public final String getOriginalLanguageCode() {
        return this.originalLanguageCode;
    }

    @Nullable
    public final String getOriginalText() {
        return this.originalText;
    }

    public final String getSourceId() {
        return sourceId;
    }

    @Nullable
    public final String getSpeechTextFromPeer() {
        return this.speechTextFromPeer;
    }

    @Nullable
    public final String getToLang() {
        return this.toLang;
    }

    @Nullable
    public final String getToUser() {
        return this.toUser;
    }

    public final String getTranslatedLanguageCode() {
        return this.translatedLanguageCode;
    }

    @Nullable
    public final String getTranslatedText() {
        return this.translatedText;
    }

    /**
     * The accessor names drop the field prefix. They are isFinal and isFinalPhrase here, and
     * setFinal and setFinalPhrase for the setters.
     */
    public final boolean isFinal() {
        return this.isFinal;
    }

    public final boolean isFinalPhrase() {
        return this.isFinalPhrase;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final void setFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }

    public final void setFinalPhrase(boolean isFinalPhrase) {
        this.isFinalPhrase = isFinalPhrase;
    }

    public final void setFromLang(@Nullable String fromLang) {
        this.fromLang = fromLang;
    }

    public final void setFromUser(@Nullable String fromUser) {
        this.fromUser = fromUser;
    }

    public final void setImei(String imei) {
        this.imei = imei;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void setMessage(@Nullable String message) {
        this.message = message;
    }

    public final void setMessageType(@Nullable String messageType) {
        this.messageType = messageType;
    }

    public final void setOriginalLanguageCode(@Nullable String originalLanguageCode) {
        this.originalLanguageCode = originalLanguageCode;
    }

    public final void setOriginalText(@Nullable String originalText) {
        this.originalText = originalText;
    }

    public final void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public final void setSpeechTextFromPeer(@Nullable String speechTextFromPeer) {
        this.speechTextFromPeer = speechTextFromPeer;
    }

    public final void setToLang(@Nullable String toLang) {
        this.toLang = toLang;
    }

    public final void setToUser(@Nullable String toUser) {
        this.toUser = toUser;
    }

    public final void setTranslatedLanguageCode(String translatedLanguageCode) {
        this.translatedLanguageCode = translatedLanguageCode;
    }

    public final void setTranslatedText(@Nullable String translatedText) {
        this.translatedText = translatedText;
    }
}
