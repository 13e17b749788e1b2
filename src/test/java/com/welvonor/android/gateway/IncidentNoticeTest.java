/*
 * Drives the dashboard through the incident notice served by the Gateway fake. The first test sets
 * an incident, waits for the notice dialog, follows its body to the status page and acknowledges
 * the notice by tapping its title. It then checks that a restart shows nothing until the same
 * incident gets a new status. The second test checks that no incident shows no dialog, and that a
 * status host answering with an error shows none either and throws nothing. Incidents are static
 * state on Gateway, so they are cleared before each test and again afterwards.
 */
package com.welvonor.android.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import app.databinding.ScrollTextBinding;
import app.databinding.WebPageBinding;
import app.dialog.MotdIncidentDialog;
import com.welvonor.android.AppTest;
import com.welvonor.android.signin.Views;
import com.welvonor.android.activities.PresentAppDashboardActivity;
import com.welvonor.android.activities.WebviewDialogActivity;
import gateway.Gateway;
import hosts.Hosts;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class IncidentNoticeTest extends AppTest {
    /**
     * Runs after every test in this class, so an incident left behind by a failing assertion
     * cannot make a later dashboard start open a notice.
     */
    @After
    public void noIncidentsLeft() {
        Gateway.clearIncidents();
    }

    @Test
    public void anIncidentShowsUntilAcknowledgedAndItsBodyOpensTheStatusPage() throws Exception {
        eulaAccepted();
        // Cleared here too, so the test does not depend on what ran before it.
        Gateway.clearIncidents();
        // The id stays the same when the status changes further down; only the status differs, and
        // that alone must make the notice news again.
        Gateway.setIncident("inc-gw-1", "Gateway outage", "investigating", "major", "Calls fail to connect");
        device.start(new Intent(app, PresentAppDashboardActivity.class), 0);
        // The notice appears only after the dashboard has started, so the test polls for up to ten
        // seconds instead of checking at once.
        device.runUntil(() -> ShadowDialog.getLatestDialog() instanceof MotdIncidentDialog, 10000);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof MotdIncidentDialog && notice.isShowing());
        ScrollTextBinding b = Views.binding(notice);
        // The incident title is shown in the footer view of the scroll-text layout, not in its
        // title view.
        assertEquals("Gateway outage", b.footerText.getText().toString());

        // Tapping the body must open WebviewDialogActivity, and its web view must load the status
        // host's URL.
        b.bodyText.performClick();
        device.runUntil(() -> device.top() instanceof WebviewDialogActivity, 5000);
        WebPageBinding page = Views.binding(device.top());
        assertEquals(Hosts.url("status"), shadowOf(page.webView).getLastLoadedUrl());

        // Tapping the title both dismisses and acknowledges the notice, and the next start is
        // checked against that acknowledgement.
        b.titleText.performClick();
        assertFalse(notice.isShowing());
        // Acknowledged: the next start-up check shows nothing.
        device.start(new Intent(app, PresentAppDashboardActivity.class), 3000);
        // The same dialog object is still the latest, so no new dialog was created during the
        // three seconds the second start ran.
        assertTrue(ShadowDialog.getLatestDialog() == notice);
        // A new status of the same incident is news again.
        Gateway.setIncident("inc-gw-1", "Gateway outage", "identified", "major", "A faulty router was found");
        device.start(new Intent(app, PresentAppDashboardActivity.class), 0);
        // Waits for a different dialog object, because the acknowledged one stays the latest until
        // a new one is shown.
        device.runUntil(() -> ShadowDialog.getLatestDialog() != notice, 10000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MotdIncidentDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noIncidentShowsNothing() throws Exception {
        eulaAccepted();
        Gateway.clearIncidents();
        // Clears dialogs recorded on the shadow earlier, which would otherwise keep
        // getLatestDialog from returning null.
        ShadowDialog.reset();
        device.start(new Intent(app, PresentAppDashboardActivity.class), 3000);
        assertNull(ShadowDialog.getLatestDialog());
        // A status page that answers with an error shows nothing either, and does not crash the app.
        String status = System.getProperty("welvonor.host.status");
        // Points the status host property at the assets host, so the status request gets an error
        // answer.
        System.setProperty("welvonor.host.status", Hosts.url("assets"));
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Main-thread exceptions are collected instead of ending the run, so the assertion shows
        // any crash as a list entry.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            device.start(new Intent(app, PresentAppDashboardActivity.class), 3000);
            assertEquals(List.of(), crashes);
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
            System.setProperty("welvonor.host.status", status);
        }
    }
}
