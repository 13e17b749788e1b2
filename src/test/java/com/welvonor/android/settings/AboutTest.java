/*
 * Opens the About screen from Settings, reached through the signed-out dashboard's menu, and
 * checks it. It verifies the version text, and that three texts and a clickable span each open
 * WebviewDialogActivity with the expected URL and title. It also checks that the log switch writes
 * error_logs to PreferencesStore and is checked again when About is reopened. openAbout finds the
 * About entry by its text among the touchables. opensPage taps, checks the webview Intent's
 * extras, finishes that screen and waits to be back on About.
 */
package com.welvonor.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import app.support.PreferencesStore;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.AboutActivity;
import com.welvonor.android.activities.PresentAppDashboardActivity;
import com.welvonor.android.activities.SettingsActivity;
import com.welvonor.android.activities.WebviewDialogActivity;
import org.junit.Test;

public class AboutTest extends AppTest {

    /**
     * Clicks each touchable TextView whose text is exactly About on the current screen; the result
     * of runUntil is not checked, so the cast on return throws if About did not open.
     */
    private AboutActivity openAbout() throws Exception {
        Activity settings = device.top();
        for (View v : settings.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "About".contentEquals(((TextView) v).getText())) v.performClick();
        }
        device.runUntil(() -> device.top() instanceof AboutActivity, 5000);
        return (AboutActivity) device.top();
    }

    /**
     * Runs the tap, expects the webview screen within 5000 ms with the given weburl and titlebar
     * extras, then finishes it and waits for About to be on top again.
     */
    private void opensPage(Activity about, Runnable tap, String url, String title) throws Exception {
        tap.run();
        assertTrue(device.runUntil(() -> device.top() instanceof WebviewDialogActivity, 5000));
        assertEquals(url, device.top().getIntent().getStringExtra("weburl"));
        assertEquals(title, device.top().getIntent().getStringExtra("titlebar"));
        device.top().finish();
        device.runUntil(() -> device.top() == about, 5000);
    }

    /** From Settings: version, the three asset pages, the company link, and the session-log switch kept for next time. */
    @Test
    public void about() throws Exception {
        eulaAccepted();
        shadowOf(device.start(new Intent(app, PresentAppDashboardActivity.class), 0)).clickMenuItem(R.id.toolbar_settings);
        device.runUntil(() -> device.top() instanceof SettingsActivity, 5000);
        AboutActivity about = openAbout();
        // The version string is shown in about_country_text.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_country_text)).getText().toString());

        opensPage(about, about.findViewById(R.id.about_address_text)::performClick, "file:///android_asset/terms_of_service.html", "Terms of Service");
        opensPage(about, about.findViewById(R.id.about_phone_text)::performClick, "file:///android_asset/privacy_policy.html", "Privacy Policy");
        opensPage(about, about.findViewById(R.id.about_email_text)::performClick, "file:///android_asset/acknowledgements.html", "Acknowledgements");
        TextView name = about.findViewById(R.id.about_name_text);
        // The first ClickableSpan of the name text is invoked directly with the TextView, as a tap
        // on that link would be.
        ClickableSpan link = ((Spanned) name.getText()).getSpans(0, name.length(), ClickableSpan.class)[0];
        opensPage(about, () -> link.onClick(name), "https://www.acme.example", "acme");

        CompoundButton logs = about.findViewById(R.id.about_toggle_switch);
        // The switch starts off when no preference has been stored.
        assertFalse(logs.isChecked());
        logs.performClick();
        // A single click stores error_logs as true.
        assertTrue(PreferencesStore.getPreferences().getBoolean("error_logs", false));
        about.finish();
        device.runUntil(() -> device.top() instanceof SettingsActivity, 5000);
        // A new About screen reads the stored preference back and shows the switch checked.
        assertTrue(((CompoundButton) openAbout().findViewById(R.id.about_toggle_switch)).isChecked());
    }
}
