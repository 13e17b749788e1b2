/*
 * Mutable holder for one account record: an id, an owner id, a title, a description and a count of
 * available minutes.
 */
package com.welvonor.android.database;

public final class Accounts {
    /**
     * Starts at 0, and the setter takes any int, negative values included, with no check.
     */
    private int availableMinutes;
    /**
     * The string fields start empty rather than null, but their setters accept null and store it
     * as given.
     */
    private String id = "";
    private String ownerId = "";
    private String title = "";
    private String description = "";

    public final int getAvailableMinutes() {
        return this.availableMinutes;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getId() {
        return this.id;
    }

    public final String getOwnerId() {
        return this.ownerId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setAvailableMinutes(int availableMinutes) {
        this.availableMinutes = availableMinutes;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
