/*
 * Binds a layout whose root is a ConstraintLayout to four child views: a progress bar, two text
 * views and a toolbar. Either inflate overload builds the view tree and passes its root to bind.
 * bind looks up each child by resource id and throws a NullPointerException naming the first id it
 * cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class LoadingBinding {
  private final ConstraintLayout rootView;

  /**
   * Holds the ProgressBar found by the first lookup in bind.
   */
  public final ProgressBar appauthAuthorization;

  /**
   * Holds the first TextView looked up in bind; loadingView holds the second.
   */
  public final TextView progressCard;

  public final TextView loadingView;

  public final Toolbar toolbar;

  /**
   * Private, so only bind creates instances, and bind calls it only after every lookup returned
   * non-null; each public field is therefore non-null.
   */
  private LoadingBinding(ConstraintLayout rootView, ProgressBar progressBar,
      TextView titleText, TextView subtitleText, Toolbar toolbar) {
    this.rootView = rootView;
    this.appauthAuthorization = progressBar;
    this.progressCard = titleText;
    this.loadingView = subtitleText;
    this.toolbar = toolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static LoadingBinding inflate(LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  public static LoadingBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params for the root
    // from parent. Attaching is left to the explicit addView below. A true flag with a null parent
    // makes that addView throw.
    View root = inflater.inflate(2131492893, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LoadingBinding bind(View rootView) {
    int id;
    // id is assigned before each lookup, so a break leaves it holding the id of the first missing
    // view. Later views are not looked up.
    missingId: {
      id = 2131296366;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131296367;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131296368;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131297249;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a root that is not a ConstraintLayout
      // throws ClassCastException here rather than the missing-view exception.
      return new LoadingBinding((ConstraintLayout) rootView, progressBar, titleText, subtitleText,
          toolbar);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message. It
    // throws Resources.NotFoundException if the id has no entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
