package com.welvonor.android.presentations;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.welvonor.android.activities.PresentAppLoggedInActivity;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The signed-in presenter's list of presentations (PresentAppLoggedInActivity). */
public class PresentAppLoggedInTest extends PresentationsTest {

    private int rows(Activity screen) {
        try {
            return ((RecyclerView) view(screen, "recyclerView")).getAdapter().getItemCount();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void thePresentationsLoadPageByPageAndPullToRefreshReloads() throws Exception {
        email = "list-pages@example.org";
        for (int i = 1; i <= 25; i++) presentation("Talk " + i, "key-" + (100000 + i), "NONE");
        Activity screen = signIn();
        assertTrue(screen instanceof PresentAppLoggedInActivity);
        assertTrue(device.runUntil(() -> rows(screen) == 25, 15000));

        presentation("Talk 26", "key-100026", "NONE");
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = view(screen, "refreshLayout");
        refresh.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) field(refresh, "mListener")).onRefresh();
        assertTrue(device.runUntil(() -> rows(screen) == 26 && !refresh.isRefreshing(), 15000));
    }
}
