/*
 * Binds a ConstraintLayout-rooted page to a ProgressBar, a Toolbar, a WebView and a Button.
 * inflate builds the tree and hands the root to bind. bind looks up the four children in order and
 * throws a NullPointerException naming the first id it does not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class WebPageBinding {
  private final ConstraintLayout rootView;

  public final ProgressBar progressBar;

  public final Toolbar toolbar;

  public final WebView webView;

  public final Button button;

  /**
   * Private; bind reaches it only after all four views are found, so no field is null.
   */
  private WebPageBinding(ConstraintLayout rootView, ProgressBar progressBar,
      Toolbar toolbar, WebView webView, Button button) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.webView = webView;
    this.button = button;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static WebPageBinding inflate(LayoutInflater inflater) {
    // With no parent, the root stays detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  public static WebPageBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated against parent without attaching, so the root takes layout params from it. A true
    // flag needs a non-null parent for addView.
    View root = inflater.inflate(2131492952, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WebPageBinding bind(View rootView) {
    int id;
    // If the ProgressBar and Toolbar are found but the WebView lookup returns null, id holds the
    // third value after the break, and the message names that entry.
    missingId: {
      id = 2131297081;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131297284;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131297374;
      WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = 2131297377;
      Button button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed; a root of another type throws
      // ClassCastException here.
      return new WebPageBinding((ConstraintLayout) rootView, progressBar, toolbar, webView, button);
    }
    // Looks up the readable name of the missing id for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
