/*
 * Finds the seven views of the header layout once and keeps them in public final fields for
 * callers. bind looks them up in a fixed order. The first one not found ends the search and is
 * reported by resource name in a NullPointerException, so a returned binding never holds a null
 * view. The root is cast to LinearLayout, so any other root type fails with a ClassCastException.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.welvonor.android.R;

/**
 * Views of the included call header (layout header): the other party and the call state.
 */
public final class HeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView initialsText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView callerText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final Button rejectButton;

  /**
   * The constructor is private, so every instance comes from bind after all seven lookups have
   * succeeded.
   */
  private HeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView initialsText,
      @NonNull TextView nameText, @NonNull TextView emailText, @NonNull TextView callerText,
      @NonNull TextView statusText, @NonNull Button acceptButton, @NonNull Button rejectButton) {
    this.rootView = rootView;
    this.initialsText = initialsText;
    this.nameText = nameText;
    this.emailText = emailText;
    this.callerText = callerText;
    this.statusText = statusText;
    this.acceptButton = acceptButton;
    this.rejectButton = rejectButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block and skips the return; id then still
    // holds the id that was not found.
    missingId: {
      id = R.id.header_initials_text;
      TextView initialsText = ViewBindings.findChildViewById(rootView, id);
      if (initialsText == null) {
        break missingId;
      }

      id = R.id.header_name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.header_email_text;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.header_caller_text;
      TextView callerText = ViewBindings.findChildViewById(rootView, id);
      if (callerText == null) {
        break missingId;
      }

      id = R.id.header_status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.header_accept_button;
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.header_reject_button;
      Button rejectButton = ViewBindings.findChildViewById(rootView, id);
      if (rejectButton == null) {
        break missingId;
      }

      // Reached only when all seven views were found.
      return new HeaderBinding((LinearLayout) rootView, initialsText, nameText, emailText, callerText, statusText, acceptButton, rejectButton);
    }
    // getResourceName gives the full package:type/entry name, so a missing header_status_text
    // shows up under that entry name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
