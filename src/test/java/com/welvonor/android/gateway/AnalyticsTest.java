/*
 * Tests whether analytics events reach the gateway depending on the session-log switch. With the
 * switch turned on in About, signing in and then opening the settings menu must record exactly a
 * sign-in event and a settings-menu visit. Those events must carry the Android OS and device id.
 * With the switch off, opening Settings records nothing. events() keeps only this user's entries
 * and reduces each to "action" or "action:screenName".
 */
package com.welvonor.android.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.support.PreferencesStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvonor.android.AppTest;
import android.widget.TextView;
import app.databinding.SettingsBinding;
import app.databinding.SettingsScreenBinding;
import com.welvonor.android.R;
import com.welvonor.android.activities.AboutActivity;
import com.welvonor.android.activities.PresentAppDashboardActivity;
import com.welvonor.android.activities.PresentAppLoggedInActivity;
import com.welvonor.android.activities.ProviderSelectionActivity;
import com.welvonor.android.signin.Views;
import hosts.Hosts;
import com.welvonor.android.activities.SettingsActivity;
import gateway.Gateway;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import signin.SignIn;

public class AnalyticsTest extends AppTest {
    private List<String> events() {
        // Filters by the user's sub, parses each event's JSON string and formats it. For example,
        // action "visit" with screenName "settings_menu" becomes "visit:settings_menu".
        String me = SignIn.user(email).sub();
        return Gateway.analytics().stream().filter(e -> e.get("userId").getAsString().equals(me))
                .map(e -> JsonParser.parseString(e.get("event").getAsString()).getAsJsonObject())
                .map(e -> e.get("action").getAsString() + (e.has("screenName") ? ":" + e.get("screenName").getAsString() : ""))
                .collect(Collectors.toList());
    }

    @Test
    public void withSessionLogsOnTheSignInEventAndAScreenVisitReachTheGateway() throws Exception {
        email = "analytics-on@example.org";
        // The user is registered without signing in, so the switch can be turned on before the
        // sign-in event happens.
        Hosts.registerUser(email, password, "Ada", "Lovelace");
        eulaAccepted();
        // The user turns the session-log switch on in About (Settings, from the present dashboard's menu).
        shadowOf(device.start(new Intent(app, PresentAppDashboardActivity.class), 0)).clickMenuItem(R.id.toolbar_settings);
        device.runUntil(() -> device.top() instanceof SettingsActivity, 5000);
        SettingsActivity settings = (SettingsActivity) device.top();
        find(settings.getWindow().getDecorView(), TextView.class, v -> v.getText().toString().equals("About")).performClick();
        device.runUntil(() -> device.top() instanceof AboutActivity, 5000);
        SettingsBinding about = Views.binding(device.top());
        // The click must store error_logs as true, which is what enables sending.
        about.toggleSwitch.performClick();
        assertTrue(PreferencesStore.getPreferences().getBoolean("error_logs", false));
        device.top().finish();
        device.runUntil(() -> device.top() == settings, 5000);
        ((SettingsScreenBinding) Views.binding(settings)).signInRow.performClick();
        device.runUntil(() -> device.top() instanceof ProviderSelectionActivity, 5000);
        // Backing out of provider selection lands on the logged-in present screen, which is where
        // the sign-in event is expected.
        device.top().findViewById(R.id.provider_back_button).performClick();
        device.runUntil(() -> device.top() instanceof PresentAppLoggedInActivity, 10000);
        shadowOf(device.top()).clickMenuItem(R.id.settings);
        // Waits for exactly two events before comparing them in order.
        device.runUntil(() -> events().size() == 2, 10000);
        assertEquals(List.of("sign_in", "visit:settings_menu"), events());
        // Reads the last entry of the unfiltered list, which takes the latest event to be this
        // user's.
        JsonObject sent = Gateway.analytics().get(Gateway.analytics().size() - 1);
        assertEquals("ANDROID", sent.get("os").getAsString());
        assertEquals("robolectric-device", sent.get("deviceId").getAsString());
    }

    @Test
    public void withSessionLogsOffNothingIsSent() throws Exception {
        email = "analytics-off@example.org";
        assertTrue(signIn() instanceof PresentAppLoggedInActivity);
        // Settings is started with a 2000 ms wait, which gives any event time to be sent before
        // the empty list is checked.
        device.start(new Intent(app, SettingsActivity.class), 2000);
        assertEquals(List.of(), events());
    }
}
