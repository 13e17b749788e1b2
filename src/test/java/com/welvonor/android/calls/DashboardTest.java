/*
 * Tests the dashboard for a signed-in user. It checks that the accounts load into a cache emptied
 * beforehand. It checks that the language sheet opens, stores the picked language, shows its name
 * and hides again. It checks that each row and the settings menu item start their screens. opens()
 * reads the intent each action starts and turns it back into a class for the comparison.
 */
package com.welvonor.android.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.language.AccountCache;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import app.language.LanguageManager;
import app.support.PreferencesStore;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.ContactsActivity;
import com.welvonor.android.activities.DashboardActivity;
import com.welvonor.android.activities.LiveTranslateActivity;
import com.welvonor.android.activities.PresentAppLoggedInActivity;
import com.welvonor.android.activities.SettingsActivity;
import org.junit.Test;

public class DashboardTest extends AppTest {

    /** Signed in, the dashboard loads the accounts; the language sheet stores and shows the choice; rows and menu open their screens. */
    @Test
    public void dashboardLoadsAccountsPicksLanguageAndOpensScreens() throws Exception {
        email = "dash-" + System.nanoTime() + "@example.org";
        signIn();
        // Empties the cache first, so a non-empty cache later can only come from the dashboard's
        // load.
        AccountCache.instance.setAccounts(new java.util.ArrayList<>());
        Activity dash = device.start(new Intent(app, DashboardActivity.class), 0);
        assertTrue(device.runUntil(() -> !AccountCache.instance.getAccounts().isEmpty(), 10000));
        assertEquals("Personal", AccountCache.instance.getAccounts().get(0).getTitle());

        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(dash.findViewById(R.id.summary));
        // The fourth row expands the language sheet, and the state is checked after the queue
        // runs.
        dash.findViewById(R.id.dashboard_row_four).performClick();
        device.run(0);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        RecyclerView list = dash.findViewById(R.id.recyclerView);
        // The label must match exactly, including the two spaces around the en dash, to find
        // German's position.
        int german = LanguageManager.Companion.getVisibleLanguageNames().indexOf("German  –  Deutsch");
        // findViewHolderForAdapterPosition returns null for a position with no bound view, so the
        // list is scrolled there first.
        list.scrollToPosition(german);
        device.run(0);
        list.findViewHolderForAdapterPosition(german).itemView.performClick();
        device.run(0);
        // The pick is stored as the tag "de-DE", while the dashboard status shows the plain name
        // "German".
        assertEquals("de-DE", LanguageManager.Companion.getUserLanguage(PreferencesStore.getPreferences()));
        assertEquals("German", ((TextView) dash.findViewById(R.id.dashboard_status_text)).getText().toString());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());

        assertEquals(LiveTranslateActivity.class, opens(dash, () -> dash.findViewById(R.id.dashboard_row_one).performClick()));
        assertEquals(ContactsActivity.class, opens(dash, () -> dash.findViewById(R.id.dashboard_row_two).performClick()));
        assertEquals(PresentAppLoggedInActivity.class, opens(dash, () -> dash.findViewById(R.id.dashboard_row_three).performClick()));
        assertEquals(SettingsActivity.class, opens(dash, () -> shadowOf(dash).clickMenuItem(R.id.action_settings)));
    }

    /** The screen the action starts. */
    private Class<?> opens(Activity dash, Runnable action) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call sees only the screen
        // its own action started.
        action.run();
        return Class.forName(shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
