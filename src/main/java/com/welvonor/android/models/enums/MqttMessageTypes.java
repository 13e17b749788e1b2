/*
 * Labels a broker message as meant for one peer or a group.
 */
package com.welvonor.android.models.enums;

public enum MqttMessageTypes {
    PEER_MESSAGE,
    GROUP_MESSAGE
}
