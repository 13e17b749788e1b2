/*
 * Mutable pair of a body text and a status for one update in an MOTD entry's incident_updates
 * list, both starting as empty strings.
 */
package com.welvonor.android.database;

public final class MOTDIncidentUpdates {
    private String body = "";
    private String status = "";

    public final String getBody() {
        return this.body;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setStatus(String status) {
        this.status = status;
    }
}
