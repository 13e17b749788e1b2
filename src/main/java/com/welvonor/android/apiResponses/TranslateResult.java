/*
 * Holds one translation result on top of DataResults<Object>: source and translated text with
 * their language codes, the full text, a time span, the speaker's ID and name, a tag, and two
 * flags. speakerId, name and tag start empty and their setters throw on null, while the other
 * strings start null and accept null. The times are primitive longs that read 0 until set.
 */
package com.welvonor.android.apiResponses;

import com.welvonor.android.models.DataResults;

import kotlin.jvm.internal.Intrinsics;

public final class TranslateResult extends DataResults<Object> {

    private String originalText;
    private String translatedText;
    private String originalLanCode;
    private String translateLanCode;

    private String speakerId = "";

    private String fullText;
    /**
     * No unit is fixed here. Both times are stored as given, and endTime is not checked against
     * startTime.
     */
    private long startTime;
    private long endTime;
    /**
     * Because the field has an is prefix, the accessors are isFromPeer and setFromPeer, which form
     * a bean property named fromPeer rather than isFromPeer.
     */
    private boolean isFromPeer;

    private String name = "";

    /**
     * Follows the same naming pattern, so isFinalPhrase and setFinalPhrase form a bean property
     * named finalPhrase.
     */
    private boolean isFinalPhrase;

    /**
     * Starts empty and, like speakerId and name, can be replaced only with a non-null string
     * through its setter.
     */
    private String tag = "";

    public final String getOriginalText() {
        return this.originalText;
    }

    public final void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public final String getTranslatedText() {
        return this.translatedText;
    }

    public final void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public final String getOriginalLanCode() {
        return this.originalLanCode;
    }

    public final void setOriginalLanCode(String originalLanCode) {
        this.originalLanCode = originalLanCode;
    }

    public final String getTranslateLanCode() {
        return this.translateLanCode;
    }

    public final void setTranslateLanCode(String translateLanCode) {
        this.translateLanCode = translateLanCode;
    }

    public final String getSpeakerId() {
        return this.speakerId;
    }

    public final void setSpeakerId(String speakerId) {
        Intrinsics.checkNotNullParameter(speakerId, "<set-?>");
        this.speakerId = speakerId;
    }

    public final String getFullText() {
        return this.fullText;
    }

    public final void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final boolean isFromPeer() {
        return this.isFromPeer;
    }

    public final void setFromPeer(boolean isFromPeer) {
        this.isFromPeer = isFromPeer;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final boolean isFinalPhrase() {
        return this.isFinalPhrase;
    }

    public final void setFinalPhrase(boolean isFinalPhrase) {
        this.isFinalPhrase = isFinalPhrase;
    }

    public final String getTag() {
        return this.tag;
    }

    public final void setTag(String tag) {
        Intrinsics.checkNotNullParameter(tag, "<set-?>");
        this.tag = tag;
    }
}
