package com.welvonor.android.models;

public final class SessionUser {
    private String name = "";
    private String language = "";

    public final String getLanguage() {
        return this.language;
    }

    public final String getName() {
        return this.name;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
