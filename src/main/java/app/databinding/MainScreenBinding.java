/*
 * Binds a CoordinatorLayout-rooted screen to seventeen views, one of which is an included layout
 * exposed through its own binding object. inflate builds the tree and passes the root to bind.
 * bind looks up each view by id in a fixed order, stops at the first one missing, and throws a
 * NullPointerException naming it. A successful bind returns an object whose fields reference the
 * same view instances the tree holds, so changes made through them show on screen.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.welvonor.android.views.LanguageSelectView;

import androidx.viewbinding.ViewBindings;

public final class MainScreenBinding {
  /**
   * The root passed to bind, cast to CoordinatorLayout; getRoot returns it so callers can place
   * the whole tree.
   */
  private final CoordinatorLayout rootView;

  public final ImageView logoImage;

  public final Button actionButton;

  public final LanguageSelectView languageSelector;

  /**
   * Not a view but the object AppPreferencesHolder.bind returned for the view found under the
   * fourth id. That raw included view is not kept as a field.
   */
  public final AppPreferencesHolder headerBinding;

  public final ConstraintLayout contentLayout;

  public final Button secondaryButton;

  public final ConstraintLayout footerLayout;

  public final ImageView iconImage;

  public final LinearLayout rowOne;

  public final LinearLayout rowTwo;

  public final ImageView avatarImage;

  public final LinearLayout rowThree;

  public final ScrollView scrollView;

  public final LinearLayout rowFour;

  public final TextView titleText;

  public final Toolbar toolbar;

  public final TextView statusText;

  /**
   * Private, so instances come only from bind after all seventeen lookups succeeded; no public
   * field is ever null.
   */
  private MainScreenBinding(CoordinatorLayout rootView, ImageView logoImage,
      Button actionButton, LanguageSelectView languageSelector,
      AppPreferencesHolder headerBinding, ConstraintLayout contentLayout,
      Button secondaryButton, ConstraintLayout footerLayout,
      ImageView iconImage, LinearLayout rowOne, LinearLayout rowTwo,
      ImageView avatarImage, LinearLayout rowThree, ScrollView scrollView,
      LinearLayout rowFour, TextView titleText, Toolbar toolbar,
      TextView statusText) {
    this.rootView = rootView;
    this.logoImage = logoImage;
    this.actionButton = actionButton;
    this.languageSelector = languageSelector;
    this.headerBinding = headerBinding;
    this.contentLayout = contentLayout;
    this.secondaryButton = secondaryButton;
    this.footerLayout = footerLayout;
    this.iconImage = iconImage;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.avatarImage = avatarImage;
    this.rowThree = rowThree;
    this.scrollView = scrollView;
    this.rowFour = rowFour;
    this.titleText = titleText;
    this.toolbar = toolbar;
    this.statusText = statusText;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static MainScreenBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  public static MainScreenBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false still lets parent supply layout params for the
    // root; attaching is done separately by addView. If attachToParent is true, parent must be
    // non-null, or addView throws.
    View root = inflater.inflate(2131492894, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MainScreenBinding bind(View rootView) {
    int id;
    // Each step stores its id before the lookup so a break reports the right view. For example, if
    // logoImage and actionButton are found but the LanguageSelectView lookup returns null, id
    // holds the third value when control leaves the block, and the message names that entry. No
    // later lookups run.
    missingId: {
      id = 2131296374;
      ImageView logoImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = 2131296375;
      Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131296633;
      // If a view of another class sits under this id, the cast throws ClassCastException rather
      // than the missing-view exception.
      LanguageSelectView languageSelector = (LanguageSelectView) ViewBindings.findChildViewById(rootView, id);
      if (languageSelector == null) {
        break missingId;
      }

      id = 2131296851;
      // Kept as a plain View with no cast, since it is passed whole to AppPreferencesHolder.bind
      // rather than stored. A null here breaks out before that call runs.
      View headerBinding = ViewBindings.findChildViewById(rootView, id);
      if (headerBinding == null) {
        break missingId;
      }
      // The included layout gets its own binding
      AppPreferencesHolder binding_headerBinding = AppPreferencesHolder.bind(headerBinding);

      id = 2131296852;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131296853;
      Button secondaryButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = 2131296854;
      ConstraintLayout footerLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131296864;
      ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131296865;
      LinearLayout rowOne = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowOne == null) {
        break missingId;
      }

      id = 2131296873;
      LinearLayout rowTwo = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowTwo == null) {
        break missingId;
      }

      id = 2131296874;
      ImageView avatarImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = 2131296875;
      LinearLayout rowThree = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowThree == null) {
        break missingId;
      }

      id = 2131296923;
      ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131296924;
      LinearLayout rowFour = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rowFour == null) {
        break missingId;
      }

      id = 2131297247;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131297248;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131297270;
      TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root is cast only after all lookups. Argument order must follow the constructor's
      // parameter order. Several arguments share a type: three ImageViews, four LinearLayouts, two
      // Buttons, two ConstraintLayouts and two TextViews. A swap among them would compile but bind
      // the wrong views.
      return new MainScreenBinding((CoordinatorLayout) rootView, logoImage, actionButton,
          languageSelector, binding_headerBinding, contentLayout, secondaryButton, footerLayout,
          iconImage, rowOne, rowTwo, avatarImage, rowThree, scrollView, rowFour, titleText, toolbar,
          statusText);
    }
    // Converts the id to its resource name for the message. The exception type is
    // NullPointerException even though the cause is a missing layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
