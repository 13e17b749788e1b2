/*
 * Exercises HistoryActivity against transcripts saved through Uploads. The tests cover
 * newest-first ordering with direction icons, swipe-to-delete after confirmation, reloading on the
 * invalidateHistoryList event, paging through 70 entries and the empty state. Each test signs in,
 * posts its data, opens History, then polls the RecyclerView until the expected rows are laid out.
 * The rows and swipeAndTapDelete helpers are package-visible so other tests in this package can
 * reuse them, and touch drives the gestures step by step.
 */
package com.welvonor.android.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.support.AppConfig;
import app.support.DateTimeUtils;
import app.support.EventBus;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.HistoryActivity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import androidx.appcompat.app.AlertDialog;
import gateway.Gateway;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTest {

    /** Opens History as Settings' transcripts row does. */
    private HistoryActivity openHistory() throws Exception {
        // The presenter extra set to true selects the presentation history, whose action bar title
        // is checked later.
        Intent intent = new Intent(app, HistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(new AppConfig().getIsPresentorKey(), true);
        return (HistoryActivity) device.start(intent, 0);
    }

    /**
     * Reads only the children that are laid out at the moment, so it returns the rows on screen
     * rather than the adapter's full contents.
     */
    static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.call_user)).getText().toString());
        return names;
    }

    private static int icon(View row) {
        // Returns the resource id Robolectric recorded for the icon's drawable, so tests compare
        // against R.drawable ids instead of pixels.
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.call_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void savedPresentationsAreListedNewestFirst() throws Exception {
        email = "h-list@example.org";
        signIn();
        // One hour back, so both talks lie in the past; the evening talk starts 60000 ms after the
        // morning one.
        long start = new Date().getTime() - 3600000;
        // Attended (no initiator, as AttendCallActivity saves it) and presented.
        Uploads.post("ABCD-1111", "Morning talk", null, start, true,
                Uploads.presentation("ABCD-1111", "Morning talk", email, new Date(start)).serialize());
        Uploads.post("ABCD-2222", "Evening talk", email, start + 60000, true,
                Uploads.presentation("ABCD-2222", "Evening talk", email, new Date(start + 60000)).serialize());

        HistoryActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        assertTrue(device.runUntil(() -> list.getChildCount() == 2, 10000));

        // The evening talk is 60000 ms newer, so newest-first puts it at child 0 and the morning
        // talk at child 1.
        assertEquals(List.of("Evening talk", "Morning talk"), rows(list));
        View row = list.getChildAt(1);
        assertEquals("ABCD-1111", ((TextView) row.findViewById(R.id.call_id)).getText().toString());
        assertEquals(DateTimeUtils.Companion.formatMillisAsDateTime(start),
                ((TextView) row.findViewById(R.id.call_time)).getText().toString());
        // The row saved with a null initiator gets the incoming arrow; the row initiated by the
        // signed-in email gets the outgoing arrow.
        assertEquals(R.drawable.ic_incoming_arrow, icon(row));
        assertEquals(R.drawable.ic_outgoing_arrow, icon(list.getChildAt(0)));
        // The progress bar must be gone once the rows have loaded.
        assertEquals(View.GONE, history.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(app.getString(R.string.title_activity_presentation_history), history.getSupportActionBar().getTitle());
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        // Each event is dispatched on its own, then a frame is drawn and the main looper idles 400
        // ms, so any handling tied to drawing or delayed work runs between steps.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
        // Bitmap.createBitmap throws on a zero width or height, so the list must already be laid
        // out when this is called.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Swipes the row left past the button width, then taps the red delete button that opens behind it. */
    static void swipeAndTapDelete(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // Touch points are measured from the row's right edge at its vertical middle.
        float y = row.getTop() + row.getHeight() / 2f, right = row.getRight();
        // Down at 50 px inside the right edge, a short 30 px move, then on to 300 px left of the
        // start point, and release there.
        touch(list, MotionEvent.ACTION_DOWN, right - 50, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 80, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 340, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 350, y);
        touch(list, MotionEvent.ACTION_UP, right - 350, y);
        // A separate tap 100 px inside the right edge, on the area the swipe uncovered.
        touch(list, MotionEvent.ACTION_DOWN, right - 100, y);
        touch(list, MotionEvent.ACTION_UP, right - 100, y);
    }

    @Test
    public void aSwipedRowIsDeletedAfterTheUserConfirms() throws Exception {
        email = "h-delete@example.org";
        signIn();
        // The second talk is 1000 ms newer, so it sits at row 0, which is the row swiped below.
        long start = new Date().getTime() - 7200000;
        Uploads.post("DELE-0001", "Kept talk", email, start, true,
                Uploads.presentation("DELE-0001", "Kept talk", email, new Date(start)).serialize());
        Uploads.post("DELE-0002", "Dropped talk", email, start + 1000, true,
                Uploads.presentation("DELE-0002", "Dropped talk", email, new Date(start + 1000)).serialize());
        HistoryActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        assertTrue(device.runUntil(() -> list.getChildCount() == 2, 10000));

        // Row 0 holds the dropped talk.
        swipeAndTapDelete(list, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.title_dialog_transcript_history_delete),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Only the positive button deletes; the list is expected to change only after this click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(device.runUntil(() -> rows(list).equals(List.of("Kept talk")), 10000));
        // The deletion is also checked on the Gateway fake, where the kept talk must still be
        // present.
        assertTrue(Gateway.callMessages().stream().noneMatch(t -> t.get("callID").getAsString().equals("DELE-0002")));
        assertTrue(Gateway.callMessages().stream().anyMatch(t -> t.get("callID").getAsString().equals("DELE-0001")));
    }

    @Test
    public void theInvalidateEventReloadsTheList() throws Exception {
        email = "h-reload@example.org";
        signIn();
        long start = new Date().getTime() - 600000;
        Uploads.post("RELO-0001", "First talk", email, start, true,
                Uploads.presentation("RELO-0001", "First talk", email, new Date(start)).serialize());
        HistoryActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        assertTrue(device.runUntil(() -> rows(list).equals(List.of("First talk")), 10000));

        Uploads.post("RELO-0002", "Second talk", email, start + 1000, true,
                Uploads.presentation("RELO-0002", "Second talk", email, new Date(start + 1000)).serialize());
        // Posting alone does not change an open History; this event makes it reload, after which
        // the newer talk comes first.
        EventBus.post("invalidateHistoryList");
        assertTrue(device.runUntil(() -> rows(list).equals(List.of("Second talk", "First talk")), 10000));
    }

    @Test
    public void pagesFollowEachOtherWithoutRepeats() throws Exception {
        email = "h-pages@example.org";
        signIn();
        // One day back, with 70 talks one second apart, so Talk 69 is the newest.
        long start = new Date().getTime() - 86400000;
        for (int i = 0; i < 70; i++)
            Uploads.post(String.format("PAGE-%04d", i), "Talk " + i, email, start + i * 1000L, true,
                    Uploads.presentation(String.format("PAGE-%04d", i), "Talk " + i, email, new Date(start + i * 1000L)).serialize());
        HistoryActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        assertTrue(device.runUntil(() -> list.getChildCount() > 0, 10000));

        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // seen starts at -1 so the first round always runs. Each round scrolls to the last loaded
        // item and waits, and the loop stops when a round adds no items, which means the last page
        // has loaded.
        for (int seen = -1; seen != adapter.getItemCount(); ) {
            seen = adapter.getItemCount();
            list.scrollToPosition(seen - 1);
            // A predicate that is never true makes runUntil simply run the device for the full 1.5
            // seconds.
            device.runUntil(() -> false, 1500);
        }
        List<String> names = new ArrayList<>();
        // Reads the adapter rather than the laid-out children, since only a few rows are on screen
        // at once.
        for (int i = 0; i < adapter.getItemCount(); i++) names.add(((adapters.CallHistoryAdapter) adapter).getCallAt(i).getName());
        List<String> expected = new ArrayList<>();
        // Expects Talk 69 down to Talk 0, so any repeat or gap at a page boundary changes the
        // list.
        for (int i = 69; i >= 0; i--) expected.add("Talk " + i);
        assertEquals(expected, names);
    }

    @Test
    public void withNoTranscriptsTheListStaysEmptyOnceLoaded() throws Exception {
        email = "h-empty@example.org";
        signIn();
        HistoryActivity history = openHistory();
        View progress = history.findViewById(R.id.progress_bar);
        // Right after start, before loading finishes, the progress bar must still be visible.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(device.runUntil(() -> progress.getVisibility() == View.GONE, 10000));
        // After loading with no transcripts, no rows are laid out.
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.recyclerView)).getChildCount());
    }
}
