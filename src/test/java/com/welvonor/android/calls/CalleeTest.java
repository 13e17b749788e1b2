/*
 * Tests the incoming-call screen as a CALLING push would open it, then each way that screen can
 * end. It can be accepted, rejected, left for 60 s to become missed, or closed by an ENDED push,
 * even while another screen covers it. Each screen comes from intent(), which gives it a fresh
 * call id stored in the shared field. status() then reads the gateway's record for that id, so
 * checks always refer to the most recently started screen.
 */
package com.welvonor.android.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import app.support.EventBus;
import app.support.JsonHelper;
import com.google.gson.JsonObject;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.AboutActivity;
import com.welvonor.android.activities.CallActivity;
import com.welvonor.android.activities.CalleeActivity;
import com.welvonor.android.fcm.FCMCallMessagingModel;
import com.welvonor.android.fcm.PushMessageModel;
import gateway.Gateway;
import java.time.Duration;
import java.util.UUID;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class CalleeTest extends AppTest {
    /**
     * Rewritten by every intent() call, so it holds only the newest screen's call id.
     */
    private String callId;

    /** A CALLING push's screen shows the caller; accept sends ACCEPTED and opens the call as callee. */
    @Test
    public void calleeAcceptsAndOpensTheCall() throws Exception {
        // The nanoTime suffix gives each run its own account, so its queue name is new.
        email = "callee-accept-" + System.nanoTime() + "@example.org";
        signIn();
        Activity callee = device.start(intent(), 0);
        assertEquals("Ann Caller", text(callee, R.id.header_name_text));
        assertEquals("ann@example.org", text(callee, R.id.header_caller_text));
        assertEquals(callee.getString(R.string.incoming_call), text(callee, R.id.header_status_text));

        callee.findViewById(R.id.header_accept_button).performClick();
        // The accept click starts CallActivity, and this reads the intent it recorded.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
        // The default of true makes a missing extra fail the check, just as a caller flag would.
        assertFalse(started.getBooleanExtra("is_caller", true));
        assertEquals(callId, ((FCMCallMessagingModel) started.getSerializableExtra("fcm_messaging_model")).getCallId());
        // Both the gateway status and the screen's destruction must hold at once, so a status
        // written without closing the screen still fails.
        assertTrue(device.runUntil(() -> "ACCEPTED".equals(status()) && callee.isDestroyed(), 10000));
    }

    /** Reject sends REJECTED and closes; 60 s without an answer sends MISSED; an ENDED push closes the screen. */
    @Test
    public void calleeRejectsMissesOrIsEnded() throws Exception {
        email = "callee-reject-" + System.nanoTime() + "@example.org";
        signIn();
        Activity rejecting = device.start(intent(), 0);
        rejecting.findViewById(R.id.header_reject_button).performClick();
        assertTrue(device.runUntil(() -> "REJECTED".equals(status()) && rejecting.isDestroyed(), 10000));

        Activity missing = device.start(intent(), 0);
        // Advancing the main looper 60 s runs the unanswered-call timer without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(device.runUntil(() -> "MISSED".equals(status()) && missing.isDestroyed(), 10000));

        Activity ended = device.start(intent(), 0);
        JsonObject push = new JsonObject();
        push.addProperty("type", "ENDED");
        // The push's message is itself a JSON string, so the call id sits in escaped quotes inside
        // the outer object.
        push.addProperty("message", "{\"callId\":\"" + callId + "\"}");
        EventBus.post(new JsonHelper().fromJson(push.toString(), PushMessageModel.class));
        assertTrue(device.runUntil(ended::isDestroyed, 5000));

        // Also while another screen covers it.
        Activity covered = device.start(intent(), 0);
        device.start(new Intent(app, AboutActivity.class), 0);
        // intent() at the line above replaced callId, so the message is rebuilt. addProperty
        // overwrites the previous message value, and the push therefore names the covered screen's
        // call.
        push.addProperty("message", "{\"callId\":\"" + callId + "\"}");
        EventBus.post(new JsonHelper().fromJson(push.toString(), PushMessageModel.class));
        assertTrue(device.runUntil(covered::isDestroyed, 5000));
    }

    /** The Intent FCMMessagingService builds for a CALLING push, with the model parsed from the push's message. */
    private Intent intent() {
        // Registers the raw silent ringtone with the media player shadow, with a 1000 ms duration
        // and no prepare delay, so the screen's player can open it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.silent)),
                new ShadowMediaPlayer.MediaInfo(1000, 0)); // the device knows the ringtone file
        callId = UUID.randomUUID().toString();
        String message = "{\"callId\":\"" + callId + "\",\"caller\":\"ann@example.org\",\"name\":\"Ann Caller\",\"nickName\":\"Ann\","
                + "\"queue\":\"ann@example.org_" + email + "\",\"toCallList\":\"" + email + "\",\"callType\":\"CALL\"}";
        FCMCallMessagingModel model = new JsonHelper().fromJson(message, FCMCallMessagingModel.class);
        return new Intent(app, CalleeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("fcm_messaging_model", model);
    }

    private String status() {
        JsonObject s = Gateway.callStatus(callId);
        // A missing record yields null, which never equals a status string, so runUntil keeps
        // polling instead of failing early.
        return s == null ? null : s.get("status").getAsString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
