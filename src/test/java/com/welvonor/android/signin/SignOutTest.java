/*
 * Signs a user in, opens settings from the logged-in home menu and taps the logout row. It then
 * checks each place the session lived: the dashboard now on top, the ended access token and
 * sign-in service session, the success text the settings screen showed as it was left, the cleared
 * local auth state and stored email, and the realm kept.
 */
package com.welvonor.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.databinding.SettingsScreenBinding;
import app.support.AppConfig;
import app.support.AppInfo;
import app.support.AuthStateManager;
import app.support.PreferencesStore;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.PresentAppDashboardActivity;
import com.welvonor.android.activities.PresentAppLoggedInActivity;
import com.welvonor.android.activities.SettingsActivity;
import java.util.List;
import org.junit.Test;
import signin.SignIn;

public class SignOutTest extends AppTest {
    @Test
    public void signOutEndsTheSessionEverywhereAndOpensThePresentDashboard() throws Exception {
        email = "signout@example.org";
        PresentAppLoggedInActivity home = (PresentAppLoggedInActivity) signIn();
        // Read before logout, because afterwards the local state no longer holds the token that
        // SignIn.owner must look up.
        String accessToken = AuthStateManager.instance.getState().getAccessToken();
        // One session beforehand, so the later 0 shows that logout ended it rather than that none
        // existed.
        assertEquals(1, SignIn.sessions(email));
        // Registered before settings opens, because texts are only collected when a
        // SettingsActivity pauses.
        List<String> settingsTexts = Views.textsWhenLeft(app, SettingsActivity.class);
        shadowOf(home).clickMenuItem(R.id.settings);
        device.runUntil(() -> device.top() instanceof SettingsActivity, 5000);
        SettingsScreenBinding settings = Views.binding(device.top());
        assertEquals(android.view.View.VISIBLE, settings.logoutRow.getVisibility());
        settings.logoutRow.performClick();
        device.runUntil(() -> device.top() instanceof PresentAppDashboardActivity, 10000);

        assertTrue(device.top() instanceof PresentAppDashboardActivity);
        assertNull(SignIn.owner(accessToken)); // the gateway's logout ended the access token
        assertEquals(0, SignIn.sessions(email)); // logoutRealm ended the session on the sign-in service
        assertTrue(settingsTexts.contains(app.getString(R.string.logout_request_successful_msg)));
        assertFalse(AuthStateManager.instance.getState().isAuthorized());
        assertFalse(AppInfo.instance.hasSsoSession());
        assertEquals("", PreferencesStore.getPreferences().getString(AppConfig.userEmailKey, ""));
        assertEquals("production", AppInfo.instance.getSsoRealm()); // kept for the next sign-in
    }
}
