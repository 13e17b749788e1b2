package com.welvonor.android.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.google.gson.JsonObject;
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
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

public class CallTest extends AppTest {
    private FCMCallMessagingModel call;

    /** Signs in as the callee and opens the call as CalleeActivity does on accept; returns the screen once the broker is joined. */
    private CallActivity acceptCall(String name) throws Exception {
        email = "callee-" + name + "@example.org";
        signIn();
        device.answer("android.speech.tts.engine.CHECK_TTS_DATA", i -> new ActivityResult(1, null));
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        call = new FCMCallMessagingModel();
        call.setCallId(UUID.randomUUID().toString());
        call.setCaller("caller-" + name + "@example.org");
        call.setToCallList(email);
        call.setQueue(call.getCaller() + "_" + email);
        call.setName("Ada");
        call.setNickName("Ada");
        Intent intent = new Intent(app, CallActivity.class).putExtra("fcm_messaging_model", call)
                .putExtra(new AppConfig().getIsCallerKey(), false);
        CallActivity screen = (CallActivity) device.start(intent, 0);
        try (Connection c = Broker.client().newConnection(); Channel ch = c.createChannel()) {
            assertTrue(device.runUntil(() -> MQTTManager.INSTANCE.areYouAlive() && exchangeExists(ch), 30000));
        }
        device.run(300);
        return screen;
    }

    private boolean exchangeExists(Channel ch) {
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
        m.setFinalPhrase(true);
        MQTTMessageModel payload = new MQTTMessageModel();
        payload.setEntity(hosts.Http.GSON.toJson(m));
        payload.setEntityType("PEER_MESSAGE");
        try (Connection c = Broker.client().newConnection(); Channel ch = c.createChannel()) {
            ch.basicPublish(call.getQueue(), "", null, hosts.Http.GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String lastBubble(CallActivity screen) {
        LinearLayout rows = screen.findViewById(R.id.call_right_panel);
        return rows.getChildCount() == 0 ? null : ((TextView) rows.getChildAt(rows.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void peerPhraseIsTranslatedShownSpokenAndSavedOnEnd() throws Exception {
        CallActivity screen = acceptCall("peer");
        peerSays(0, "hola a todos", "es-ES");
        String local = LanguageManager.companion.getUserLanguage(PreferencesStore.getPreferences());
        String expected = "[" + LanguageManager.companion.getTranslateCodeFor(local) + "] hola a todos";
        assertTrue(device.runUntil(() -> expected.equals(lastBubble(screen)), 10000));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(device.runUntil(() -> expected.equals(shadowOf(tts).getLastSpokenText()), 5000));

        screen.findViewById(R.id.action_button).performClick();
        device.run(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.timeout_primary_button).performClick();
        assertTrue(device.runUntil(() -> Gateway.callMessages().stream().anyMatch(m -> call.getCallId().equals(m.get("callID").getAsString())), 10000));
        assertEquals("ENDED", Gateway.callStatus(call.getCallId()).get("status").getAsString());
        assertTrue(screen.isFinishing());
    }
}
