/*
 * Tests the outgoing-call screen. Starting it for a contact makes the gateway record CALLING. An
 * ACCEPTED push opens the call as caller, even when the screen is covered. The end button, the up
 * arrow, a REJECTED push and a 60 s timeout each close it. Every check reads the gateway's record
 * for the queue formed from the signed-in address and the fixed callee. Because one test starts
 * several calls on the same queue, it waits for the call id to change before acting on each new
 * screen.
 */
package com.welvonor.android.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import app.support.EventBus;
import app.support.JsonHelper;
import com.google.gson.JsonObject;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.AboutActivity;
import com.welvonor.android.activities.CallActivity;
import com.welvonor.android.activities.CallerActivity;
import com.welvonor.android.database.Contacts;
import com.welvonor.android.fcm.FCMCallMessagingModel;
import com.welvonor.android.fcm.PushMessageModel;
import gateway.Gateway;
import java.time.Duration;
import org.junit.Test;

public class CallerTest extends AppTest {
    /**
     * Used both in the contact the intent carries and in the queue name, so the two must agree.
     */
    private static final String CALLEE = "bob@example.org";

    /** Calling a contact sends CALLING and shows the callee; the callee's ACCEPTED push opens the call as caller. */
    @Test
    public void callerCallsAndOpensTheCallWhenAccepted() throws Exception {
        Activity caller = call("caller-accept");
        assertEquals("Bob Builder", ((TextView) caller.findViewById(R.id.header_name_text)).getText().toString());
        assertEquals(CALLEE, ((TextView) caller.findViewById(R.id.header_email_text)).getText().toString());
        assertTrue(device.runUntil(() -> "CALLING".equals(status()), 10000));

        // accepted() reads the call id from the gateway, so it can only be built after CALLING is
        // recorded.
        EventBus.post(accepted());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
        // The default of false makes a missing extra fail the check.
        assertTrue(started.getBooleanExtra("is_caller", false));
        FCMCallMessagingModel model = (FCMCallMessagingModel) started.getSerializableExtra("fcm_messaging_model");
        assertEquals(queue(), model.getQueue());
        // The caller screen finishes itself as it hands over, so it is still finishing rather than
        // already destroyed.
        assertTrue(caller.isFinishing());
    }

    /** The end button sends ENDED and closes; a REJECTED push closes; no answer for 60 s sends MISSED. */
    @Test
    public void callerEndsIsRejectedOrMisses() throws Exception {
        Activity caller = call("caller-end");
        assertTrue(device.runUntil(() -> "CALLING".equals(status()), 10000));
        caller.findViewById(R.id.action_button).performClick();
        assertTrue(device.runUntil(() -> "ENDED".equals(status()) && caller.isDestroyed(), 10000));

        // The email does not change within this test, so every call shares one queue. The previous
        // call id is kept so the wait below can tell when the new screen has registered its own
        // call.
        String ended = call().get("callId").getAsString();
        Activity rejected = device.start(intent(), 0);
        assertTrue(device.runUntil(() -> !ended.equals(call().get("callId").getAsString()), 10000));
        // The REJECTED message carries no call id, so the screen closes on the push type alone.
        EventBus.post(push("REJECTED", "{}"));
        assertTrue(device.runUntil(rejected::isDestroyed, 5000));

        String unanswered = call().get("callId").getAsString();
        Activity missed = device.start(intent(), 0);
        assertTrue(device.runUntil(() -> !unanswered.equals(call().get("callId").getAsString()), 10000));
        // Advancing the main looper 60 s fires the no-answer timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(device.runUntil(() -> "MISSED".equals(status()) && missed.isDestroyed(), 10000));

        // The up arrow ends the call as the end button does.
        String timedOut = call().get("callId").getAsString();
        Activity up = device.start(intent(), 0);
        assertTrue(device.runUntil(() -> !timedOut.equals(call().get("callId").getAsString()), 10000));
        // android.R.id.home is the up arrow, so this clicks it through the shadow's menu.
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(device.runUntil(() -> "ENDED".equals(status()) && up.isDestroyed(), 10000));
    }

    /** An ACCEPTED push that comes while another screen covers the caller's still opens the call. */
    @Test
    public void coveredCallerOpensTheCallWhenAccepted() throws Exception {
        Activity caller = call("caller-covered");
        assertTrue(device.runUntil(() -> "CALLING".equals(status()), 10000));
        // The About screen goes on top, so the push reaches a caller screen that is not in front.
        device.start(new Intent(app, AboutActivity.class), 0);
        EventBus.post(accepted());
        assertEquals(CallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(caller.isFinishing());
    }

    /**
     * Starts the screen for a fresh account whose address begins with the given name, which also
     * fixes queue() for the test.
     */
    private Activity call(String name) throws Exception {
        email = name + "-" + System.nanoTime() + "@example.org";
        signIn();
        return device.start(intent(), 0);
    }

    /** The Intent a contact's row sends. */
    private Intent intent() {
        Contacts bob = new Contacts();
        bob.setEmail(CALLEE);
        bob.setName("Bob Builder");
        return new Intent(app, CallerActivity.class).putExtra("call_contact_model", bob);
    }

    /** The callee's ACCEPTED push for the open call on this queue. */
    private PushMessageModel accepted() {
        // The message carries the current call id, the queue and the caller, all read at the
        // moment of posting.
        return push("ACCEPTED", "{\"callId\":\"" + call().get("callId").getAsString() + "\",\"queue\":\"" + queue() + "\",\"caller\":\"" + email + "\"}");
    }

    private static PushMessageModel push(String type, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.addProperty("message", message);
        // The type and message go into one JSON object, which is parsed into the model the bus
        // carries.
        return new JsonHelper().fromJson(data.toString(), PushMessageModel.class);
    }

    private String queue() {
        return email + "_" + CALLEE;
    }

    private JsonObject call() {
        // Returns the gateway's record for this queue, which may be null before the screen has
        // called.
        return Gateway.callOnQueue(queue());
    }

    private String status() {
        JsonObject c = call();
        return c == null ? null : c.get("status").getAsString();
    }
}
