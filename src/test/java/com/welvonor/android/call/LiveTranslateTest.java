/*
 * Drives the live-translate screen end to end: a signed-in user opens it from the dashboard, the
 * test connects the speech engine and feeds half a second of synthetic audio. It then checks that
 * a translated row appears and that the speech engine reads that exact row aloud. The user's
 * spoken language is set before the screen starts, and the microphone permission and engine setup
 * are in place before it starts too.
 */
package com.welvonor.android.call;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.language.LanguageManager;
import app.support.PreferencesStore;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.DashboardActivity;
import com.welvonor.android.activities.LiveTranslateActivity;
import java.time.Duration;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

public class LiveTranslateTest extends AppTest {
    @Test
    public void spokenPhraseIsListedAndSpokenInTheUsersLanguage() throws Exception {
        email = "live-translate@example.org";
        signIn();
        // The user speaks Spanish and reads (and hears) the app's language.
        LanguageManager.companion.setSpokenLanguage(PreferencesStore.getPreferences(), "es-ES");
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // Result code 1 is TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, so the engine's data check
        // reports voice data as installed. US English is registered as available so the engine can
        // speak the app's language.
        device.answer("android.speech.tts.engine.CHECK_TTS_DATA", i -> new ActivityResult(1, null));
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);

        Activity dashboard = device.start(new Intent(app, DashboardActivity.class), 0);
        dashboard.findViewById(R.id.dashboard_row_one).performClick();
        // Clicking the first dashboard row starts the live-translate screen; runUntil polls until
        // it is on top or 5 s pass.
        assertTrue(device.runUntil(() -> device.top() instanceof LiveTranslateActivity, 5000));
        Activity screen = device.top();
        // The device's speech engine connects (Robolectric's engine never reports it).
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Advancing the main looper's clock by 500 ms runs the work the init callback posted
        // before the header is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The call header leaving the VISIBLE state is taken as the sign that setup has finished,
        // so audio is fed only after that.
        assertTrue(device.runUntil(() -> screen.findViewById(R.id.call_header).getVisibility() != android.view.View.VISIBLE, 15000));

        short[] voice = new short[8000];
        // The formula treats 16000 as samples per second, so the 8000 samples are 0.5 s of a 200
        // Hz sine. A peak of 6000 stays well inside the short range of ±32767.
        for (int i = 0; i < voice.length; i++) voice[i] = (short) (6000 * Math.sin(2 * Math.PI * 200 * i / 16000.0));
        device.say(voice);
        LinearLayout rows = screen.findViewById(R.id.call_right_panel);
        assertTrue(device.runUntil(() -> rows.getChildCount() > 0, 20000));
        String row = ((TextView) rows.getChildAt(0)).getText().toString();
        // The row must read "[en] " followed by one or more words separated by single spaces. The
        // row text is passed as the failure message so a mismatch shows what arrived.
        assertTrue(row, row.matches("\\[en\\] \\w+( \\w+)*"));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine must speak the whole row, including its "[en]" prefix, which ties the listed
        // text to the spoken text.
        assertTrue(device.runUntil(() -> row.equals(shadowOf(tts).getLastSpokenText()), 5000));
        screen.finish();
        device.run(0);
    }
}
