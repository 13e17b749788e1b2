/*
 * Binds a CoordinatorLayout-rooted layout holding a title TextView, a ConstraintLayout, an
 * ImageView and a RecyclerView. Only the three-argument inflate exists, so callers always choose a
 * parent and an attach flag. It inflates detached, optionally adds the root to parent, and hands
 * it to bind. bind looks up the four children in order and throws a NullPointerException naming
 * the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

public final class RecyclerListBinding {
  private final CoordinatorLayout rootView;

  public final TextView titleText;

  public final ConstraintLayout contentLayout;

  public final ImageView imageView;

  public final RecyclerView recyclerView;

  /**
   * Private; bind calls it only once all four children are non-null.
   */
  private RecyclerListBinding(CoordinatorLayout rootView, TextView titleText,
      ConstraintLayout contentLayout, ImageView imageView,
      RecyclerView recyclerView) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
    this.imageView = imageView;
    this.recyclerView = recyclerView;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static RecyclerListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false, since addView below would otherwise be
    // called on null. Inflating with attach false still takes layout params from a non-null
    // parent.
    View root = inflater.inflate(2131492954, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RecyclerListBinding bind(View rootView) {
    int id;
    // id tracks the current lookup. If the title and ConstraintLayout are found but the ImageView
    // lookup returns null, the break leaves id at the third value and the message names that
    // entry.
    missingId: {
      id = 2131296369;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131296370;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131297140;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131297145;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout throws ClassCastException here, after every child
      // lookup has succeeded.
      return new RecyclerListBinding((CoordinatorLayout) rootView, titleText, contentLayout,
          imageView, recyclerView);
    }
    // getResourceName builds the readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
