/*
 * Runs the callee end of a two-device call in a second JVM. launch builds a java command from this
 * JVM's classpath with the callee email and the call, as JSON, in system properties, copies the
 * broker and host properties, and runs JUnitCore on this class with output to
 * target/call-peer.log. In the child, calleeAnswersInSpanish reads those properties back, signs
 * in, sets Spanish and opens CallActivity as callee. It then speaks CallTest.voice and waits until
 * the caller's phrase is shown and spoken in Spanish. The child's exit code reports the result to
 * the parent.
 */
package com.welvonor.android.call;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.language.LanguageManager;
import app.support.AppConfig;
import app.support.PreferencesStore;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.CallActivity;
import com.welvonor.android.fcm.FCMCallMessagingModel;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The other device of a call: a second JVM (its own app, preferences and broker client) in which the callee, a
 * Spanish speaker, accepts the call, speaks once and waits for the caller's phrase in Spanish. Started by CallTest;
 * not a test of its own (its exit code is the result).
 */
public class CallPeer extends AppTest {
    /** Starts the callee's device for this call; its output goes to target/call-peer.log. */
    static Process launch(String calleeEmail, FCMCallMessagingModel call) throws Exception {
        // Surefire's test classpath is preferred, falling back to this JVM's own classpath.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", cp, "-Drobolectric.usePreinstrumentedJars=false", "-Dwelvonor.peer.email=" + calleeEmail,
                "-Dwelvonor.peer.call=" + hosts.Http.GSON.toJson(call)));
        // Each of these five properties is copied as is. One unset here is passed as the literal
        // text "null", because string concatenation writes null that way.
        for (String k : new String[] {"welvonor.broker.port", "welvonor.broker.user", "welvonor.broker.password",
                "welvonor.hosts.keys", "welvonor.hosts.password"})
            cmd.add("-D" + k + "=" + System.getProperty(k));
        // JUnitCore's main exits with 0 only when every test passed, which CallTest checks.
        cmd.addAll(List.of("org.junit.runner.JUnitCore", CallPeer.class.getName()));
        // stderr is merged into stdout and both go to the log file. The caller owns the Process
        // and must wait for it or destroy it.
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("target/call-peer.log")).start();
    }

    @Test
    public void calleeAnswersInSpanish() throws Exception {
        email = System.getProperty("welvonor.peer.email");
        signIn();
        // The callee's own language is es-ES, so phrases from the caller are translated into
        // Spanish here.
        LanguageManager.companion.setUserLanguage(PreferencesStore.getPreferences(), "es-ES");
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The speech-data check is answered with result 1, which TextToSpeech.Engine defines as
        // CHECK_VOICE_DATA_PASS.
        device.answer("android.speech.tts.engine.CHECK_TTS_DATA", i -> new ActivityResult(1, null));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es", "ES"));
        FCMCallMessagingModel call = hosts.Http.GSON.fromJson(System.getProperty("welvonor.peer.call"), FCMCallMessagingModel.class);
        CallActivity screen = (CallActivity) device.start(new Intent(app, CallActivity.class)
                .putExtra("fcm_messaging_model", call).putExtra(new AppConfig().getIsCallerKey(), false), 0);
        // Reports the speech engine's init by hand, then idles the main looper for 500 ms so the
        // screen handles it.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The connection header going GONE marks the call as connected before the callee speaks.
        assertTrue(device.runUntil(() -> screen.findViewById(R.id.call_header).getVisibility() == android.view.View.GONE, 30000));

        device.say(CallTest.voice());
        LinearLayout rows = screen.findViewById(R.id.call_right_panel);
        assertTrue(device.runUntil(() -> {
            for (int i = 0; i < rows.getChildCount(); i++)
                if (((TextView) rows.getChildAt(i)).getText().toString().startsWith("[es] ")) return true;
            return false;
        }, 90000));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // String.valueOf turns a not-yet-spoken null into "null", so the wait keeps polling
        // instead of throwing.
        assertTrue(device.runUntil(() -> String.valueOf(shadowOf(tts).getLastSpokenText()).startsWith("[es] "), 5000));
        System.out.println("peer: heard " + shadowOf(tts).getLastSpokenText());
        // The call is finished and its pending work run before the JVM exits and reports.
        screen.finish();
        device.run(0);
    }
}
