/*
 * Drives the loading indicator for the WebView of WebviewDialogActivity. When a load starts, the
 * page is hidden and the progress bar shown; when it finishes, the page is shown and the bar
 * hidden. Errors hide the bar but leave the WebView's visibility as it was. The activity's binding
 * is reached through WebviewDialogActivity.getBinding, so page callbacks throw if they arrive
 * before the activity's onCreate has set it.
 */
package com.welvonor.android.activities;

import app.databinding.WebPageBinding;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import kotlin.jvm.internal.Intrinsics;

public final class PageLoadClient extends WebViewClient {


    final ProgressBar progressBar;
    final WebviewDialogActivity activity;

    PageLoadClient(ProgressBar progressBar, WebviewDialogActivity activity) {
        super();
        this.progressBar = progressBar;
        this.activity = activity;
    }


    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // This runs for each resource, so the bar is only shown while the WebView is still hidden.
        if (view.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        progressBar.setVisibility(View.GONE);

        // getBinding returns null until onCreate sets the binding, in which case the check below
        // throws.
        WebPageBinding binding = WebviewDialogActivity.getBinding(activity);
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        binding.webView.setVisibility(View.VISIBLE); // Show WebView once loaded
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        progressBar.setVisibility(View.VISIBLE);

        WebPageBinding binding = WebviewDialogActivity.getBinding(activity);
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        binding.webView.setVisibility(View.GONE); // Hide WebView before content loads
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        progressBar.setVisibility(View.GONE);
    }

}
