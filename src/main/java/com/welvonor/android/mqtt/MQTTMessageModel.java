/*
 * Holds one broker message as MQTTManager.getMQTTMessageModel parses it from JSON text: three
 * plain string fields with getters and setters and no validation.
 */
package com.welvonor.android.mqtt;

public final class MQTTMessageModel {

    private String entity;
    private String entityType;
    private String queueName;

    public final String getEntity() {
        return entity;
    }

    public final String getEntityType() {
        return entityType;
    }

    public final String getQueueName() {
        return queueName;
    }

    public final void setEntity(String entity) {
        this.entity = entity;
    }

    public final void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public final void setQueueName(String queueName) {
        this.queueName = queueName;
    }
}
