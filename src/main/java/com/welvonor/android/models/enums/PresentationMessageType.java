/*
 * Labels a presentation message as ordinary content or its end.
 */
package com.welvonor.android.models.enums;

public enum PresentationMessageType {
    MESSAGE,
    END
}
