/*
 * Each test signs in with access tokens that live 30 seconds. It then restarts through the
 * launcher or opens a screen directly, in two tests after ending the user's sessions on the
 * identity server. The tests check routing, token refresh, what is cleared, and that a screen's
 * callback runs once. normalTokens sets the token lifetime back to 300 seconds after each test so
 * the short lifetime does not carry over.
 */
package com.welvonor.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import app.language.AccountCache;
import app.support.AppConfig;
import app.support.AppInfo;
import app.support.AuthStateManager;
import app.support.PreferencesStore;
import com.welvonor.android.AppTest;
import com.welvonor.android.activities.DashboardActivity;
import com.welvonor.android.activities.PresentAppDashboardActivity;
import com.welvonor.android.activities.PresentAppLoggedInActivity;
import com.welvonor.android.activities.SplashActivity;
import com.welvonor.android.activities.UserActivity;
import gateway.Gateway;
import hosts.StartApp;
import org.junit.After;
import org.junit.Test;
import signin.SignIn;

/** A stored session: start-up routing and the AuthorizedActivity guard, with access tokens that need refreshing. */
public class SessionTest extends AppTest {
    /**
     * Returns the access token once the home screen's loads have settled. It waits for one cached
     * account and then 1000 ms more, so a later refresh cannot overlap the test's own steps.
     */
    private String signedIn(String name) throws Exception {
        email = "session-" + name + "@example.org";
        SignIn.setAccessSeconds(30); // within AppAuth's 60 s tolerance: every use refreshes the tokens
        assertTrue(signIn() instanceof PresentAppLoggedInActivity);
        // The presenter home's own loads refresh the tokens; a refresh still under way would sign in again.
        device.runUntil(() -> AccountCache.instance.getAccounts().size() == 1, 10000);
        device.run(1000); // and a second one, from a second resume, if it came
        return AuthStateManager.instance.getState().getAccessToken();
    }

    @After
    public void normalTokens() {
        SignIn.setAccessSeconds(300);
    }

    @Test
    public void startWhileSignedInRefreshesTheTokensAndOpensThePresenterHome() throws Exception {
        String before = signedIn("start");
        device.start(StartApp.launcher(), 0);
        // Waits for the presenter home and for a token that differs from the one held before the
        // restart.
        device.runUntil(() -> device.top() instanceof PresentAppLoggedInActivity && !(before.equals(AuthStateManager.instance.getState().getAccessToken())), 10000);
        assertTrue(device.top() instanceof PresentAppLoggedInActivity);
        String now = AuthStateManager.instance.getState().getAccessToken();
        assertNotEquals(before, now);
        // The refreshed token must belong to the same user that signed in.
        assertEquals(SignIn.user(email), SignIn.owner(now));
    }

    @Test
    public void startWithAnEndedSessionClearsItAndRoutesAsANewUser() throws Exception {
        signedIn("ended");
        // Ends the sessions on the server, so the next refresh fails.
        SignIn.endSessions(email);
        device.start(StartApp.launcher(), 0);
        device.runUntil(() -> device.top() instanceof PresentAppDashboardActivity, 10000);
        assertTrue(device.top() instanceof PresentAppDashboardActivity);
        assertFalse(AppInfo.instance.hasSsoSession());
        // The stored user id is cleared, but EULA acceptance survives.
        assertEquals("", PreferencesStore.getPreferences().getString(AppConfig.welvonorIdKey, ""));
        assertTrue(PreferencesStore.getPreferences().getBoolean(new AppConfig().getEulaAcceptanceKey(), false));
    }

    @Test
    public void theGuardSendsAnEndedSessionBackToTheStart() throws Exception {
        signedIn("guard");
        SignIn.endSessions(email);
        // UserActivity is opened directly, without going through start-up; the guard must still
        // end at the dashboard, signed out.
        device.start(new Intent(app, UserActivity.class), 0);
        device.runUntil(() -> device.top() instanceof PresentAppDashboardActivity, 10000);
        assertTrue(device.top() instanceof PresentAppDashboardActivity);
        assertFalse(AuthStateManager.instance.getState().isAuthorized());
        assertFalse(AppInfo.instance.hasSsoSession());
    }

    @Test
    public void theGuardRunsTheScreensCallbackOnceWithFreshTokens() throws Exception {
        signedIn("callback");
        // Empties the cache so the count below reflects only DashboardActivity's load.
        AccountCache.instance.setAccounts(new java.util.ArrayList<>());
        device.start(new Intent(app, DashboardActivity.class), 0);
        device.runUntil(() -> AccountCache.instance.getAccounts().size() == 1, 10000);
        assertEquals("Personal", AccountCache.instance.getAccounts().get(0).getTitle());
        // Added after the first load: if the callback ran again on resume, the cache would hold
        // two accounts.
        Gateway.addAccount(email, "Team", 120);
        // Comes back after 1500 ms away, enough for the 30-second tokens to need refreshing on
        // resume.
        device.backFromOutside(1500); // resumed again: fresh tokens, but the callback does not run twice
        assertTrue(device.top() instanceof DashboardActivity);
        assertEquals(1, AccountCache.instance.getAccounts().size());
    }
}
