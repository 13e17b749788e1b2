/*
 * Binds a ConstraintLayout-rooted layout to typed fields for its content, body and footer layouts,
 * scroll view, button, two images, two side panels and toolbar. An included header is held as a
 * nested CardItemBinding. inflate creates the view tree from a layout resource and hands its root
 * to bind. bind looks up eleven children in a fixed order and returns an instance only when every
 * one is present. The first absent id ends the search and is reported by resource name in a
 * NullPointerException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

public final class DetailBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * Holds the binding for the included header, not the header view itself, and its inner views are
   * reached through this object.
   */
  @NonNull
  public final CardItemBinding header;

  @NonNull
  public final ConstraintLayout bodyLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final ImageView imageTop;

  @NonNull
  public final ImageView imageBottom;

  @NonNull
  public final LinearLayout leftPanel;

  @NonNull
  public final LinearLayout rightPanel;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances exist only through bind, after every lookup has succeeded.
   */
  private DetailBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull CardItemBinding header, @NonNull ConstraintLayout bodyLayout,
      @NonNull ScrollView scrollView, @NonNull Button actionButton,
      @NonNull ConstraintLayout footerLayout, @NonNull ImageView imageTop,
      @NonNull ImageView imageBottom, @NonNull LinearLayout leftPanel,
      @NonNull LinearLayout rightPanel, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.header = header;
    this.bodyLayout = bodyLayout;
    this.scrollView = scrollView;
    this.actionButton = actionButton;
    this.footerLayout = footerLayout;
    this.imageTop = imageTop;
    this.imageBottom = imageBottom;
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards means bind always
    // receives the layout's own root. If the inflater attached the view itself, it would return
    // the parent instead.
    View root = inflater.inflate(2131492895, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be this layout's root. The views are searched among its children, and it is cast
   * to ConstraintLayout when the instance is built.
   */
  @NonNull
  public static DetailBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so a missing view can be reported by name.
    int id;
    missingId: {
      id = 2131296412;
      // findChildViewById returns whatever type the variable asks for. A view with this id but of
      // another class therefore fails here with ClassCastException instead of breaking out.
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131296416;
      // The header is looked up as a plain View because it is an included layout. It is then
      // handed to CardItemBinding.bind before the remaining lookups run.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      CardItemBinding headerBinding = CardItemBinding.bind(header);

      id = 2131296417;
      ConstraintLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }

      id = 2131296419;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131296420;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131296422;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131296423;
      ImageView imageTop = ViewBindings.findChildViewById(rootView, id);
      if (imageTop == null) {
        break missingId;
      }

      id = 2131296427;
      ImageView imageBottom = ViewBindings.findChildViewById(rootView, id);
      if (imageBottom == null) {
        break missingId;
      }

      id = 2131296430;
      LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      id = 2131296434;
      LinearLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
      if (rightPanel == null) {
        break missingId;
      }

      id = 2131297250;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The arguments must follow the constructor's order. Several parameters share a type, such
      // as the four LinearLayout or ConstraintLayout views, so swapping two of them still compiles
      // but wires a field to the wrong view.
      return new DetailBinding((ConstraintLayout) rootView, contentLayout, headerBinding,
          bodyLayout, scrollView, actionButton, footerLayout, imageTop, imageBottom, leftPanel,
          rightPanel, toolbar);
    }
    // This is reached only by a break, and id then holds the lookup that failed. For example, a
    // missing scroll view leaves that view's id here, and getResourceName turns it into a
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
