/*
 * Shows a single web page on a screen with a toolbar, a progress bar and an optional button.
 * onCreate inflates the layout, takes the page address from the "weburl" extra and the title from
 * "titlebar" (falling back to the activity title), configures the WebView and loads the page;
 * PageLoadClient then switches between the progress bar and the page as loading proceeds. When the
 * "is_from_splash" extra is true, the button is shown and the toolbar loses its title and up
 * arrow. Tapping the button shows the progress bar and calls routeUser. The binding is set in
 * onCreate, and each access to it throws if used earlier.
 */
package com.welvonor.android.activities;

import app.databinding.WebPageBinding;

import app.support.AppLogger;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import kotlin.jvm.internal.Intrinsics;

public final class WebviewDialogActivity extends WelvonorBaseActivity {
    /**
     * Set in onCreate; PageLoadClient reads it through getBinding.
     */
    private WebPageBinding binding;
    private final String TAG = WebviewDialogActivity.class.getSimpleName();

    /**
     * Click handler for the button; the view argument is not read.
     */
    private static void showProgressAndReload(WebviewDialogActivity activity, View view) {
        WebPageBinding binding = activity.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        binding.progressBar.setVisibility(View.VISIBLE);
        activity.routeUser();
    }

    /**
     * Installs the layout's toolbar as the action bar with an up arrow and the given title; clicks
     * on the up arrow reach onOptionsItemSelected as android.R.id.home.
     */
    private void setupCustomActionBar(String titleStr) {
        AppLogger logger = AppLogger.instance;
        String tag = TAG;
        logger.logDebug(tag, "setCustomActionbar()");

        WebPageBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        setSupportActionBar(binding.toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
        }
        if (actionBar != null) {
            actionBar.setTitle(titleStr);
        }
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Applies the WebView settings and attaches PageLoadClient with the layout's progress bar.
     * Cache mode -1 is WebSettings.LOAD_DEFAULT, and text zoom 125 scales page text to 125
     * percent.
     */
    private void configureWebView() {
        WebPageBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        WebSettings webSettings = binding.webView.getSettings();
        Intrinsics.checkNotNullExpressionValue(webSettings, "getSettings(...)");
        WebPageBinding binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding2 = null;
        }
        ProgressBar binding3 = binding2.progressBar;
        Intrinsics.checkNotNullExpressionValue(binding3, "progressWebview");
        webSettings.setCacheMode(-1);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setTextZoom(125);
        webSettings.setDefaultFontSize(24);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSafeBrowsingEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(true);

        WebPageBinding binding4 = this.binding;
        if (binding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding4 = null;
        }
        binding4.webView.setFitsSystemWindows(true);

        WebPageBinding binding5 = this.binding;
        if (binding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding5 = null;
        }
        binding5.webView.setWebViewClient(new PageLoadClient(binding3, this));
    }

    /**
     * Static accessor used by PageLoadClient; returns null until onCreate has run.
     */
    public static final WebPageBinding getBinding(WebviewDialogActivity activity) {
        return activity.binding;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebPageBinding inflate = WebPageBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        this.binding = inflate;
        WebPageBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        setContentView(binding.getRoot());

        String stringExtra = getIntent().getStringExtra("weburl");
        CharSequence stringExtra2 = getIntent().getStringExtra("titlebar");
        // A missing title extra falls back to the activity's own title.
        if (stringExtra2 == null) {
            stringExtra2 = getTitle();
        }
        setupCustomActionBar(stringExtra2.toString());
        // configureWebView must run before loadUrl so PageLoadClient receives the first page's
        // callbacks.
        configureWebView();
        // Without a "weburl" extra, nothing is loaded.
        if (stringExtra != null) {
            WebPageBinding binding2 = this.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding2 = null;
            }
            binding2.webView.loadUrl(stringExtra);
        }
        // Splash-flow launch: the button is shown and the toolbar is installed again with its
        // title and up arrow turned off, overriding what setupCustomActionBar set.
        if (getIntent().getBooleanExtra("is_from_splash", false)) {
            WebPageBinding binding3 = this.binding;
            if (binding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding3 = null;
            }
            binding3.button.setVisibility(View.VISIBLE);
            WebPageBinding binding4 = this.binding;
            if (binding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding4 = null;
            }
            setSupportActionBar(binding4.toolbar);
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }
        WebPageBinding binding5 = this.binding;
        if (binding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding5 = null;
        }
        // The click listener is attached in every case, but only the splash-flow block above makes
        // the button visible.
        binding5.button.setOnClickListener(view -> showProgressAndReload(this, view));
    }

    @Override
    protected void onDestroy() {
        // Hides the progress bar as the screen goes away.
        super.onDestroy();
        WebPageBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        binding.progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
