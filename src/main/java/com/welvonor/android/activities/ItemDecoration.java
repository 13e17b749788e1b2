package com.welvonor.android.activities;

import app.support.SwipeCallback;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The {@code ItemDecoration} class is a subclass of {@link
 * androidx.recyclerview.widget.RecyclerView.ItemDecoration}, and it draws the background for the
 * selected {@link androidx.recyclerview.widget.RecyclerView.ViewHolder} using a
 * {@link SwipeCallback} object.
 */
public final class ItemDecoration extends RecyclerView.ItemDecoration {

    ItemDecoration(SwipeCallback swipeCallback) {
        this.swipeCallback = swipeCallback;
    }

    final SwipeCallback swipeCallback;

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent,
                       @NonNull RecyclerView.State state) {

        // Runs on every decoration pass, before the item views are drawn, so the swipe background
        // appears beneath the rows.
        swipeCallback.drawForSelected(c, false);
    }
}
