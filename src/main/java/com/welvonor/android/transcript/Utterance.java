package com.welvonor.android.transcript;

import app.support.AppLogger;
import app.support.DateTimeUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents an utterance entry in a transcript record.
 */
public final class Utterance {
    /**
     * These are the JSON field names inside stored transcripts. Renaming any of them breaks
     * decoding of existing files.
     */
    private static final String keyKey = "key";
    private static final String timestampKey = "timestamp";
    private static final String durationKey = "duration";
    private static final String utteranceKey = "utterance";
    private static final String translationsKey = "translations";

    public static final Companion Companion = new Companion();

    /**
     * Only the timestamp and duration can change after construction; the key and texts are fixed.
     */
    private String timestamp;
    private long duration;

    private final String key;
    private final TextString utterance;
    private final List<TextString> translations;

    /**
     * Creates an utterance instance with the given values
     * @param key The unique identifier for the utterance
     * @param timestamp The timestamp of when the utterance was spoken
     * @param utterance The original utterance content
     * @param translations The translated content
     * @param duration The duration of the utterance
     */
    private Utterance(String key, String timestamp, long duration,
                      TextString utterance, List<TextString> translations) {
        this.key = key;
        this.timestamp = timestamp;
        this.duration = duration;
        this.utterance = utterance;
        this.translations = translations;
    }

    /**
     * Creates an in-memory utterance instance for encoding
     * @param key The unique identifier for the utterance
     * @param time The timestamp of when the utterance was spoken
     * @param duration The duration of the utterance
     * @param text The original utterance content
     * @param languageCode The language of the original utterance content
     */
    public Utterance(String key, Date time, long duration, String text, String languageCode) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(time, "time");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(languageCode, "languageCode");
        this.key = key;
        timestamp = DateTimeUtils.Companion.formatIso8601(time);
        this.duration = duration;
        utterance = new TextString(text, languageCode);
        // The list is mutable so that addTranslation can append to it.
        translations = new ArrayList<>();
    }

    /**
     * Adds a translation to this utterance
     * @param text The translated string
     * @param languageCode The language code for the translated string
     */
    public final void addTranslation(String text, String languageCode) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(languageCode, "languageCode");
        // Translations are not de-duplicated by language, so two entries in the same language are
        // both kept and encoded.
        translations.add(new TextString(text, languageCode));
    }

    /**
     * Encodes this utterance into a JSON dictionary for serialization
     * @return A JSON dictionary encoding of this utterance
     */
    public final JsonObject encode$app_present_prodRelease() {
        var obj = new JsonObject();

        obj.addProperty(keyKey, key);
        obj.addProperty(timestampKey, timestamp);
        obj.addProperty(durationKey, duration);
        obj.add(utteranceKey, utterance.encode$app_present_prodRelease());

        // Translations are encoded in insertion order.
        JsonArray translationArray = new JsonArray(translations.size());
        for (var translation : translations) {
            translationArray.add(translation.encode$app_present_prodRelease());
        }

        obj.add(translationsKey, translationArray);
        return obj;
    }

    /**
     * Retrieves the duration of this utterance
     * @return The duration of this utterance
     */
    public final long getDuration() {
        return duration;
    }

    /**
     * Retrieves the unique identifier for this utterance entry
     * @return The unique identifier for this utterance entry
     */
    public final String getKey() {
        return key;
    }

    /**
     * Retrieves the timestamp for this utterance entry
     * @return The timestamp for this utterance entry
     */
    public final String getTimestamp() {
        return timestamp;
    }

    /**
     * Retrieves the list of translated strings for this utterance entry
     * @return The list of translated strings for this utterance entry
     */
    public final List<TextString> getTranslations() {
        // This returns the stored list itself, not a copy. Changes made by the caller alter what
        // encode writes.
        return translations;
    }

    /**
     * Retrieves the original utterance for this utterance entry
     * @return The original utterance for this utterance entry
     */
    public final TextString getUtterance() {
        return utterance;
    }

    /**
     * Sets the duration for this utterance entry
     * @param duration The duration for this utterance entry
     */
    public final void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Sets the timestamp for this utterance entry
     * @param timestamp The timestamp for this utterance entry
     */
    public final void setTimestamp(String timestamp) {
        Intrinsics.checkNotNullParameter(timestamp, "<set-?>");
        this.timestamp = timestamp;
    }

    /**
     * Additional constructors and utilities for the Utterance class
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Decodes the given dictionary into an utterance instance
         * @param data The dictionary to decode
         * @return The decoded utterance instance, or null if the dictionary could not be decoded
         */
        public final Utterance decode$app_present_prodRelease(JsonObject data) {
            Intrinsics.checkNotNullParameter(data, "data");
            try {
                // key and timestamp are required. A missing key throws here, and the catch below
                // turns that into a null result.
                var keyRaw = data.get(keyKey).getAsString();
                var timestampRaw = data.get(timestampKey).getAsString();

                var durationRaw = data.get(durationKey);
                // An absent duration decodes as 0.
                long duration = (durationRaw != null) ? durationRaw.getAsLong() : 0L;

                var utterance = data.get(utteranceKey);

                // The original utterance object is required. Without it, decoding skips to the
                // final return and yields null without logging.
                var utterJsonElement = utterance != null ? utterance.getAsJsonObject() : null;

                var translations = data.get(translationsKey);
                // Translations are optional. An absent key decodes as an empty list.
                Iterable<JsonElement> translationsIterable =
                        translations != null ? translations.getAsJsonArray() : null;

                if (utterJsonElement != null) {
                    var utteranceDecoded = TextString.Companion.decode$app_present_prodRelease(
                            utterJsonElement);
                    if (translationsIterable != null) {
                        var translationStrings = new ArrayList<TextString>();

                        for (var jsonElement : translationsIterable) {
                            // Non-object entries, and entries that TextString decoding rejects,
                            // are skipped one by one without failing the utterance.
                            var obj = jsonElement instanceof JsonObject
                                    ? (JsonObject) jsonElement : null;
                            var decoded = obj != null
                                    ? TextString.Companion.decode$app_present_prodRelease(obj) : null;
                            if (decoded != null) {
                                translationStrings.add(decoded);
                            }
                        }

                        Intrinsics.checkNotNull(keyRaw);
                        Intrinsics.checkNotNull(timestampRaw);

                        var translationsList = CollectionsKt.toMutableList(translationStrings);

                        return new Utterance(keyRaw, timestampRaw, duration, utteranceDecoded,
                                translationsList);
                    }
                    Intrinsics.checkNotNull(keyRaw);
                    Intrinsics.checkNotNull(timestampRaw);

                    return new Utterance(keyRaw, timestampRaw, duration, utteranceDecoded,
                            new ArrayList<>());
                }
            } catch (Exception e) {
                // The whole entry is logged with the error, and null is returned. The transcript
                // decoder drops such entries.
                AppLogger.instance.logException("TranscriptDecoder",
                        "Error decoding Utterance " + data, e);
            }
            return null;
        }
    }
}
