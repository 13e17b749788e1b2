/*
 * Gives typed access to a progress panel, found under a ConstraintLayout root: an image, a
 * LinearLayout container, a progress bar and a text label. inflate creates the view tree and
 * defers to bind, which performs the four lookups and builds the binding. The root also serves as
 * contentLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class ProgressStateBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the root view, not a child: bind passes the same cast root for both rootView and
   * contentLayout, so they are one object.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView progressImage;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final ProgressBar progressStatus;

  @NonNull
  public final TextView progressText;

  private ProgressStateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull ImageView progressImage,
      @NonNull LinearLayout progressLayout, @NonNull ProgressBar progressStatus,
      @NonNull TextView progressText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.progressImage = progressImage;
    this.progressLayout = progressLayout;
    this.progressStatus = progressStatus;
    this.progressText = progressText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the optional parent only supplies layout params. Attaching,
    // when requested, happens just after and needs a non-null parent.
    View root = inflater.inflate(2131492918, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressStateBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup, so a root that is not a ConstraintLayout fails with
    // ClassCastException before any child is searched.
    ConstraintLayout contentLayout = (ConstraintLayout) rootView;
    int id;
    // id keeps the last attempted ID. If any of the four lookups returns null, the break lands
    // below with id naming that view for the exception message.
    missingId: {
      id = 2131296608;
      ImageView progressImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (progressImage == null) {
        break missingId;
      }

      id = 2131297182;
      LinearLayout progressLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = 2131297183;
      ProgressBar progressStatus = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressStatus == null) {
        break missingId;
      }

      id = 2131297184;
      TextView progressText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      return new ProgressStateBinding(contentLayout, contentLayout, progressImage,
          progressLayout, progressStatus, progressText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
