/*
 * Holds the seven views of the presentation ended dialog: a dismiss view, three texts and three
 * buttons. inflate creates a detached view from the layout, and bind looks the views up in a fixed
 * order, throwing a NullPointerException that names the first id not found. A returned binding
 * therefore holds no null view, and the root must be a LinearLayout for the cast to succeed.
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
 * Views of the presentation ended/lost dialog (layout presentation_ended).
 */
public final class PresentationEndedBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a plain View, so the dismiss control can be any view type in the layout; callers get
   * only View methods, such as click listeners, on it.
   */
  @NonNull
  public final View dismissButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final Button okButton;

  @NonNull
  public final Button leaveButton;

  @NonNull
  public final Button cancelButton;

  private PresentationEndedBinding(@NonNull LinearLayout rootView, @NonNull View dismissButton,
      @NonNull TextView titleText, @NonNull TextView captionText, @NonNull TextView noteText,
      @NonNull Button okButton, @NonNull Button leaveButton, @NonNull Button cancelButton) {
    this.rootView = rootView;
    this.dismissButton = dismissButton;
    this.titleText = titleText;
    this.captionText = captionText;
    this.noteText = noteText;
    this.okButton = okButton;
    this.leaveButton = leaveButton;
    this.cancelButton = cancelButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationEndedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the caller decides where the root goes, and the root's own
    // layout_ attributes from the XML are not applied.
    return bind(inflater.inflate(R.layout.presentation_ended, null, false));
  }

  @NonNull
  public static PresentationEndedBinding bind(@NonNull View rootView) {
    int id;
    // Any lookup that returns null breaks out with id naming that view, so the return below is
    // skipped.
    missingId: {
      id = R.id.ended_dismiss_button;
      View dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.ended_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.ended_caption_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.ended_note_text;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.ended_ok_button;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.ended_leave_button;
      Button leaveButton = ViewBindings.findChildViewById(rootView, id);
      if (leaveButton == null) {
        break missingId;
      }

      id = R.id.ended_cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      return new PresentationEndedBinding((LinearLayout) rootView, dismissButton, titleText, captionText, noteText, okButton, leaveButton, cancelButton);
    }
    // getResourceName turns the int id into its package:type/entry text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
