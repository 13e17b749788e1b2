/*
 * Checks how CallMessagingDetailActivity lays out a saved transcript as bubbles, both for the
 * Transcript JSON format and for the older JSON list of MessageModel objects. openTranscript goes
 * through History and taps the single row, so each test posts exactly one entry before calling it.
 * bubbles flattens the layout into "side|text" strings and is also used by ShareTranscriptTest.
 */
package com.welvonor.android.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.support.AppConfig;
import app.support.DateTimeUtils;
import app.support.JsonHelper;
import com.welvonor.android.database.MessageModel;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.CallMessagingDetailActivity;
import com.welvonor.android.activities.HistoryActivity;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.Test;

public class TranscriptScreenTest extends AppTest {

    /** Opens History as Settings does and taps the only row. */
    private CallMessagingDetailActivity openTranscript() throws Exception {
        Intent intent = new Intent(app, HistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(new AppConfig().getIsPresentorKey(), true);
        RecyclerView list = device.start(intent, 0).findViewById(R.id.recyclerView);
        // The helper requires exactly one row; with more or fewer rows the assertion fails after
        // ten seconds.
        assertTrue(device.runUntil(() -> list.getChildCount() == 1, 10000));
        list.getChildAt(0).findViewById(R.id.call_container).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof CallMessagingDetailActivity, 5000));
        return (CallMessagingDetailActivity) device.top();
    }

    /** Each bubble as "side|text", side L or R. */
    static List<String> bubbles(CallMessagingDetailActivity screen) {
        LinearLayout content = screen.findViewById(R.id.transcript_content_layout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            // Every child must be a TextView, or the cast throws ClassCastException.
            TextView tv = (TextView) content.getChildAt(i);
            int gravity = ((LinearLayout.LayoutParams) tv.getLayoutParams()).gravity;
            // Only a gravity of exactly Gravity.RIGHT counts as right; any other value, including
            // RIGHT combined with a vertical flag, is reported as L.
            out.add((gravity == Gravity.RIGHT ? "R|" : "L|") + tv.getText());
        }
        return out;
    }

    @Test
    public void aSavedPresentationShowsOwnPhrasesRightAndTranslationsLeft() throws Exception {
        email = "t-show@example.org";
        signIn();
        long start = 1765880000000L;
        Uploads.post("SHOW-0001", "Morning talk", email, start, true,
                Uploads.presentation("SHOW-0001", "Morning talk", email, new Date(start)).serialize());

        CallMessagingDetailActivity screen = openTranscript();
        assertTrue(device.runUntil(() -> bubbles(screen).size() == 2, 10000));

        // The presenter's phrase is on the right in its source text, and the peer's phrase is on
        // the left in its English translation. Each bubble carries its utterance's stamped time,
        // start+3000 and start+65000.
        assertEquals(List.of(
                "R|Good morning everyone\n" + DateTimeUtils.Companion.formatMillisAsDateTime(start + 3000),
                "L|Good morning\n" + DateTimeUtils.Companion.formatMillisAsDateTime(start + 65000)), bubbles(screen));
        // The action bar shows the code, not the talk's name.
        assertEquals("SHOW-0001", screen.getSupportActionBar().getTitle());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.transcript_progress_bar).getVisibility());
    }

    @Test
    public void theOlderMessageListIsShownToo() throws Exception {
        email = "t-old@example.org";
        signIn();
        long start = 1765890000000L;
        MessageModel own = new MessageModel(), peer = new MessageModel();
        own.setText("See you tomorrow");
        own.setTransText("See you tomorrow");
        // setSource(true) marks the own message, which is shown on the right with its text.
        own.setSource(true);
        own.setTimeStamp(start);
        peer.setText("Bis morgen");
        // The peer bubble shows the translated text, not the original.
        peer.setTransText("Until tomorrow");
        peer.setSource(false);
        peer.setTimeStamp(start + 5000);
        // The older format is a plain JSON list of MessageModel objects instead of a serialized
        // Transcript.
        Uploads.post("OLDS-0001", "Old call", email, start, true, JsonHelper.Companion.create().toJson(List.of(own, peer)));

        CallMessagingDetailActivity screen = openTranscript();
        assertTrue(device.runUntil(() -> bubbles(screen).size() == 2, 10000));
        assertEquals(List.of(
                "R|See you tomorrow\n" + DateTimeUtils.Companion.formatMillisAsDateTime(start),
                "L|Until tomorrow\n" + DateTimeUtils.Companion.formatMillisAsDateTime(start + 5000)), bubbles(screen));
    }
}
