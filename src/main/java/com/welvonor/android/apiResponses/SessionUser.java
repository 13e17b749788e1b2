/*
 * Describes one session user by name, login, timestamp and speaker ID, all held as strings. Each
 * field starts as an empty string and each setter throws on null, so values set through this class
 * are never null. It implements Serializable, so instances can go through standard Java
 * serialization. The class is not final, and SessionUserListResponse holds lists of it.
 */
package com.welvonor.android.apiResponses;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public class SessionUser implements Serializable {
    private String name = "";
    private String login = "";
    private String timestamp = "";
    private String speakerId = "";

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final String getLogin() {
        return this.login;
    }

    public final void setLogin(String login) {
        Intrinsics.checkNotNullParameter(login, "<set-?>");
        this.login = login;
    }

    public final String getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(String timestamp) {
        Intrinsics.checkNotNullParameter(timestamp, "<set-?>");
        this.timestamp = timestamp;
    }

    public final String getSpeakerId() {
        return this.speakerId;
    }

    public final void setSpeakerId(String speakerId) {
        Intrinsics.checkNotNullParameter(speakerId, "<set-?>");
        this.speakerId = speakerId;
    }

}
