/*
 * Checks FirstTimeUserExperience, the three-page tour, started directly after signIn.
 * pagesToDashboard moves the ViewPager page by page and checks that the dot colours follow it and
 * that the seen flag is already saved. It also checks which controls are hidden, and that the last
 * page's button reaches DashboardActivity and destroys the tour. skip leaves from the first page
 * through the first child of the skip row.
 */
package com.welvonor.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.support.AppConfig;
import app.support.PreferencesStore;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.DashboardActivity;
import com.welvonor.android.activities.FirstTimeUserExperience;
import org.junit.Test;

public class OnboardingTest extends AppTest {

    /** Signed in, as on the dashboard that opens the tour. */
    private FirstTimeUserExperience open() throws Exception {
        email = "x-onboarding@example.org";
        // signIn runs as this email's user before the tour is started directly by Intent.
        signIn();
        return (FirstTimeUserExperience) device.start(new Intent(app, FirstTimeUserExperience.class), 0);
    }

    /** The dot of page i has the active colour, the others the inactive one. */
    private static void dotsShow(FirstTimeUserExperience tour, int page) {
        ViewGroup dots = tour.findViewById(R.id.tutorial_third_layout);
        int active = tour.getResources().getIntArray(R.array.array_dot_active)[page];
        // Colours are chosen per page: both arrays are indexed by the current page, so each page
        // has its own active and inactive colour.
        int inactive = tour.getResources().getIntArray(R.array.array_dot_inactive)[page];
        assertEquals(3, dots.getChildCount());
        // For page 1, for example, dot 1 must show that page's active colour and dots 0 and 2 its
        // inactive one.
        for (int i = 0; i < 3; i++) assertEquals(i == page ? active : inactive, ((TextView) dots.getChildAt(i)).getCurrentTextColor());
    }

    /** Three pages whose dots follow the page; the last page's button goes to the dashboard. */
    @Test
    public void pagesToDashboard() throws Exception {
        FirstTimeUserExperience tour = open();
        ViewPager pager = tour.findViewById(R.id.tutorial_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The first-time flag is already stored when the tour opens, before it is finished.
        assertTrue(PreferencesStore.getPreferences().getBoolean(AppConfig.getFirstTimeUserExperienceKey(), false));
        dotsShow(tour, 0);
        pager.setCurrentItem(1);
        dotsShow(tour, 1);
        // The action button stays hidden on the middle page.
        assertEquals(View.GONE, tour.findViewById(R.id.tutorial_action_button).getVisibility());
        pager.setCurrentItem(2);
        dotsShow(tour, 2);
        // The skip row is hidden on the last page, where the action button takes over.
        assertEquals(View.GONE, tour.findViewById(R.id.tutorial_fourth_layout).getVisibility());
        tour.findViewById(R.id.tutorial_action_button).performClick();
        assertTrue(String.valueOf(device.top()), device.runUntil(() -> device.top() instanceof DashboardActivity, 5000));
        // Leaving for the dashboard also destroys the tour.
        assertTrue(tour.isDestroyed());
    }

    /** Skip leaves the tour for the dashboard from the first page. */
    @Test
    public void skip() throws Exception {
        FirstTimeUserExperience tour = open();
        ViewGroup skipRow = tour.findViewById(R.id.tutorial_fourth_layout);
        // The row's first child is the control that skips the tour.
        skipRow.getChildAt(0).performClick();
        assertTrue(String.valueOf(device.top()), device.runUntil(() -> device.top() instanceof DashboardActivity, 5000));
    }
}
