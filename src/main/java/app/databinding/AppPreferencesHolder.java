package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * The included connection banner (layout app_preferences_holder); callers show or hide its root.
 */
public final class AppPreferencesHolder {
  @NonNull
  private final LinearLayout rootView;

  private AppPreferencesHolder(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppPreferencesHolder bind(@NonNull View rootView) {
    return new AppPreferencesHolder((LinearLayout) rootView);
  }
}
