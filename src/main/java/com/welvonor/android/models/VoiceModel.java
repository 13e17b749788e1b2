/*
 * Mutable mirror of the platform text-to-speech Voice, with a name, a locale, a feature set,
 * quality and latency as boxed Integers, and a boxed network-required flag, plus a localName.
 * toVoiceModel copies a Voice into a new model, and toVoice builds a Voice back from the fields.
 * The boxed types let toVoiceModel store null for every field when it is given no voice.
 */
package com.welvonor.android.models;

import android.speech.tts.Voice;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;
import java.util.Set;

public final class VoiceModel {

    /**
     * Passed straight through to Voice as the features set; toVoiceModel stores the set the Voice
     * returns rather than a copy.
     */
    private Set<String> features;

    private Integer latency;

    private String localName;
    private Locale locale;

    private String name;

    private Integer quality;
    private Boolean requiresNetworkConnection;

    /**
     * Gives quality and latency the value 0 and the network flag false, so a model made here can
     * go through toVoice without unboxing null. name, localName, locale and features stay null.
     */
    public VoiceModel() {
        Integer zero = 0;
        this.latency = zero;
        this.quality = zero;
        this.requiresNetworkConnection = false;
    }

    @Nullable
    public final Set<String> getFeatures() {
        return this.features;
    }

    @Nullable
    public final Integer getLatency() {
        return this.latency;
    }

    @Nullable
    public final String getLocalName() {
        return this.localName;
    }

    @Nullable
    public final Locale getLocale() {
        return this.locale;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final Integer getQuality() {
        return this.quality;
    }

    @Nullable
    public final Boolean getRequiresNetworkConnection() {
        return this.requiresNetworkConnection;
    }

    public final void setFeatures(@Nullable Set<String> features) {
        this.features = features;
    }

    public final void setLatency(@Nullable Integer latency) {
        this.latency = latency;
    }

    public final void setLocalName(@Nullable String localName) {
        this.localName = localName;
    }

    public final void setLocale(@Nullable Locale locale) {
        this.locale = locale;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    public final void setQuality(@Nullable Integer quality) {
        this.quality = quality;
    }

    public final void setRequiresNetworkConnection(@Nullable Boolean requiresNetworkConnection) {
        this.requiresNetworkConnection = requiresNetworkConnection;
    }

    /**
     * Builds a new Voice from name, locale, quality, latency, the network flag and features, in
     * that order, which is the order the Voice constructor takes them.
     */
    @NotNull
    public final Voice toVoice() {
        String name = this.name;
        Locale locale = this.locale;
        Integer quality = this.quality;
        // Unboxing requires quality, latency and the network flag to be non-null. Each is unboxed
        // before Voice is built, so any null among them throws NullPointerException here.
        int intValue = quality.intValue();
        Integer latency = this.latency;
        int intValue2 = latency.intValue();
        Boolean requiresNetworkConnection = this.requiresNetworkConnection;
        return new Voice(
                name,
                locale,
                intValue,
                intValue2,
                requiresNetworkConnection.booleanValue(),
                this.features);
    }

    /**
     * Reads nothing from this instance: it builds a fresh VoiceModel from the argument, and the
     * receiver only serves to make the call. A null voice gives a model whose fields are all null.
     */
    @NotNull
    public final VoiceModel toVoiceModel(@Nullable Voice voice) {
        VoiceModel voiceModel = new VoiceModel();
        voiceModel.locale =
                voice != null ? voice.getLocale() : null;
        voiceModel.name =
                voice != null ? voice.getName() : null;
        voiceModel.features =
                voice != null ? voice.getFeatures() : null;
        voiceModel.requiresNetworkConnection =
                voice != null ? voice.isNetworkConnectionRequired() : null;
        voiceModel.latency =
                voice != null ? voice.getLatency() : null;
        voiceModel.quality =
                voice != null ? voice.getQuality() : null;
        // localName gets the Voice's name as well, so name and localName hold the same string
        // after this conversion.
        voiceModel.localName =
                voice != null ? voice.getName() : null;
        return voiceModel;
    }
}
