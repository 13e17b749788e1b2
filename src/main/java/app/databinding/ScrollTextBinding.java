/*
 * Binds a layout whose root is itself a ScrollView to five TextViews below it. inflate builds the
 * tree and passes the root to bind. bind casts the root for the scrollView field, then looks up
 * the text views in order. It throws a NullPointerException naming the first id it does not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

public final class ScrollTextBinding {
  /**
   * Refers to the same object as scrollView, because bind passes the one root view for both.
   */
  private final ScrollView rootView;

  /**
   * Returned from the same cast as rootView, so getRoot and this field give one instance.
   */
  public final ScrollView scrollView;

  public final TextView titleText;

  public final TextView bodyText;

  public final TextView footerText;

  public final TextView captionText;

  public final TextView valueText;

  private ScrollTextBinding(ScrollView rootView, ScrollView scrollView,
      TextView titleText, TextView bodyText, TextView footerText,
      TextView captionText, TextView valueText) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.titleText = titleText;
    this.bodyText = bodyText;
    this.footerText = footerText;
    this.captionText = captionText;
    this.valueText = valueText;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static ScrollTextBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ScrollTextBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated detached against parent for layout params. With attachToParent true, parent must be
    // non-null for addView.
    View root = inflater.inflate(2131492986, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ScrollTextBinding bind(View rootView) {
    // The root itself is the scroll view
    ScrollView scrollView = (ScrollView) rootView;

    int id;
    // For example, if the first two text views are found but the third lookup returns null, id
    // still holds the third value after the break, and the message names it. The remaining two are
    // not looked up.
    missingId: {
      id = 2131296735;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131296736;
      TextView bodyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = 2131296737;
      TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = 2131296738;
      TextView captionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = 2131296739;
      TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // The root is cast a second time here; both arguments refer to the same object.
      return new ScrollTextBinding((ScrollView) rootView, scrollView, titleText, bodyText,
          footerText, captionText, valueText);
    }
    // The readable name of the first missing id goes into the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
