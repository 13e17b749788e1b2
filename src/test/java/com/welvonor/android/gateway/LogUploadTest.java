/*
 * Checks that a log file left in the app's files directory is sent to the Gateway fake at sign-in
 * and then deleted, but only when the error_logs preference is on. mine() narrows the fake's
 * upload list to the signed-in user's subject, so uploads made under other emails do not count.
 */
package com.welvonor.android.gateway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.support.PreferencesStore;
import com.welvonor.android.AppTest;
import gateway.Gateway;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import signin.SignIn;

public class LogUploadTest extends AppTest {
    /**
     * Filters by the subject SignIn reports for the current email, which is why each test sets its
     * own email before signIn.
     */
    private List<Gateway.LogUpload> mine() {
        String me = SignIn.user(email).sub();
        return Gateway.logUploads().stream().filter(u -> u.userId().equals(me)).collect(Collectors.toList());
    }

    @Test
    public void orphanedLogsAreUploadedAtSignInAndDeleted() throws Exception {
        email = "logs-on@example.org";
        // Logging must be switched on before sign-in, because the upload happens during sign-in.
        PreferencesStore.put(PreferencesStore.getPreferences(), "error_logs", true);
        File log = new File(app.getFilesDir(), "call-2026-01-02.log");
        byte[] content = "12:00:01 CallActivity : call ended\n".getBytes(StandardCharsets.UTF_8);
        Files.write(log.toPath(), content);
        signIn();
        // Waits for both the upload and the deletion, since the second can follow the first.
        device.runUntil(() -> !mine().isEmpty() && !log.exists(), 10000);
        Gateway.LogUpload sent = mine().get(0);
        assertEquals("call-2026-01-02.log", sent.filename());
        // The upload carries the test device's id.
        assertEquals("robolectric-device", sent.deviceId());
        assertArrayEquals(content, sent.content());
        assertFalse(log.exists());
    }

    @Test
    public void withSessionLogsOffTheLogStays() throws Exception {
        email = "logs-off@example.org";
        File log = new File(app.getFilesDir(), "call-off.log");
        Files.write(log.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        signIn();
        // There is nothing to wait for here, so the test runs a fixed 1.5 seconds to give a wrong
        // upload time to show up.
        device.run(1500);
        assertTrue(mine().isEmpty());
        assertTrue(log.exists());
    }
}
