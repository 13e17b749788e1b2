/*
 * Binds a ConstraintLayout-rooted panel to five plain Views and five TextViews. inflate builds the
 * tree and passes the root to bind. bind looks the ten children up in a fixed order and returns a
 * binding only when all are found. Otherwise it throws a NullPointerException naming the first
 * missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class StatsPanelBinding {
  private final ConstraintLayout rootView;

  /**
   * The five View fields are looked up without a cast, so their classes are not checked.
   */
  public final View headerView;

  public final View topView;

  public final View middleView;

  public final View bottomView;

  public final View footerView;

  /**
   * The five TextView fields are cast on lookup; a Button under one of these ids also passes,
   * since Button extends TextView.
   */
  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView valueText;

  public final TextView labelText;

  public final TextView captionText;

  /**
   * Private; bind calls it only after all ten lookups succeed, so every public field is non-null.
   */
  private StatsPanelBinding(ConstraintLayout rootView, View headerView,
      View topView, View middleView, View bottomView,
      View footerView, TextView titleText, TextView subtitleText,
      TextView valueText, TextView labelText, TextView captionText) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.topView = topView;
    this.middleView = middleView;
    this.bottomView = bottomView;
    this.footerView = footerView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.valueText = valueText;
    this.labelText = labelText;
    this.captionText = captionText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static StatsPanelBinding inflate(LayoutInflater inflater) {
    // Passes no parent, so the root is detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  public static StatsPanelBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent, when given, supplies layout params for the root. It must be non-null when
    // attachToParent is true, because addView is then called on it.
    View root = inflater.inflate(2131492950, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StatsPanelBinding bind(View rootView) {
    int id;
    // id is set before each lookup. If the five plain views are found but the first TextView
    // lookup returns null, id holds the sixth value after the break and the message names it. The
    // last four lookups are skipped.
    missingId: {
      id = 2131296621;
      // A null here is the only failure, since no cast follows the lookup.
      View headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = 2131296622;
      View topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      id = 2131296623;
      View middleView = ViewBindings.findChildViewById(rootView, id);
      if (middleView == null) {
        break missingId;
      }

      id = 2131296624;
      View bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = 2131296625;
      View footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      id = 2131296949;
      // A view under this id that is not a TextView throws ClassCastException instead of the
      // missing-view exception.
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131296950;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131296951;
      TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = 2131296952;
      TextView labelText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = 2131296953;
      TextView captionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      // The root cast runs last. Argument order must track the constructor, since five Views and
      // five TextViews each share a type and a swap would compile.
      return new StatsPanelBinding((ConstraintLayout) rootView, headerView, topView, middleView,
          bottomView, footerView, titleText, subtitleText, valueText, labelText, captionText);
    }
    // Converts the missing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
