/*
 * Checks the dashboard's language sheet. Its list must fill from the assets host rather than the
 * bundled list, and picking an entry after tapping the fourth label must store the presenter
 * language in preferences and update that label.
 */
package com.welvonor.android.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import app.language.LanguageManager;
import app.support.PreferencesStore;
import com.welvonor.android.AppTest;
import com.welvonor.android.signin.Views;
import app.databinding.LanguageFormBinding;
import com.welvonor.android.activities.PresentAppDashboardActivity;
import org.junit.Test;

public class LanguageListTest extends AppTest {
    @Test
    public void languageSheetListsTheAssetsLanguagesAndStoresTheChoice() throws Exception {
        eulaAccepted();
        PresentAppDashboardActivity a = (PresentAppDashboardActivity) device.start(new Intent(app, PresentAppDashboardActivity.class), 0);
        LanguageFormBinding b = Views.binding(a);
        // Takes the first ListView inside the selector, since the predicate accepts any view.
        ListView list = find(b.languageSelector, ListView.class, v -> true);
        // The assets host lists 12 languages that can be both transcribed and translated; the bundled list has more.
        device.runUntil(() -> list.getAdapter().getCount() == 12, 10000);
        assertEquals(12, list.getAdapter().getCount());
        b.fourthLabel.performClick();
        int german = -1;
        // Finds the row by its native name instead of a fixed index, so the host's ordering does
        // not matter; if several rows match, the last one wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (String.valueOf(list.getAdapter().getItem(i)).contains("Deutsch")) german = i;
        assertTrue(german >= 0);
        list.performItemClick(null, german, german);
        // Lets the click handlers finish before the preference is read.
        device.run(100);
        assertEquals("de-DE", LanguageManager.Companion.getPresenterLanguage(PreferencesStore.getPreferences()));
        assertEquals("German", b.fourthLabel.getText().toString());
    }
}
