package com.welvonor.android.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import app.language.LanguageManager;
import app.support.PreferencesStore;
import com.welvonor.android.AppTest;
import app.databinding.LanguageFormBinding;
import com.welvonor.android.activities.PresentAppDashboardActivity;
import org.junit.Test;

public class LanguageListTest extends AppTest {
    @Test
    public void languageSheetListsTheAssetsLanguagesAndStoresTheChoice() throws Exception {
        eulaAccepted();
        PresentAppDashboardActivity a = (PresentAppDashboardActivity) device.start(new Intent(app, PresentAppDashboardActivity.class), 0);
        LanguageFormBinding b = binding(a);
        ListView list = find(b.languageSelector);
        // The assets host lists 12 languages that can be both transcribed and translated; the bundled list has more.
        device.runUntil(() -> list.getAdapter().getCount() == 12, 10000);
        assertEquals(12, list.getAdapter().getCount());
        b.fourthLabel.performClick();
        int polishless = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (String.valueOf(list.getAdapter().getItem(i)).contains("Deutsch")) polishless = i;
        assertTrue(polishless >= 0);
        list.performItemClick(null, polishless, polishless);
        device.run(100);
        assertEquals("de-DE", LanguageManager.Companion.getPresenterLanguage(PreferencesStore.getPreferences()));
        assertEquals("German", b.fourthLabel.getText().toString());
    }

    @SuppressWarnings("unchecked")
    static <T> T binding(Object activity) throws Exception {
        java.lang.reflect.Field f = activity.getClass().getDeclaredField("binding");
        f.setAccessible(true);
        return (T) f.get(activity);
    }

    static ListView find(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof ListView) return (ListView) v;
            if (v instanceof ViewGroup && find((ViewGroup) v) != null) return find((ViewGroup) v);
        }
        return null;
    }
}
