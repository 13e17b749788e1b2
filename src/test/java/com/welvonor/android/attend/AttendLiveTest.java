/*
 * Drives the attendee's live AttendCallActivity through incoming phrases, voice playback, a server
 * that refuses connections for a while, unread-row handling, the participants and details views,
 * and the language sheet. Each test opens the screen with attend and checks the phrase text that
 * said returns, both from AttendScreens. Conditions are polled with device.runUntil because the
 * screen updates on later looper turns.
 */
package com.welvonor.android.attend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import app.language.LanguageManager;
import app.support.PreferencesStore;
import com.welvonor.android.R;
import com.welvonor.android.activities.AttendCallActivity;
import com.welvonor.android.activities.PresentationAttendActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import speech.SpeechServer;

/** The attendee's live screen (AttendCallActivity on RemoteAttendService) against the speech-server stand-in. */
public class AttendLiveTest extends AttendScreens {

    @Test
    public void phrasesArriveTranslatedIntoTheChosenLanguage() throws Exception {
        email = "x-attend-live@example.org";
        AttendCallActivity a = attend("x-presenter-live@example.org", false);
        // The action bar title is expected to be the presentation code.
        assertEquals(code, a.getSupportActionBar().getTitle().toString());
        String shown = said(a, 3);
        // The shown phrase starts with an [en] prefix. After Spanish is chosen in the language
        // test, it starts with [es], so the prefix follows the chosen language.
        assertTrue(shown.startsWith("[en] "));
        assertTrue(texts(a).contains("Grace Hopper"));
        assertTrue(texts(a).contains("GH"));
    }

    @Test
    public void voiceToggleOnPlaysThePhrasesSpeech() throws Exception {
        email = "x-attend-voice@example.org";
        AttendCallActivity a = attend("x-presenter-voice@example.org", false);
        // The logo image acts as the voice toggle here.
        a.findViewById(R.id.attend_logo_image).performClick();
        device.run(500);
        // A clip too short for its header, come before its text, is skipped.
        a.onCloudAudio("broken-1", new byte[10]);
        // The broken clip's text arrives only after its audio. The later phrase must still be
        // played and shown bold, so the bad clip must not hold up playback.
        a.enqueueText("broken-1", "broken", 0, 1);
        String shown = said(a, 2);
        // The phrase being spoken is shown bold.
        assertTrue(device.runUntil(() -> bold(row(a, shown)), 10000));
    }

    @Test
    public void anAttendeeJoinsOnceTheUnreachableServerAnswers() throws Exception {
        email = "x-attend-late@example.org";
        device.clock(true);
        // Unreachable from the join screen on (the presenter is on before it), until a second after the live screen opens.
        Thread answers = new Thread(() -> {
            // Polls every 5 ms until the join screen is on top, then refuses connections. It polls
            // every 20 ms until the live screen is on top, waits a second, then answers again.
            try {
                while (!(device.top() instanceof PresentationAttendActivity)) Thread.sleep(5);
                SpeechServer.refuse(true);
                while (!(device.top() instanceof AttendCallActivity)) Thread.sleep(20);
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // When interrupted, the thread returns without re-enabling the server; the finally
                // block below does that instead.
                return;
            }
            SpeechServer.refuse(false);
        });
        // As a daemon, the thread cannot keep the JVM alive if it is still polling when the test
        // ends.
        answers.setDaemon(true);
        answers.start();
        try {
            said(attend("x-presenter-late@example.org", false), 2);
        } finally {
            // Whatever the outcome, the thread is stopped and the server answers again, so later
            // tests do not start against a refusing server.
            answers.interrupt();
            SpeechServer.refuse(false);
        }
    }

    @Test
    public void unreadRowsWaitBehindTheJumpButton() throws Exception {
        email = "x-attend-unread@example.org";
        AttendCallActivity a = attend("x-presenter-unread@example.org", false);
        ScrollView scroll = a.findViewById(R.id.attend_scroll_view);
        // Twelve phrases, with counts 5 to 16, make the list taller than the scroll view so that
        // it scrolls. Scrolling back to the top then leaves the next phrase unread.
        for (int i = 1; i <= 12; i++) said(a, i + 4);
        device.run(200);
        assertTrue(scroll.getScrollY() > 0);
        scroll.scrollTo(0, 0);
        device.run(100);
        TextView jump = a.findViewById(R.id.attend_action_button);
        said(a, 2);
        assertTrue(device.runUntil(jump::isShown, 5000));
        // One unread phrase is expected, with the count passed to the format string as the text
        // "1".
        assertEquals(a.getString(R.string.x_unread_message, "1"), jump.getText().toString());
        jump.performClick();
        device.run(100);
        assertFalse(jump.isShown());
        // The jump button hides itself and scrolls away from the top.
        assertTrue(scroll.getScrollY() > 0);
    }

    @Test
    public void participantsAndDetailsShowThePresentation() throws Exception {
        email = "x-attend-people@example.org";
        AttendCallActivity a = attend("x-presenter-people@example.org", false);
        said(a, 1);
        // Row three opens the participants dialog, where the presenter's name and the
        // participating label are expected.
        a.findViewById(R.id.attend_row_three).performClick();
        assertTrue(device.runUntil(() -> ShadowDialog.getLatestDialog() != null && Screen.shows(a, "Grace Hopper"), 5000));
        assertTrue(Screen.shows(a, a.getString(R.string.presenter_participating)));
        ShadowDialog.getLatestDialog().dismiss();
        device.run(100);
        shadowOf(a).clickMenuItem(R.id.action_show_transcript);
        device.run(100);
        // Both lines are compared exactly, including the two spaces after the colon in the code
        // line and the one space in the name line.
        assertTrue(Screen.shows(a, a.getString(R.string.code) + " :  " + code));
        assertTrue(Screen.shows(a, a.getString(R.string.name) + " : Compilers at dawn"));
    }

    @Test
    public void languageChosenInTheSheetIsSentAndStored() throws Exception {
        email = "x-attend-lang@example.org";
        AttendCallActivity a = attend("x-presenter-lang@example.org", false);
        a.findViewById(R.id.attend_row_one).performClick();
        // The list is the third child of the language sheet. Its items are scanned until one
        // starts with "Spanish (ES)".
        ListView list = (ListView) ((ViewGroup) a.findViewById(R.id.languageSelect)).getChildAt(2);
        int at = 0;
        while (!list.getAdapter().getItem(at).toString().startsWith("Spanish (ES)")) at++;
        list.performItemClick(null, at, at);
        // The choice is stored as the es-ES code in preferences, and the title text shows the
        // language name.
        assertEquals("es-ES", LanguageManager.Companion.getAttendeeLanguage(PreferencesStore.getPreferences()));
        assertTrue(((TextView) a.findViewById(R.id.attend_title_text)).getText().toString().startsWith("Spanish"));
        // Lets the change settle before the next phrase is checked for the [es] prefix.
        device.run(500);
        assertTrue(said(a, 2).startsWith("[es] "));
    }

}
