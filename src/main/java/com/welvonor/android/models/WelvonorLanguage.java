/*
 * Immutable description of one language, holding a display name and native name, codes for speech
 * recognition, text-to-speech and translation, an id and alias, flags for right-to-left, visible
 * and speakable, and a sample sentence. The full constructor fills a missing ttsCode from asrCode
 * and a missing translateCode or alias from id, and the shorter constructors route into it with
 * fixed defaults. toSelectString builds the label that combines the display and native names.
 */
package com.welvonor.android.models;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WelvonorLanguage {

    @Nullable
    private final String alias;

    @NotNull
    private final String asrCode;

    @NotNull
    private final String id;

    @NotNull
    private final String name;

    @NotNull
    private final String native_;

    private final boolean rtl;

    @NotNull
    private final String sample;
    private final boolean speakable;

    @NotNull
    private final String translateCode;

    /**
     * Marked Nullable, but the full constructor replaces a null with asrCode, so it is null only
     * when asrCode was also null.
     */
    @Nullable
    private final String ttsCode;
    private final boolean visible;

    // Uses default values for the arguments whose bits are set in mask.
    public WelvonorLanguage(String name, String native_, String asrCode, String id, String ttsCode, String translateCode, boolean rtl, String alias, boolean visible, boolean speakable, String sample, int mask, DefaultConstructorMarker marker) {
        // Bit 16 maps to ttsCode and each doubling maps to the next parameter, up to 1024 for
        // sample. Bits 1 to 8 are never tested, so name, native_, asrCode and id are always taken
        // as passed, and marker is never read. Example: mask 144 (16 + 128) nulls ttsCode and
        // alias, and the full constructor then sets them to asrCode and id.
        this(name,  native_,  asrCode,  id, (mask & 16) != 0 ? null : ttsCode, (mask & 32) != 0 ? null : translateCode, (mask & 64) != 0 ? false : rtl, (mask & 128) != 0 ? null : alias, (mask & 256) != 0 ? false : visible, (mask & 512) != 0 ? false : speakable, (mask & 1024) != 0 ? "The voice you have chosen sounds like this" : sample);
    }

    public WelvonorLanguage(String name, String native_, String asrCode, String id) {
        // Same result as the mask constructor with every default bit set: ttsCode becomes asrCode,
        // translateCode and alias become id, all three flags are false, and the fixed sample
        // sentence is used.
        this(name, native_, asrCode, id, null, null, false, null, false, false, "The voice you have chosen sounds like this");
    }

    public WelvonorLanguage(String name, String native_, String asrCode, String id, String ttsCode, String translateCode, boolean rtl, String alias, boolean visible, boolean speakable, String sample) {
        this.name = name;
        this.native_ = native_;
        this.asrCode = asrCode;
        this.id = id;
        this.rtl = rtl;
        this.visible = visible;
        this.speakable = speakable;
        this.sample = sample;
        // The fallbacks run only on null; an empty string passed for ttsCode, translateCode or
        // alias is kept as given.
        this.ttsCode = (ttsCode) == null ? asrCode : ttsCode;
        this.translateCode = translateCode == null ? id : translateCode;
        // alias therefore matches id when none is given, so looking a language up by either value
        // finds it.
        this.alias = alias == null ? id : alias;

    }

    @Nullable
    public final String getAlias() {
        return alias;
    }

    @NotNull
    public final String getAsrCode() {
        return asrCode;
    }

    @NotNull
    public final String getId() {
        return id;
    }

    @NotNull
    public final String getName() {
        return name;
    }

    @NotNull
    public final String getNative() {
        return native_;
    }

    public final boolean getRtl() {
        return rtl;
    }

    @NotNull
    public final String getSample() {
        return sample;
    }

    public final boolean getSpeakable() {
        return speakable;
    }

    @NotNull
    public final String getTranslateCode() {
        return translateCode;
    }

    @NotNull
    public final String getTtsCode() {
        return ttsCode;
    }

    public final boolean getVisible() {
        return visible;
    }

    @org.jetbrains.annotations.NotNull
    public final String toSelectString() {
        // Objects.equals treats two nulls as equal. When the names match, only name is shown;
        // otherwise the two are joined by an en dash with two spaces on each side, so name
        // "German" with native "Deutsch" gives "German  –  Deutsch".
        String selectString = Objects.equals(name, native_) ? name : name + "  \u2013  " + native_;
        return selectString;
    }


}
