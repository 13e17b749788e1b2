/*
 * start picks the first back-facing camera, turns its display to match the screen rotation, stores
 * the preview size in width and height, and hands every preview frame to decode. stop clears the
 * callback and releases the camera, and release also drops the listener. decode relies on the size
 * stored by start. start and stop are synchronized, and start returns at once while a camera is
 * already open.
 */
package app.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welvonor.android.qrcode.GraphicOverlay;

import java.io.IOException;

/**
 * Runs the back camera (android.hardware.Camera) for a preview and decodes QR codes (zxing) from
 * its NV21 preview frames; each decoded text goes to the listener.
 */
public class CameraSource {
    private final Activity activity;
    private final GraphicOverlay overlay;
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private CameraSourceListener listener;
    private int width;
    private int height;

    public CameraSource(Activity activity, GraphicOverlay overlay) {
        this.activity = activity;
        this.overlay = overlay;
    }

    public void setListener(CameraSourceListener listener) {
        this.listener = listener;
    }

    /** Opens the first back-facing camera and starts its preview on the holder. */
    public synchronized void start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = 0;
        // If no camera faces back, the loop ends with id equal to the camera count, and the check
        // below turns that into an IOException.
        while (id < Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
            id++;
        }
        if (id == Camera.getNumberOfCameras()) {
            throw new IOException("No back-facing camera");
        }
        camera = Camera.open(id);
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        // getRotation gives 0 to 3 quarter turns. Adding 360 keeps the result non-negative: a
        // camera mounted at 90 with the screen at 270 gives (90 - 270 + 360) % 360 = 180.
        camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
        Camera.Size size = camera.getParameters().getPreviewSize();
        width = size.width;
        height = size.height;
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback((data, cam) -> decode(data));
        camera.startPreview();
        if (overlay != null) {
            overlay.setImageSourceInfo(width, height);
        }
    }

    public synchronized void stop() {
        if (camera != null) {
            // The callback is removed first so that no frame reaches decode while the camera is
            // being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
        listener = null;
    }

    private void decode(byte[] data) {
        try {
            // An NV21 frame begins with a full width-by-height brightness plane, so the luminance
            // source reads just that plane, uncropped and not mirrored.
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
            if (listener != null) {
                listener.onBarcodeDetected(text);
            }
        } catch (ReaderException e) {
            // No QR code in this frame.
        } finally {
            // The reader is reset after every attempt, found or not, since one reader serves every
            // frame.
            reader.reset();
        }
    }
}
