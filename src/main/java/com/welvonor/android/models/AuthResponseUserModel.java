/*
 * Mutable holder for a user's email, name parts, nick name and password as returned by
 * authentication. Each field is a String with a matching getter and setter, and no field has a
 * default, so each reads null until set.
 */
package com.welvonor.android.models;

public final class AuthResponseUserModel {

    private String email;
    /**
     * Snake-case field names carry into the accessor names getFamily_name and getGiven_name, so
     * renaming a field also renames its accessors.
     */
    private String family_name;
    private String given_name;
    private String name;
    private String nickName;
    /**
     * Stored as a plain String and returned unchanged by getPassword, with no masking or clearing.
     */
    private String password;

    public final String getEmail() {
        return this.email;
    }

    public final String getFamily_name() {
        return this.family_name;
    }

    public final String getGiven_name() {
        return this.given_name;
    }

    public final String getName() {
        return this.name;
    }

    public final String getNickName() {
        return this.nickName;
    }

    public final String getPassword() {
        return this.password;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setFamily_name(String family_name) {
        this.family_name = family_name;
    }

    public final void setGiven_name(String given_name) {
        this.given_name = given_name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public final void setPassword(String password) {
        this.password = password;
    }
}
