package com.welvonor.android.presentations;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import app.language.AccountCache;
import app.language.GlossaryCache;
import com.google.gson.JsonObject;
import com.welvonor.android.R;
import com.welvonor.android.activities.PresentAppLoggedInActivity;
import com.welvonor.android.activities.PresentationSetupActivity;
import gateway.Gateway;
import java.lang.reflect.Method;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Create and edit a presentation (PresentationSetupActivity, DurationPickerDialog). */
public class PresentationSetupTest extends PresentationsTest {

    /** Signs in, waits for the accounts and glossaries the form offers, and opens the form by the list's button. */
    private Activity newPresentationForm() throws Exception {
        presenter();
        Activity list = signIn();
        assertTrue(device.runUntil(() -> !AccountCache.instance.getAccounts().isEmpty() && !GlossaryCache.getGlossaries().isEmpty(), 10000));
        ((Button) view(list, "secondaryButton")).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof PresentationSetupActivity, 5000));
        return device.top();
    }

    /** Turns a picker of the duration dialog as a finger would (the change is reported). */
    private static void turn(NumberPicker picker, int value) throws Exception {
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(picker, value, true);
    }

    private static JsonObject stored(String title) {
        return Gateway.presentations().stream().filter(p -> p.get("title").getAsString().equals(title)).findFirst().orElse(null);
    }

    @Test
    public void saveCreatesThePresentationFromTheForm() throws Exception {
        email = "setup-create@example.org";
        Activity form = newPresentationForm();
        String accessKey = ((EditText) view(form, "nameInput")).getText().toString();
        String attendKey = ((EditText) view(form, "regionInput")).getText().toString();
        assertTrue(accessKey.matches("[1-9]{6}"));
        assertTrue(attendKey.matches("[A-Z][1-9]{5}"));

        ((EditText) view(form, "captionInput")).setText("Launch day");
        ((EditText) view(form, "notificationInput")).setText("Grace");
        ((View) view(form, "themeContainer")).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        turn(picker.findViewById(R.id.picker_hour_picker), 1);
        turn(picker.findViewById(R.id.picker_minute_picker), 6);
        picker.findViewById(R.id.picker_save_button).performClick();
        assertEquals(app.getString(R.string.duration_format_1, 1, 30), ((TextView) view(form, "phoneLabel")).getText().toString());

        ((Spinner) view(form, "fontSpinner")).setSelection(1);
        ((Spinner) view(form, "formatSpinner")).setSelection(2);
        ((Switch) view(form, "notificationSwitch")).setChecked(true);
        form.findViewById(R.id.setup_timezone_container).performClick();
        pickLanguage(view(form, "languageSelect"), "Italian");
        ((Button) view(form, "saveButton")).performClick();

        assertTrue(device.runUntil(() -> device.top() instanceof PresentAppLoggedInActivity, 10000));
        JsonObject p = stored("Launch day");
        assertEquals("Grace", p.get("presenterName").getAsString());
        assertEquals(90, p.get("requiredMinutes").getAsInt());
        assertEquals(accessKey, p.get("accessKey").getAsString());
        assertEquals(attendKey, p.get("attendKey").getAsString());
        assertEquals("REQUIRE_KEY", p.get("restriction").getAsString());
        assertEquals("ALL", p.get("saveTranscriptMode").getAsString());
        assertEquals("it-IT", p.get("languageCode").getAsString());
        assertTrue(p.get("permanent").getAsBoolean());
        assertEquals(GlossaryCache.getGlossaries().get(0).getId(), p.get("glossaryId").getAsString());
        assertEquals(AccountCache.instance.getAccounts().get(0).getId(), p.get("accountId").getAsString());
    }
}
