/*
 * Mutable pair of an id and a title for one glossary, both starting as empty strings and replaced
 * by their setters without any check.
 */
package com.welvonor.android.database;

public final class Glossary {
    private String id = "";
    private String title = "";

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
