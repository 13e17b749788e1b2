/*
 * Generic result envelope for a request: a status code and a separate code, a message, a result
 * string, a success flag, and either one entity or a list of entities of the type parameter. Only
 * the entity list gets an initial value; the other fields keep Java defaults until set.
 */
package com.welvonor.android.models;

import java.util.ArrayList;
import java.util.List;

public class DataResults<Any> {
    /**
     * Kept apart from statusCode; both are ints that default to 0, so an unset value cannot be
     * told apart from a real 0.
     */
    private int code;

    private List<? extends Any> entities;

    private Any entity;

    private String message;

    private String result;

    private int statusCode;

    /**
     * Defaults to false, so a result is reported as unsuccessful until setSuccessful(true) is
     * called.
     */
    private boolean successful;

    /**
     * Starts with an empty list, so getEntities returns a list rather than null unless
     * setEntities(null) is called later.
     */
    public DataResults() {
        this.entities = new ArrayList<>();
    }

    public final int getCode() {
        return this.code;
    }

    /**
     * Returns the stored list object itself, not a copy, so changes made through the returned list
     * are visible in this result.
     */
    @SuppressWarnings("unchecked")
    public final List<Any> getEntities() {
        return (List<Any>) entities;
    }

    public final Any getEntity() {
        return entity;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getResult() {
        return this.result;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final boolean getSuccessful() {
        return this.successful;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setEntities(List<? extends Any> entities) {
        this.entities = entities;
    }

    public final void setEntity(Any entity) {
        this.entity = entity;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setResult(String result) {
        this.result = result;
    }

    public final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public final void setSuccessful(boolean successful) {
        this.successful = successful;
    }
}
