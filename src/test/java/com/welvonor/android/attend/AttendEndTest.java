/*
 * Drives the attendee's AttendCallActivity to its end in three ways, using attend, said, code,
 * presenter and the device from AttendScreens and the base class. The end is observed through the
 * latest dialog from ShadowDialog, through the gateway's recorded call messages and analytics
 * events, and through the activity being destroyed. Each test sets its own email before starting.
 * device.runUntil polls each condition up to a time limit, and assertTrue fails the test if the
 * limit passes first.
 */
package com.welvonor.android.attend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import app.support.PreferencesStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvonor.android.R;
import com.welvonor.android.activities.AttendCallActivity;
import com.welvonor.android.activities.PresentationAttendActivity;
import gateway.Gateway;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import speech.SpeechServer;

/** The end of attending: the presenter ends or the attendee leaves; a signed-in attendee may save the transcript. */
public class AttendEndTest extends AttendScreens {

    /**
     * Only the latest dialog is inspected. It counts only while it is showing and the given button
     * is in it and shown; otherwise null is returned, so runUntil keeps polling until the right
     * dialog appears.
     */
    private static Dialog dialogWith(int buttonId) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(buttonId) != null && d.findViewById(buttonId).isShown() ? d : null;
    }

    /** The attend_exit events sent for this presentation, once the first has come and any second had time to. */
    private List<JsonObject> exits() throws Exception {
        // Each call re-reads every analytics event, parses its "event" string as JSON, and keeps
        // the attend_exit events whose presentation is this test's code.
        Supplier<List<JsonObject>> sent = () -> Gateway.analytics().stream().map(e -> JsonParser.parseString(e.get("event").getAsString()).getAsJsonObject())
                .filter(e -> e.get("action").getAsString().equals("attend_exit") && code.equals(e.get("presentation").getAsString())).collect(Collectors.toList());
        // Fails the test if no exit event arrives within 10 seconds. The extra second after that
        // leaves room for a duplicate to be counted.
        assertTrue(device.runUntil(() -> !sent.get().isEmpty(), 10000));
        device.run(1000);
        return sent.get();
    }

    @Test
    public void presenterEndsAndTheTranscriptIsSaved() throws Exception {
        email = "x-attend-end@example.org";
        PreferencesStore.put(PreferencesStore.getPreferences(), "error_logs", true);
        AttendCallActivity a = attend("x-presenter-end@example.org", true);
        said(a, 3);
        presenter.end();
        // The presenter ending the call is expected to raise the ended dialog within 15 seconds.
        // Its OK button then leads to the save-transcript question.
        assertTrue(device.runUntil(() -> dialogWith(R.id.ended_ok_button) != null, 15000));
        dialogWith(R.id.ended_ok_button).findViewById(R.id.ended_ok_button).performClick();
        assertTrue(device.runUntil(() -> dialogWith(R.id.timeout_primary_button) != null, 5000));
        assertTrue(Screen.shows(a, a.getString(R.string.save_transcript) + "?"));
        // Choosing the primary button saves the transcript. That shows up as a call message whose
        // callID equals the presentation code, carrying the presentation's name and isPresentation
        // true.
        dialogWith(R.id.timeout_primary_button).findViewById(R.id.timeout_primary_button).performClick();
        assertTrue(device.runUntil(a::isDestroyed, 5000));
        assertTrue(device.runUntil(() -> Gateway.callMessages().stream().anyMatch(t -> code.equals(t.get("callID").getAsString())), 10000));
        JsonObject saved = Gateway.callMessages().stream().filter(t -> code.equals(t.get("callID").getAsString())).findFirst().get();
        assertEquals("Compilers at dawn", saved.get("name").getAsString());
        assertTrue(saved.get("isPresentation").getAsBoolean());
        // One exit event, with the presenter's language.
        List<JsonObject> exits = exits();
        assertEquals(1, exits.size());
        assertEquals("de-DE", exits.get(0).get("from_language").getAsString());
        // The history screen, opened with is_presentor set to true, should then list the saved
        // presentation by its name.
        Activity history = device.start(new Intent(app, com.welvonor.android.activities.HistoryActivity.class).putExtra("is_presentor", true), 0);
        assertTrue(device.runUntil(() -> Screen.shows(history, "Compilers at dawn"), 10000));
    }

    @Test
    public void attendeeLeavesWithoutTranscriptsAndTheScreenCloses() throws Exception {
        email = "x-attend-leave@example.org";
        PreferencesStore.put(PreferencesStore.getPreferences(), "error_logs", true);
        device.clock(true);
        AttendCallActivity a = attend("x-presenter-leave@example.org", false);
        said(a, 2);
        // Lets a second pass before the secondary button opens the leave dialog.
        device.run(1000);
        a.findViewById(R.id.attend_secondary_button).performClick();
        assertTrue(device.runUntil(() -> dialogWith(R.id.ended_leave_button) != null, 5000));
        dialogWith(R.id.ended_leave_button).findViewById(R.id.ended_leave_button).performClick();
        assertTrue(device.runUntil(a::isDestroyed, 5000));
        // Leaving should empty the presentation's attendee list on the speech server.
        assertTrue(device.runUntil(() -> SpeechServer.users(code).getAsJsonArray("attendees").size() == 0, 5000));
        // No call message for this code means no transcript was saved on leaving.
        assertTrue(Gateway.callMessages().stream().noneMatch(t -> code.equals(t.get("callID").getAsString())));
        // The exit event counts the minutes attended, a begun one included.
        assertEquals(1, exits().get(0).get("duration").getAsInt());
    }

    @Test
    public void endedPresentationShowsItsMessageAndTheScreenCloses() throws Exception {
        email = "x-attend-ended@example.org";
        signIn();
        // The presentation is set to ENDED before anyone joins, so the live screen opens on a
        // presentation that has already ended.
        code = JoinByCodeTest.presentation(email, "Yesterday's talk");
        Gateway.setPresentationState(code, "ENDED");
        Activity join = device.start(new Intent(app, PresentationAttendActivity.class), 0);
        // The join form takes the code in secondEditText and the key in firstEditText.
        Screen.type(join.findViewById(R.id.secondEditText), code);
        Screen.type(join.findViewById(R.id.firstEditText), "stage-key-1");
        join.findViewById(R.id.submitButton).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof AttendCallActivity, 10000));
        AttendCallActivity a = (AttendCallActivity) device.top();
        assertTrue(device.runUntil(() -> Screen.shows(a, a.getString(R.string.presentation_ended)), 10000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the ended message closes the live screen, and the join screen is
        // back on top.
        assertTrue(device.runUntil(a::isDestroyed, 5000));
        assertTrue(device.top() == join);
    }
}
