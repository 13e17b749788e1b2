/*
 * Shared base for the two MOTD entry kinds, MOTDIncident and MOTDMantenances, holding a name,
 * status, impact, shortlink, string timestamps, a dismiss flag and a list of MOTDIncidentUpdates.
 * Neither subclass adds members, so all of their state and accessors come from here, and because
 * every accessor is final they cannot override any of them.
 */
package com.welvonor.android.database;

import java.util.List;

public class MOTDBaseModel {
    /**
     * Starts false; it is a plain flag with no link to status or to the schedule fields.
     */
    private boolean dismiss;
    private String id = "";
    private String name = "";
    private String status = "";
    /**
     * The date fields are raw strings that are never parsed here, so ordering or comparing them
     * depends on how the caller handles their format.
     */
    private String created_at = "";
    private String updated_at = "";
    private String scheduled_for = "";
    private String scheduled_until = "";
    private String impact = "";
    private String shortlink = "";
    /**
     * Unlike the string fields, which start empty, this list starts null, so callers must check
     * for null before iterating getIncident_updates().
     */
    private List<MOTDIncidentUpdates> incident_updates;

    public final String getCreated_at() {
        return this.created_at;
    }

    public final boolean getDismiss() {
        return this.dismiss;
    }

    public final String getId() {
        return this.id;
    }

    public final String getImpact() {
        return this.impact;
    }

    public final List<MOTDIncidentUpdates> getIncident_updates() {
        return this.incident_updates;
    }

    public final String getName() {
        return this.name;
    }

    public final String getScheduled_for() {
        return this.scheduled_for;
    }

    public final String getScheduled_until() {
        return this.scheduled_until;
    }

    public final String getShortlink() {
        return this.shortlink;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getUpdated_at() {
        return this.updated_at;
    }

    public final void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public final void setDismiss(boolean dismiss) {
        this.dismiss = dismiss;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setImpact(String impact) {
        this.impact = impact;
    }

    public final void setIncident_updates(List<MOTDIncidentUpdates> incident_updates) {
        this.incident_updates = incident_updates;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setScheduled_for(String scheduled_for) {
        this.scheduled_for = scheduled_for;
    }

    public final void setScheduled_until(String scheduled_until) {
        this.scheduled_until = scheduled_until;
    }

    public final void setShortlink(String shortlink) {
        this.shortlink = shortlink;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
