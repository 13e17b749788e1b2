package com.welvonor.android.mqtt;

import com.rabbitmq.client.Connection;

import com.welvonor.android.database.ConfigModel;

/**
 * Interface defining the functions that any MQTT service implementation must provide.
 */
public interface MQTTImplementation {

    boolean areYouAlive();

    void closeConnection();

    /**
     * Create and Initialise a mosquitto or Rabbit connection for as specified.
     *
     * @param connectionName name of the connection
     */
    void createMQTTConnection(MQTTManager.MQTT_TYPE type, String connectionName, boolean isSubscribe, ConfigModel config);

    Connection getConnection();

    MQTTMessageModel getMQTTMessageModel(String message);

    void publishMessage(String messageText, String topic, String group);

    void reconnectIfConnectionLost(String connectionName, ConfigModel config);

    void registerMQTTConnectCallBackListener(MQTTCallback mqttConnectCallback);

    void subscribeToMessageQueue(String subscribeQueueName, String topic, boolean isSubscribe, String group, boolean ChannelType);

}
