/*
 * Holds a presentation's fields and turns them into PresentationModel objects. toPresentation
 * copies each field onto a fresh model, narrows duration from Long to int, and replaces a null
 * language code, restriction or attend key with an empty string. toResponse runs toPresentation
 * over a list in order and returns null rather than an empty list when the input is empty.
 * duration, accessKey and saveTranscript are final and have no setters, so their values come from
 * construction.
 */
package com.welvonor.android.apiResponses;

import com.welvonor.android.database.PresentationModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class PresentationResponse {

    private String accountId;
    private long startTime;
    /**
     * Final and initialised to 0. requiredMinutes below copies this value when the object is
     * built, so it also starts at 0.
     */
    private final Long duration = 0L;
    private String presentationCode;
    private String presentationState;
    private String title;
    private String languageCode;
    private final boolean saveTranscript;
    private boolean permanent;
    private String saveTranscriptMode;
    private final String accessKey;
    private String ownerId;
    private String glossaryId;
    /**
     * Starts empty and its setter refuses null, so toPresentation passes the model a non-null name
     * whenever the setter is used.
     */
    private String presenterName = "";
    private Long requiredMinutes = duration;

    private String restriction;

    /**
     * Starts empty, but its setter accepts null. toPresentation turns a null back into an empty
     * string.
     */
    private String attendKey = "";

    // Assigned here rather than inline so these final fields are not compile-time constants
    public PresentationResponse() {
        accessKey = "";
        saveTranscript = true;
    }

    public final String getGlossaryId() {
        return glossaryId;
    }

    public final void setGlossaryId(String glossaryId) {
        this.glossaryId = glossaryId;
    }

    public final String getAccountId() {
        return accountId;
    }

    public final String getAccessKey() {
        return accessKey;
    }

    public final String getOwnerId() {
        return ownerId;
    }

    public final String getPresentationCode() {
        return presentationCode;
    }

    public final String getTitle() {
        return title;
    }

    public final String getPresentationState() {
        return presentationState;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final Long getDuration() {
        return duration;
    }

    public final String getLanguageCode() {
        return languageCode;
    }

    public final boolean getSaveTranscript() {
        return saveTranscript;
    }

    public final boolean getPermanent() {
        return permanent;
    }

    public final String getSaveTranscriptMode() {
        return saveTranscriptMode;
    }

    public final String getPresenterName() {
        return presenterName;
    }

    public final void setPresenterName(String presenterName) {
        Intrinsics.checkNotNullParameter(presenterName, "<set-?>");
        this.presenterName = presenterName;
    }

    public final Long getRequiredMinutes() {
        return requiredMinutes;
    }

    public final void setRequiredMinutes(Long requiredMinutes) {
        this.requiredMinutes = requiredMinutes;
    }

    public final String getRestriction() {
        return restriction;
    }

    public final void setRestriction(String restriction) {
        this.restriction = restriction;
    }

    public final String getAttendKey() {
        return attendKey;
    }

    public final void setAttendKey(String attendKey) {
        this.attendKey = attendKey;
    }

    /**
     * Every call builds a new model holding only immutable values, so later changes to this
     * response do not reach models that were already returned.
     */
    public final PresentationModel toPresentation() {
        PresentationModel presentationModel = new PresentationModel();
        presentationModel.setAccessKey(this.accessKey);
        presentationModel.setUserID(this.ownerId);
        presentationModel.setAccountId(this.accountId);
        Long durationValue = this.duration;
        Integer durationInt;
        if (durationValue != null) {
            // The cast keeps only the low 32 bits of the long. For example, 90 stays 90, but a
            // value above Integer.MAX_VALUE wraps around.
            durationInt = (int) durationValue.longValue();
        } else {
            durationInt = null;
        }

        // durationInt is null only when duration is null. In that case the Kotlin check throws and
        // no model is returned.
        Intrinsics.checkNotNull(durationInt);
        presentationModel.setDuration(durationInt);
        presentationModel.setPresentationID(this.presentationCode);
        presentationModel.setPresentationName(this.title);
        presentationModel.setPresentationState(this.presentationState);
        // startTime is a primitive long, so the model gets 0 when no value was filled in.
        presentationModel.setPStartTime(this.startTime);
        String language = this.languageCode;
        // A missing language code is stored as an empty string, so the model never receives null
        // for it.
        presentationModel.setLanguageCode(language == null ? "" : language);
        presentationModel.setSaveTranscript(this.saveTranscript);
        presentationModel.setPermanent(this.permanent);
        presentationModel.setSaveTranscriptMode(this.saveTranscriptMode);
        presentationModel.setPresenterName(this.presenterName);
        presentationModel.setRequiredMinutes(this.requiredMinutes);
        presentationModel.setGlossaryId(this.glossaryId);
        String restrictionValue = this.restriction;
        presentationModel.setRestriction(restrictionValue == null ? "" : restrictionValue);
        String attendKeyValue = this.attendKey;
        presentationModel.setAttendKey(attendKeyValue != null ? attendKeyValue : "");
        return presentationModel;
    }

    /**
     * Reads none of this instance's own fields and only converts the list it is given, so any
     * instance can be used to call it.
     */
    public final List<PresentationModel> toResponse(List<PresentationResponse> presentations) {
        Intrinsics.checkNotNullParameter(presentations, "presentations");
        ArrayList<PresentationModel> result;
        // Empty input returns null, not an empty list, so callers must check for null. For
        // example, [] gives null, while [a, b] gives [a.toPresentation(), b.toPresentation()].
        if (!((Collection) presentations).isEmpty()) {
            Iterable<PresentationResponse> iterable = (Iterable) presentations;
            // Because a List is a Collection, collectionSizeOrDefault returns its size, so the
            // array is sized to exactly the element count. The default of 10 applies only to
            // iterables that are not collections.
            result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));

            // Keeps the input order. A null element throws when toPresentation is called on it.
            for (PresentationResponse response : iterable) {
                result.add(response.toPresentation());
            }
        } else {
            result = null;
        }

        return result;
    }
}
