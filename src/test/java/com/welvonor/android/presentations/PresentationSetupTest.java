/*
 * Exercises PresentationSetupActivity for creating, validating and editing a presentation.
 * newPresentationForm waits for AccountCache and GlossaryCache to fill, because a new record takes
 * the first account and the first glossary. The create test fills the form and sets the duration
 * through the picker dialog, then finds the saved record by title with stored(). The validation
 * test saves with one fault at a time through refused(), fixing each fault before causing the
 * next. The edit test opens the form with a cached PresentationModel and the new flag false, then
 * checks the update on the Gateway.
 */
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
import app.language.PresentationCache;
import app.support.AppConfig;
import android.content.Intent;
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
        // Registers the user and a glossary before signing in, so the caches the form reads have
        // data to load.
        presenter();
        Activity list = signIn();
        // Both caches fill asynchronously; waiting until neither is empty makes the get(0) lookups
        // in the create test's assertions valid.
        assertTrue(device.runUntil(() -> !AccountCache.instance.getAccounts().isEmpty() && !GlossaryCache.getGlossaries().isEmpty(), 10000));
        ((Button) view(list, "secondaryButton")).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof PresentationSetupActivity, 5000));
        return device.top();
    }

    /** Turns a picker of the duration dialog as a finger would (the change is reported). */
    private static void turn(NumberPicker picker, int value) throws Exception {
        // NumberPicker.setValue does not notify the value-change listener, so the private
        // setValueInternal is reached through reflection and called with true to notify it.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(picker, value, true);
    }

    private static JsonObject stored(String title) {
        // Scans every Gateway presentation for the first whose title matches and returns null if
        // none does, which the validation test uses to show that nothing was stored.
        return Gateway.presentations().stream().filter(p -> p.get("title").getAsString().equals(title)).findFirst().orElse(null);
    }

    @Test
    public void saveCreatesThePresentationFromTheForm() throws Exception {
        email = "setup-create@example.org";
        Activity form = newPresentationForm();
        String accessKey = ((EditText) view(form, "nameInput")).getText().toString();
        String attendKey = ((EditText) view(form, "regionInput")).getText().toString();
        // The form prefills generated keys: six digits from 1 to 9 for the access key, and one
        // uppercase letter followed by five such digits for the attend key.
        assertTrue(accessKey.matches("[1-9]{6}"));
        assertTrue(attendKey.matches("[A-Z][1-9]{5}"));

        ((EditText) view(form, "captionInput")).setText("Launch day");
        ((EditText) view(form, "notificationInput")).setText("Grace");
        ((View) view(form, "themeContainer")).performClick();
        // The click on themeContainer showed the duration dialog, so the most recent dialog is the
        // picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        turn(picker.findViewById(R.id.picker_hour_picker), 1);
        // Together these two picker values give the 1 hour 30 shown in phoneLabel and the 90
        // requiredMinutes stored.
        turn(picker.findViewById(R.id.picker_minute_picker), 6);
        picker.findViewById(R.id.picker_save_button).performClick();
        assertEquals(app.getString(R.string.duration_format_1, 1, 30), ((TextView) view(form, "phoneLabel")).getText().toString());

        ((Spinner) view(form, "fontSpinner")).setSelection(1);
        ((Spinner) view(form, "formatSpinner")).setSelection(2);
        ((Switch) view(form, "notificationSwitch")).setChecked(true);
        form.findViewById(R.id.setup_timezone_container).performClick();
        // Choosing Italian in the sheet is stored as languageCode it-IT.
        pickLanguage(view(form, "languageSelect"), "Italian");
        ((Button) view(form, "saveButton")).performClick();

        // Saving a new presentation ends on the logged-in list.
        assertTrue(device.runUntil(() -> device.top() instanceof PresentAppLoggedInActivity, 10000));
        JsonObject p = stored("Launch day");
        assertEquals("Grace", p.get("presenterName").getAsString());
        assertEquals(90, p.get("requiredMinutes").getAsInt());
        assertEquals(accessKey, p.get("accessKey").getAsString());
        assertEquals(attendKey, p.get("attendKey").getAsString());
        // The selections made above are stored as REQUIRE_KEY for fontSpinner position 1, ALL for
        // formatSpinner position 2, and permanent true for the switch.
        assertEquals("REQUIRE_KEY", p.get("restriction").getAsString());
        assertEquals("ALL", p.get("saveTranscriptMode").getAsString());
        assertEquals("it-IT", p.get("languageCode").getAsString());
        assertTrue(p.get("permanent").getAsBoolean());
        // The saved record takes the first cached glossary and the first cached account.
        assertEquals(GlossaryCache.getGlossaries().get(0).getId(), p.get("glossaryId").getAsString());
        assertEquals(AccountCache.instance.getAccounts().get(0).getId(), p.get("accountId").getAsString());
    }

    /** Saves and expects the message; nothing is stored. */
    private void refused(Activity form, int message) throws Exception {
        ((Button) view(form, "saveButton")).performClick();
        // shows() collects the texts of visible views on the top screen and on the latest dialog
        // while it is showing, waiting up to 3000 ms for the message.
        assertTrue(device.runUntil(() -> shows(app.getString(message)), 3000));
        // Once dismissed, this dialog is no longer showing, so its message cannot satisfy the next
        // check.
        ShadowDialog.getLatestDialog().dismiss();
        // A refused save leaves the form open rather than navigating away.
        assertTrue(device.top() == form);
    }

    @Test
    public void saveRefusesBlankNamesPastTimesAndBadKeysWithTheCodesMessages() throws Exception {
        email = "setup-refused@example.org";
        Activity form = newPresentationForm();
        ((EditText) view(form, "captionInput")).setText(" ");
        // A caption of a single space counts as blank.
        refused(form, R.string.general_caption_blank);
        ((EditText) view(form, "captionInput")).setText("Checked talk");
        ((EditText) view(form, "notificationInput")).setText("");
        // An empty presenter name is refused once the caption is valid.
        refused(form, R.string.general_presenter_blank);
        ((EditText) view(form, "notificationInput")).setText("Grace");

        ((PresentationSetupActivity) form).onTimeSet(null, 0, 0);
        ((PresentationSetupActivity) form).onDateSet(null, 2020, 0, 1);
        // Midnight on the first day of 2020 is in the past; onDateSet months are zero-based, so 0
        // is January.
        refused(form, R.string.error_presentation_time_incorrect);
        ((PresentationSetupActivity) form).onDateSet(null, 2099, 0, 1);

        ((EditText) view(form, "nameInput")).setText("12345");
        // Five digits fall short of the six-character minimum for the access key.
        refused(form, R.string.a_password_should_be_between_6_20_character_long);
        ((EditText) view(form, "nameInput")).setText("123456789");
        ((EditText) view(form, "regionInput")).setText("A".repeat(21));
        // Twenty-one characters exceed the 20-character maximum for the attend key.
        refused(form, R.string.your_name_should_be_6_20_characters);
        ((EditText) view(form, "regionInput")).setText("123456789");
        ((Spinner) view(form, "fontSpinner")).setSelection(1);
        // With a key-requiring restriction selected and both keys set to the same nine digits, the
        // save is refused for matching keys.
        refused(form, R.string.error_presentation_passwords_match);
        // None of the refused saves created a record with this caption.
        assertEquals(null, stored("Checked talk"));
    }

    @Test
    public void editShowsThePresentationAndSaveUpdatesIt() throws Exception {
        email = "setup-edit@example.org";
        // REQUIRE_KEY makes the form show the attend key's container.
        JsonObject p = presentation("Draft title", "key-929292", "REQUIRE_KEY");
        String code = p.get("presentationCode").getAsString();
        Activity list = signIn();
        // The edit Intent carries the cached PresentationModel, so the list must have loaded the
        // record into PresentationCache first.
        assertTrue(device.runUntil(() -> PresentationCache.instance.findById(code) != null && !GlossaryCache.getGlossaries().isEmpty(), 10000));
        Intent edit = new Intent(list, PresentationSetupActivity.class)
                .putExtra("presentation", PresentationCache.instance.findById(code)).putExtra(new AppConfig().getIsNewPresentationKey(), false);
        list.startActivity(edit);
        assertTrue(device.runUntil(() -> device.top() instanceof PresentationSetupActivity, 5000));
        Activity form = device.top();
        assertEquals("Draft title", ((EditText) view(form, "captionInput")).getText().toString());
        // presentation() builds the attend key as ATTEND- followed by the access key, and the form
        // shows it unchanged.
        assertEquals("ATTEND-key-929292", ((EditText) view(form, "regionInput")).getText().toString());
        assertEquals(View.VISIBLE, ((View) view(form, "regionContainer")).getVisibility());
        assertEquals(app.getString(R.string.duration_format_1, 1, 30), ((TextView) view(form, "phoneLabel")).getText().toString());

        ((PresentationSetupActivity) form).onDateSet(null, 2099, 5, 1);
        ((EditText) view(form, "captionInput")).setText("Final title");
        ((Button) view(form, "saveButton")).performClick();
        // An edit save goes back to the list instance that started it.
        assertTrue(device.runUntil(() -> device.top() == list, 10000));
        JsonObject saved = Gateway.presentationOf(code);
        assertEquals("Final title", saved.get("title").getAsString());
        // Restriction and duration were not touched and keep their stored values.
        assertEquals("REQUIRE_KEY", saved.get("restriction").getAsString());
        assertEquals(90, saved.get("requiredMinutes").getAsInt());
    }
}
