package com.welvonor.android.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.support.AppConfig;
import app.support.DateTimeUtils;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.HistoryActivity;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.Test;

public class HistoryTest extends AppTest {

    /** Opens History as Settings' transcripts row does. */
    private HistoryActivity openHistory() throws Exception {
        Intent intent = new Intent(app, HistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(new AppConfig().getIsPresentorKey(), true);
        return (HistoryActivity) device.start(intent, 0);
    }

    static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.call_user)).getText().toString());
        return names;
    }

    @Test
    public void savedPresentationsAreListedNewestFirst() throws Exception {
        email = "h-list@example.org";
        signIn();
        long start = new Date().getTime() - 3600000;
        Uploads.post("ABCD-1111", "Morning talk", email, start, true,
                Uploads.presentation("ABCD-1111", "Morning talk", email, new Date(start)).serialize());
        Uploads.post("ABCD-2222", "Evening talk", email, start + 60000, true,
                Uploads.presentation("ABCD-2222", "Evening talk", email, new Date(start + 60000)).serialize());

        HistoryActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        assertTrue(device.runUntil(() -> list.getChildCount() == 2, 10000));

        assertEquals(List.of("Evening talk", "Morning talk"), rows(list));
        View row = list.getChildAt(1);
        assertEquals("ABCD-1111", ((TextView) row.findViewById(R.id.call_id)).getText().toString());
        assertEquals(DateTimeUtils.Companion.formatMillisAsDateTime(start),
                ((TextView) row.findViewById(R.id.call_time)).getText().toString());
        assertEquals(View.GONE, history.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(app.getString(R.string.title_activity_presentation_history), history.getSupportActionBar().getTitle());
    }
}
