/*
 * Puts an attendee into a live presentation and reads what the live screen shows. attend signs in,
 * creates the presenter's account and presentation through the gateway, and connects a Presenter.
 * It then types the returned code on the join screen and waits until the live screen is on top and
 * the speech server lists one attendee. The code and presenter stay in fields that said and
 * presenterLeaves use afterwards. said has the presenter speak, and texts, row and bold inspect
 * the phrase list.
 */
package com.welvonor.android.attend;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import app.language.LanguageManager;
import app.support.PreferencesStore;
import com.google.gson.JsonObject;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.AttendCallActivity;
import com.welvonor.android.activities.PresentationAttendActivity;
import gateway.Gateway;
import hosts.Speaker;
import hosts.Hosts;
import java.util.List;
import org.junit.After;
import org.robolectric.annotation.Config;
import speech.SpeechServer;

/** The attendee's side of a live presentation: signed in, the presenter's device live elsewhere, joined by code. */
@Config(shadows = Speaker.class)
public abstract class AttendScreens extends AppTest {
    /**
     * Set by attend. It stays null when a test never joins, which presenterLeaves checks before
     * leaving.
     */
    Presenter presenter;
    String code;

    @After
    public void presenterLeaves() {
        if (presenter != null) presenter.leave();
    }

    /** Signs in, has presenterEmail's presentation live, and joins it by its code; returns the live screen once connected. */
    AttendCallActivity attend(String presenterEmail, boolean transcripts) throws Exception {
        signIn();
        // The presenter is registered only when the sign-in service does not know the email, so
        // repeated calls with the same email reuse the account.
        if (signin.SignIn.user(presenterEmail) == null) Hosts.registerUser(presenterEmail, "secret-pass", "Grace", "Hopper");
        JsonObject f = new JsonObject();
        f.addProperty("title", "Compilers at dawn");
        f.addProperty("accessKey", "stage-key-1");
        f.addProperty("languageCode", "de-DE");
        f.addProperty("saveTranscript", transcripts);
        // The transcript mode follows the flag: ALL when transcripts are saved, NONE otherwise.
        f.addProperty("saveTranscriptMode", transcripts ? "ALL" : "NONE");
        f.addProperty("accountId", Gateway.addAccount(presenterEmail, "Presentations", 600));
        code = Gateway.addPresentation(presenterEmail, f).get("presentationCode").getAsString();
        // The presenter connects with the same access key and language that were stored with the
        // presentation above.
        presenter = new Presenter(presenterEmail, code, "stage-key-1", "Grace Hopper", "de-DE");
        Activity join = device.start(new Intent(app, PresentationAttendActivity.class), 0);
        Screen.type(join.findViewById(R.id.secondEditText), code);
        join.findViewById(R.id.submitButton).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof AttendCallActivity, 10000));
        // Besides the screen being shown, the speech server must count exactly one attendee for
        // this code before attend returns.
        assertTrue(device.runUntil(() -> SpeechServer.users(code).getAsJsonArray("attendees").size() == 1, 10000));
        return (AttendCallActivity) device.top();
    }

    /** The presenter says a phrase; returns it as the attendee must read it, once it is shown. */
    String said(AttendCallActivity a, int words) throws Exception {
        String mine = LanguageManager.Companion.getAttendeeLanguage(PreferencesStore.getPreferences());
        // The expected text is the presenter's recognised words translated from de-DE into the
        // attendee language kept in preferences.
        String shown = SpeechServer.translate(presenter.say(words, "de-DE"), "de-DE", mine);
        // On a timeout, the assertion message carries the list's current texts.
        assertTrue(texts(a).toString(), device.runUntil(() -> texts(a).contains(shown), 10000));
        return shown;
    }

    /** Every text shown in the phrase list. */
    static List<String> texts(Activity a) {
        return textsIn(a.findViewById(R.id.attend_row_four));
    }

    static TextView row(Activity a, String text) {
        // Returns the TextView in the phrase list whose text equals text exactly.
        return find(a.findViewById(R.id.attend_row_four), TextView.class, t -> t.getText().toString().equals(text));
    }

    static boolean bold(TextView t) {
        // Bold means either fake-bold paint or a typeface with the BOLD style bit. Because &&
        // binds tighter than ||, the null check guards only the typeface branch.
        return t.getPaint().isFakeBoldText() || t.getTypeface() != null && (t.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }
}
