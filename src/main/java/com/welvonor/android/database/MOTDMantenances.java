/*
 * An MOTD entry of the scheduled-maintenance kind; all of its state comes from MOTDBaseModel.
 */
package com.welvonor.android.database;

public final class MOTDMantenances extends MOTDBaseModel {
}
