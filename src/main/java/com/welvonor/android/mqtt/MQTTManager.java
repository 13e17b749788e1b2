package com.welvonor.android.mqtt;

import A2.C0_2;
import A2.E0_2;
import A2.L_2;
import A2.b0_2;
import A2.e0_2;
import A2.i0_2;
import A2.k0_2;
import A2.l0_2;
import A2.m_2;
import A2.n0_2;
import A2.q0_2;

import app.support.AppLogger;
import app.support.EventBus;
import app.support.JsonHelper;

import com.rabbitmq.client.impl.L0_2;

import com.welvonor.android.database.ConfigModel;
import com.welvonor.android.models.ConnectionShutdownModel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeoutException;

public final class MQTTManager implements MQTTImplementation {

    private static boolean healthy = false;

    /* Static variables for connection status */
    private static MQTT_TYPE mConnectionType = null;
    private static boolean mConnectionIsSubscribe = false;

    private static MQTTCallback mMqttConnectCallback;
    public static final MQTTManager INSTANCE = new MQTTManager();
    private static e0_2 mRabbitChannel;
    private static volatile i0_2 mRabbitConnection;
    static final String TAG = MQTTManager.class.getSimpleName() + " :";

    public enum MQTT_TYPE {
        MQTT_RABBITMQ,
        MQTT_MOSQUITTO;
    }

    private MQTTManager() {
    }

    private void addRecoveryListener(i0_2 mRabbitConnection) {
        if (mRabbitConnection instanceof C0_2) {
            ((C0_2) mRabbitConnection).d(new RabbitRecoveryListener());
        }
    }

   private void addShutdownListener(i0_2 mRabbitConnection) {
        if (mRabbitConnection != null) {
            mRabbitConnection.e(cause -> {
                EventBus.INSTANCE.post(new ConnectionShutdownModel(cause));
            });
        }
    }

    private void closeRabbitConnection() {
        if (mRabbitConnection != null) {
            AppLogger.INSTANCE.logDebug(TAG, "closeRabbitConnection() :: closing rabbit connection");
            AppLogger.INSTANCE.writeToFile(TAG, "Closing Rabbit connection");
            if (mRabbitConnection.isOpen()) {
                if (mRabbitChannel != null && mRabbitChannel.isOpen()) {
                    mRabbitChannel.close();
                }
                if (mRabbitConnection != null)
                    mRabbitConnection.close();
            }
            mRabbitChannel = null;
            mRabbitConnection = null;
            healthy = false;
            if (mMqttConnectCallback != null) {
                mMqttConnectCallback.onMQTTDisconnected();
            }
        }
    }

    private String getHostNameForDNS(String url) {
        if (url.startsWith("http")) {
            String host = null;
            try {
                if (url.startsWith("https")) {
                    host = url.substring(8, url.length());
                    host = InetAddress.getByName(host).getHostAddress();
                } else {
                    host = url.substring(7, url.length());
                    host = InetAddress.getByName(host).getHostAddress();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                host = url;
            }
            return host != null ? host : url;
        } else {
            return url;
        }
    }

    private void initRabbit(String connectionName, ConfigModel config) {
        try {
            AppLogger.INSTANCE.logDebug(TAG, "initRabbit :: initialising the MQTT connection");
            internalInitRabbit(connectionName, config);
        } catch (Exception e) {
            AppLogger.INSTANCE.logException(TAG, "initRabbit :: exception : ", e);
            healthy = false;
        }
    }

    private void internalInitRabbit(String connectionName, ConfigModel config) throws IOException, KeyManagementException, NoSuchAlgorithmException, TimeoutException {
        if (config != null) {
            String address = config.getMqttServerUrl();
            if (address == null) {
                address = "";
            }
            String username = config.getMqttServerUserName();
            if (username == null) {
                username = "";
            }
            String password = config.getMqttServerPassword();
            if (password == null) {
                password = "";
            }
            String port = config.getMqttServerport();

            k0_2 factory = new k0_2();
            factory.K(getHostNameForDNS(address));
            factory.R(username);
            factory.M(password);
            factory.N(Integer.parseInt(port));
            factory.S();
            factory.P(0);
            setExceptionHandlers(factory);
            factory.O(15);

            AppLogger.INSTANCE.logDebug(TAG, "Host: " + address + ")");
            mRabbitConnection = factory.C(connectionName);
            addShutdownListener(mRabbitConnection);
            addRecoveryListener(mRabbitConnection);
            if (mMqttConnectCallback != null) {
                mMqttConnectCallback.onMQTTConnected();
            }
            mRabbitChannel = null;
            healthy = true;
            AppLogger.INSTANCE.writeToFile(TAG, "Rabbit connection ready");
        } else {
            AppLogger.INSTANCE.writeToFile(TAG, "Failed to open Rabbit connection because config not retrieved from server");
            AppLogger.INSTANCE.logDebug(TAG, "Failed to get config from local");
        }
    }

    private void openRabbitConnection(String connectionName, ConfigModel config) {
        // close connection if it exists
        if (mRabbitConnection != null) {
            AppLogger.INSTANCE.writeToFile(TAG, "Closing previous Rabbit connection");
            AppLogger.INSTANCE.logDebug(TAG, "openRabbitConnection() :: connection is not null, closing");
            closeRabbitConnection();
        }
        // create new connection
        AppLogger.INSTANCE.writeToFile(TAG, "Opening Rabbit connection");
        AppLogger.INSTANCE.logDebug(TAG, "openRabbitConnection() :: creating new connection");
        initRabbit(connectionName, config);
    }

    private void publishRabbitMessage(String text, String topic, String group) {
        try {
            if (mRabbitConnection == null) {
                mRabbitChannel = null;
                AppLogger.INSTANCE.logDebug(TAG, "publishMessage() :: Unable to publish because connection is null....!!!!!!!!!");
                if (mMqttConnectCallback != null) {
                    mMqttConnectCallback.onMQTTDisconnected();
                }
                return;
            }

            AppLogger.INSTANCE.logDebug(TAG, "publishMessage() :: publishing to " + group + " : '" + text + "'");
            if (mRabbitChannel == null) {
                mRabbitChannel = mRabbitConnection.n0();
            }
            if (mRabbitChannel != null) {
                mRabbitChannel.K(group != null ? group : "", topic, null, text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            AppLogger.INSTANCE.logException(TAG, "publishMessage() :: exception", e);
        } catch (b0_2 e) {
            AppLogger.INSTANCE.logDebug(TAG, "publishMessage() :: publishing to a closed connection");
            mRabbitChannel = null;
        } catch (Exception e) {
            AppLogger.INSTANCE.logException(TAG, "publishMessage() :: exception", e);
        }
    }

    private void setExceptionHandlers(k0_2 factory) {
        factory.J(new L0_2() {
            @Override
            public void handleConsumerException(e0_2 channel, Throwable exception, l0_2 consumer, String consumerTag, String methodName) {
                // Consumer exceptions are ignored.
            }
        });
    }

    private void subscribeRabbitConsumer(String topic, String group, boolean channelType /* fanout or direct */) {
        try {
            AppLogger.INSTANCE.logDebugToFile(TAG, "Subscribing to Rabbit exchange " + topic);

            e0_2 mRabbitChannel = mRabbitConnection != null ? mRabbitConnection.n0() : null;

            // declare given topic as a non-durable fanout or direct exchange.
            if (mRabbitChannel != null) {
                mRabbitChannel.g0(topic, channelType ? "fanout" : "direct", false);
            }

            // create temporary queue
            String queueName = null;
            if (mRabbitChannel != null) {
                L_2 declareOk = mRabbitChannel.X();
                if (declareOk != null) {
                    queueName = declareOk.h();
                }
            }

            AppLogger.INSTANCE.logDebug(TAG, "subscribeConsumer() :: subscribing to queue " + queueName);
            // bind created queue to the given exchange
            if (mRabbitChannel != null) {
                mRabbitChannel.Z(queueName, topic, group);
            }

            n0_2 consumer = new n0_2(mRabbitChannel) {
                @Override
                public void handleDelivery(String consumerTag, q0_2 envelope, m_2 properties, byte[] body) {
                    try {
                        String text = new String(body, StandardCharsets.UTF_8);
                        AppLogger.INSTANCE.logDebug(TAG, "handleDelivery : text : '" + text + "'");
                        MQTTMessageModel entity = getMQTTMessageModel(text);
                        EventBus.INSTANCE.post(entity);
                    } catch (Exception e) {
                        AppLogger.INSTANCE.logException(TAG, "handleDelivery :: exception", e);
                    }
                }
            };
            if (mRabbitChannel != null) {
                mRabbitChannel.M(queueName, false, consumer);
            }
        } catch (b0_2 e) {
            AppLogger.INSTANCE.logDebug(TAG, "subscribeConsumer() :: subscribing to a closed connection");
        } catch (Exception e) {
            AppLogger.INSTANCE.logException(TAG, "subscribeConsumer() :: exception", e);
        }
    }

    @Override
    public boolean areYouAlive() {
        return healthy;
    }

    /**
     * Closes the active connection.
     */
    @Override
    synchronized public void closeConnection() {
        if (mConnectionType != null) {
            switch (mConnectionType) {
                case MQTT_RABBITMQ:
                    closeRabbitConnection();
                    break;
                default:
                    break;
            }
        }
        mConnectionType = null;
        mConnectionIsSubscribe = false;
    }

    /**
     * Creates a new connection to MQTT.
     *
     * @param connectionName name of the connection
     */
    @Override
    synchronized public void createMQTTConnection(MQTT_TYPE type, String connectionName, boolean isSubscribe, ConfigModel config) {
        AppLogger.INSTANCE.writeToFile(TAG, "Creating MQTT connection ...");
        MQTTManager.INSTANCE.closeConnection();
        switch (type) {
            case MQTT_RABBITMQ:
                INSTANCE.openRabbitConnection(connectionName, config);
                mConnectionType = type;
                mConnectionIsSubscribe = isSubscribe;
                break;

            default:
                throw new l3.m_2("MQTT connections of type " + type + " not yet implemented.");
        }
    }

    @Override
    public i0_2 getConnection() {
        return mRabbitConnection != null ? mRabbitConnection : null;
    }

    @Override
    public MQTTMessageModel getMQTTMessageModel(String text) {
        return new JsonHelper().fromJson(text, MQTTMessageModel.class);
    }

    @Override
    public void publishMessage(String text, String topic, String group) {
        if (mConnectionType != null) {
            switch (mConnectionType) {
                case MQTT_RABBITMQ:
                    publishRabbitMessage(text, topic, group);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates a new connection to the message broker if there isn't one.
     *
     * @param connectionName name of the connection
     */
    @Override
    synchronized public void reconnectIfConnectionLost(String connectionName, ConfigModel config) {
        i0_2 connection = INSTANCE.getConnection();
        AppLogger.INSTANCE.logDebug(TAG, "reconnectIfConnectionLost() :: connection : " + connection);
        if (connection == null) {
            AppLogger.INSTANCE.writeToFile(TAG, "MQTT reconnecting");
            if (mConnectionType == null) {
                return;
            }
            MQTTManager.INSTANCE.createMQTTConnection(mConnectionType, connectionName, mConnectionIsSubscribe, config);
        } else {
            healthy = true;
        }
    }

    @Override
    public void registerMQTTConnectCallBackListener(MQTTCallback monitoringServiceCallback) {
        this.mMqttConnectCallback = monitoringServiceCallback;
    }

    @Override
    public void subscribeToMessageQueue(String subscribeQueueName, String topic, boolean isSubscribe, String group, boolean ChannelType) {
        if (mConnectionType != null) {
            switch (mConnectionType) {
                case MQTT_RABBITMQ:
                    if (mRabbitConnection != null) {
                        subscribeRabbitConsumer(topic, group, ChannelType);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private static final class RabbitRecoveryListener implements E0_2 {

        @Override
        public void handleRecovery(C0_2 c) {
            AppLogger.INSTANCE.writeToFile(TAG, "Rabbit connection has been recovered");
            if (mMqttConnectCallback != null) {
                mMqttConnectCallback.onMQTTConnected();
            }
        }

        @Override
        public void handleRecoveryStarted(C0_2 c) {
            AppLogger.INSTANCE.writeToFile(TAG, "Rabbit connection recovery started");
            if (mMqttConnectCallback != null) {
                mMqttConnectCallback.onMQTTDisconnected();
            }
        }
    }
}
