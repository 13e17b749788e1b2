package com.welvonor.android.signin;

import static com.welvonor.android.AppTest.find;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/** What the user sees: a screen's binding, its texts and its views. */
public final class Views {
    private Views() {}

    /** The screen's (or dialog's) view binding, kept in its "binding" field. */
    @SuppressWarnings("unchecked")
    public static <T> T binding(Object screen) throws Exception {
        java.lang.reflect.Field f = screen.getClass().getDeclaredField("binding");
        f.setAccessible(true);
        return (T) f.get(screen);
    }

    /** Whether a visible view of the screen (a snackbar included) reads this text. */
    public static boolean shows(Activity a, String text) {
        return find(a.getWindow().getDecorView(), TextView.class, v -> visible(v) && v.getText().toString().equals(text)) != null;
    }

    private static boolean visible(View v) {
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) if (((View) p).getVisibility() != View.VISIBLE) return false;
        return true;
    }

    /** The texts (snackbars included) each screen of this class showed as the user left it, from now on. */
    public static java.util.List<String> textsWhenLeft(android.app.Application app, Class<? extends Activity> type) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        app.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityPaused(Activity a) {
                if (type.isInstance(a)) find(a.getWindow().getDecorView(), TextView.class, v -> !texts.add(v.getText().toString()));
            }
            @Override public void onActivityCreated(Activity a, android.os.Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
        return texts;
    }
}
