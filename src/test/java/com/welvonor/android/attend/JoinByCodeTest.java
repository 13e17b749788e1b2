/*
 * Tests joining a presentation by a typed code. presentation creates an account and a presentation
 * through the gateway and returns the issued code; JoinByQrTest reuses it. One test checks how the
 * field rewrites typed keys, and that a valid code opens the live screen carrying that
 * presentation. The other checks the messages for an empty and for an unknown code, and that the
 * join screen stays on top.
 */
package com.welvonor.android.attend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.google.gson.JsonObject;
import com.welvonor.android.AppTest;
import com.welvonor.android.R;
import com.welvonor.android.activities.AttendCallActivity;
import com.welvonor.android.activities.PresentationAttendActivity;
import com.welvonor.android.database.PresentationModel;
import gateway.Gateway;
import org.junit.Test;

/** Join by typed code on PresentationAttendActivity: the code is checked with getJoinablePresentation. */
public class JoinByCodeTest extends AppTest {

    static String presentation(String owner, String title) {
        JsonObject f = new JsonObject();
        f.addProperty("title", title);
        f.addProperty("accessKey", "stage-key-1");
        f.addProperty("presenterName", "Grace");
        f.addProperty("languageCode", "en-US");
        f.addProperty("accountId", Gateway.addAccount(owner, "Presentations", 600));
        // Returns the gateway's presentationCode, which is the exact form the join field must end
        // up showing.
        return Gateway.addPresentation(owner, f).get("presentationCode").getAsString();
    }

    @Test
    public void typedCodeOpensTheLiveScreen() throws Exception {
        email = "x-join-typed@example.org";
        signIn();
        String code = presentation(email, "Compilers at dawn");
        Activity join = device.start(new Intent(app, PresentationAttendActivity.class), 0);
        EditText field = join.findViewById(R.id.secondEditText);
        // Digits of another script are written as ASCII digits.
        Screen.type(field, "abcd\u0661\u0662");
        // Lowercase letters are uppercased, the two other-script digits become 1 and 2, and a
        // hyphen is inserted after the fourth character.
        assertEquals("ABCD-12", field.getText().toString());
        field.setText("");
        // The code is typed lowercased and without its hyphen, so the field must restore both for
        // it to equal the code again.
        Screen.type(field, code.toLowerCase().replace("-", ""));
        assertEquals(code, field.getText().toString());
        join.findViewById(R.id.submitButton).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof AttendCallActivity, 10000));
        // The joined presentation reaches the live screen as the Serializable extra
        // "presentation".
        PresentationModel p = (PresentationModel) device.top().getIntent().getSerializableExtra("presentation");
        assertEquals(code, p.getPresentationID());
        assertEquals("Compilers at dawn", p.getPresentationName());
    }

    @Test
    public void emptyOrUnknownCodeShowsTheCodesMessage() throws Exception {
        email = "x-join-unknown@example.org";
        signIn();
        Activity join = device.start(new Intent(app, PresentationAttendActivity.class), 0);
        // Submitting with an empty field is answered with the no_valid_qr_code text.
        join.findViewById(R.id.submitButton).performClick();
        assertTrue(device.runUntil(() -> Screen.shows(join, app.getString(R.string.no_valid_qr_code)), 5000));
        // A well-formed code that no presentation has is sent to the server and is answered with
        // the 404 text.
        Screen.type(join.findViewById(R.id.secondEditText), "QQQQ0000");
        join.findViewById(R.id.submitButton).performClick();
        assertTrue(device.runUntil(() -> Screen.shows(join, app.getString(R.string.error_http_404)), 10000));
        // Neither failure leaves the join screen.
        assertTrue(device.top() == join);
    }
}
