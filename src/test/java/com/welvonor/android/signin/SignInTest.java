/*
 * Runs the sign-in flows end to end through AppAuth against the Hosts and Gateway test servers. It
 * covers signing in with the default provider, waiting while offline, a cancelled browser page, a
 * refused ID token, and registration from the dashboard. device.answer intercepts the intents the
 * app sends out and plays the browser: it returns nothing, or follows a registration page and
 * sends the redirect back.
 */
package com.welvonor.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import app.databinding.LanguageFormBinding;
import app.databinding.LoadingBinding;
import app.support.AppConfig;
import app.support.AppInfo;
import app.support.AuthStateManager;
import app.support.PreferencesStore;
import com.google.gson.JsonObject;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.AppAuthAuthorizationActivity;
import com.welvonor.android.activities.PresentAppDashboardActivity;
import com.welvonor.android.activities.PresentAppLoggedInActivity;
import com.welvonor.android.activities.ProviderSelectionActivity;
import gateway.Gateway;
import hosts.Hosts;
import java.util.List;
import org.junit.Test;
import signin.SignIn;

public class SignInTest extends AppTest {
    @Test
    public void signInWithTheDefaultProviderCreatesTheUserAndStoresItsData() throws Exception {
        email = "signin-default@example.org";
        assertTrue(signIn() instanceof PresentAppLoggedInActivity);
        SharedPreferences p = PreferencesStore.getPreferences();
        String sub = SignIn.user(email).sub();
        // The default provider signs in to the "production" realm.
        assertEquals("production", AppInfo.instance.getSsoRealm());
        assertEquals("Welvonor", AppInfo.instance.getSsoProvider());
        assertTrue(AuthStateManager.instance.getState().isAuthorized());
        assertTrue(AuthStateManager.instance.getState().getAuthorizationServiceConfiguration().authorizationEndpoint.toString().contains("/auth/realms/production/"));
        JsonObject user = Gateway.user(sub);
        // A gateway record with deviceOS "android" shows that sign-in created the user.
        assertEquals("android", user.get("deviceOS").getAsString());
        assertEquals(sub, p.getString(AppConfig.welvonorIdKey, ""));
        assertEquals(email, p.getString(AppConfig.userEmailKey, ""));
        assertEquals("Ada Lovelace", p.getString(AppConfig.userFirstNameKey, ""));
        assertEquals(user.get("defaultAccountId").getAsString(), p.getString(AppConfig.defaultAccountIdKey, ""));
        // A new user's transcript save mode defaults to "PRESENTER".
        assertEquals("PRESENTER", p.getString(AppConfig.accessors.getDefaultTranscriptSaveModeKey(), ""));
        assertTrue(AppInfo.instance.hasSsoSession());
    }

    @Test
    public void offlineTheSignInWaitsForTheNetworkAndGoesOnWhenBack() throws Exception {
        email = "signin-offline@example.org";
        Hosts.registerUser(email, password, "Ada", "Lovelace");
        eulaAccepted();
        // The network is off before any screen starts.
        device.online(false);
        // provider_back_button starts sign-in with the default provider.
        device.start(new Intent(app, ProviderSelectionActivity.class), 0).findViewById(R.id.provider_back_button).performClick();
        device.runUntil(() -> device.top() instanceof AppAuthAuthorizationActivity, 5000);
        LoadingBinding b = Views.binding(device.top());
        // While offline the loading view is shown and the progress card is hidden.
        assertEquals(View.VISIBLE, b.loadingView.getVisibility());
        assertEquals(View.GONE, b.progressCard.getVisibility());
        device.online(true);
        device.backFromOutside(0); // the next resume checks the network again
        device.runUntil(() -> device.top() instanceof PresentAppLoggedInActivity, 10000);
        assertTrue(device.top() instanceof PresentAppLoggedInActivity);
    }

    @Test
    public void aCancelledSignInClosesTheSignInScreen() throws Exception {
        eulaAccepted();
        // Every https intent is answered with null, so the page opens but no redirect ever comes
        // back.
        device.answer("https", page -> null); // the user leaves the browser's sign-in page without signing in
        device.start(new Intent(app, ProviderSelectionActivity.class), 0).findViewById(R.id.provider_back_button).performClick();
        device.runUntil(() -> device.top() instanceof net.openid.appauth.AuthorizationManagementActivity, 5000);
        // Returning without a result counts as a cancel, and AppAuth's screen gives way to the
        // provider screen.
        device.backFromOutside(0);
        device.runUntil(() -> device.top() instanceof ProviderSelectionActivity, 5000);
        assertTrue(device.top() instanceof ProviderSelectionActivity);
        assertFalse(AuthStateManager.instance.getState().isAuthorized());
    }

    @Test
    public void aRefusedIdTokenShowsTheErrorAndStartsOver() throws Exception {
        email = "signin-expired@example.org";
        // With a lifetime of -120 s the tokens are already expired, and AppAuth's ID-token check
        // rejects them.
        SignIn.setAccessSeconds(-120); // tokens that have already expired fail AppAuth's ID token check
        // Set up before the flow so it can record the texts the sign-in screen showed before it
        // left.
        List<String> signInTexts = Views.textsWhenLeft(app, AppAuthAuthorizationActivity.class);
        try {
            Hosts.registerUser(email, password, "Ada", "Lovelace");
            eulaAccepted();
            device.start(new Intent(app, ProviderSelectionActivity.class), 0).findViewById(R.id.provider_back_button).performClick();
            device.runUntil(() -> device.top() instanceof PresentAppDashboardActivity, 10000);
        } finally {
            SignIn.setAccessSeconds(300);
        }
        assertTrue(device.top() instanceof PresentAppDashboardActivity);
        assertTrue(signInTexts.contains(app.getString(R.string.something_wrong_retry)));
        // No gateway user is created, and no session is kept.
        assertNull(Gateway.user(SignIn.user(email).sub()));
        assertFalse(AppInfo.instance.hasSsoSession());
    }

    @Test
    public void registerFromTheDashboardCreatesTheAccountAndSignsIn() throws Exception {
        String newEmail = "grace-register@example.org";
        // Plays the browser. It checks that the registration endpoint was opened, registers
        // through Hosts, and sends the redirect back as a view intent. NEW_TASK is needed because
        // the intent is started from the application context.
        device.answer("https", page -> {
            try {
                assertTrue(page.getDataString().contains("/protocol/openid-connect/registrations"));
                String redirect = Hosts.browserRegister(page.getDataString(), newEmail, "pw-123456", "Grace", "Hopper");
                app.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(redirect)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (java.io.IOException e) {
                // IOException is checked and this lambda cannot throw it, so it is wrapped.
                throw new IllegalStateException(e);
            }
            return null;
        });
        eulaAccepted();
        LanguageFormBinding b = Views.binding(device.start(new Intent(app, PresentAppDashboardActivity.class), 0));
        // The dashboard's second button starts registration rather than sign-in.
        b.secondButton.performClick();
        device.runUntil(() -> device.top() instanceof PresentAppLoggedInActivity, 10000);
        assertTrue(device.top() instanceof PresentAppLoggedInActivity);
        SignIn.User u = SignIn.user(newEmail);
        assertNotNull(u);
        assertEquals("Grace Hopper", Gateway.user(u.sub()).get("name").getAsString());
        assertEquals(newEmail, PreferencesStore.getPreferences().getString(AppConfig.userEmailKey, ""));
    }
}
