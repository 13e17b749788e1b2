/*
 * Covers PresentationNowActivity, which opens after a signed-in presenter submits a presentation
 * code and access key on their list. One test checks the prefilled review fields and edits the
 * name and a spinner. It then confirms that start updates the Gateway record and issues a
 * manage-mode PresentationCallActivity Intent. Another test uses the toolbar menu to open setup in
 * edit mode, then deletes the presentation. The last test has a second user restart another
 * presenter's ended presentation, leaving the stored record unchanged and the setup entry hidden.
 * Each test sets email before creating data, since the shared helpers key users and ownership on
 * it.
 */
package com.welvonor.android.presentations;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import app.support.AppConfig;
import com.google.gson.JsonObject;
import com.welvonor.android.R;
import com.welvonor.android.activities.PresentAppLoggedInActivity;
import com.welvonor.android.activities.PresentationCallActivity;
import com.welvonor.android.activities.PresentationNowActivity;
import com.welvonor.android.activities.PresentationSetupActivity;
import com.welvonor.android.database.PresentationModel;
import gateway.Gateway;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Review and start (PresentationNowActivity), reached by Submit on the presenter's list. */
public class PresentationNowTest extends PresentationsTest {

    /**
     * Signs in as the current email's user, types the code of p and the given key into the list,
     * submits, and returns the review screen.
     */
    private Activity review(JsonObject p, String key) throws Exception {
        Activity list = signIn();
        ((EditText) view(list, "secondInputEditText")).setText(p.get("presentationCode").getAsString());
        ((EditText) view(list, "inputEditText")).setText(key);
        // Lets the text changes be handled before submit is clicked.
        device.run(0);
        ((Button) view(list, "submitButton")).performClick();
        // Fails if the review screen is not on top within 10000 ms.
        assertTrue(device.runUntil(() -> device.top() instanceof PresentationNowActivity, 10000));
        return device.top();
    }

    private static String text(Activity a, String name) throws Exception {
        return ((TextView) view(a, name)).getText().toString();
    }

    @Test
    public void startUpdatesThePresentationAndOpensTheLiveScreenToManageIt() throws Exception {
        email = "now-start@example.org";
        JsonObject p = presentation("Product demo", "key-232323", "NONE");
        String code = p.get("presentationCode").getAsString();
        Activity now = review(p, "key-232323");
        assertEquals("Product demo", text(now, "labelTwentyOne"));
        assertEquals(code, text(now, "labelNine"));
        assertEquals("key-232323", text(now, "labelFour"));
        // The editable name is prefilled with the presenterName that presentation() stored.
        assertEquals("Ada", ((EditText) view(now, "inputOne")).getText().toString());
        // The stored 90 minutes render through duration_format_1 as 1 hour and 30 minutes.
        assertEquals(app.getString(R.string.duration_format_1, 1, 30), text(now, "labelTen"));
        // Position 2 is preselected for a record whose saveTranscriptMode is ALL; after switching
        // to position 1, the start stores PRESENTER.
        assertEquals(2, ((Spinner) view(now, "spinnerFour")).getSelectedItemPosition());
        // Restriction NONE is shown as the not_restricted string.
        assertEquals(app.getString(R.string.not_restricted), text(now, "labelNineteen"));

        ((EditText) view(now, "inputOne")).setText("Grace");
        ((Spinner) view(now, "spinnerFour")).setSelection(1);
        device.backFromOutside(0); // unsaved edits survive a short trip out of the app
        ((Button) view(now, "submitButton")).performClick();
        Intent call = started(PresentationCallActivity.class, 10000);
        // The manage flag is set because the signed-in user owns this presentation.
        assertTrue(call.getBooleanExtra("ismanage", false));
        assertEquals(code, call.getStringExtra("presentation ID"));
        assertEquals("Grace", ((PresentationModel) call.getSerializableExtra("presentation")).getPresenterName());
        // The start saved the edited name on the Gateway record before launching the live screen,
        // not just on the Intent's model.
        assertEquals("Grace", Gateway.presentationOf(code).get("presenterName").getAsString());
        assertEquals("PRESENTER", Gateway.presentationOf(code).get("saveTranscriptMode").getAsString());
    }

    @Test
    public void theMenuOpensSetupForTheOwnerAndDeletes() throws Exception {
        email = "now-menu@example.org";
        JsonObject p = presentation("Menu demo", "key-343434", "NONE");
        Activity now = review(p, "key-343434");
        // The menu is read from the binding's Toolbar; performIdentifierAction dispatches an item
        // as if it were tapped.
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) view(now, "toolbar")).getMenu();
        // The setup entry is visible because the signed-in user owns the presentation.
        assertTrue(menu.findItem(R.id.action_setup_presentation).isVisible());
        menu.performIdentifierAction(R.id.action_setup_presentation, 0);
        assertTrue(device.runUntil(() -> device.top() instanceof PresentationSetupActivity, 5000));
        // The default of true makes this fail if the is-new extra is missing, so setup must be
        // told explicitly that it is editing.
        assertFalse(((Intent) device.top().getIntent()).getBooleanExtra(new AppConfig().getIsNewPresentationKey(), true));
        device.top().finish();
        // Returning to the same review instance matters because menu belongs to its toolbar and is
        // used again for delete.
        assertTrue(device.runUntil(() -> device.top() == now, 5000));

        menu.performIdentifierAction(R.id.action_delete_presentation, 0);
        assertTrue(device.runUntil(() -> device.top() instanceof PresentAppLoggedInActivity, 10000));
        // Delete returns to the logged-in list and removes the record, so the Gateway lookup by
        // code yields null.
        assertNull(Gateway.presentationOf(p.get("presentationCode").getAsString()));
    }

    @Test
    public void anotherPresentersEndedPresentationRestartsWithoutAnUpdateAndWithoutSetup() throws Exception {
        email = "now-owner@example.org";
        JsonObject p = presentation("Their talk", "key-454545", "NONE");
        String code = p.get("presentationCode").getAsString();
        // The owner's presentation is ended directly on the Gateway before anyone reviews it.
        Gateway.setPresentationState(code, "ENDED");
        email = "now-guest@example.org";
        // Switching email and calling presenter() registers a second user with a glossary, so
        // review() signs in as someone who does not own the presentation.
        presenter();
        Activity now = review(p, "key-454545");
        // For another presenter's ended presentation the submit button reads action_restart
        // instead of start.
        assertEquals(app.getString(R.string.action_restart), text(now, "submitButton"));
        assertFalse(((androidx.appcompat.widget.Toolbar) view(now, "toolbar")).getMenu().findItem(R.id.action_setup_presentation).isVisible());

        ((EditText) view(now, "inputOne")).setText("Guest");
        ((Button) view(now, "submitButton")).performClick();
        Intent call = started(PresentationCallActivity.class, 10000);
        assertEquals("Guest", ((PresentationModel) call.getSerializableExtra("presentation")).getPresenterName());
        // The guest's name reaches only the Intent's model; the stored presenter name and the
        // ENDED state stay as they were, so no update was sent.
        assertEquals("Ada", Gateway.presentationOf(code).get("presenterName").getAsString());
        assertEquals("ENDED", Gateway.presentationOf(code).get("presentationState").getAsString());
    }
}
