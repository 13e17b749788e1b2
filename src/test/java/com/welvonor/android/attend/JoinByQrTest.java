/*
 * Tests joining a presentation by scanning a QR code on a simulated camera. scanning registers a
 * back camera, opens the join screen, taps scan and answers the camera permission request as
 * granted. cameraShowing raises the preview surface and reaches the activity's Camera by
 * reflection. show feeds it frames drawn by frameShowing. One test checks that a link with a code
 * and key fills both fields, joins and releases the camera. The other checks that a link without a
 * code shows the scan message and stays on the join screen.
 */
package com.welvonor.android.attend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import app.camera.CameraSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.AttendCallActivity;
import com.welvonor.android.activities.PresentationAttendActivity;
import com.welvonor.android.database.PresentationModel;
import com.welvonor.android.qrcode.CameraSourcePreview;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/** Join by QR on PresentationAttendActivity: the back camera's frames are decoded and the code joins. */
public class JoinByQrTest extends AppTest {

    /** The device's part: a back camera, and a preview surface that comes up once the preview view is shown. */
    private static Camera cameraShowing(Activity join) throws Exception {
        // The preview's first child must be its SurfaceView, whose fake holder stands for the
        // device surface.
        CameraSourcePreview preview = join.findViewById(R.id.cameraPreview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) preview.getChildAt(0)).getFakeSurfaceHolder();
        // Every registered callback gets surfaceCreated, then surfaceChanged at the preview's
        // size, in the order a real surface reports them.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
        // Reads the private fields cameraSource of the activity and camera of CameraSource, so
        // renaming either field breaks this helper.
        Field source = PresentationAttendActivity.class.getDeclaredField("cameraSource"), camera = CameraSource.class.getDeclaredField("camera");
        source.setAccessible(true);
        camera.setAccessible(true);
        return (Camera) camera.get(source.get(join));
    }

    /**
     * The camera sees the QR code of text upright and, while nothing has read it yet, turned a quarter, as a hand moves
     * the phone (zxing's detector misses a few codes in a perfectly sharp frame, each at one angle only).
     */
    private static void show(Camera camera, String text) throws Exception {
        shadowOf(camera).invokePreviewCallback(frameShowing(camera, text, false));
        // A successful read releases the camera, so the turned frame is sent only when the upright
        // one was not read.
        if (!shadowOf(camera).isReleased()) shadowOf(camera).invokePreviewCallback(frameShowing(camera, text, true));
    }

    /** An NV21 preview frame of the camera's size that shows the QR code of text, black on white, upright or turned. */
    private static byte[] frameShowing(Camera camera, String text, boolean turned) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code's side is three quarters of the shorter frame side, centred. For 640x480 that
        // gives side 360, left 140, top 60.
        int side = Math.min(size.width, size.height) * 3 / 4, left = (size.width - side) / 2, top = (size.height - side) / 2;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // An NV21 frame holds a full-size luma plane plus interleaved chroma at a quarter
        // resolution per channel, so w*h*3/2 bytes. At 640x480 that is 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Luma 235 and 16 are the white and black ends of video-range luma, and 128 is neutral
        // chroma, so the frame is grey-scale.
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 235);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++) if (turned ? qr.get(y, side - 1 - x) : qr.get(x, y)) nv21[(top + y) * size.width + left + x] = 16;
        return nv21;
    }

    /** Opens the join screen, taps scan and grants the camera as the permission dialog would; returns the screen. */
    private Activity scanning() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Activity join = device.start(new Intent(app, PresentationAttendActivity.class), 0);
        // The scan control has the id closeButton and must be visible before it is tapped.
        View scan = join.findViewById(R.id.closeButton);
        assertTrue(scan.isShown());
        scan.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(join).getLastRequestedPermission();
        // The only permission checked is the first one requested, and it must be the camera.
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant is recorded on the application and also delivered to the activity's callback,
        // as a dialog's answer would be.
        join.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // Runs pending main-thread work so the preview view is shown before returning.
        device.run(0);
        assertTrue(join.findViewById(R.id.cameraPreview).isShown());
        return join;
    }

    @Test
    public void scannedCodeFillsTheFieldsAndJoins() throws Exception {
        email = "x-join-qr@example.org";
        signIn();
        String code = JoinByCodeTest.presentation(email, "Lasers and lenses");
        Activity join = scanning();
        Camera camera = cameraShowing(join);
        // The link carries the code lowercased and the key as a query parameter. The code field
        // must show the code as issued, and the key must land in the first field.
        show(camera, "https://attend.welvonor.example/join/" + code.toLowerCase() + "?key=front-row");
        assertEquals(code, ((EditText) join.findViewById(R.id.secondEditText)).getText().toString());
        assertEquals("front-row", ((EditText) join.findViewById(R.id.firstEditText)).getText().toString());
        assertTrue(device.runUntil(() -> device.top() instanceof AttendCallActivity, 10000));
        PresentationModel p = (PresentationModel) device.top().getIntent().getSerializableExtra("presentation");
        assertEquals(code, p.getPresentationID());
        assertEquals("front-row", p.getAccessKey());
        // Joining must also release the camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void qrWithoutAPresentationCodeShowsTheCodesMessage() throws Exception {
        email = "x-join-qr-bad@example.org";
        signIn();
        Activity join = scanning();
        Camera camera = cameraShowing(join);
        show(camera, "https://attend.welvonor.example/join/not-a-code");
        // A link whose path is not a code is answered with the google_barcode_scan_result text,
        // leaves the code field empty and keeps submit visible.
        assertTrue(device.runUntil(() -> Screen.shows(join, app.getString(R.string.google_barcode_scan_result)), 5000));
        assertEquals("", ((EditText) join.findViewById(R.id.secondEditText)).getText().toString());
        assertTrue(join.findViewById(R.id.submitButton).isShown());
        assertTrue(device.top() == join);
    }
}
