/*
 * Tests the voice picker against Robolectric's shadow TextToSpeech. Before each test the shadow
 * engine is given German availability and five voices, and the engine's data-check intent is
 * answered with a pass. open() starts the screen for "de", fires the engine's init callback by
 * hand, and idles the main looper so the list fills. rows() lays the RecyclerView out so its
 * children exist and reads each title. row() fetches a holder by adapter position, which exists
 * only after such a layout.
 */
package com.welvonor.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.language.LanguageManager;
import app.support.EventBus;
import app.support.PreferencesStore;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.VoiceSelectionActivity;
import com.welvonor.android.models.VoiceModel;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

public class VoiceSelectionTest extends AppTest {

    /** The device's TTS engine: German installed with three offline voices and a network one, plus an English voice. */
    @Before
    public void engine() {
        // Only Germany is marked available; French is not, which unsupportedLanguage relies on.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        // The three local German voices are added in the order aaa, ccc, bbb. The tests expect row
        // 2, titled "Voice 2", to select bbb, which is second by name rather than third in the
        // order added.
        ShadowTextToSpeech.addVoice(new Voice("de-de-x-aaa-local", Locale.GERMANY, 400, 200, false, Set.of()));
        ShadowTextToSpeech.addVoice(new Voice("de-de-x-ccc-local", Locale.GERMANY, 400, 200, false, Set.of()));
        ShadowTextToSpeech.addVoice(new Voice("de-de-x-bbb-local", Locale.GERMANY, 400, 200, false, Set.of()));
        // Needs a network (the boolean is true), and chooseVoice expects exactly three voice rows.
        // This voice must therefore stay off the list, as must the US English voice.
        ShadowTextToSpeech.addVoice(new Voice("de-de-x-ddd-network", Locale.GERMANY, 400, 200, true, Set.of()));
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-eee-local", Locale.US, 400, 200, false, Set.of()));
        // Any CHECK_TTS_DATA activity the screen starts gets CHECK_VOICE_DATA_PASS back with no
        // data intent.
        device.answer("android.speech.tts.engine.CHECK_TTS_DATA", check -> new ActivityResult(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null));
    }

    /** Opens the screen as Settings does and lets the engine finish initialising. */
    private VoiceSelectionActivity open() throws Exception {
        Intent intent = new Intent(app, VoiceSelectionActivity.class).putExtra("extra.languageCode", "de");
        VoiceSelectionActivity screen = (VoiceSelectionActivity) device.start(intent, 0);
        // Must be read after the screen starts, so the last created instance is the screen's
        // engine.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine's init callback is called by hand with SUCCESS.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Advances the main looper by 600 ms so tasks posted after init run before the list is
        // read, including ones delayed up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return screen;
    }

    private static List<String> rows(VoiceSelectionActivity screen) {
        RecyclerView list = screen.findViewById(R.id.list_recycler_view);
        // Gives the RecyclerView a size so it binds child rows; without measure and layout
        // getChildCount is zero. Rows below the 2000 px height would not be read.
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i).findViewById(R.id.title_text_view)).getText().toString());
        return rows;
    }

    /**
     * Returns null for a position that is not laid out, so call rows() first, as the second half
     * of chooseVoice does before reading row 2.
     */
    private static RecyclerView.ViewHolder row(VoiceSelectionActivity screen, int position) {
        return ((RecyclerView) screen.findViewById(R.id.list_recycler_view)).findViewHolderForAdapterPosition(position);
    }

    /** Ready engine lists the offline German voices; a tap speaks the sample; Save stores the voice, Cancel keeps it. */
    @Test
    public void chooseVoice() throws Exception {
        VoiceSelectionActivity screen = open();
        // Position 0 is a header titled with the select_language string, so voice rows start at
        // position 1.
        assertEquals(List.of(screen.getString(R.string.select_language), "Voice 1", "Voice 2", "Voice 3"), rows(screen));
        assertEquals(screen.getString(R.string.button_cancel), ((TextView) screen.findViewById(R.id.list_primary_button)).getText().toString());
        assertEquals("Save", ((TextView) screen.findViewById(R.id.list_secondary_button)).getText().toString());

        // A tap previews the voice: the same engine speaks the language's sample text and has bbb
        // set as its voice.
        row(screen, 2).itemView.performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(LanguageManager.companion.getSampleText("de"), shadowOf(tts).getLastSpokenText());
        assertEquals("de-de-x-bbb-local", tts.getVoice().getName());
        // Save finishes the screen and stores the voice name and its displayed name under the
        // language code.
        screen.findViewById(R.id.list_secondary_button).performClick();
        device.run(0);
        assertTrue(screen.isFinishing());
        VoiceModel saved = LanguageManager.companion.getVoiceModel(PreferencesStore.getPreferences(), "de");
        assertEquals("de-de-x-bbb-local", saved.getName());
        assertEquals("Voice 2", saved.getLocalName());

        // A new screen and engine; the stored voice must come back checked in row 2.
        screen = open();
        rows(screen);
        assertTrue(((RadioButton) row(screen, 2).itemView.findViewById(R.id.radio_button)).isChecked());
        // Picking Voice 1 and then pressing Cancel must leave the stored choice at bbb.
        row(screen, 1).itemView.performClick();
        screen.findViewById(R.id.list_primary_button).performClick();
        device.run(0);
        assertEquals("de-de-x-bbb-local", LanguageManager.companion.getVoiceModel(PreferencesStore.getPreferences(), "de").getName());
    }

    /** A language the engine cannot speak lists no voices. */
    @Test
    public void unsupportedLanguage() throws Exception {
        Intent intent = new Intent(app, VoiceSelectionActivity.class).putExtra("extra.languageCode", "fr");
        VoiceSelectionActivity screen = (VoiceSelectionActivity) device.start(intent, 0);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // French has no voices on this engine, so not even the header row appears. Save then
        // stores nothing, and the lookup returns null.
        assertEquals(List.of(), rows(screen));
        screen.findViewById(R.id.list_secondary_button).performClick();
        assertNull(LanguageManager.companion.getVoiceModel(PreferencesStore.getPreferences(), "fr"));
    }

    /** The wired-headset broadcast reaches the EventBus as plugged in / unplugged. */
    @Test
    public void headsetEvents() throws Exception {
        List<String> events = new ArrayList<>();
        // Subscribes before open() so every String event from the screen's start onward is
        // collected.
        EventBus.eventsOfType(String.class).subscribe(events::add);
        open();
        // A state extra of 1 reports the headset plugged in, and 0 reports it unplugged.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        device.run(0);
        assertTrue(events.toString(), events.containsAll(List.of("headset_plugged_in", "headset_unplugged")));
        // containsAll accepts any order, so this checks that the first plug-in event comes before
        // the last unplug event.
        assertTrue(events.indexOf("headset_plugged_in") < events.lastIndexOf("headset_unplugged"));
    }
}
