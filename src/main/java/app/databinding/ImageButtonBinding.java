/*
 * Holds typed references to the views of a LinearLayout-rooted layout. These are a nested
 * HeaderBinding for an included header, a button, two image views, an inner LinearLayout and a
 * toolbar. inflate builds the view tree without attaching it, optionally adds it to the parent,
 * and passes the root to bind. bind checks six ids in order and returns a new instance only when
 * all are found. Otherwise it throws a NullPointerException naming the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

public final class ImageButtonBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Wraps the included header layout, and its own views are reached through this binding, not
   * through fields of this class.
   */
  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView iconStart;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView iconEnd;

  @NonNull
  public final Toolbar toolbar;

  private ImageButtonBinding(@NonNull LinearLayout rootView, @NonNull HeaderBinding header,
      @NonNull Button actionButton, @NonNull ImageView iconStart,
      @NonNull LinearLayout contentLayout, @NonNull ImageView iconEnd, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.header = header;
    this.actionButton = actionButton;
    this.iconStart = iconStart;
    this.contentLayout = contentLayout;
    this.iconEnd = iconEnd;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies layout params during inflation. If attachToParent is true, parent must be
   * non-null, since addView is then called on it directly.
   */
  @NonNull
  public static ImageButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131492897, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageButtonBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    missingId: {
      id = 2131296415;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Runs before the button lookup, so the header is already bound when a later child turns out
      // to be missing and bind throws.
      HeaderBinding headerBinding = HeaderBinding.bind(header);

      id = 2131296420;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131296428;
      ImageView iconStart = ViewBindings.findChildViewById(rootView, id);
      if (iconStart == null) {
        break missingId;
      }

      id = 2131296429;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131296430;
      ImageView iconEnd = ViewBindings.findChildViewById(rootView, id);
      if (iconEnd == null) {
        break missingId;
      }

      id = 2131297252;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of any other class throws ClassCastException
      // here, after all six lookups have passed.
      return new ImageButtonBinding((LinearLayout) rootView, headerBinding, actionButton, iconStart,
          contentLayout, iconEnd, toolbar);
    }
    // id still holds the failing lookup. For example, a missing toolbar leaves the toolbar's id,
    // which getResourceName turns into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
