package app.camera;

import android.app.Activity;

import app.support.EventBus;

import com.welvonor.android.models.BarcodeResultEvent;

/**
 * Posts each QR text the camera source decodes on the EventBus as a BarcodeResultEvent, on the
 * activity's UI thread.
 */
public class CameraSourceListener {
    private final Activity activity;

    public CameraSourceListener(Activity activity) {
        this.activity = activity;
    }

    public void onBarcodeDetected(String text) {
        activity.runOnUiThread(() -> EventBus.post(new BarcodeResultEvent(text)));
    }
}
