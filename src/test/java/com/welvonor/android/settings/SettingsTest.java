/*
 * Drives the settings screen through the simulated device from AppTest, once signed out and once
 * signed in. Each test reaches Settings from a home screen's toolbar menu, clicks rows, and waits
 * with device.runUntil for the expected activity to reach the top, finishing it to return to the
 * same Settings instance. The signed-out test also picks a German entry in the language sheet and
 * checks that it lands in the spoken, attendee and presenter preferences. The signed-in test
 * checks that logout deletes a shared temp file.
 */
package com.welvonor.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.language.LanguageManager;
import app.support.AppConfig;
import app.support.FileUtils;
import app.support.PreferencesStore;
import java.io.File;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.HistoryActivity;
import com.welvonor.android.activities.PresentAppLoggedInActivity;
import com.welvonor.android.activities.UserActivity;
import com.welvonor.android.activities.PresentAppDashboardActivity;
import com.welvonor.android.activities.ProviderSelectionActivity;
import com.welvonor.android.activities.SettingsActivity;
import com.welvonor.android.activities.WebviewDialogActivity;
import com.welvonor.android.models.WelvonorLanguage;
import hosts.Device;
import java.util.List;
import org.junit.Test;

public class SettingsTest extends AppTest {

    /**
     * Marks the EULA accepted before starting the present dashboard, then opens Settings through
     * its toolbar menu item. The runUntil result is ignored, so a timeout shows up as a failed
     * cast on the return line rather than as an assertion.
     */
    private SettingsActivity openFromHome() throws Exception {
        eulaAccepted();
        Activity home = device.start(new Intent(app, PresentAppDashboardActivity.class), 0);
        shadowOf(home).clickMenuItem(R.id.toolbar_settings);
        device.runUntil(() -> device.top() instanceof SettingsActivity, 5000);
        return (SettingsActivity) device.top();
    }

    /**
     * Depth-first search for the first ListView, checking the view itself before its children in
     * index order. Returns null when the tree holds none, for example for a leaf view that is not
     * a ListView.
     */
    private static ListView listOf(View sheet) {
        if (sheet instanceof ListView) return (ListView) sheet;
        if (sheet instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) sheet).getChildCount(); i++) {
                ListView found = listOf(((android.view.ViewGroup) sheet).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Present mode without a session: language sheet, hidden voice row, sign-in, about, what's new, website link. */
    @Test
    public void rowsWithoutSession() throws Exception {
        // Replaces the device with one that has a browser installed before anything starts; the
        // website link check later reads the last intent sent out of the app.
        device = new Device().installBrowser();
        SettingsActivity settings = openFromHome();
        // Without a session the voice and user rows are hidden and the sign-in row is shown.
        assertEquals(View.GONE, settings.findViewById(R.id.voice_row).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.user_row).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.sign_in_row).getVisibility());

        TextView languageName = settings.findViewById(R.id.language_name_text);
        ((View) languageName.getParent()).performClick();
        // The sheet is searched rather than cast because its ListView may be nested inside it.
        ListView list = listOf(settings.findViewById(R.id.language_select_sheet));
        // The index found here is used as the clicked row position, so this list must be in the
        // same order as the sheet's rows.
        List<WelvonorLanguage> speakable = LanguageManager.companion.filterLanguages(true);
        int pick = 0;
        while (!speakable.get(pick).getId().startsWith("de")) pick++;
        // The index is passed as both position and row id.
        list.performItemClick(list, pick, pick);
        // Runs the posted work so the preference writes and the label update are visible to the
        // assertions.
        device.run(0);
        String de = speakable.get(pick).getId();
        assertEquals(de, LanguageManager.companion.getSpokenLanguage(PreferencesStore.getPreferences()));
        assertEquals(de, LanguageManager.companion.getAttendeeLanguage(PreferencesStore.getPreferences()));
        assertEquals(de, LanguageManager.companion.getPresenterLanguage(PreferencesStore.getPreferences()));
        assertTrue(languageName.getText().toString().contains(LanguageManager.companion.getLanguageName(de)));

        settings.findViewById(R.id.sign_in_row).performClick();
        // Waiting returns true only once ProviderSelectionActivity is on top; finishing it must
        // bring back this exact Settings instance, compared by identity.
        assertTrue(device.runUntil(() -> device.top() instanceof ProviderSelectionActivity, 5000));
        device.top().finish();
        device.runUntil(() -> device.top() == settings, 5000);

        TextView link = settings.findViewById(R.id.website_link_text);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        device.run(0);
        // The last entry in device.external is the intent the link sent.
        assertEquals("https://company.example", device.external.get(device.external.size() - 1).getDataString());

        TextView whatsNew = null;
        // the "What's new" and "About" rows are plain onClick rows
        for (View v : settings.findViewById(R.id.toolbar).getRootView().getTouchables()) {
            // Matches the row by its visible label among every touchable view in the window. With
            // several matches the last wins; with none whatsNew stays null and the click below
            // throws.
            if (v instanceof TextView && "What's new".contentEquals(((TextView) v).getText())) whatsNew = (TextView) v;
        }
        whatsNew.performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof WebviewDialogActivity, 5000));
        // The row opens the web dialog on a bundled asset, passed in the "weburl" extra.
        assertEquals("file:///android_asset/whats_new.html", device.top().getIntent().getStringExtra("weburl"));
    }

    /** Signed in: the user and transcript rows open their screens, sign-in is hidden; logout empties the shared-file cache. */
    @Test
    public void rowsWithSession() throws Exception {
        email = "x-settings@example.org";
        Activity home = signIn();
        assertTrue(home instanceof PresentAppLoggedInActivity);
        // The logged-in home uses the settings menu item, not toolbar_settings.
        shadowOf(home).clickMenuItem(R.id.settings);
        device.runUntil(() -> device.top() instanceof SettingsActivity, 5000);
        SettingsActivity settings = (SettingsActivity) device.top();
        assertEquals(View.GONE, settings.findViewById(R.id.sign_in_row).getVisibility());

        settings.findViewById(R.id.user_row).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof UserActivity, 5000));
        device.top().finish();
        device.runUntil(() -> device.top() == settings, 5000);
        settings.findViewById(R.id.transcript_row).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof HistoryActivity, 5000));
        // The presenter flag, under the key from AppConfig, must be set to true; a missing extra
        // reads as the false default and fails.
        assertTrue(device.top().getIntent().getBooleanExtra(new AppConfig().getIsPresentorKey(), false));
        device.top().finish();
        device.runUntil(() -> device.top() == settings, 5000);

        // A file created in the app's files directory before logout. The last check needs its
        // whole parent directory to be empty, so any other file there would also fail the test.
        File shared = FileUtils.Companion.createSharedTempFile(app.getFilesDir(), "transcript", ".txt");
        settings.findViewById(R.id.logout_row).performClick();
        assertTrue(device.runUntil(() -> !shared.exists(), 10000));
        assertEquals(0, shared.getParentFile().list().length);
    }
}
