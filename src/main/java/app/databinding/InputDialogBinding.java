/*
 * Holds the edit text and two buttons of the input dialog, made either by inflating that layout or
 * by binding a root that is already inflated. bind checks the three views in order and throws a
 * NullPointerException naming the first id it cannot find, so every field is set when a binding is
 * returned.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.welvonor.android.R;

/**
 * Views of the text input dialog (layout input_dialog).
 */
public final class InputDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText inputText;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final Button cancelButton;

  private InputDialogBinding(@NonNull LinearLayout rootView, @NonNull EditText inputText,
      @NonNull Button submitButton, @NonNull Button cancelButton) {
    this.rootView = rootView;
    this.inputText = inputText;
    this.submitButton = submitButton;
    this.cancelButton = cancelButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // The layout is inflated with no parent and is not attached, which leaves the caller to place
    // the root, for example as a dialog's content.
    return bind(inflater.inflate(R.layout.input_dialog, null, false));
  }

  @NonNull
  public static InputDialogBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out of this block with id still set to that view; falling past the
    // return leads to the exception.
    missingId: {
      id = R.id.input_text;
      EditText inputText = ViewBindings.findChildViewById(rootView, id);
      if (inputText == null) {
        break missingId;
      }

      id = R.id.input_submit_button;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.input_cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      return new InputDialogBinding((LinearLayout) rootView, inputText, submitButton, cancelButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
