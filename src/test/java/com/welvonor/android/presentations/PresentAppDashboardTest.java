/*
 * Robolectric tests of the signed-out dashboard where a code, key and name are typed to join or
 * present. Each test creates a presentation with the inherited presentation helper, opens the
 * dashboard with open, and fills the three fields with type. It then checks which live screen was
 * started and the extras it was given, or the state of the buttons and the error shown.
 */
package com.welvonor.android.presentations;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import com.google.gson.JsonObject;
import com.welvonor.android.activities.AttendCallActivity;
import com.welvonor.android.activities.PresentAppDashboardActivity;
import com.welvonor.android.activities.PresentationCallActivity;
import com.welvonor.android.database.PresentationModel;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Join or present by code, signed out (PresentAppDashboardActivity). */
public class PresentAppDashboardTest extends PresentationsTest {

    private Activity open() throws Exception {
        // The EULA is marked accepted before the dashboard starts.
        eulaAccepted();
        return device.start(new Intent(app, PresentAppDashboardActivity.class), 200);
    }

    /** The code is typed loosely and formatted to AAAA-9999. */
    private void type(Activity screen, String code, String key, String name) throws Exception {
        ((EditText) view(screen, "thirdInput")).setText(code.toLowerCase().replace("-", ""));
        ((EditText) view(screen, "secondInput")).setText(key);
        ((EditText) view(screen, "firstInput")).setText(name);
        // Running the device once lets the input watchers reformat the code before the test reads
        // or clicks.
        device.run(0);
    }

    @Test
    public void joinWithNameAndKeyOpensThePresentersLiveScreen() throws Exception {
        email = "dash-join@example.org";
        JsonObject p = presentation("Quarterly review", "key-123456", "NONE");
        Activity screen = open();
        type(screen, p.get("presentationCode").getAsString(), "key-123456", "Grace");
        // A code typed in lower case without its dash reads back exactly as the gateway issued it.
        assertEquals(p.get("presentationCode").getAsString(), ((EditText) view(screen, "thirdInput")).getText().toString());
        ((Button) view(screen, "firstButton")).performClick();

        // With a key, the first button opens the presenter's screen, with the code under
        // "presentation ID" and the name under attendee_name.
        Intent call = started(PresentationCallActivity.class, 10000);
        PresentationModel model = (PresentationModel) call.getSerializableExtra("presentation");
        assertEquals(p.get("presentationCode").getAsString(), call.getStringExtra("presentation ID"));
        assertEquals("Quarterly review", model.getPresentationName());
        assertEquals("key-123456", model.getAccessKey());
        assertEquals("Grace", call.getStringExtra("attendee_name"));
    }

    @Test
    public void joinWithoutKeyOpensTheAttendeesLiveScreen() throws Exception {
        email = "dash-attend@example.org";
        JsonObject p = presentation("Open talk", "key-654321", "NONE");
        Activity screen = open();
        type(screen, p.get("presentationCode").getAsString(), "", "Grace");
        ((Button) view(screen, "firstButton")).performClick();

        // With an empty key, the same button opens the attendee screen instead.
        Intent attend = started(AttendCallActivity.class, 10000);
        assertEquals(p.get("presentationCode").getAsString(), ((PresentationModel) attend.getSerializableExtra("presentation")).getPresentationID());
        assertEquals("Grace", attend.getStringExtra("attendee_name"));
    }

    @Test
    public void aWrongKeyShowsTheCodesMessageAndAnIncompleteCodeCannotBeSent() throws Exception {
        email = "dash-wrong@example.org";
        JsonObject p = presentation("Closed talk", "key-111111", "REQUIRE_KEY");
        Activity screen = open();
        // "abc1" is too short to be a full code, so both buttons stay disabled.
        type(screen, "abc1", "key-111111", "Grace");
        assertFalse(((Button) view(screen, "firstButton")).isEnabled());
        assertFalse(((Button) view(screen, "thirdButton")).isEnabled());
        // Digits of another script are written as ASCII digits.
        type(screen, "abcd\u0661\u0662", "key-111111", "Grace");
        // The dash is added after the fourth letter even though the code is still incomplete.
        assertEquals("ABCD-12", ((EditText) view(screen, "thirdInput")).getText().toString());

        type(screen, p.get("presentationCode").getAsString(), "key-999999", "Grace");
        ((Button) view(screen, "thirdButton")).performClick();
        // A wrong key for a REQUIRE_KEY presentation leads to the 403 message.
        assertTrue(device.runUntil(() -> shows(app.getString(com.welvonor.android.R.string.error_http_403)), 10000));
    }
}
