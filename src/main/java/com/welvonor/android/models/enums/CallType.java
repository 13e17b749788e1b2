/*
 * Lists the kinds of session: call, conversation or presentation.
 */
package com.welvonor.android.models.enums;

public enum CallType {
    CALL,
    CONVERSATION,
    PRESENTATION
}
