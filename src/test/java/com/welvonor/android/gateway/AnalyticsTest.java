package com.welvonor.android.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import app.support.PreferencesStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvonor.android.AppTest;
import com.welvonor.android.activities.PresentAppLoggedInActivity;
import com.welvonor.android.activities.SettingsActivity;
import gateway.Gateway;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import signin.SignIn;

public class AnalyticsTest extends AppTest {
    private List<String> events() {
        String me = SignIn.user(email).sub();
        return Gateway.analytics().stream().filter(e -> e.get("userId").getAsString().equals(me))
                .map(e -> JsonParser.parseString(e.get("event").getAsString()).getAsJsonObject())
                .map(e -> e.get("action").getAsString() + (e.has("screenName") ? ":" + e.get("screenName").getAsString() : ""))
                .collect(Collectors.toList());
    }

    @Test
    public void withSessionLogsOnTheSignInEventAndAScreenVisitReachTheGateway() throws Exception {
        email = "analytics-on@example.org";
        PreferencesStore.put(PreferencesStore.getPreferences(), "error_logs", true);
        assertTrue(signIn() instanceof PresentAppLoggedInActivity);
        device.start(new Intent(app, SettingsActivity.class), 0);
        device.runUntil(() -> events().size() == 2, 10000);
        assertEquals(List.of("sign_in", "visit:settings_menu"), events());
        JsonObject sent = Gateway.analytics().get(Gateway.analytics().size() - 1);
        assertEquals("ANDROID", sent.get("os").getAsString());
        assertEquals("robolectric-device", sent.get("deviceId").getAsString());
    }

    @Test
    public void withSessionLogsOffNothingIsSent() throws Exception {
        email = "analytics-off@example.org";
        assertTrue(signIn() instanceof PresentAppLoggedInActivity);
        device.start(new Intent(app, SettingsActivity.class), 2000);
        assertEquals(List.of(), events());
    }
}
