/*
 * Checks the share action on CallMessagingDetailActivity. A presentation opened from History must
 * share a Kirk file and a WebVTT file through a FileProvider, and a call opened directly must
 * share a single Kirk file. A transcript whose start date text was replaced must show the failure
 * snackbar and send nothing. Each test posts with Uploads, waits for the bubbles, triggers the
 * email_transcript menu item and presses the dialog's primary button. It then reads the intent
 * captured in device.external and the files behind its URIs.
 */
package com.welvonor.android.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import app.support.AppConfig;
import com.welvonor.android.transcript.Transcript;
import gateway.Gateway;
import app.support.DateTimeUtils;
import java.text.DateFormat;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.CallMessagingDetailActivity;
import com.welvonor.android.activities.HistoryActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.FileProvider;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ShareTranscriptTest extends AppTest {

    /** FileProvider keeps its roots in a static cache; each test is a fresh device with its own files directory. */
    @Before
    public void freshFileProviderRoots() throws Exception {
        // Depends on the private field name sCache in androidx FileProvider; getDeclaredField
        // throws NoSuchFieldException if that field is absent.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The file behind a FileProvider URI: the provider's "shared" path is files/shared/. */
    private String read(Uri uri) throws Exception {
        // Works only while the URI's path is the file's path relative to the files directory, as
        // it is under the shared root.
        return new String(Files.readAllBytes(new File(app.getFilesDir(), uri.getPath()).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aPresentationIsSharedAsKirkAndWebVttFiles() throws Exception {
        email = "s-share@example.org";
        signIn();
        // A fixed start time keeps the subject and header strings the same on every run.
        long start = 1765880000000L;
        Uploads.post("SHAR-0001", "Morning talk", email, start, true,
                Uploads.presentation("SHAR-0001", "Morning talk", email, new Date(start)).serialize());
        Intent intent = new Intent(app, HistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(new AppConfig().getIsPresentorKey(), true);
        RecyclerView list = device.start(intent, 0).findViewById(R.id.recyclerView);
        assertTrue(device.runUntil(() -> list.getChildCount() == 1, 10000));
        list.getChildAt(0).findViewById(R.id.call_container).performClick();
        // The transcript loads after the screen opens, so the test waits until both utterances are
        // shown as bubbles.
        assertTrue(device.runUntil(() -> device.top() instanceof CallMessagingDetailActivity
                && TranscriptScreenTest.bubbles((CallMessagingDetailActivity) device.top()).size() == 2, 10000));

        Toolbar toolbar = device.top().findViewById(R.id.transcript_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.email_transcript, 0);
        // Nothing is sent until the dialog's primary button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.timeout_primary_button).performClick();
        // device.external collects intents that leave the app; the share intent is the first one.
        assertTrue(device.runUntil(() -> !device.external.isEmpty(), 5000));

        Intent share = device.external.get(0);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(app.getString(R.string.transcript_email_text), share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Morning talk - 2025-12-16T"));
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        for (Uri u : files) assertEquals("tech.welvonor.android.present.fileProvider", u.getAuthority());
        // The Kirk file comes first in the stream list and the WebVTT file second.
        String kirk = read(files.get(0)), vtt = read(files.get(1));
        // Header: presenter email, the start in the default locale's date-time format, and "2
        // minutes" from updateDuration(2) in Uploads.presentation.
        String header = email + " - " + DateFormat.getDateTimeInstance().format(new Date(start)) + " - 2 minutes";
        assertEquals("Morning talk - " + DateTimeUtils.Companion.formatIso8601(new Date(start)), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Each file begins with a U+FEFF byte order mark, followed by the title, code and header,
        // a blank line, and one line per participant with their bracketed id and language name.
        assertTrue(kirk, kirk.startsWith("\ufeffMorning talk\nSHAR-0001\n" + header + "\n\nAda [ada] English (US)\nBruno [bruno] German\n"));
        // An utterance's time stamp marks its end. The first was stamped start+3000 with 2000 ms,
        // so it spans 00:00:01.000 to 00:00:03.000; the second, start+65000 with 3000 ms, spans
        // 00:01:02.000 to 00:01:05.000.
        assertTrue(kirk, kirk.contains("(English (US))\n\n00:00:01.000 --> 00:00:03.000 [ada] Good morning everyone\n00:01:02.000 --> 00:01:05.000 [bruno] Good morning\n"));
        // In the German block the presenter's phrase stays English, because no German translation
        // was added, while the peer's line is its German original.
        assertTrue(kirk, kirk.contains("(German)\n\n00:00:01.000 --> 00:00:03.000 [ada] Good morning everyone\n00:01:02.000 --> 00:01:05.000 [bruno] Guten Morgen\n"));
        assertTrue(vtt, vtt.startsWith("\ufeffWEBVTT Morning talk: SHAR-0001 " + header + "\n\nNOTE Ada [ada] English (US)\nNOTE Bruno [bruno] German\n"));
        // WebVTT puts the header and participants in NOTE lines and marks each cue's speaker with
        // a voice tag.
        assertTrue(vtt, vtt.contains("NOTE (German)\n\n\n00:00:01.000 --> 00:00:03.000\n<v ada>Good morning everyone\n\n00:01:02.000 --> 00:01:05.000\n<v bruno>Guten Morgen\n"));
    }

    @Test
    public void aCallIsSharedAsOneKirkFile() throws Exception {
        email = "s-call@example.org";
        signIn();
        long start = 1765870000000L;
        Transcript t = new Transcript(Transcript.ContentType.CALL, "call-77", "Call with Bruno", email, new Date(start));
        t.addParticipant("local", email, "Ada", "Lovelace", "en-US");
        t.addParticipant("peer", "bruno@example.org", "Bruno", "Braun", "de-DE");
        t.addUtterance("peer", new Date(start + 4000), 1500, "Hallo Ada", "de-DE").addTranslation("Hello Ada", "en-US");
        // A duration of 1 gives the singular "1 minute" in the header.
        t.updateDuration(1);
        Uploads.post("call-77", null, email, start, false, t.serialize());
        // Looks up the id the Gateway fake gave the saved message, which the detail screen needs
        // as its id extra.
        String id = Gateway.callMessages().stream().filter(m -> m.get("callID").getAsString().equals("call-77"))
                .findFirst().orElseThrow().get("id").getAsString();

        // The extras CallHistoryAdapter puts on a call row's Intent.
        AppConfig keys = new AppConfig();
        // The presenter flag set to false opens the screen in call mode.
        Intent open = new Intent(app, CallMessagingDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(keys.getIsPresentorKey(), false).putExtra(keys.getIdKey(), id)
                .putExtra(keys.getCalleeKey(), "bruno@example.org").putExtra(keys.getCallIdKey(), "call-77");
        CallMessagingDetailActivity screen = (CallMessagingDetailActivity) device.start(open, 0);
        assertTrue(device.runUntil(() -> TranscriptScreenTest.bubbles(screen).size() == 1, 10000));
        ((Toolbar) screen.findViewById(R.id.transcript_toolbar)).getMenu().performIdentifierAction(R.id.email_transcript, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.timeout_primary_button).performClick();
        assertTrue(device.runUntil(() -> !device.external.isEmpty(), 5000));

        ArrayList<Uri> files = device.external.get(0).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        String kirk = read(files.get(0));
        assertTrue(kirk, kirk.contains(email + " - " + DateFormat.getDateTimeInstance().format(new Date(start)) + " - 1 minute\n"));
        // In a call the speaker tag comes from the participant's surname field. The utterance
        // stamped start+4000 with 1500 ms spans 00:00:02.500 to 00:00:04.000.
        assertTrue(kirk, kirk.contains("(English (US))\n\n00:00:02.500 --> 00:00:04.000 [Braun] Hello Ada\n"));
        assertTrue(kirk, kirk.contains("(German)\n\n00:00:02.500 --> 00:00:04.000 [Braun] Hallo Ada\n"));
    }

    @Test
    public void aTranscriptThatCannotBeWrittenShowsTheFailureMessage() throws Exception {
        email = "s-fail@example.org";
        signIn();
        long start = 1765860000000L;
        // Swapping the ISO start date text for "some day" leaves a transcript that still loads
        // into bubbles but fails when the share files are written.
        String json = Uploads.presentation("FAIL-0001", "Broken talk", email, new Date(start)).serialize()
                .replace(DateTimeUtils.Companion.formatIso8601(new Date(start)), "some day");
        Uploads.post("FAIL-0001", "Broken talk", email, start, true, json);
        String id = Gateway.callMessages().stream().filter(m -> m.get("callID").getAsString().equals("FAIL-0001"))
                .findFirst().orElseThrow().get("id").getAsString();
        AppConfig keys = new AppConfig();
        Intent open = new Intent(app, CallMessagingDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(keys.getIsPresentorKey(), true).putExtra(keys.getIdKey(), id)
                .putExtra(keys.getCalleeKey(), "FAIL-0001").putExtra(keys.getCallIdKey(), "FAIL-0001");
        CallMessagingDetailActivity screen = (CallMessagingDetailActivity) device.start(open, 0);
        assertTrue(device.runUntil(() -> TranscriptScreenTest.bubbles(screen).size() == 2, 10000));

        ((Toolbar) screen.findViewById(R.id.transcript_toolbar)).getMenu().performIdentifierAction(R.id.email_transcript, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.timeout_primary_button).performClick();
        // Gives the snackbar time to appear before its text is read.
        device.run(300);
        // The snackbar's text view is found through the Material library's id in the window's
        // decor view.
        TextView shown = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app.getString(R.string.transcript_email_failed), shown.getText().toString());
        assertTrue(device.external.isEmpty());
    }
}
