/*
 * An MOTD entry of the incident kind; all of its state comes from MOTDBaseModel.
 */
package com.welvonor.android.database;

public final class MOTDIncident extends MOTDBaseModel {
}
