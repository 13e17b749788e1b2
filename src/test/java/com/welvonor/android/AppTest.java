package com.welvonor.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.support.AppConfig;
import app.support.AuthStateManager;
import app.support.PreferencesStore;
import com.welvonor.android.activities.AppAuthAuthorizationActivity;
import com.welvonor.android.activities.ProviderSelectionActivity;
import hosts.Device;
import hosts.Hosts;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import keystore.AndroidKeyStoreStandIn;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Base of the job tests: the stand-ins running, a fresh device, and the user's part (typing, signing in). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected Device device;
    protected Application app;
    /** The account the browser signs in with. */
    protected String email = "ada@example.org", password = "secret-pass";

    @Before
    public void startDevice() {
        Hosts.start();
        AndroidKeyStoreStandIn.install();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        PreferencesStore.INSTANCE.clear();
        AuthStateManager.instance.clear();
        device = new Device().installBrowser().answer("https", page -> {
            try {
                String redirect = Hosts.browserSignIn(page.getDataString(), email, password);
                if (redirect != null) app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return null;
        });
    }

    /** Accepts the EULA as an earlier start would have. */
    protected void eulaAccepted() {
        PreferencesStore.put(PreferencesStore.getPreferences(), new AppConfig().getEulaAcceptanceKey(), true);
    }

    /** Signs in through the app's own sign-in screen and the sign-in stand-in; returns the screen it lands on. */
    protected Activity signIn() throws Exception {
        if (signin.SignIn.user(email) == null) Hosts.registerUser(email, password, "Ada", "Lovelace");
        eulaAccepted();
        device.start(new Intent(app, ProviderSelectionActivity.class), 0).findViewById(R.id.provider_back_button).performClick();
        device.runUntil(() -> !(device.top() instanceof AppAuthAuthorizationActivity || device.top() instanceof ProviderSelectionActivity), 10000);
        return device.top();
    }

    /** The first view under v (v included, depth first) of the type that passes the test, or null. */
    public static <T extends View> T find(View v, Class<T> type, Predicate<T> test) {
        if (type.isInstance(v) && test.test(type.cast(v))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of every text view under v (v included), depth first. */
    public static List<String> textsIn(View v) {
        List<String> out = new ArrayList<>();
        find(v, TextView.class, t -> !out.add(t.getText().toString()));
        return out;
    }
}
