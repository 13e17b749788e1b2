/*
 * Container that pairs a list of MOTDIncident entries with a list of MOTDMantenances entries.
 */
package com.welvonor.android.database;

import java.util.ArrayList;
import java.util.List;

public final class MOTDModel {
    /**
     * Both lists start as empty ArrayLists, so the getters return non-null until a setter stores
     * null. The getters return the live list, so changes made through it alter this model.
     */
    private List<MOTDIncident> incidents = new ArrayList<>();
    private List<MOTDMantenances> scheduled_maintenances = new ArrayList<>();

    public final List<MOTDIncident> getIncidents() {
        return this.incidents;
    }

    public final List<MOTDMantenances> getScheduled_maintenances() {
        return this.scheduled_maintenances;
    }

    public final void setIncidents(List<MOTDIncident> incidents) {
        this.incidents = incidents;
    }

    public final void setScheduled_maintenances(List<MOTDMantenances> scheduled_maintenances) {
        this.scheduled_maintenances = scheduled_maintenances;
    }
}
