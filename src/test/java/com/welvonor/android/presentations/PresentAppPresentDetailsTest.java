/*
 * Drives the signed-out dashboard's Present path. A presentation is created on the Gateway through
 * the shared PresentationsTest helpers, and its code and access key are typed into the dashboard.
 * The details screen that opens is then checked field by field. The test changes the language
 * through the bottom sheet, enters an attendee name and taps start. It catches the
 * PresentationCallActivity Intent with started() without launching it, and reads the extras and
 * the serialized PresentationModel.
 */
package com.welvonor.android.presentations;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import app.support.AppConfig;
import com.google.gson.JsonObject;
import com.welvonor.android.activities.PresentAppDashboardActivity;
import com.welvonor.android.activities.PresentAppPresentDetailsActivity;
import com.welvonor.android.activities.PresentationCallActivity;
import com.welvonor.android.database.PresentationModel;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The presentation's details, reached by Present on the signed-out dashboard, and its start. */
public class PresentAppPresentDetailsTest extends PresentationsTest {

    /**
     * Reads the named field of the activity's view binding through view(), which throws
     * NoSuchFieldException if the field is absent; the cast fails if that view is not a TextView.
     */
    private static String text(Activity a, String name) throws Exception {
        return ((TextView) view(a, name)).getText().toString();
    }

    @Test
    public void presentShowsTheDetailsAndStartOpensTheLiveScreen() throws Exception {
        // presentation() registers this user through presenter() and stores the record under this
        // account, so email must be set first.
        email = "details-start@example.org";
        // Restriction NONE is what valueFive later shows as no_restriction; presentation() also
        // stores language de-DE and 90 required minutes, which later assertions rely on.
        JsonObject p = presentation("Board meeting", "key-246810", "NONE");
        String code = p.get("presentationCode").getAsString();
        eulaAccepted();
        Activity dashboard = device.start(new Intent(app, PresentAppDashboardActivity.class), 200);
        ((EditText) view(dashboard, "thirdInput")).setText(code);
        ((EditText) view(dashboard, "secondInput")).setText("key-246810");
        // Lets the device handle work queued by the two text changes before the button is clicked.
        device.run(0);
        ((Button) view(dashboard, "thirdButton")).performClick();
        // Opening the details screen is asynchronous; runUntil polls for up to 10000 ms and
        // returns false on timeout, which fails the assertion.
        assertTrue(device.runUntil(() -> device.top() instanceof PresentAppPresentDetailsActivity, 10000));

        Activity details = device.top();
        assertEquals("Board meeting", text(details, "subtitleText"));
        assertEquals(code, text(details, "labelFour"));
        assertEquals("key-246810", text(details, "labelTwo"));
        // For this presentation the section layout is hidden while the attendee name field is on
        // screen.
        assertEquals(View.GONE, ((View) view(details, "sectionLayout")).getVisibility());
        assertTrue(((View) view(details, "inputEditText")).isShown());
        assertEquals(app.getString(com.welvonor.android.R.string.no_restriction), text(details, "valueFive"));
        assertEquals(AppConfig.getTertiaryLabel(), text(details, "valueNine"));
        // The stored de-DE is displayed as a label beginning with German; startsWith accepts any
        // suffix after the language name.
        assertTrue(text(details, "labelTen").startsWith("German"));

        ((View) view(details, "panelLayoutThree")).performClick();
        // Lets 300 ms of device time pass so the sheet has opened before its state is read.
        device.run(300);
        assertNotEquals(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN,
                com.google.android.material.bottomsheet.BottomSheetBehavior.from((View) view(details, "languageSelectView")).getState());
        // pickLanguage finds the ListView among the sheet's children and clicks the first entry
        // whose text starts with French.
        pickLanguage(view(details, "languageSelectView"), "French");
        assertTrue(text(details, "labelTen").startsWith("French"));
        ((EditText) view(details, "inputEditText")).setText("Grace");
        ((Button) view(details, "actionButton")).performClick();

        // started() idles the main looper until an Intent for PresentationCallActivity is queued
        // and takes it without opening the screen; it throws AssertionError after 5000 ms.
        Intent call = started(PresentationCallActivity.class, 5000);
        PresentationModel model = (PresentationModel) call.getSerializableExtra("presentation");
        assertEquals(code, call.getStringExtra("presentation ID"));
        assertEquals("Grace", call.getStringExtra("attendee_name"));
        assertEquals("Grace", model.getPresenterName());
        // The French pick reaches the model as fr-FR, replacing the stored de-DE.
        assertEquals("fr-FR", model.getLanguageCode());
        // The 90 required minutes from presentation() arrive on the model as a Long, so a Long is
        // compared.
        assertEquals(Long.valueOf(90), model.getRequiredMinutes());
    }
}
