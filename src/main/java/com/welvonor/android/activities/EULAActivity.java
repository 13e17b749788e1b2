/*
 * Shows the bundled EULA page in a WebView above an agreement checkbox whose label links to the
 * terms and privacy pages, with accept and decline buttons. onCreate inflates the binding first,
 * because every other method reads it. It then runs initViews before setupWebView and the page
 * load, since the WebView callbacks use the progress bar assigned there. Accepting needs a checked
 * box, stores an acceptance flag in preferences, then leaves for the next screen. Declining asks
 * for confirmation before closing the app's task.
 */
package com.welvonor.android.activities;

import app.databinding.WebViewBinding;

import app.support.AppConfig;
import app.support.AppInfo;
import app.support.AppLogger;
import app.support.PreferencesStore;

import com.welvonor.android.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public final class EULAActivity extends WelvonorBaseActivity {

    private final String TAG = EULAActivity.class.getSimpleName();

    /**
     * Set in onCreate before any other method runs. The toolbar, WebView, buttons and checkbox are
     * all reached through it.
     */
    private WebViewBinding binding;
    /**
     * Alias for the binding's progress bar, assigned in initViews. The WebViewClient callbacks
     * show and hide it.
     */
    private ProgressBar progressBar;
    private SharedPreferences preferences;

    /**
     * Returns early with a snackbar while the box is unchecked, so the flag is written only after
     * explicit agreement. Present mode opens PresentAppDashboardActivity; otherwise navigation
     * goes through checkRealmAndNavigate. Both branches call finish, so back does not return to
     * the EULA.
     */
    private void onAccept() {
        AppLogger.INSTANCE.logDebug(TAG, "onEULAAcept");
        if (!binding.checkBox.isChecked()) {
            showShortSnackbar(getString(R.string.eula_not_agreed_toast));
            return;
        }
        // Written before either navigation branch runs, so the stored acceptance is the same
        // whichever way the user leaves.
        PreferencesStore.INSTANCE.put(preferences, new AppConfig().getEulaAcceptanceKey(), true);

        if (AppInfo.INSTANCE.isPresentMode()) {
            startActivity(new Intent(this, PresentAppDashboardActivity.class));
            finish();
        } else {
            checkRealmAndNavigate();
            finish();
        }
    }

    /**
     * Writes no preference. OK calls finishAffinity, closing this activity and those below it in
     * the same task. Cancel only dismisses the dialog and leaves the EULA showing.
     */
    private void onDecline() {
        AppLogger.INSTANCE.logDebug(TAG, "OnEULADecline");

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.WelvonorDialogTheme);

        // With cancelable false, back or an outside tap does not close the dialog, so the user
        // must pick one of the two buttons.
        dialog.setTitle(getString(R.string.eula_decline_title))
            .setCancelable(false)
            .setMessage(getString(R.string.eula_decline_content))
            .setPositiveButton(getString(android.R.string.ok),
                (dialogInterface, i) -> {
                    finishAffinity();
                })
            .setNegativeButton(getString(android.R.string.cancel),
                (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });

        dialog.show();
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(getString(R.string.eula_title));
        }
    }

    private void setupWebView() {
        WebSettings webSettings = binding.webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        // Scales page text by 1.25, so text at the default size of 24 renders at about 30.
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

        binding.webView.setFitsSystemWindows(true);

        // The WebView is hidden from onPageStarted until onPageFinished, with the progress bar
        // shown in between. onReceivedError only hides the bar and leaves the WebView's visibility
        // as it was.
        binding.webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // This fires for every sub-resource, even after onPageFinished, so the bar is
                // only shown while the WebView is still hidden. onPageFinished hides it again.
                if (binding.webView.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                binding.webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                binding.webView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Must run before setupWebView and the page load, since the client callbacks use progressBar.
     * It also fills preferences, which onAccept writes to.
     */
    private void initViews() {
        preferences = PreferencesStore.INSTANCE.getPreferences();
        progressBar = binding.progressBar;

        binding.primaryButton.setOnClickListener(view -> onAccept());
        binding.secondaryButton.setOnClickListener(view -> onDecline());

        // Both spans open WebviewDialogActivity and pass a bundled asset URL and a title under the
        // keys "weburl" and "titlebar".
        ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Cancels the click the checkbox has queued for this tap, so following a link does
                // not also toggle the agreement.
                view.cancelPendingInputEvents();
                Intent intent = new Intent(EULAActivity.this, WebviewDialogActivity.class);
                intent.putExtra("weburl", "file:///android_asset/terms_of_service.html");
                intent.putExtra("titlebar", "Terms of Service");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(EULAActivity.this, R.color.prime));
            }
        };

        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                view.cancelPendingInputEvents();
                Intent intent = new Intent(EULAActivity.this, WebviewDialogActivity.class);
                intent.putExtra("weburl", "file:///android_asset/privacy_policy.html");
                intent.putExtra("titlebar", "Privacy Policy");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(ContextCompat.getColor(EULAActivity.this, R.color.prime));
            }
        };

        final SpannableString termsSpan = new SpannableString(getString(R.string.eula_terms_of_service));
        final SpannableString privacySpan = new SpannableString(getString(R.string.eula_privacy_policy));

        // Each span covers its whole string, from 0 to length. EXCLUSIVE_EXCLUSIVE keeps the span
        // from growing over text inserted at its edges.
        termsSpan.setSpan(termsClickableSpan, 0, termsSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacySpan.setSpan(privacyClickableSpan, 0, privacySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CharSequence text = TextUtils.expandTemplate(getString(R.string.eula_agreement_content), termsSpan, privacySpan);
        binding.checkBox.setText(text);
        // Without LinkMovementMethod the spans still draw, but taps never reach their onClick.
        binding.checkBox.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onCreate(Bundle b) {
        // Any exception during setup is logged and swallowed, so the activity stays open with
        // whatever steps had completed.
        try {
            super.onCreate(b);
            binding = WebViewBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());
            AppLogger.INSTANCE.logDebug(TAG, "onCreate()");
            initViews();
            setupToolbar();
            setupWebView();
            // Loaded last, so the WebViewClient and settings are in place before the first page
            // events fire.
            binding.webView.loadUrl("file:///android_asset/eula.html");

        } catch (Exception e) {
            AppLogger.INSTANCE.logException(TAG, "onCreate():: exception : ", e);
        }
    }
}
