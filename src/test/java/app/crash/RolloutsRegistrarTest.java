/*
 * Checks that RolloutsRegistrar subscribes to Remote Config rollouts only once the deferred
 * interop becomes available, and that the rollouts it then receives end up in Crashlytics
 * UserMetadata. Both interop pieces are faked with lambdas: the Deferred keeps the handler it is
 * given, and the interop records each subscriber in a map.
 */
package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.google.firebase.inject.Deferred;
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutAssignment;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsState;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RolloutsRegistrarTest {
    private final Map<String, RolloutsStateSubscriber> subscribers = new HashMap<>();
    /**
     * Registering a subscriber puts it into the map under the string key passed, so the test can
     * fetch the one registered under "firebase" later.
     */
    private final FirebaseRemoteConfigInterop interop = subscribers::put;
    private Deferred.DeferredHandler<FirebaseRemoteConfigInterop> pending;
    /**
     * The handler is only stored, never called, so the test decides when the interop arrives by
     * calling pending.handle. If nothing ever registers, pending stays null.
     */
    private final Deferred<FirebaseRemoteConfigInterop> deferred = handler -> pending = handler;

    @Test
    public void handsRolloutsToTheUserMetadataOnceRemoteConfigArrives() {
        UserMetadata metadata = new UserMetadata();
        new RolloutsRegistrar(deferred).registerRolloutsListener(metadata);
        // Until the handler runs, nothing can have subscribed.
        assertTrue(subscribers.isEmpty());
        pending.handle(() -> interop);

        RolloutAssignment rollout = RolloutAssignment.builder().setRolloutId("r1").setVariantId("v2")
                .setParameterKey("k").setParameterValue("on").setTemplateVersion(3).build();
        // A state holding one rollout is pushed through the registered subscriber. Metadata should
        // then report exactly that rollout as a one-element list.
        subscribers.get("firebase").onRolloutsStateChanged(RolloutsState.create(Collections.singleton(rollout)));
        assertEquals(Collections.singletonList(rollout), metadata.getRolloutsState());
    }

    @Test
    public void withoutMetadataNothingSubscribes() {
        new RolloutsRegistrar(deferred).registerRolloutsListener(null);
        // With null metadata, whenAvailable is expected never to be called, so no handler is
        // stored.
        assertNull(pending);
    }
}
