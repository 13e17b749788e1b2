package com.welvonor.android.attend;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import org.robolectric.shadows.ShadowDialog;

/** What the user sees and types on a screen: visible texts of the activity and of its latest dialog. */
final class Screen {
    private Screen() {}

    /** Types text into the field one key at a time, as the keyboard does (so the field's watchers run per key). */
    static void type(EditText field, String text) {
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
    }

    /** True when the text is visible on the activity or on its latest open dialog. */
    static boolean shows(Activity a, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return shows(a.getWindow().getDecorView(), text) || d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        if (!v.isShown()) return false;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
