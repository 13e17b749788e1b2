/*
 * Two-valued signal for whether a Bluetooth connection has become connected or disconnected.
 */
package com.welvonor.android.models;

public enum BluetoothStatusEvent {
    BT_CONNECTED,
    BT_DISCONNECTED
    ;

}
