/*
 * Tests of the call screen against a running broker and gateway. acceptCall opens CallActivity as
 * the callee of a generated call and waits until MQTTManager is alive and an exchange named after
 * the call's queue exists. peerSays then publishes into that exchange what the caller's app would
 * send. The call and screen fields are shared between the helpers, the tests and the hangUp hook.
 * The two-device test launches CallPeer as a separate process and checks both directions. The
 * other tests cover headset, mute, the offline header, the back button, and ending with a saved
 * transcript.
 */
package com.welvonor.android.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.language.LanguageManager;
import app.support.AppConfig;
import app.support.PreferencesStore;
import broker.Broker;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.CallActivity;
import com.welvonor.android.fcm.FCMCallMessagingModel;
import com.welvonor.android.models.MQTTMessageTransferModel;
import com.welvonor.android.mqtt.MQTTManager;
import com.welvonor.android.mqtt.MQTTMessageModel;
import gateway.Gateway;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

public class CallTest extends AppTest {
    /**
     * Set by acceptCall or by the two-device test. exchangeExists and peerSays read its queue, and
     * assertions read its ids.
     */
    private FCMCallMessagingModel call;
    private CallActivity screen;

    /** Ends a call left open, so its threads and broker connection end with the test. */
    @After
    public void hangUp() throws Exception {
        // Finishes only a screen not already finishing, then runs pending work so its shutdown
        // completes before the next test.
        if (screen != null && !screen.isFinishing()) screen.finish();
        device.run(0);
    }

    /** Signs in as the callee and opens the call as CalleeActivity does on accept; returns the screen once the broker is joined. */
    private CallActivity acceptCall(String name) throws Exception {
        // The email is built from name, so each test signs in as its own callee.
        email = "callee-" + name + "@example.org";
        signIn();
        device.answer("android.speech.tts.engine.CHECK_TTS_DATA", i -> new ActivityResult(1, null));
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        call = new FCMCallMessagingModel();
        call.setCallId(UUID.randomUUID().toString());
        call.setCaller("caller-" + name + "@example.org");
        call.setToCallList(email);
        // The queue name joins caller and callee with an underscore. exchangeExists checks for an
        // exchange of that name, and peerSays publishes to it.
        call.setQueue(call.getCaller() + "_" + email);
        call.setName("Ada");
        call.setNickName("Ada");
        Intent intent = new Intent(app, CallActivity.class).putExtra("fcm_messaging_model", call)
                .putExtra(new AppConfig().getIsCallerKey(), false);
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        screen = (CallActivity) device.start(intent, 0);
        // The device's speech engine connects (Robolectric's engine never reports it).
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // A separate broker client connection is opened just for the check and closed by
        // try-with-resources after the wait.
        try (Connection c = Broker.client().newConnection(); Channel ch = c.createChannel()) {
            assertTrue(device.runUntil(() -> MQTTManager.INSTANCE.areYouAlive() && exchangeExists(ch), 30000));
        }
        device.run(300);
        return screen;
    }

    private boolean exchangeExists(Channel ch) {
        // A passive declare of a missing exchange raises a channel error that closes the channel.
        // So each check uses a fresh probe channel, and the outer channel stays usable across
        // polls.
        try (Channel probe = ch.getConnection().createChannel()) {
            probe.exchangeDeclarePassive(call.getQueue());
            return true;
        } catch (Exception notYet) {
            return false;
        }
    }

    /** What the caller's app publishes for one recognized phrase (CallActivity.sendToPeer on the other device). */
    private void peerSays(int index, String text, String language) throws Exception {
        MQTTMessageTransferModel m = new MQTTMessageTransferModel();
        m.setIndex(index);
        m.setSpeechTextFromPeer(text);
        m.setFromLang(language);
        m.setFromUser(call.getCaller());
        m.setToUser(email);
        m.setDuration(1500);
        // The phrase is marked final with a duration of 1500, as a finished recognition would be.
        m.setFinalPhrase(true);
        MQTTMessageModel payload = new MQTTMessageModel();
        // The payload is JSON twice over: the transfer model serialised to a string as the entity
        // of an outer PEER_MESSAGE object.
        payload.setEntity(hosts.Http.GSON.toJson(m));
        payload.setEntityType("PEER_MESSAGE");
        try (Connection c = Broker.client().newConnection(); Channel ch = c.createChannel()) {
            // Published to the call's exchange with an empty routing key.
            ch.basicPublish(call.getQueue(), "", null, hosts.Http.GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String lastBubble(CallActivity screen) {
        LinearLayout rows = screen.findViewById(R.id.call_right_panel);
        // Returns null on an empty panel, otherwise the text of the last child, which must be a
        // TextView.
        return rows.getChildCount() == 0 ? null : ((TextView) rows.getChildAt(rows.getChildCount() - 1)).getText().toString();
    }

    /** Half a second of voice (a 200 Hz tone) at 16 kHz. */
    static short[] voice() {
        short[] pcm = new short[8000];
        // 8000 samples at 16 kHz are 0.5 s of a 200 Hz sine with amplitude 6000.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (short) (6000 * Math.sin(2 * Math.PI * 200 * i / 16000.0));
        return pcm;
    }

    @Test
    public void callerAndCalleeOnTwoDevicesTalkBothWays() throws Exception {
        email = "caller-both@example.org";
        signIn();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        device.answer("android.speech.tts.engine.CHECK_TTS_DATA", i -> new ActivityResult(1, null));
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        call = new FCMCallMessagingModel();
        call.setCallId(UUID.randomUUID().toString());
        call.setCaller(email);
        call.setToCallList("callee-both@example.org");
        // Same caller_callee queue form as acceptCall, so CallPeer's callee joins the same
        // exchange.
        call.setQueue(email + "_" + call.getToCallList());
        call.setName("Grace");
        call.setNickName("Grace");
        // As CallerActivity opens the call when the callee accepts.
        screen = (CallActivity) device.start(new Intent(app, CallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("fcm_messaging_model", call).putExtra(new AppConfig().getIsCallerKey(), true), 0);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // A local copy that the lambdas below can capture, since the field is not effectively
        // final.
        CallActivity screen = this.screen;
        assertTrue(device.runUntil(() -> Gateway.callStatus(call.getCallId()) != null, 5000));
        // Opening the call as caller registers it at the gateway with status INPROGRESS.
        assertEquals("INPROGRESS", Gateway.callStatus(call.getCallId()).get("status").getAsString());
        assertTrue(device.runUntil(() -> screen.findViewById(R.id.call_header).getVisibility() == View.GONE, 15000));

        // The child receives this same call, so both ends share call id and queue.
        Process callee = CallPeer.launch(call.getToCallList(), call);
        try {
            // The callee speaks Spanish: its phrase arrives here translated into English, and is spoken.
            assertTrue(device.runUntil(() -> String.valueOf(lastBubble(screen)).startsWith("[en] "), 180000));
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // The bubble just shown must also be the text last given to speech.
            assertTrue(device.runUntil(() -> lastBubble(screen).equals(shadowOf(tts).getLastSpokenText()), 5000));
            // The caller answers: an own bubble with the recognized words; the callee's device hears it in Spanish.
            int before = ((LinearLayout) screen.findViewById(R.id.call_right_panel)).getChildCount();
            device.say(voice());
            assertTrue(device.runUntil(() -> ((LinearLayout) screen.findViewById(R.id.call_right_panel)).getChildCount() > before
                    && lastBubble(screen).matches("\\w+( \\w+)*"), 20000));
            assertTrue(device.runUntil(() -> !callee.isAlive(), 60000));
            // Exit code 0 means CallPeer's test passed in the child.
            assertEquals(0, callee.exitValue());
        } finally {
            // Destroyed in finally so the child never outlives a failing assertion.
            callee.destroy();
        }
    }

    @Test
    public void headsetMuteOfflineAndBackFollowTheCall() throws Exception {
        CallActivity screen = acceptCall("controls");
        View header = screen.findViewById(R.id.call_header), headset = screen.findViewById(R.id.call_image_top);
        View mute = screen.findViewById(R.id.call_image_bottom);
        assertTrue(device.runUntil(() -> header.getVisibility() == View.GONE, 15000));

        // A plug broadcast with state 1 shows the headset icon, and state 0 makes it INVISIBLE,
        // not GONE.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(device.runUntil(() -> headset.getVisibility() == View.VISIBLE, 2000));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertTrue(device.runUntil(() -> headset.getVisibility() == View.INVISIBLE, 2000));

        mute.performClick();
        // Each click toggles the mute button's background between the muted and active microphone
        // drawables, checked by resource id.
        assertEquals(R.drawable.ic_mic_muted, shadowOf(mute.getBackground()).getCreatedFromResId());
        mute.performClick();
        assertEquals(R.drawable.ic_mic_active, shadowOf(mute.getBackground()).getCreatedFromResId());

        // Offline: after the first five seconds the connection header shows at once; back online it goes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // Going offline after those five seconds must show the header within the short wait, and
        // coming back must hide it and keep the broker connection alive.
        device.online(false);
        assertTrue(device.runUntil(() -> header.getVisibility() == View.VISIBLE, 2000));
        device.online(true);
        assertTrue(device.runUntil(() -> header.getVisibility() == View.GONE, 2000));
        assertTrue(MQTTManager.INSTANCE.areYouAlive());

        // Back during a call does not finish the screen.
        screen.getOnBackPressedDispatcher().onBackPressed();
        device.run(100);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void endingAfterAPhraseOffersSaveAndSavesTheTranscript() throws Exception {
        CallActivity screen = acceptCall("peer");
        peerSays(0, "hola a todos", "es-ES");
        String local = LanguageManager.companion.getUserLanguage(PreferencesStore.getPreferences());
        // The expected bubble is the speech server's translation of the peer's phrase into this
        // user's language.
        String expected = speech.SpeechServer.translate("hola a todos", "es-ES", local);
        assertTrue(device.runUntil(() -> expected.equals(lastBubble(screen)), 10000));

        screen.findViewById(R.id.action_button).performClick();
        device.run(100);
        // The dialog's primary button saves, after which the gateway holds a message for this call
        // id and the call's status is ENDED.
        ShadowDialog.getLatestDialog().findViewById(R.id.timeout_primary_button).performClick();
        assertTrue(device.runUntil(() -> Gateway.callMessages().stream().anyMatch(m -> call.getCallId().equals(m.get("callID").getAsString())), 10000));
        assertEquals("ENDED", Gateway.callStatus(call.getCallId()).get("status").getAsString());
        assertTrue(screen.isFinishing());
        android.app.Activity history = device.start(new Intent(app, com.welvonor.android.activities.HistoryActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(new AppConfig().getIsPresentorKey(), false), 0);
        androidx.recyclerview.widget.RecyclerView list = history.findViewById(R.id.recyclerView);
        assertTrue(device.runUntil(() -> list.getChildCount() == 1, 10000));
        assertEquals(call.getCaller(), ((TextView) list.getChildAt(0).findViewById(R.id.call_user)).getText().toString());
    }
}
