/*
 * Carries the fields of an attended presentation (ID, name, status, start time and duration)
 * through plain getters and setters that do no checks.
 */
package com.welvonor.android.apiResponses;

public final class AttendPresentResponse {
    private String presentationID;
    private String presentationName;
    /**
     * Boxed, so the setter can make it null, unlike duration. It starts at 0 rather than null.
     */
    private Long pStartTime = 0L;
    private String status;
    /**
     * Primitive, so it reads 0 until set and can never be null.
     */
    private long duration;

    public final long getDuration() {
        return duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final Long getPStartTime() {
        return this.pStartTime;
    }

    public final void setPStartTime(Long pStartTime) {
        this.pStartTime = pStartTime;
    }

    public final String getPresentationID() {
        return this.presentationID;
    }

    public final void setPresentationID(String presentationID) {
        this.presentationID = presentationID;
    }

    public final String getPresentationName() {
        return this.presentationName;
    }

    public final void setPresentationName(String presentationName) {
        this.presentationName = presentationName;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}
