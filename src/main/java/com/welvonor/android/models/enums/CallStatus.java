/*
 * Lists the states a call moves through, from calling to ended.
 */
package com.welvonor.android.models.enums;

public enum CallStatus {
    CALLING,
    ACCEPTED,
    INPROGRESS,
    MISSED,
    REJECTED,
    DISCONNECTED,
    ENDED
}
