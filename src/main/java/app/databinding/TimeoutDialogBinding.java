/*
 * Holds the title and time texts, the primary, alternative and cancel buttons, and a secondary
 * view of the timeout dialog. inflate creates a detached view from the layout and passes it to
 * bind. bind checks the six views in a fixed order and throws a NullPointerException naming the
 * first id it cannot find. The root must be a LinearLayout, and a returned binding holds no null
 * view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.welvonor.android.R;

/**
 * Views of the timeout/confirm dialog (layout timeout_dialog).
 */
public final class TimeoutDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final Button primaryButton;

  /**
   * A plain View, not a Button, so any view type with this id is accepted and callers get only
   * View methods on it.
   */
  @NonNull
  public final View secondaryView;

  @NonNull
  public final Button alternativeButton;

  @NonNull
  public final Button cancelButton;

  /**
   * The constructor is private; instances come only from bind after every lookup has succeeded.
   */
  private TimeoutDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText,
      @NonNull TextView timeText, @NonNull Button primaryButton, @NonNull View secondaryView,
      @NonNull Button alternativeButton, @NonNull Button cancelButton) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.timeText = timeText;
    this.primaryButton = primaryButton;
    this.secondaryView = secondaryView;
    this.alternativeButton = alternativeButton;
    this.cancelButton = cancelButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimeoutDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.timeout_dialog, null, false));
  }

  @NonNull
  public static TimeoutDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each null result breaks out of this block with id left at the failing view, which skips the
    // return.
    missingId: {
      id = R.id.timeout_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.timeout_time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.timeout_primary_button;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.timeout_secondary_view;
      View secondaryView = ViewBindings.findChildViewById(rootView, id);
      if (secondaryView == null) {
        break missingId;
      }

      id = R.id.timeout_alternative_button;
      Button alternativeButton = ViewBindings.findChildViewById(rootView, id);
      if (alternativeButton == null) {
        break missingId;
      }

      id = R.id.timeout_cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      return new TimeoutDialogBinding((LinearLayout) rootView, titleText, timeText, primaryButton, secondaryView, alternativeButton, cancelButton);
    }
    // The id becomes its package:type/entry resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
