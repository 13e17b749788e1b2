/*
 * Forwards each rollouts state change from Remote Config into Crashlytics user metadata, passing
 * along only the rollout assignments.
 */
package app.crash;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;

import kotlin.jvm.internal.Intrinsics;

import com.google.firebase.remoteconfig.interop.rollouts.RolloutsState;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber;

/**
 * Rollouts subscriber backed by the Crashlytics user metadata.
 */

public final class RolloutsUserMetadata implements RolloutsStateSubscriber {
  private final UserMetadata userMetadata;

  public RolloutsUserMetadata(UserMetadata userMetadata) {
    // A null metadata fails here at construction rather than at the first state change.
    Intrinsics.checkNotNullParameter(userMetadata, "userMetadata");
    this.userMetadata = userMetadata;
  }

  @Override
  public void onRolloutsStateChanged(RolloutsState rolloutsState) {
    userMetadata.updateRolloutsState(rolloutsState.getRolloutAssignments());
  }
}
