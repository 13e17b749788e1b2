/*
 * Manages one process-wide RabbitMQ connection through the INSTANCE singleton, keeping all state
 * in static fields. createMQTTConnection closes any existing connection, resolves the configured
 * host, opens a TLS connection and records the type and subscribe flag so
 * reconnectIfConnectionLost can rebuild it later with the same settings. publishMessage sends
 * through one lazily created shared channel, while subscribeToMessageQueue replaces that channel
 * with one bound to a temporary queue whose deliveries are parsed into MQTTMessageModel and posted
 * on the EventBus. Connection, recovery and shutdown events go to the single registered
 * MQTTCallback or the EventBus, and areYouAlive reports a flag that these paths set and clear.
 */
package com.welvonor.android.mqtt;

import com.rabbitmq.client.Recoverable;
import com.rabbitmq.client.RecoveryListener;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.AlreadyClosedException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import app.support.AppLogger;
import app.support.EventBus;
import app.support.JsonHelper;

import com.rabbitmq.client.impl.DefaultExceptionHandler;

import com.welvonor.android.database.ConfigModel;
import com.welvonor.android.models.ConnectionShutdownModel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLContext;

public final class MQTTManager implements MQTTImplementation {

    /**
     * Set true once a connection is opened or found present by reconnectIfConnectionLost, and
     * false when the connection is closed or opening throws; areYouAlive returns it.
     */
    private static boolean healthy = false;

    /* Static variables for connection status */
    private static MQTT_TYPE mConnectionType = null;
    /**
     * Remembered with mConnectionType so reconnectIfConnectionLost can recreate the connection;
     * both are reset by closeConnection.
     */
    private static boolean mConnectionIsSubscribe = false;

    /**
     * Static, so the one listener registered through the singleton is shared by every path,
     * including the static RabbitRecoveryListener.
     */
    private static MQTTCallback mMqttConnectCallback;
    public static final MQTTManager INSTANCE = new MQTTManager();
    /**
     * The single shared channel: publishing creates it lazily and reuses it, and subscribing
     * replaces it with a newly created channel.
     */
    private static Channel mRabbitChannel;
    private static volatile Connection mRabbitConnection;
    static final String TAG = MQTTManager.class.getSimpleName() + " :";

    /**
     * Only MQTT_RABBITMQ is handled; createMQTTConnection throws for any other type.
     */
    public enum MQTT_TYPE {
        MQTT_RABBITMQ,
        MQTT_MOSQUITTO;
    }

    private MQTTManager() {
    }

    /**
     * Only connections implementing Recoverable get the listener; others produce no
     * recovery-started or recovered callbacks.
     */
    private void addRecoveryListener(Connection mRabbitConnection) {
        if (mRabbitConnection instanceof Recoverable) {
            ((Recoverable) mRabbitConnection).addRecoveryListener(new RabbitRecoveryListener());
        }
    }

   private void addShutdownListener(Connection mRabbitConnection) {
        if (mRabbitConnection != null) {
            // Every shutdown of this connection is reported on the EventBus with its cause,
            // separately from the MQTTCallback notifications.
            mRabbitConnection.addShutdownListener(cause -> {
                EventBus.INSTANCE.post(new ConnectionShutdownModel(cause));
            });
        }
    }

    /**
     * Does nothing, and sends no callback, when there is no connection; otherwise state is cleared
     * and onMQTTDisconnected fires even if the connection was already closed.
     */
    private void closeRabbitConnection() {
        if (mRabbitConnection != null) {
            AppLogger.INSTANCE.logDebug(TAG, "closeRabbitConnection() :: closing rabbit connection");
            AppLogger.INSTANCE.writeToFile(TAG, "Closing Rabbit connection");
            if (mRabbitConnection.isOpen()) {
                try {
                // The channel is closed before its connection; if either close fails, abort tears
                // the connection down without waiting.
                if (mRabbitChannel != null && mRabbitChannel.isOpen()) {
                    mRabbitChannel.close();
                }
                if (mRabbitConnection != null)
                    mRabbitConnection.close();
                } catch (IOException | TimeoutException e) {
                    AppLogger.INSTANCE.logException(TAG, "closeRabbitConnection() :: exception", e);
                    mRabbitConnection.abort();
                }
            }
            // Clearing both references lets getConnection return null, which is what
            // reconnectIfConnectionLost uses to decide to reconnect.
            mRabbitChannel = null;
            mRabbitConnection = null;
            healthy = false;
            if (mMqttConnectCallback != null) {
                mMqttConnectCallback.onMQTTDisconnected();
            }
        }
    }

    /**
     * Resolves a host given with a scheme prefix to its IP address text; other values pass through
     * unchanged.
     */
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
                // If resolution fails, the original value, scheme included, is handed to the
                // factory as the host.
                host = url;
            }
            return host != null ? host : url;
        } else {
            return url;
        }
    }

    /**
     * Any failure while opening, such as a refused login or an unparsable port, is logged and
     * leaves healthy false and mRabbitConnection unset.
     */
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
                // Missing address, user name and password fall back to empty strings; the port
                // gets no such default, so a null or non-numeric port makes parseInt throw and the
                // open fails in initRabbit.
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

            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost(getHostNameForDNS(address));
            factory.setUsername(username);
            factory.setPassword(password);
            factory.setPort(Integer.parseInt(port));
            // Connects over TLS using the platform's default SSL context.
            factory.useSslProtocol(SSLContext.getDefault());
            factory.setShutdownTimeout(0);
            setExceptionHandlers(factory);
            // Asks the broker for heartbeats every 15 seconds so a dead link is noticed.
            factory.setRequestedHeartbeat(15);

            AppLogger.INSTANCE.logDebug(TAG, "Host: " + address + ")");
            mRabbitConnection = factory.newConnection(connectionName);
            addShutdownListener(mRabbitConnection);
            addRecoveryListener(mRabbitConnection);
            // The listener hears onMQTTConnected before healthy is set and the channel is reset.
            if (mMqttConnectCallback != null) {
                mMqttConnectCallback.onMQTTConnected();
            }
            // Drops any channel from an earlier connection so the next publish creates one on this
            // connection.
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

    /**
     * Synchronized so concurrent publishers do not race to create the shared channel.
     */
    private synchronized void publishRabbitMessage(String text, String topic, String group) {
        try {
            // With no connection the message is dropped, not queued, and the listener is told it
            // is disconnected.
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
                mRabbitChannel = mRabbitConnection.createChannel();
            }
            if (mRabbitChannel != null) {
                // The group is the exchange name, with null mapped to the default exchange "", and
                // the topic is the routing key; the text is sent as UTF-8 bytes.
                mRabbitChannel.basicPublish(group != null ? group : "", topic, null, text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            AppLogger.INSTANCE.logException(TAG, "publishMessage() :: exception", e);
        } catch (AlreadyClosedException e) {
            AppLogger.INSTANCE.logDebug(TAG, "publishMessage() :: publishing to a closed connection");
            // Clearing the channel makes the next publish create a new one rather than reuse the
            // closed channel.
            mRabbitChannel = null;
        } catch (Exception e) {
            AppLogger.INSTANCE.logException(TAG, "publishMessage() :: exception", e);
        }
    }

    private void setExceptionHandlers(ConnectionFactory factory) {
        // Replaces only consumer-exception handling, so an exception thrown from a consumer
        // callback gets no handling from the client; other errors keep the default behaviour.
        factory.setExceptionHandler(new DefaultExceptionHandler() {
            @Override
            public void handleConsumerException(Channel channel, Throwable exception, Consumer consumer, String consumerTag, String methodName) {
                // Consumer exceptions are ignored.
            }
        });
    }

    /**
     * Called only when a connection exists; each call opens a new channel that becomes the shared
     * mRabbitChannel used by later publishes.
     */
    private void subscribeRabbitConsumer(String topic, String group, boolean channelType /* fanout or direct */) {
        try {
            AppLogger.INSTANCE.logDebugToFile(TAG, "Subscribing to Rabbit exchange " + topic);

            mRabbitChannel = mRabbitConnection != null ? mRabbitConnection.createChannel() : null;

            // declare given topic as a non-durable fanout or direct exchange.
            if (mRabbitChannel != null) {
                // channelType true gives a fanout exchange, false a direct exchange; durable is
                // false, so the exchange is not kept across broker restarts.
                mRabbitChannel.exchangeDeclare(topic, channelType ? "fanout" : "direct", false);
            }

            // create temporary queue
            String queueName = null;
            if (mRabbitChannel != null) {
                // queueDeclare without arguments asks the broker for a server-named, exclusive,
                // auto-delete queue, so it lives only as long as this connection.
                AMQP.Queue.DeclareOk declareOk = mRabbitChannel.queueDeclare();
                if (declareOk != null) {
                    queueName = declareOk.getQueue();
                }
            }

            AppLogger.INSTANCE.logDebug(TAG, "subscribeConsumer() :: subscribing to queue " + queueName);
            // bind created queue to the given exchange
            if (mRabbitChannel != null) {
                // The exchange is named by topic and the group is used as the binding key, which a
                // direct exchange matches against routing keys.
                mRabbitChannel.queueBind(queueName, topic, group);
            }

            DefaultConsumer consumer = new DefaultConsumer(mRabbitChannel) {
                @Override
                public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
                    try {
                        String text = new String(body, StandardCharsets.UTF_8);
                        AppLogger.INSTANCE.logDebug(TAG, "handleDelivery : text : '" + text + "'");
                        MQTTMessageModel entity = getMQTTMessageModel(text);
                        EventBus.INSTANCE.post(entity);
                        // The ack comes after posting, so if parsing or posting throws, the
                        // delivery stays unacknowledged on this channel.
                        getChannel().basicAck(envelope.getDeliveryTag(), false);
                    } catch (Exception e) {
                        AppLogger.INSTANCE.logException(TAG, "handleDelivery :: exception", e);
                    }
                }
            };
            if (mRabbitChannel != null) {
                // autoAck is false, so each message must be acknowledged by handleDelivery above.
                mRabbitChannel.basicConsume(queueName, false, consumer);
            }
        } catch (AlreadyClosedException e) {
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
        // Only a RabbitMQ connection has anything to close; the stored type and subscribe flag are
        // cleared in every case.
        if (mConnectionType != null) {
            switch (mConnectionType) {
                case MQTT_RABBITMQ:
                    closeRabbitConnection();
                    break;
                default:
                    break;
            }
        }
        // With the type cleared, reconnectIfConnectionLost does nothing until createMQTTConnection
        // is called again.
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
        // Any existing connection is closed first, so at most one connection exists.
        MQTTManager.INSTANCE.closeConnection();
        switch (type) {
            case MQTT_RABBITMQ:
                INSTANCE.openRabbitConnection(connectionName, config);
                // The type is recorded even if opening failed, so a later
                // reconnectIfConnectionLost finds a null connection and retries with the same
                // settings.
                mConnectionType = type;
                mConnectionIsSubscribe = isSubscribe;
                break;

            default:
                throw new kotlin.NotImplementedError("MQTT connections of type " + type + " not yet implemented.");
        }
    }

    @Override
    public Connection getConnection() {
        return mRabbitConnection != null ? mRabbitConnection : null;
    }

    @Override
    public MQTTMessageModel getMQTTMessageModel(String text) {
        return new JsonHelper().fromJson(text, MQTTMessageModel.class);
    }

    @Override
    public void publishMessage(String text, String topic, String group) {
        // Without a recorded connection type the message is silently discarded.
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
        // Only a null connection counts as lost; a non-null connection is treated as alive without
        // checking whether it is open.
        Connection connection = INSTANCE.getConnection();
        AppLogger.INSTANCE.logDebug(TAG, "reconnectIfConnectionLost() :: connection : " + connection);
        if (connection == null) {
            AppLogger.INSTANCE.writeToFile(TAG, "MQTT reconnecting");
            // Nothing to rebuild if no connection was ever created or it was closed through
            // closeConnection.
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
        // Only one listener is kept; registering another replaces the previous one.
        this.mMqttConnectCallback = monitoringServiceCallback;
    }

    @Override
    public void subscribeToMessageQueue(String subscribeQueueName, String topic, boolean isSubscribe, String group, boolean ChannelType) {
        // Subscribing is skipped when no connection type is recorded or when the connection is
        // null, for example after a failed open.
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

    /**
     * Maps the client's automatic recovery to the listener: recovery starting is reported as
     * disconnected and completion as connected; healthy is left unchanged.
     */
    private static final class RabbitRecoveryListener implements RecoveryListener {

        @Override
        public void handleRecovery(Recoverable c) {
            AppLogger.INSTANCE.writeToFile(TAG, "Rabbit connection has been recovered");
            if (mMqttConnectCallback != null) {
                mMqttConnectCallback.onMQTTConnected();
            }
        }

        @Override
        public void handleRecoveryStarted(Recoverable c) {
            AppLogger.INSTANCE.writeToFile(TAG, "Rabbit connection recovery started");
            if (mMqttConnectCallback != null) {
                mMqttConnectCallback.onMQTTDisconnected();
            }
        }
    }
}
