package com.welvonor.android.presentations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.welvonor.android.AppTest;
import gateway.Gateway;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** What the presentation job tests share: presentations on the gateway stand-in, the screens' views, the starts of live screens. */
public abstract class PresentationsTest extends AppTest {

    /** A presentation of the test's user on the gateway stand-in: its title, access key and restriction. */
    protected JsonObject presentation(String title, String accessKey, String restriction) throws Exception {
        presenter();
        JsonObject f = new JsonObject();
        f.addProperty("title", title);
        f.addProperty("accessKey", accessKey);
        f.addProperty("attendKey", "ATTEND-" + accessKey);
        f.addProperty("presenterName", "Ada");
        f.addProperty("languageCode", "de-DE");
        f.addProperty("restriction", restriction);
        f.addProperty("saveTranscriptMode", "ALL");
        f.addProperty("requiredMinutes", 90);
        return Gateway.addPresentation(email, f);
    }

    /** Registers the test's user with a glossary of their own. */
    protected void presenter() {
        if (signin.SignIn.user(email) != null) return;
        hosts.Hosts.registerUser(email, password, "Ada", "Lovelace");
        Gateway.addGlossary(email, "Board terms");
    }

    /** A view of the activity's view binding, by the binding's field name. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, String name) throws Exception {
        Object binding = field(activity, "binding");
        return (T) field(binding, name);
    }

    protected static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException next) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Runs the main looper until the app starts an activity of this class, and returns the Intent without opening it
     * (the live screens it opens start their own services).
     */
    protected Intent started(Class<? extends Activity> cls, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                return shadowOf(app).getNextStartedActivity();
            }
            if (next != null) device.run(0);
            Thread.sleep(20);
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    /** Like device.runUntil, with the device's clock moving along (delayed posts come due). */
    protected boolean runTimed(java.util.function.BooleanSupplier done, long ms) throws Exception {
        return device.runUntil(() -> {
            if (done.getAsBoolean()) return true;
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(20));
            return false;
        }, ms);
    }

    /** Taps the language whose entry in the language sheet starts with this name. */
    protected void pickLanguage(View sheet, String name) throws Exception {
        android.widget.ListView list = null;
        for (int i = 0; i < ((ViewGroup) sheet).getChildCount(); i++) {
            if (((ViewGroup) sheet).getChildAt(i) instanceof android.widget.ListView) list = (android.widget.ListView) ((ViewGroup) sheet).getChildAt(i);
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(name)) {
                list.performItemClick(null, i, i);
                device.run(0);
                return;
            }
        }
        throw new AssertionError("no language " + name);
    }

    /** The texts the top screen and its latest dialog show (snackbars included). */
    protected List<String> texts() {
        List<String> out = new ArrayList<>();
        if (device.top() != null) collect(device.top().getWindow().getDecorView(), out);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), out);
        return out;
    }

    protected boolean shows(String text) {
        return texts().contains(text);
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
