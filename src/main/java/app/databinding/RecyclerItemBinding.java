/*
 * Binds three views that a layout inflates straight into a caller-supplied parent instead of under
 * a root of its own. inflate adds the layout's content to parent and then runs bind on parent
 * itself, so the lookups search the parent's whole subtree for the image, text and list views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

public final class RecyclerItemBinding {
  /**
   * The view bind was called with. After inflate this is the parent, not an inflated root, and no
   * getRoot accessor exposes it.
   */
  private final View rootView;

  public final ImageView imageView;

  public final TextView textView;

  public final RecyclerView recyclerView;

  private RecyclerItemBinding(View rootView, ImageView imageView,
      TextView textView, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView = textView;
    this.recyclerView = recyclerView;
  }

  public static RecyclerItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent) {
    // parent is required because the content is attached to it directly; there is no detached form
    // of inflate.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to a non-null parent, which the check above guarantees, so
    // no addView step follows.
    inflater.inflate(2131492955, parent);
    return bind(parent);
  }

  public static RecyclerItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = 2131296616;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131296636;
      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = 2131296683;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new RecyclerItemBinding(rootView, imageView, textView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
