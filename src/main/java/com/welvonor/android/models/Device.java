/*
 * Mutable record of a device entry: an id, an app version, an email and a package id. Only
 * appVersion is marked nullable. No field has a default value, so each reads null until its setter
 * runs.
 */
package com.welvonor.android.models;

import org.jetbrains.annotations.Nullable;

public final class Device {
    /**
     * Accessed through get_id and set_id, which keep the leading underscore in their names.
     */
    private String _id;

    @Nullable
    private String appVersion;
    private String email;
    private String pkgId;

    @Nullable
    public final String getAppVersion() {
        return this.appVersion;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getPkgId() {
        return this.pkgId;
    }

    public final String get_id() {
        return this._id;
    }

    public final void setAppVersion(@Nullable String appVersion) {
        this.appVersion = appVersion;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    public final void set_id(String id) {
        this._id = id;
    }
}
