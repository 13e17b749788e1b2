/*
 * Tests the contacts screen. It checks that cached contacts appear first and are replaced by the
 * server's list, which is empty for a new account. It checks that adding rejects empty and
 * malformed addresses, that new contacts show, that the search filter works and that tapping a row
 * starts a call. A lock on the gateway class holds the server's answer back until the cached row
 * has been checked. The emails() helper forces the list to lay out so its rows can be read.
 */
package com.welvonor.android.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import app.language.ContactCache;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.CallerActivity;
import com.welvonor.android.activities.ContactsActivity;
import com.welvonor.android.activities.DashboardActivity;
import com.welvonor.android.database.Contacts;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ContactsTest extends AppTest {

    /** Cached contacts show, the server list replaces them; add checks the e-mail and lists the new contact; search filters; a row calls. */
    @Test
    public void contactsShowAddSearchAndCall() throws Exception {
        email = "contacts-" + System.nanoTime() + "@example.org";
        signIn();
        Contacts old = new Contacts();
        old.setEmail("old@example.org");
        old.setName("Old Friend");
        // Seeds the cache so the screen has something to show before the server answers.
        ContactCache.instance.setContacts(List.of(old));

        Activity screen;
        synchronized (gateway.Gateway.class) { // the gateway answers getContacts only after the cache is on screen
            screen = device.start(new Intent(app, DashboardActivity.class), 0);
            screen.findViewById(R.id.dashboard_row_two).performClick();
            device.runUntil(() -> device.top() instanceof ContactsActivity, 5000);
            screen = device.top();
            // This assertion runs while the lock is still held, so the cached row cannot yet have
            // been replaced.
            assertEquals(List.of("old@example.org"), emails(screen.findViewById(R.id.contacts_recycler_view)));
        }
        RecyclerView list = screen.findViewById(R.id.contacts_recycler_view);
        // A new account has no server contacts, so the empty list replacing the cached one proves
        // the server answered. The cache is emptied as well.
        assertTrue(device.runUntil(() -> emails(list).isEmpty(), 10000));
        assertTrue(ContactCache.instance.getContacts().isEmpty());

        // An empty entry and a malformed address both produce the same error snackbar.
        add(screen, "");
        assertEquals(screen.getString(R.string.error_email), snackbar(screen));
        add(screen, "not-an-address");
        assertEquals(screen.getString(R.string.error_email), snackbar(screen));
        add(screen, "bob@example.org");
        assertTrue(device.runUntil(() -> emails(list).equals(List.of("bob@example.org")), 10000));
        add(screen, "carol@example.org");
        // The second add makes two rows, and the cache follows with two entries.
        assertTrue(device.runUntil(() -> emails(list).size() == 2, 10000));
        assertEquals(2, ContactCache.instance.getContacts().size());

        Toolbar bar = screen.findViewById(R.id.contacts_toolbar);
        SearchView search = (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();
        // An uppercase query still finds the lowercase address, so the filter ignores case.
        // Passing false sets the query without submitting it.
        search.setQuery("CAROL", false);
        device.run(0);
        assertEquals(List.of("carol@example.org"), emails(list));

        // After filtering, the only child left is Carol's row, whose click starts the call.
        list.getChildAt(0).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallerActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("carol@example.org", ((Contacts) call.getSerializableExtra("call_contact_model")).getEmail());
    }

    private void add(Activity screen, String typed) throws Exception {
        // The add menu item opens a dialog. Running the queue first lets the dialog exist before
        // it is read as the latest one.
        shadowOf(screen).clickMenuItem(R.id.action_add);
        device.run(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_text)).setText(typed);
        dialog.findViewById(R.id.input_submit_button).performClick();
        device.run(0);
    }

    private static List<String> emails(RecyclerView list) {
        // Without a measure and layout pass, the RecyclerView creates no child views. A 720×1280
        // pass builds the rows that fit, so only those are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<String> out = new ArrayList<>();
        // Each row's second text line holds the contact's address.
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text2)).getText().toString());
        return out;
    }

    private static String snackbar(Activity screen) {
        TextView text = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns null when no snackbar is shown.
        return text == null ? null : text.getText().toString();
    }
}
