/*
 * Holds the button and RecyclerView of the summary layout, bound from a root that is already
 * inflated. bind finds the button first, then the list, and throws a NullPointerException naming
 * the first id it cannot find. The root must be a ConstraintLayout for the cast to succeed.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.welvonor.android.R;

/**
 * Views of the included language bottom sheet (layout summary).
 */
public final class SummaryBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button languageButton;

  @NonNull
  public final RecyclerView recyclerView;

  private SummaryBinding(@NonNull ConstraintLayout rootView, @NonNull Button languageButton,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.languageButton = languageButton;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SummaryBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still set, falling through to the exception below the
    // block.
    missingId: {
      id = R.id.summary_language_button;
      Button languageButton = ViewBindings.findChildViewById(rootView, id);
      if (languageButton == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only when both views exist.
      return new SummaryBinding((ConstraintLayout) rootView, languageButton, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
