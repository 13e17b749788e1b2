package com.welvonor.android.transcript;

import kotlin.text.StringsKt;

import app.support.AppLogger;
import app.support.DateTimeUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents an in-memory transcript record to be encoded/decoded for serialization.
 */
public final class Transcript {
    /**
     * Represents the type of transcript
     */
    public enum ContentType {
        /**
         * Live translation transcript
         */
        LIVE_TRANSLATION,

        /**
         * Call transcript
         */
        CALL,

        /**
         * Presentation transcript
         */
        PRESENTATION
    }

    /**
     * These key names are the JSON field names of stored transcripts. Renaming any of them makes
     * previously written transcripts undecodable.
     */
    private static final String versionKey = "version";
    private static final String contentKey = "contentType";
    private static final String sessionKey = "sessionId";
    private static final String titleKey = "title";
    private static final String creatorKey = "creator";
    private static final String timestampKey = "timestamp";
    private static final String participantsKey = "participants";
    private static final String durationKey = "duration";
    private static final String utterancesKey = "utterances";

    public static final Companion Companion = new Companion();

    /**
     * encode always writes this value, and it is the only version the decoding constructor
     * accepts. Raising it without widening that check makes newly written files unreadable.
     */
    private final String version = "1.0";
    private final ContentType contentType;
    private final String sessionId;
    private final String title;
    private final String creator;
    private final String timestamp;
    private List<Participant> mParticipants = new ArrayList<>();
    private long mDuration;
    private List<Utterance> mUtterances = new ArrayList<>();

    /**
     * Creates an in-memory transcript instance for encoding
     * @param contentType The type of content represented by this transcript
     * @param sessionId The session identifier for the transcript
     * @param title The title of the transcript
     * @param creator The creator of the recording
     * @param time The start time for the transcript
     */
    public Transcript(ContentType contentType, String sessionId, String title, String creator,
                      Date time) {
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(creator, "creator");
        Intrinsics.checkNotNullParameter(time, "time");
        this.contentType = contentType;
        this.sessionId = sessionId;
        this.title = title;
        this.creator = creator;
        // The start time is kept as a formatted string. Decoding stores the string as read and
        // never re-parses it.
        timestamp = DateTimeUtils.Companion.formatIso8601(time);
    }

    /**
     * Creates this transcript instance
     * @param contentType The type of content represented by this transcript
     * @param sessionId The session identifier for the transcript
     * @param title The title of the transcript
     * @param creator The creator of the recording
     * @param timestamp The start time for the transcript
     */
    private Transcript(ContentType contentType, String sessionId, String title, String creator,
                       String timestamp) {
        this.contentType = contentType;
        this.sessionId = sessionId;
        this.title = title;
        this.creator = creator;
        this.timestamp = timestamp;
    }

    /**
     * Decodes the given dictionary into a transcript. If the dictionary could not be decoded
     * into a valid transcript, an exception will be thrown.
     * @param dict The dictionary to decode
     */
    public Transcript(JsonObject dict) {
        Intrinsics.checkNotNullParameter(dict, "dict");

        // Make sure the transcript is the version we are expecting
        var vers = dict.get(versionKey);
        // A missing key and a blank value both count as "no version". This check runs before the
        // try block, so version errors keep their own message instead of being wrapped as "Not a
        // valid transcript".
        var transcriptVersion = (vers != null) ? vers.getAsString() : null;
        if (transcriptVersion == null || StringsKt.isBlank(transcriptVersion)
                || !Intrinsics.areEqual(transcriptVersion, "1.0")) {
            if (transcriptVersion == null || StringsKt.isBlank(transcriptVersion)) {
                throw new IllegalArgumentException("Encountered transcript with no version");
            } else {
                throw new IllegalArgumentException("Encountered unsupported transcript version " +
                        transcriptVersion);
            }
        }

        // The required keys are contentType, timestamp, duration, participants and utterances. A
        // missing key, a wrong JSON type or an unknown content type name throws here, and the
        // catch below rethrows it as IllegalArgumentException.
        try {
            var contentRaw = dict.get(contentKey).getAsString();
            Intrinsics.checkNotNullExpressionValue(contentRaw, "getAsString(...)");
            // The stored name must match an enum constant exactly, as written by encode via
            // name().
            contentType = ContentType.valueOf(contentRaw);

            var timestampRaw = dict.get(timestampKey).getAsString();
            Intrinsics.checkNotNullExpressionValue(timestampRaw, "getAsString(...)");
            timestamp = timestampRaw;

            var duration = dict.get(durationKey).getAsLong();
            var participants = dict.get(participantsKey).getAsJsonArray();
            var utterances = dict.get(utterancesKey).getAsJsonArray();

            // sessionId, title and creator are optional. An absent key decodes as an empty string.
            var sessionRaw = dict.get(sessionKey);
            var sessionRaw2 = (sessionRaw != null) ? sessionRaw.getAsString() : null;
            sessionId = (sessionRaw2 == null) ? "" : sessionRaw2;

            var titleRaw = dict.get(titleKey);
            var titleRaw2 = (titleRaw != null) ? titleRaw.getAsString() : null;
            title = (titleRaw2 == null) ? "" : titleRaw2;

            var creatorRaw = dict.get(creatorKey);
            var creatorRaw2 = (creatorRaw != null) ? creatorRaw.getAsString() : null;
            creator = (creatorRaw2 == null) ? "" : creatorRaw2;

            mDuration = duration;
            Intrinsics.checkNotNull(participants);
            var participantList = new ArrayList<Participant>();

            // Entries whose decode returns null are dropped without rejecting the transcript.
            // Every entry must still be a JSON object, because getAsJsonObject throws on anything
            // else and fails the whole decode.
            for (JsonElement jsonElement : participants) {
                var decodedParticipant = Participant.Companion.decode$app_present_prodRelease(
                        jsonElement.getAsJsonObject());
                if (decodedParticipant != null) {
                    participantList.add(decodedParticipant);
                }
            }

            // A mutable copy is kept so that addParticipant can extend a decoded transcript.
            mParticipants = CollectionsKt.toMutableList(participantList);

            Intrinsics.checkNotNull(utterances);
            var utteranceList = new ArrayList<Utterance>();

            // Utterances are handled like participants. Malformed entries come back as null from
            // Utterance decoding and are skipped.
            for (JsonElement jsonElement2 : utterances) {
                var decodedUtterance = Utterance.Companion.decode$app_present_prodRelease(
                        jsonElement2.getAsJsonObject());
                if (decodedUtterance != null) {
                    utteranceList.add(decodedUtterance);
                }
            }

            // A mutable copy is kept so that addUtterance can extend a decoded transcript.
            mUtterances = CollectionsKt.toMutableList(utteranceList);
        } catch (Exception e) {
            // If anything went wrong here, the transcript was not valid
            throw new IllegalArgumentException("Not a valid transcript", e);
        }

        // This check sits outside the try block so its message is not replaced. It also rejects
        // transcripts where every participant entry failed to decode while utterances remain. A
        // transcript with no participants and no utterances is accepted.
        List<Participant> pList = mParticipants;
        if (pList.isEmpty() && !mUtterances.isEmpty()) {
            throw new IllegalArgumentException("Invalid participant data in transcript");
        }
    }

    /**
     * Encodes this transcript into a JSON dictionary for serialization
     * @return A JSON dictionary encoding of this transcript
     */
    private JsonObject encode() {
        // The keys written here mirror what the decoding constructor reads, so serialize followed
        // by deserialize round-trips.
        JsonObject d = new JsonObject();
        d.addProperty(versionKey, version);
        d.addProperty(contentKey, contentType.name());
        d.addProperty(sessionKey, sessionId);
        d.addProperty(titleKey, title);
        d.addProperty(creatorKey, creator);
        d.addProperty(timestampKey, timestamp);
        d.addProperty(durationKey, mDuration);

        // Encode participants
        JsonArray jArray = new JsonArray(mParticipants.size());
        for (var participant : mParticipants) {
            jArray.add(participant.encode$app_present_prodRelease());
        }
        d.add(participantsKey, jArray);

        // Encode utterances
        JsonArray jArray2 = new JsonArray(mUtterances.size());
        for (var utterance : mUtterances) {
            jArray2.add(utterance.encode$app_present_prodRelease());
        }
        d.add(utterancesKey, jArray2);

        return d;
    }

    /**
     * Trims the given tag at its '@' symbol. A tag without an '@' symbol is returned unchanged.
     * @param tag The tagged string to trim
     * @return The trimmed string
     */
    private String trimTag(String tag) {
        return StringsKt.substringBefore(tag, "@", tag);
    }

    /**
     * Adds the given participant identifier to the transcript.
     * @param key The identifier of the participant to add to the transcript
     * @param login The login identifier of the participant
     * @param name The name of this participant
     * @param tag The participant's tag string (used in utterances)
     * @param languageCode The default language code for the participant
     */
    public final void addParticipant(String key, String login, String name, String tag,
                                     String languageCode) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(login, "login");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(languageCode, "languageCode");
        // A key that is already present ends the call. The existing entry is kept unchanged, even
        // if login, name, tag or language differ.
        List<Participant> list = mParticipants;
        boolean found = false;
        Iterator<Participant> it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            if (Intrinsics.areEqual(it.next().getKey(), key)) {
                found = true;
                break;
            }
        }
        if (found) {
            return;
        }
        // The stored tag is made unique among participants: first the trimmed tag, then the
        // trimmed tag with 0, 1, 2 and so on appended. For example, "ann@host" with "ann" and
        // "ann0" already taken becomes "ann1".
        int tagSuffix = 0;
        String trimTag = trimTag(tag);
        String checkTag = trimTag;
        while (true) {
            List<Participant> list2 = mParticipants;
            if (list2.isEmpty()) {
                break;
            }
            boolean found2 = false;
            Iterator<Participant> it2 = list2.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                if (Intrinsics.areEqual(it2.next().getTag(), checkTag)) {
                    found2 = true;
                    break;
                }
            }
            if (!found2) {
                break;
            }
            // The suffix is appended to the trimmed tag, not to the previous candidate, so
            // candidates never grow into forms like "ann01".
            checkTag = trimTag(tag) + tagSuffix;
            tagSuffix++;
        }
        mParticipants.add(new Participant(key, login, name, checkTag, languageCode));
    }

    /**
     * Adds a block of text to the transcript.
     * @param key The identifier of the utterance
     * @param time The starting time for the utterance
     * @param duration The duration of the utterance
     * @param text The text to add to this utterance
     * @param languageCode The text language code
     * @return The new utterance which was just added (for easy modification, as needed)
     */
    public final Utterance addUtterance(String key, Date time, long duration, String text,
                                        String languageCode) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(time, "time");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(languageCode, "languageCode");
        // Unlike addParticipant, there is no duplicate-key check. The returned object is the
        // stored one, so translations or timing changes made on it appear in serialized output.
        Utterance utterance = new Utterance(key, time, duration, text, languageCode);
        mUtterances.add(utterance);
        return utterance;
    }

    /**
     * Retrieves the type of content represented by this transcript
     * @return The content type of this transcript
     */
    public final ContentType getContentType() {
        return contentType;
    }

    /**
     * Retrieves the name of the record creator
     * @return The name of the record creator
     */
    public final String getCreator() {
        return creator;
    }

    /**
     * Retrieves the duration of this transcript
     * @return The duration of this transcript
     */
    public final long getDuration() {
        return mDuration;
    }

    /**
     * Retrieves a copy of the list of participants in this transcript
     * @return The list of participants in this transcript
     */
    public final List<Participant> getParticipants() {
        return CollectionsKt.toList(mParticipants);
    }

    /**
     * Retrieves the session identifier for the transcript
     * @return The session identifier for the transcript
     */
    public final String getSessionId() {
        return sessionId;
    }

    /**
     * Retrieves the timestamp for the transcript
     * @return The timestamp for the transcript
     */
    public final String getTimestamp() {
        return timestamp;
    }

    /**
     * Retrieves the title of this transcript
     * @return The title of this transcript
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Retrieves a copy of the list of utterances in this transcript
     * @return The list of utterances in this transcript
     */
    public final List<Utterance> getUtterances() {
        return CollectionsKt.toList(mUtterances);
    }

    /**
     * Retrieves the version of this transcript
     * @return The version of this transcript
     */
    public final String getVersion() {
        return version;
    }

    /**
     * Serializes this transcript into a JSON string representation
     * @return A JSON string representation of this transcript, or an empty string on error
     */
    public final String serialize() {
        try {
            // Failures are logged and reported as an empty string rather than thrown. Callers must
            // treat "" as failure, since it does not deserialize into a transcript.
            String serialized = new Gson().toJson(encode());
            Intrinsics.checkNotNull(serialized);
            return serialized;
        } catch (Exception e) {
            AppLogger.instance.logException("Transcript",
                    "Error while serializing transcript to JSON", e);
            return "";
        }
    }

    /**
     * Updates the transcript recording length
     * @param duration The total recording length
     */
    public final void updateDuration(long duration) {
        // The duration is not derived from the utterances; only this setter or decoding changes
        // it.
        mDuration = duration;
    }

    /**
     * Updates the participant language code
     * @param key The identifier of the participant to update
     * @param languageCode The new language code for the participant
     */
    public final void updateParticipantLanguage(String key, String languageCode) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(languageCode, "languageCode");
        // Only the first participant with a matching key is updated. An unknown key is ignored
        // without error.
        Iterator<Participant> it = mParticipants.iterator();
        Object obj = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            if (Intrinsics.areEqual(((Participant) next).getKey(), key)) {
                obj = next;
                break;
            }
        }
        Participant participant = (Participant) obj;
        if (participant != null) {
            participant.setLanguageCode(languageCode);
        }
    }

    /**
     * Additional constructors and utilities for the Transcript class
     */
    public static final class Companion {
        // private constructor to support singleton initialization
        private Companion() {
        }

        /**
         * Decodes the given string into a transcript. If the string could not be decoded
         * into a valid transcript, an exception will be thrown.
         * @param json The JSON string representation of the transcript to decode
         */
        public static final Transcript deserialize(String json) {
            Intrinsics.checkNotNullParameter(json, "json");
            // Malformed JSON, or a top level that is not an object, throws here before decoding.
            // Content errors surface as IllegalArgumentException from the constructor.
            JsonObject dict = JsonParser.parseString(json).getAsJsonObject();
            Intrinsics.checkNotNullExpressionValue(dict, "getAsJsonObject(...)");
            return new Transcript(dict);
        }
    }
}
