/*
 * Listener for broker connection changes and arriving messages; MQTTManager invokes the connect
 * and disconnect methods.
 */
package com.welvonor.android.mqtt;

public interface MQTTCallback {
    void onMQTTConnected();

    void onMQTTDisconnected();

    void onMQTTMessageArrived(MQTTMessageModel mqttMessageModel);
}
