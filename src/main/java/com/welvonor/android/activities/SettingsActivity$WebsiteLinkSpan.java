/*
 * Styles a span of text as a grey, non-underlined link. When the span is tapped, it opens its URL
 * through an ACTION_VIEW intent started from the owning settings activity.
 */
package com.welvonor.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welvonor.android.R;

/**
 * WebsiteLinkSpan -- opens the link with an ACTION_VIEW intent
 */
public final class SettingsActivity$WebsiteLinkSpan extends ClickableSpan {
    final String url;
    final SettingsActivity activity;

    SettingsActivity$WebsiteLinkSpan(String url, SettingsActivity ownerActivity) {
        this.url = url;
        this.activity = ownerActivity;
    }

    @Override
    public void onClick(View widget) {
        // Cancels the widget's pending click and long-press, so the host view does not also react
        // to this tap.
        widget.cancelPendingInputEvents();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(ContextCompat.getColor(activity, R.color.grey5));
    }
}
