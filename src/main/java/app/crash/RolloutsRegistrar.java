/*
 * Connects Crashlytics user metadata to Remote Config rollout updates. Once the deferred Remote
 * Config interop becomes available, a RolloutsUserMetadata wrapper is registered with it as the
 * rollouts state subscriber under the name "firebase".
 */
package app.crash;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop;

/** Registers Crashlytics to receive Rollout Updates */
public class RolloutsRegistrar {

  private final Deferred<FirebaseRemoteConfigInterop>
      subscriberProvider;

  public RolloutsRegistrar(
      Deferred<FirebaseRemoteConfigInterop> subscriberProvider) {
    this.subscriberProvider = subscriberProvider;
  }

  public void registerRolloutsListener(UserMetadata userMetadata) {
    // Null metadata only logs a warning, so no subscriber is ever registered.
    if (userMetadata == null) {
      CrashLogger.getInstance().warn("Didn't successfully register with UserMetadata for rollouts listener");
      return;
    }
    RolloutsUserMetadata rolloutsUserMetadata = new RolloutsUserMetadata(userMetadata);

    // The callback can run later, when the interop provider appears. The wrapper is built
    // beforehand so that the lambda captures it.
    subscriberProvider.whenAvailable(
        subscriber -> {
          registerSubscriber(rolloutsUserMetadata, subscriber);
        });
  }

  private static void registerSubscriber(
      RolloutsUserMetadata rolloutsUserMetadata, Provider subscriber) {
    ((FirebaseRemoteConfigInterop) subscriber.get())
        .registerRolloutsStateSubscriber("firebase", rolloutsUserMetadata);

    CrashLogger.getInstance().debug("Registering RemoteConfig Rollouts subscriber");
  }
}
