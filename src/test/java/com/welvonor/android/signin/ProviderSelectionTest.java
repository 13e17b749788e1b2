/*
 * Tests the e-mail lookup on the sign-in provider screen. lookUp reaches that screen from Settings
 * while signed out, types the text and fires the search action, leaving screen and b set for the
 * test. One test registers a realm for a domain and checks that the button for the found provider
 * signs in to that realm. The other checks the messages for an empty entry and for an address with
 * no provider.
 */
package com.welvonor.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import app.databinding.LoginFormBinding;
import app.databinding.SettingsScreenBinding;
import app.support.AppInfo;
import app.support.AuthStateManager;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.PresentAppDashboardActivity;
import com.welvonor.android.activities.PresentAppLoggedInActivity;
import com.welvonor.android.activities.SettingsActivity;
import com.welvonor.android.activities.ProviderSelectionActivity;
import hosts.Hosts;
import org.junit.Test;

public class ProviderSelectionTest extends AppTest {
    /**
     * Set by lookUp and read by the tests.
     */
    private ProviderSelectionActivity screen;
    private LoginFormBinding b;

    private void lookUp(String typed) throws Exception {
        eulaAccepted();
        // Signed out, Settings (from the present dashboard's menu) offers the sign-in row.
        shadowOf(device.start(new Intent(app, PresentAppDashboardActivity.class), 0)).clickMenuItem(R.id.toolbar_settings);
        device.runUntil(() -> device.top() instanceof SettingsActivity, 5000);
        SettingsScreenBinding settings = Views.binding(device.top());
        settings.signInRow.performClick();
        device.runUntil(() -> device.top() instanceof ProviderSelectionActivity, 5000);
        screen = (ProviderSelectionActivity) device.top();
        b = Views.binding(screen);
        b.inputField.setText(typed);
        // The search IME action starts the lookup, as the keyboard's search key would.
        b.inputField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void anEmailFindsItsProviderWhoseButtonSignsInToItsRealm() throws Exception {
        // Maps the domain to a provider display name and a realm id; the address below uses that
        // domain.
        Hosts.addRealm("lovelace-labs.example", "Lovelace Labs", "lovelace");
        email = "ada@lovelace-labs.example";
        Hosts.registerUser(email, password, "Ada", "Lovelace");
        lookUp(email);
        // The field container becoming visible marks the lookup as finished.
        device.runUntil(() -> b.fieldContainer.getVisibility() == View.VISIBLE, 5000);
        assertEquals("Sign in with Lovelace Labs", b.customProviderBtn.getText().toString());
        b.customProviderBtn.performClick();
        device.runUntil(() -> device.top() instanceof PresentAppLoggedInActivity, 10000);
        assertTrue(device.top() instanceof PresentAppLoggedInActivity);
        // After sign-in the realm and provider name are stored, and the token endpoint path
        // contains the realm id.
        assertEquals("lovelace", AppInfo.instance.getSsoRealm());
        assertEquals("Lovelace Labs", AppInfo.instance.getSsoProvider());
        assertTrue(AuthStateManager.instance.getState().getAuthorizationServiceConfiguration().tokenEndpoint.toString().contains("/auth/realms/lovelace/"));
    }

    @Test
    public void anEmptyOrUnknownEmailShowsTheCodesMessage() throws Exception {
        // Empty input: after 100 ms the empty-address message shows and the loading bar is gone.
        lookUp("");
        device.run(100);
        assertTrue(Views.shows(screen, app.getString(R.string.email_address_is_empty)));
        assertEquals(View.GONE, b.loadingBar.getVisibility());

        b.inputField.setText("not-an-address");
        b.inputField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The title label becoming visible marks the result; the provider button stays hidden.
        device.runUntil(() -> b.titleLabel.getVisibility() == View.VISIBLE, 5000);
        assertTrue(Views.shows(screen, "No provider was found for this address."));
        assertEquals(View.GONE, b.customProviderBtn.getVisibility());
    }
}
