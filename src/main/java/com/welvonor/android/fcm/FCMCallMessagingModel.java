/*
 * Mutable, serializable holder for the strings that describe one call: its id and type, who is
 * calling, routing values named exchange and queue, display names, and a to-call list. Each field
 * has a plain getter and setter with no checks, so any field reads null until its setter has run.
 */
package com.welvonor.android.fcm;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding,
 * removing or retyping a field makes older serialized instances unreadable.
 */
public final class FCMCallMessagingModel implements Serializable{

    private String callId;
    private String callType;
    private String caller;
    private String exchange;
    private String name;
    private String nickName;
    private String queue;
    /**
     * Held as one String, not a collection; it is stored and returned unchanged.
     */
    private String toCallList;

    public final String getCallId() {
        return this.callId;
    }

    public final String getCallType() {
        return this.callType;
    }

    public final String getCaller() {
        return this.caller;
    }

    public final String getExchange() {
        return this.exchange;
    }

    public final String getName() {
        return this.name;
    }

    public final String getNickName() {
        return this.nickName;
    }

    public final String getQueue() {
        return this.queue;
    }

    public final String getToCallList() {
        return this.toCallList;
    }

    public final void setCallId(String callId) {
        this.callId = callId;
    }

    public final void setCallType(String callType) {
        this.callType = callType;
    }

    public final void setCaller(String caller) {
        this.caller = caller;
    }

    public final void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public final void setQueue(String queue) {
        this.queue = queue;
    }

    public final void setToCallList(String toCallList) {
        this.toCallList = toCallList;
    }
}
