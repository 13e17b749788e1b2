package com.welvonor.android.attend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import app.language.LanguageManager;
import app.support.PreferencesStore;
import com.google.gson.JsonObject;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.AttendCallActivity;
import com.welvonor.android.activities.PresentationAttendActivity;
import gateway.Gateway;
import hosts.Hosts;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import hosts.AudioOutput;
import org.robolectric.shadows.ShadowDialog;
import speech.SpeechServer;

/** The attendee's live screen (AttendCallActivity on RemoteAttendService) against the speech-server stand-in. */
@Config(shadows = AudioOutput.class)
public class AttendLiveTest extends AppTest {
    Presenter presenter;
    String code;

    @After
    public void presenterLeaves() {
        if (presenter != null) presenter.leave();
    }

    /** Signs in, has presenterEmail's presentation live, and joins it by its code; returns the live screen once connected. */
    AttendCallActivity attend(String presenterEmail, boolean transcripts) throws Exception {
        signIn();
        if (signin.SignIn.user(presenterEmail) == null) Hosts.registerUser(presenterEmail, "secret-pass", "Grace", "Hopper");
        JsonObject f = new JsonObject();
        f.addProperty("title", "Compilers at dawn");
        f.addProperty("accessKey", "stage-key-1");
        f.addProperty("languageCode", "de-DE");
        f.addProperty("saveTranscript", transcripts);
        f.addProperty("saveTranscriptMode", transcripts ? "ALL" : "NONE");
        code = Gateway.addPresentation(presenterEmail, f);
        presenter = new Presenter(presenterEmail, code, "stage-key-1", "Grace Hopper", "de-DE");
        Activity join = device.start(new Intent(app, PresentationAttendActivity.class), 0);
        Screen.type(join.findViewById(R.id.secondEditText), code);
        join.findViewById(R.id.submitButton).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof AttendCallActivity, 10000));
        assertTrue(device.runUntil(() -> SpeechServer.users(code).getAsJsonArray("attendees").size() == 1, 10000));
        return (AttendCallActivity) device.top();
    }

    /** The presenter says a phrase; returns it as the attendee must read it, once it is shown. */
    String said(AttendCallActivity a, int words) throws Exception {
        String mine = LanguageManager.Companion.getAttendeeLanguage(PreferencesStore.getPreferences());
        String shown = SpeechServer.translate(presenter.say(words, "de-DE"), "de-DE", mine);
        assertTrue(texts(a).toString(), device.runUntil(() -> texts(a).contains(shown), 10000));
        return shown;
    }

    @Test
    public void phrasesArriveTranslatedIntoTheChosenLanguage() throws Exception {
        email = "x-attend-live@example.org";
        AttendCallActivity a = attend("x-presenter-live@example.org", false);
        assertEquals(code, a.getSupportActionBar().getTitle().toString());
        String shown = said(a, 3);
        assertTrue(shown.startsWith("[en] "));
        assertTrue(texts(a).contains("Grace Hopper"));
        assertTrue(texts(a).contains("GH"));
    }

    @Test
    public void voiceToggleOnPlaysThePhrasesSpeech() throws Exception {
        email = "x-attend-voice@example.org";
        AttendCallActivity a = attend("x-presenter-voice@example.org", false);
        a.findViewById(R.id.attend_logo_image).performClick();
        device.run(500);
        String shown = said(a, 2);
        // The phrase being spoken is shown bold.
        assertTrue(device.runUntil(() -> bold(row(a, shown)), 10000));
    }

    @Test
    public void unreadRowsWaitBehindTheJumpButton() throws Exception {
        email = "x-attend-unread@example.org";
        AttendCallActivity a = attend("x-presenter-unread@example.org", false);
        ScrollView scroll = a.findViewById(R.id.attend_scroll_view);
        for (int i = 1; i <= 12; i++) said(a, i + 4);
        device.run(200);
        assertTrue(scroll.getScrollY() > 0);
        scroll.scrollTo(0, 0);
        device.run(100);
        TextView jump = a.findViewById(R.id.attend_action_button);
        said(a, 2);
        assertTrue(device.runUntil(jump::isShown, 5000));
        assertEquals(a.getString(R.string.x_unread_message, "1"), jump.getText().toString());
        jump.performClick();
        device.run(100);
        assertFalse(jump.isShown());
        assertTrue(scroll.getScrollY() > 0);
    }

    @Test
    public void participantsAndDetailsShowThePresentation() throws Exception {
        email = "x-attend-people@example.org";
        AttendCallActivity a = attend("x-presenter-people@example.org", false);
        said(a, 1);
        a.findViewById(R.id.attend_row_three).performClick();
        assertTrue(device.runUntil(() -> ShadowDialog.getLatestDialog() != null && Screen.shows(a, "Grace Hopper"), 5000));
        assertTrue(Screen.shows(a, a.getString(R.string.presenter_participating)));
        ShadowDialog.getLatestDialog().dismiss();
        device.run(100);
        shadowOf(a).clickMenuItem(R.id.action_show_transcript);
        device.run(100);
        assertTrue(Screen.shows(a, a.getString(R.string.code) + " :  " + code));
        assertTrue(Screen.shows(a, a.getString(R.string.name) + " : Compilers at dawn"));
    }

    @Test
    public void languageChosenInTheSheetIsSentAndStored() throws Exception {
        email = "x-attend-lang@example.org";
        AttendCallActivity a = attend("x-presenter-lang@example.org", false);
        a.findViewById(R.id.attend_row_one).performClick();
        ListView list = (ListView) ((ViewGroup) a.findViewById(R.id.languageSelect)).getChildAt(2);
        int at = 0;
        while (!list.getAdapter().getItem(at).toString().startsWith("Spanish (ES)")) at++;
        list.performItemClick(null, at, at);
        assertEquals("es-ES", LanguageManager.Companion.getAttendeeLanguage(PreferencesStore.getPreferences()));
        assertTrue(((TextView) a.findViewById(R.id.attend_title_text)).getText().toString().startsWith("Spanish"));
        device.run(500);
        assertTrue(said(a, 2).startsWith("[es] "));
    }

    /** Every text shown in the phrase list. */
    static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.findViewById(R.id.attend_row_four), out);
        return out;
    }

    static TextView row(Activity a, String text) {
        List<TextView> found = new ArrayList<>();
        find(a.findViewById(R.id.attend_row_four), text, found);
        return found.get(0);
    }

    static boolean bold(TextView t) {
        return t.getPaint().isFakeBoldText() || t.getTypeface() != null && (t.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    private static void find(View v, String text, List<TextView> out) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, out);
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
