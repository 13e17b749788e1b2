/*
 * Tests the profile screen (UserActivity), reached from Settings while signed in, against the
 * Hosts and Gateway test servers. openProfile registers a user, gives it a "Team" account and a
 * "Medical" glossary, and signs in. It then waits until the first spinner has an adapter and the
 * progress bar is gone, which marks the form as loaded, and leaves screen and form set for the
 * test. One test edits the form and checks both the gateway's user record and the local
 * preferences. The other submits an empty name and checks the error dialog and that nothing was
 * saved.
 */
package com.welvonor.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.databinding.SettingsFormBinding2;
import app.databinding.SettingsScreenBinding;
import app.language.LanguageManager;
import app.support.AppConfig;
import app.support.PreferencesStore;
import com.google.gson.JsonObject;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.PresentAppLoggedInActivity;
import com.welvonor.android.activities.SettingsActivity;
import com.welvonor.android.activities.UserActivity;
import gateway.Gateway;
import hosts.Hosts;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import signin.SignIn;

public class ProfileTest extends AppTest {
    private UserActivity screen;
    private SettingsFormBinding2 form;

    /** Signs in with a second account and a glossary, then opens the profile from Settings. */
    private void openProfile(String name) throws Exception {
        // Each test passes its own name, so each registers a separate user.
        email = "profile-" + name + "@example.org";
        Hosts.registerUser(email, password, "Ada", "Lovelace");
        // Together with the account that sign-in gives the user, this makes spinnerA hold two
        // entries.
        Gateway.addAccount(email, "Team", 120);
        Gateway.addGlossary(email, "Medical");
        PresentAppLoggedInActivity home = (PresentAppLoggedInActivity) signIn();
        shadowOf(home).clickMenuItem(R.id.settings);
        device.runUntil(() -> device.top() instanceof SettingsActivity, 5000);
        SettingsScreenBinding settings = Views.binding(device.top());
        settings.userRow.performClick();
        device.runUntil(() -> device.top() instanceof UserActivity, 5000);
        screen = (UserActivity) device.top();
        form = Views.binding(screen);
        // Both conditions must hold; the adapter alone can appear before the data has finished
        // loading.
        device.runUntil(() -> form.spinnerA.getAdapter() != null && form.progressBar.getVisibility() == View.GONE, 10000);
    }

    @Test
    public void theProfileShowsTheUserAndSavesTheChanges() throws Exception {
        openProfile("save");
        // The subject id is read before submitting, to look up the user's record on the gateway
        // afterwards.
        String sub = SignIn.user(email).sub();
        // editTextA holds the full name and editTextC the first name.
        assertEquals("Ada Lovelace", form.editTextA.getText().toString());
        assertEquals(email, form.editTextB.getText().toString());
        assertEquals("Ada", form.editTextC.getText().toString());
        assertEquals(2, form.spinnerA.getAdapter().getCount());
        assertEquals(2, form.spinnerB.getAdapter().getCount()); // "None" and the user's glossary
        assertEquals(AppConfig.accessors.getSecondaryLabel(), form.spinnerC.getSelectedItem().toString()); // PRESENTER
        assertEquals("English (US)", form.textI.getText().toString());

        form.editTextA.setText("Ada King");
        form.spinnerA.setSelection(1);
        form.spinnerB.setSelection(1);
        // The last entry of the labels array is the one stored as "ALL".
        form.spinnerC.setSelection(AppConfig.accessors.getLabels().length - 1); // ALL
        form.textI.performClick();
        // The language sheet's first ListView, whatever its nesting.
        ListView languages = find(form.languageSelect, ListView.class, v -> true);
        int german = -1;
        // Keeps the last row whose item text contains "Deutsch"; if none matches, german stays -1
        // and the click below uses that.
        for (int i = 0; i < languages.getAdapter().getCount(); i++) if (String.valueOf(languages.getAdapter().getItem(i)).contains("Deutsch")) german = i;
        languages.performItemClick(null, german, german);
        device.run(100);
        form.submitButton.performClick();
        // Submitting closes the profile; waiting for destruction ensures the save has completed
        // before the records are read.
        device.runUntil(() -> screen.isDestroyed(), 10000);

        JsonObject user = Gateway.user(sub);
        assertEquals("Ada King", user.get("name").getAsString());
        // The German pick is sent as "de-DE" and also becomes the locally stored spoken language.
        assertEquals("de-DE", user.get("defaultLanguageCode").getAsString());
        assertEquals("ALL", user.get("defaultSaveTranscriptMode").getAsString());
        // Selecting glossary entry 1 instead of "None" gives the user a non-empty glossary id.
        assertFalse(user.get("defaultGlossaryId").getAsString().isEmpty());
        SharedPreferences p = PreferencesStore.getPreferences();
        // After the save, the first-name preference holds the whole edited name.
        assertEquals("Ada King", p.getString(AppConfig.userFirstNameKey, ""));
        assertEquals(user.get("defaultAccountId").getAsString(), p.getString(AppConfig.defaultAccountIdKey, ""));
        assertEquals(user.get("defaultGlossaryId").getAsString(), p.getString(AppConfig.defaultGlossaryIdKey, ""));
        assertEquals("ALL", p.getString(AppConfig.accessors.getDefaultTranscriptSaveModeKey(), ""));
        assertEquals("de-DE", LanguageManager.Companion.getSpokenLanguage(p));
        assertTrue(device.top() instanceof SettingsActivity);
    }

    @Test
    public void anEmptyNameShowsTheCodesMessageAndKeepsTheForm() throws Exception {
        openProfile("invalid");
        form.editTextA.setText("");
        form.submitButton.performClick();
        device.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog text must equal AppConfig's message for these two codes.
        assertEquals(AppConfig.accessors.getErrorMessage(400, 400), message.getText().toString());
        // The form stays open, and the gateway keeps the registered name.
        assertTrue(device.top() == screen);
        assertEquals("Ada Lovelace", Gateway.user(SignIn.user(email).sub()).get("name").getAsString());
    }
}
