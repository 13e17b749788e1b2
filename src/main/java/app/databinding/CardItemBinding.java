/*
 * Wraps an already-inflated card view and gives typed access to five of its descendants plus the
 * root itself. Callers get an instance only through bind, which looks up each child by resource
 * ID, casts it and hands everything to the private constructor. Once built, the object only holds
 * references and never searches the hierarchy again. There is no inflate method, so the caller
 * must inflate the layout itself and pass its root in.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class CardItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout colorGroup;

  @NonNull
  public final ImageView manyPages;

  /**
   * Same object as rootView: bind passes the root, cast to ConstraintLayout, for both constructor
   * arguments.
   */
  @NonNull
  public final ConstraintLayout positionsLayout;

  @NonNull
  public final TextView textA;

  @NonNull
  public final TextView textB;

  @NonNull
  public final TextView textC;

  private CardItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout colorGroup, @NonNull ImageView manyPages,
      @NonNull ConstraintLayout positionsLayout, @NonNull TextView textA, @NonNull TextView textB,
      @NonNull TextView textC) {
    this.rootView = rootView;
    this.colorGroup = colorGroup;
    this.manyPages = manyPages;
    this.positionsLayout = positionsLayout;
    this.textA = textA;
    this.textB = textB;
    this.textC = textC;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run in a fixed order and stop at the first absent view. The break skips the
   * constructor and leaves id holding that view's ID, whose resource name goes into the exception
   * message.
   */
  @NonNull
  public static CardItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131296383;
      ConstraintLayout colorGroup = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (colorGroup == null) {
        break missingId;
      }

      id = 2131296384;
      ImageView manyPages = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (manyPages == null) {
        break missingId;
      }

      // The root is cast here, between lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException only after colorGroup and manyPages were found.
      ConstraintLayout positionsLayout = (ConstraintLayout) rootView;

      id = 2131296386;
      TextView textA = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textA == null) {
        break missingId;
      }

      id = 2131296387;
      TextView textB = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textB == null) {
        break missingId;
      }

      id = 2131296388;
      TextView textC = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textC == null) {
        break missingId;
      }

      return new CardItemBinding(positionsLayout, colorGroup, manyPages,
          positionsLayout, textA, textB, textC);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
