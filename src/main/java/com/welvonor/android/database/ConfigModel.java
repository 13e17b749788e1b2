/*
 * Mutable holder for configuration values: a bucket name, the MQTT server URL, port, user name and
 * password, and a tApiKey string, each with its own getter and setter.
 */
package com.welvonor.android.database;

public final class ConfigModel {
    private String bucketName;
    /**
     * Only the port starts as an empty string; the other fields start null, so readers must handle
     * null for them until they are set.
     */
    private String mqttServerport = "";
    private String tApiKey;
    private String mqttServerPassword;
    private String mqttServerUrl;
    private String mqttServerUserName;

    public final String getBucketName() {
        return this.bucketName;
    }

    public final String getMqttServerPassword() {
        return this.mqttServerPassword;
    }

    public final String getMqttServerUrl() {
        return this.mqttServerUrl;
    }

    public final String getMqttServerUserName() {
        return this.mqttServerUserName;
    }

    public final String getMqttServerport() {
        return this.mqttServerport;
    }

    public final String getTApiKey() {
        return this.tApiKey;
    }

    public final void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public final void setMqttServerPassword(String mqttServerPassword) {
        this.mqttServerPassword = mqttServerPassword;
    }

    public final void setMqttServerUrl(String mqttServerUrl) {
        this.mqttServerUrl = mqttServerUrl;
    }

    public final void setMqttServerUserName(String mqttServerUserName) {
        this.mqttServerUserName = mqttServerUserName;
    }

    /**
     * The port is kept as a String, so any parsing into a number, and any failure on a non-numeric
     * value, is left to the caller.
     */
    public final void setMqttServerport(String mqttServerport) {
        this.mqttServerport = mqttServerport;
    }

    public final void setTApiKey(String tApiKey) {
        this.tApiKey = tApiKey;
    }
}
