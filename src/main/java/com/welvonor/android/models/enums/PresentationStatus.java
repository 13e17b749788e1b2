/*
 * Lists the presentation lifecycle stages: created, started and ended.
 */
package com.welvonor.android.models.enums;

public enum PresentationStatus {
    CREATED,
    STARTED,
    ENDED
}
