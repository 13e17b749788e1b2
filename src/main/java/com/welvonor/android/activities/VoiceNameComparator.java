/*
 * Compares the second voice's name with the first's, so names sort descending and null names sort
 * last.
 */
package com.welvonor.android.activities;

import android.speech.tts.Voice;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/** Orders voices by name, descending. */
public final class VoiceNameComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((Voice) second).getName(), ((Voice) first).getName());
    }
}
