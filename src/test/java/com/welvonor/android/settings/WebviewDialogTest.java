/*
 * Starts the web dialog with "weburl" and "titlebar" extras, then plays the WebView engine's part
 * by calling the WebViewClient kept by the shadow WebView. One test follows a bundled asset
 * through page start and finish, checking the title and how the progress bar and web view swap
 * visibility. The other sends a main-frame host-lookup error and checks that the bar is hidden.
 */
package com.welvonor.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.appcompat.app.AppCompatActivity;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.WebviewDialogActivity;
import java.util.Map;
import org.junit.Test;

public class WebviewDialogTest extends AppTest {

    private WebviewDialogActivity open(String url, String title) throws Exception {
        Intent intent = new Intent(app, WebviewDialogActivity.class);
        intent.putExtra("weburl", url);
        intent.putExtra("titlebar", title);
        return (WebviewDialogActivity) device.start(intent, 0);
    }

    /** The page of extra weburl loads under the title of extra titlebar; the bar shows while loading and hides at the end. */
    @Test
    public void loadsPage() throws Exception {
        WebviewDialogActivity page = open("file:///android_asset/whats_new.html", "What's New");
        WebView web = page.findViewById(R.id.webpage_web_view);
        View progress = page.findViewById(R.id.webpage_progress_bar);
        assertEquals("What's New", ((AppCompatActivity) page).getSupportActionBar().getTitle());
        // The shadow records the URL the screen asked to load; no page is rendered.
        assertEquals("file:///android_asset/whats_new.html", shadowOf(web).getLastLoadedUrl());
        // Reads the asset's first byte to show it exists and is not empty; read returns -1 on an
        // empty stream.
        assertTrue(app.getAssets().open("whats_new.html").read() > 0);

        // the WebView engine's part: the page starts, then finishes
        WebViewClient client = shadowOf(web).getWebViewClient();
        // While loading, the bar is visible and the web view is gone; finishing reverses both.
        client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    /** A page that fails to load stops the progress bar. */
    @Test
    public void failedLoad() throws Exception {
        WebviewDialogActivity page = open("https://status.example", "Status");
        WebView web = page.findViewById(R.id.webpage_web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "https://status.example", null);
        // A main-frame GET for the same URL. onReceivedError is called with the request-and-error
        // form of the callback.
        client.onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://status.example"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // Only the bar is checked here; the web view's visibility after an error is not asserted.
        assertEquals(View.GONE, page.findViewById(R.id.webpage_progress_bar).getVisibility());
    }
}
