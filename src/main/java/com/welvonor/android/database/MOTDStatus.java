/*
 * Mutable record of an id, a status string and a shown flag. shown starts false and the strings
 * start empty, and nothing here keeps shown and status consistent.
 */
package com.welvonor.android.database;

public final class MOTDStatus {
    private String id = "";
    private String status = "";
    private boolean shown;

    public final String getId() {
        return this.id;
    }

    public final boolean getShown() {
        return this.shown;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setShown(boolean shown) {
        this.shown = shown;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}
