/*
 * Robolectric tests of the signed-in presenter's list. Each test creates presentations through the
 * inherited presentation helper, signs in to reach the list, and then drives it: scrolling to load
 * pages, pull-to-refresh, tapping a row, swiping a row for delete or edit, and joining by code.
 * The wrapper helpers turn checked exceptions into unchecked ones, so that views can be read
 * inside runUntil lambdas.
 */
package com.welvonor.android.presentations;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.welvonor.android.activities.PresentAppLoggedInActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import com.welvonor.android.R;
import com.welvonor.android.activities.PresentationNowActivity;
import com.welvonor.android.activities.PresentationSetupActivity;
import gateway.Gateway;
import android.widget.Button;
import com.welvonor.android.activities.AttendCallActivity;
import com.welvonor.android.activities.PresentationCallActivity;
import com.welvonor.android.database.PresentationModel;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The signed-in presenter's list of presentations (PresentAppLoggedInActivity). */
public class PresentAppLoggedInTest extends PresentationsTest {

    private int rows(Activity screen) {
        try {
            // The row count is the adapter's item count, which covers every row loaded so far.
            return ((RecyclerView) view(screen, "recyclerView")).getAdapter().getItemCount();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void thePresentationsLoadPageByPageAndPullToRefreshReloads() throws Exception {
        email = "list-pages@example.org";
        for (int i = 1; i <= 65; i++) presentation("Talk " + i, "key-" + (100000 + i), "NONE");
        Activity screen = signIn();
        assertTrue(screen instanceof PresentAppLoggedInActivity);
        RecyclerView list = view(screen, "recyclerView");
        // Every poll scrolls to the current last row, which triggers loading of the next page,
        // until all 65 are loaded.
        assertTrue(device.runUntil(() -> {
            list.scrollToPosition(rows(screen) - 1);
            return rows(screen) >= 65;
        }, 15000));
        device.run(500);
        // Once loading settles the count must be exactly 65, so no page was loaded twice.
        assertEquals(65, rows(screen));

        presentation("Talk 66", "key-100066", "NONE");
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = view(screen, "refreshLayout");
        refresh.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) field(refresh, "mListener")).onRefresh();
        // After the refresh there are at least 20 rows and the spinner has stopped.
        assertTrue(device.runUntil(() -> rows(screen) >= 20 && !refresh.isRefreshing(), 15000));
    }

    @Test
    public void aTapFillsTheCodeAndKeyAndOpensTheReview() throws Exception {
        email = "list-tap@example.org";
        JsonObject p = presentation("Tapped talk", "key-313131", "NONE");
        Activity screen = signIn();
        assertTrue(device.runUntil(() -> rows(screen) == 1, 15000));
        RecyclerView list = view(screen, "recyclerView");
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(device.runUntil(() -> device.top() instanceof PresentationNowActivity, 5000));
        // Finishing PresentationNowActivity returns to the list, where the tapped row's key and
        // code must be filled in.
        device.top().finish();
        assertTrue(runTimed(() -> device.top() == screen
                && ((EditText) viewOf(screen, "inputEditText")).getText().toString().equals("key-313131"), 5000));
        assertEquals(p.get("presentationCode").getAsString(), ((EditText) view(screen, "secondInputEditText")).getText().toString());
    }

    @Test
    public void aSwipeOffersDeleteAfterConfirmationAndEdit() throws Exception {
        email = "list-swipe@example.org";
        JsonObject gone = presentation("Old talk", "key-414141", "NONE");
        presentation("Next talk", "key-515151", "NONE");
        Activity screen = signIn();
        assertTrue(device.runUntil(() -> rows(screen) == 2, 15000));

        // Button 1 is delete; the confirmation names the first row's code.
        swipeAndTap(screen, 0, 1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(String.format(app.getString(R.string.delete_confirmation_message), gone.get("presentationCode").getAsString())));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(device.runUntil(() -> rows(screen) == 1, 15000));
        // Once confirmed, the presentation no longer exists on the gateway.
        assertNull(Gateway.presentationOf(gone.get("presentationCode").getAsString()));

        // The remaining row is now at position 0, and button 2 opens it for editing.
        swipeAndTap(screen, 0, 2);
        assertTrue(device.runUntil(() -> device.top() instanceof PresentationSetupActivity, 5000));
        assertEquals("Next talk", ((EditText) view(device.top(), "captionInput")).getText().toString());
    }

    private static View viewOf(Activity a, String name) {
        try {
            return view(a, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Swipes the row left until its buttons show, then taps the n-th button from the right edge (1 delete, 2 edit). */
    private void swipeAndTap(Activity screen, int position, int button) throws Exception {
        RecyclerView list = view(screen, "recyclerView");
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The touch starts at the row's vertical middle, 20 px inside its right edge.
        float y = row.getTop() + row.getHeight() / 2f, x = row.getRight() - 20;
        long t = SystemClock.uptimeMillis();
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 50 px over 100 ms drag the row 500 px to the left.
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 50, y, 0));
        // The list is drawn into a bitmap after the moves and after the release, so any offsets
        // applied at draw time are in place before the buttons are tapped.
        list.draw(canvas);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 500, y, 0));
        list.draw(canvas);
        // Buttons are taken as 200 px wide from the right edge, so button n is centred at right -
        // 200n + 100: right - 100 for delete, right - 300 for edit.
        float bx = row.getRight() - 200 * button + 100;
        // The tap comes 500 ms after the swipe, as a separate gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 500, MotionEvent.ACTION_DOWN, bx, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 550, MotionEvent.ACTION_UP, bx, y, 0));
        device.run(0);
    }

    private void enter(Activity screen, String code, String key) throws Exception {
        ((EditText) view(screen, "secondInputEditText")).setText(code.toLowerCase().replace("-", ""));
        ((EditText) view(screen, "inputEditText")).setText(key);
        device.run(0);
    }

    @Test
    public void joinByCodeOpensTheLiveScreenTheCodeChooses() throws Exception {
        email = "list-join@example.org";
        JsonObject p = presentation("Joined talk", "key-717171", "NONE");
        String code = p.get("presentationCode").getAsString();
        Activity screen = signIn();

        // With a key, the tertiary button opens the presenter's screen, and ismanage must be
        // present and false, since the default passed is true.
        enter(screen, code, "key-717171");
        ((Button) view(screen, "tertiaryButton")).performClick();
        Intent present = started(PresentationCallActivity.class, 10000);
        assertEquals(code, present.getStringExtra("presentation ID"));
        assertEquals("Joined talk", ((PresentationModel) present.getSerializableExtra("presentation")).getPresentationName());
        assertFalse(present.getBooleanExtra("ismanage", true));

        // The same code with an empty key opens the attendee screen.
        enter(screen, code, "");
        ((Button) view(screen, "tertiaryButton")).performClick();
        Intent attend = started(AttendCallActivity.class, 10000);
        assertEquals(code, ((PresentationModel) attend.getSerializableExtra("presentation")).getPresentationID());
    }

    @Test
    public void anInvalidCodeOrKeyShowsTheCodesMessage() throws Exception {
        email = "list-invalid@example.org";
        JsonObject p = presentation("Closed talk", "key-818181", "REQUIRE_KEY");
        Activity screen = signIn();

        // Asking to join a REQUIRE_KEY presentation without a key shows the 403 message.
        enter(screen, p.get("presentationCode").getAsString(), "");
        ((Button) view(screen, "tertiaryButton")).performClick();
        assertTrue(device.runUntil(() -> shows(app.getString(R.string.error_http_403)), 10000));
        // The dialog is dismissed so that the next shows check cannot be satisfied by it.
        ShadowDialog.getLatestDialog().dismiss();

        // A well-formed code that does not exist leads to the 404 message.
        enter(screen, "ZZZZ-0000", "key-818181");
        assertTrue(((Button) view(screen, "submitButton")).isEnabled());
        ((Button) view(screen, "submitButton")).performClick();
        assertTrue(device.runUntil(() -> shows(app.getString(R.string.error_http_404)), 10000));

        // A key as short as "key-8" keeps the submit button disabled.
        enter(screen, p.get("presentationCode").getAsString(), "key-8");
        assertFalse(((Button) view(screen, "submitButton")).isEnabled());
        // Digits of another script are written as ASCII digits.
        enter(screen, "abcd\u0661\u0662", "key-818181");
        assertEquals("ABCD-12", ((EditText) view(screen, "secondInputEditText")).getText().toString());
    }
}
