/*
 * Inflates the settings screen and finds eighteen views by id in the constructor, keeping them as
 * public final fields. The lookups are plain findViewById calls with no null checks. A view absent
 * from the layout therefore leaves its field null instead of throwing; only the root is marked
 * @NonNull.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.welvonor.android.R;
import com.welvonor.android.views.LanguageSelectView;

/**
 * Views of the Settings screen (layout settings_screen) that SettingsActivity reads.
 */
public final class SettingsScreenBinding {
  @NonNull
  private final CoordinatorLayout rootView;
  public final LanguageSelectView languageSelectSheet;
  /**
   * These are kept as plain Views, so only View methods such as visibility and click listeners are
   * available on them.
   */
  public final View progressView, accountRow, accountDivider, signInRow, signInDivider,
      transcriptRow, transcriptDivider, userRow, userDivider, logoutRow, logoutDivider, voiceRow,
      voiceDivider;
  public final TextView languageNameText, voiceNameText, websiteLinkText;
  public final Toolbar toolbar;

  /**
   * The constructor is private, so inflate is the only way to get an instance; findViewById
   * searches the root itself and all its descendants.
   */
  private SettingsScreenBinding(@NonNull CoordinatorLayout root) {
    rootView = root;
    languageSelectSheet = root.findViewById(R.id.language_select_sheet);
    progressView = root.findViewById(R.id.progress_view);
    accountRow = root.findViewById(R.id.account_row);
    accountDivider = root.findViewById(R.id.account_divider);
    signInRow = root.findViewById(R.id.sign_in_row);
    signInDivider = root.findViewById(R.id.sign_in_divider);
    transcriptRow = root.findViewById(R.id.transcript_row);
    transcriptDivider = root.findViewById(R.id.transcript_divider);
    userRow = root.findViewById(R.id.user_row);
    userDivider = root.findViewById(R.id.user_divider);
    logoutRow = root.findViewById(R.id.logout_row);
    logoutDivider = root.findViewById(R.id.logout_divider);
    voiceRow = root.findViewById(R.id.voice_row);
    voiceDivider = root.findViewById(R.id.voice_divider);
    languageNameText = root.findViewById(R.id.language_name_text);
    voiceNameText = root.findViewById(R.id.voice_name_text);
    websiteLinkText = root.findViewById(R.id.website_link_text);
    toolbar = root.findViewById(R.id.toolbar);
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // The inflated root is cast to CoordinatorLayout, so the layout's root must be one.
    return new SettingsScreenBinding(
        (CoordinatorLayout) inflater.inflate(R.layout.settings_screen, null, false));
  }
}
