package com.welvonor.android.database;

import java.io.Serializable;

/**
 * A contact as the server lists it and as it travels in intent extras. Contacts are keyed by
 * email.
 */
public final class Contacts implements Serializable {
    private String name;
    private String nickName;
    private String email;

    public final String getName() {
        return this.name;
    }

    public final String getNickName() {
        return this.nickName;
    }

    public final String getEmail() {
        return this.email;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public final void setEmail(String email) {
        this.email = email;
    }
}
