/*
 * Holds the hour and minute pickers and the save and cancel buttons of the picker dialog. inflate
 * builds a detached view from the layout and passes it to bind. bind looks up the four views in
 * that order and throws a NullPointerException naming the first id it cannot find. A returned
 * binding therefore has all four views; it sets no picker ranges or values itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.welvonor.android.R;

/**
 * Views of the duration picker dialog (layout picker_dialog).
 */
public final class PickerDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NumberPicker hourPicker;

  @NonNull
  public final NumberPicker minutePicker;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final Button cancelButton;

  private PickerDialogBinding(@NonNull LinearLayout rootView, @NonNull NumberPicker hourPicker,
      @NonNull NumberPicker minutePicker, @NonNull Button saveButton,
      @NonNull Button cancelButton) {
    this.rootView = rootView;
    this.hourPicker = hourPicker;
    this.minutePicker = minutePicker;
    this.saveButton = saveButton;
    this.cancelButton = cancelButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_ attributes from the XML are not applied.
    return bind(inflater.inflate(R.layout.picker_dialog, null, false));
  }

  @NonNull
  public static PickerDialogBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out here keeps the failing id, which the lines after the block turn into its
    // resource name.
    missingId: {
      id = R.id.picker_hour_picker;
      NumberPicker hourPicker = ViewBindings.findChildViewById(rootView, id);
      if (hourPicker == null) {
        break missingId;
      }

      id = R.id.picker_minute_picker;
      NumberPicker minutePicker = ViewBindings.findChildViewById(rootView, id);
      if (minutePicker == null) {
        break missingId;
      }

      id = R.id.picker_save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.picker_cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws.
      return new PickerDialogBinding((LinearLayout) rootView, hourPicker, minutePicker, saveButton, cancelButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
