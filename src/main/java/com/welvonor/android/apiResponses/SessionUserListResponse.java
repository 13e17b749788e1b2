/*
 * Groups session users into presenters and attendees, plus an int count named others. Both lists
 * start empty and their setters refuse null. The getters cast the stored wildcard lists to
 * List<SessionUser> and return the same list objects that were set.
 */
package com.welvonor.android.apiResponses;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SessionUserListResponse {

    /**
     * Primitive, so it reads 0 until set.
     */
    private int others;
    private List<? extends SessionUser> presenters = new ArrayList<>();

    private List<? extends SessionUser> attendees = new ArrayList<>();

    public final List<SessionUser> getPresenters() {
        return (List<SessionUser>) this.presenters;
    }

    /**
     * Accepts a list of any SessionUser subtype, which getPresenters then exposes through the
     * cast.
     */
    public final void setPresenters(List<? extends SessionUser> presenters) {
        Intrinsics.checkNotNullParameter(presenters, "<set-?>");
        this.presenters = presenters;
    }

    public final List<SessionUser> getAttendees() {
        return (List<SessionUser>) this.attendees;
    }

    public final void setAttendees(List<? extends SessionUser> attendees) {
        Intrinsics.checkNotNullParameter(attendees, "<set-?>");
        this.attendees = attendees;
    }

    public final int getOthers() {
        return others;
    }

    public final void setOthers(int others) {
        this.others = others;
    }
}
