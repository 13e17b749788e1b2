/*
 * Tests the push service in two situations. After a sign-in whose pushes should be ignored,
 * neither a CALLING nor an ACCEPTED push starts a screen or reaches the bus, and a new token is
 * not uploaded. In the second case, an explicit token upload stores the device's registration
 * token at the gateway. The bus observer is subscribed before any push, so a post it missed cannot
 * hide a failure.
 */
package com.welvonor.android.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.support.AuthStateManager;
import app.support.EventBus;
import com.google.firebase.messaging.FcmDevice;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.welvonor.android.AppTest;
import com.welvonor.android.fcm.FCMMessagingService;
import com.welvonor.android.fcm.PushMessageModel;
import gateway.Gateway;
import io.reactivex.rxjava3.observers.TestObserver;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTest {

    /** In present mode every push and new token stops at the mode check: no incoming-call screen, nothing on the bus, no upload. */
    @Test
    public void pushesAreDroppedInPresentMode() throws Exception {
        email = "push-" + System.nanoTime() + "@example.org";
        signIn();
        // Clears screens started during sign-in, so the null check below covers only what the
        // pushes start.
        shadowOf(app).clearNextStartedActivities();
        FCMMessagingService service = Robolectric.setupService(FCMMessagingService.class);
        TestObserver<PushMessageModel> bus = EventBus.eventsOfType(PushMessageModel.class).test();
        service.onMessageReceived(push("CALLING", "{\"callId\":\"c1\",\"caller\":\"ann@example.org\",\"queue\":\"ann@example.org_" + email + "\"}"));
        service.onMessageReceived(push("ACCEPTED", "{\"callId\":\"c1\"}"));
        // Registering with the service makes the new token reach it, which exercises the token
        // path as well as the message path.
        FcmDevice.register(app, service);
        // Gives any asynchronous handling 300 ms to run before the checks.
        device.run(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        bus.assertNoValues();
        // No token is stored for this device and address.
        assertNull(Gateway.fcmToken(email, "robolectric-device"));
    }

    /** After sign-in the device's FCM registration token is sent with postFcmToken, as the sign-in screen asks. */
    @Test
    public void registrationTokenIsUploaded() throws Exception {
        email = "token-" + System.nanoTime() + "@example.org";
        signIn();
        // Registering with no service only returns the token, so the upload below is the single
        // path under test.
        String token = FcmDevice.register(app, null);
        new FCMMessagingService().sendFcmTokenToServer(email, AuthStateManager.instance.getState().getAccessToken());
        assertTrue(device.runUntil(() -> Gateway.fcmToken(email, "robolectric-device") != null, 10000));
        assertEquals(token, Gateway.fcmToken(email, "robolectric-device").get("token").getAsString());
    }

    /** A data message as FCM delivers it: the PushMessageModel JSON under "data". */
    private static RemoteMessage push(String type, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.addProperty("message", message);
        // FCM data payloads are string maps, so the whole model JSON travels as one string under
        // the "data" key.
        return new RemoteMessage.Builder("424242@fcm.googleapis.com").addData("data", data.toString()).build();
    }
}
