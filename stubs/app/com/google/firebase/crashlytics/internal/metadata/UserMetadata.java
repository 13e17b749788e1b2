package com.google.firebase.crashlytics.internal.metadata;

import com.google.firebase.remoteconfig.interop.rollouts.RolloutAssignment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for Crashlytics' UserMetadata (Crashlytics is not in the build): keeps the rollouts
 * handed to it for the crash reports, reports nothing.
 */
public class UserMetadata {
    private final List<RolloutAssignment> rolloutsState = new ArrayList<>();

    public synchronized void updateRolloutsState(Collection<RolloutAssignment> rolloutAssignments) {
        rolloutsState.clear();
        rolloutsState.addAll(rolloutAssignments);
    }

    public synchronized List<RolloutAssignment> getRolloutsState() {
        return new ArrayList<>(rolloutsState);
    }
}
