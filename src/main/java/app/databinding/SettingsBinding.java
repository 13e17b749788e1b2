/*
 * Binds a ConstraintLayout-rooted settings layout to fourteen views: six TextViews, five plain
 * Views, a SwitchCompat, a Toolbar and an inner ConstraintLayout. inflate builds the tree and
 * hands the root to bind. bind looks up each view by id in a fixed order, then builds the binding
 * through the private constructor. The first lookup that returns null ends the search and is
 * reported in a NullPointerException by its resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class SettingsBinding {
  private final ConstraintLayout rootView;

  public final TextView nameText;

  public final TextView emailText;

  public final TextView phoneText;

  public final TextView addressText;

  public final TextView cityText;

  public final TextView countryText;

  /**
   * The five divider fields are typed View and found without a cast, so any view class under those
   * ids is accepted.
   */
  public final View dividerOne;

  public final View dividerTwo;

  public final View dividerThree;

  public final View dividerFour;

  public final View dividerFive;

  public final SwitchCompat toggleSwitch;

  public final Toolbar toolbar;

  /**
   * Found by id below the root, so it is a different object from rootView even though both are
   * ConstraintLayouts.
   */
  public final ConstraintLayout contentLayout;

  /**
   * Private, so instances exist only after bind has confirmed that all fourteen views are
   * non-null.
   */
  private SettingsBinding(ConstraintLayout rootView, TextView nameText,
      TextView emailText, TextView phoneText, TextView addressText,
      TextView cityText, TextView countryText, View dividerOne,
      View dividerTwo, View dividerThree, View dividerFour,
      View dividerFive, SwitchCompat toggleSwitch, Toolbar toolbar,
      ConstraintLayout contentLayout) {
    this.rootView = rootView;
    this.nameText = nameText;
    this.emailText = emailText;
    this.phoneText = phoneText;
    this.addressText = addressText;
    this.cityText = cityText;
    this.countryText = countryText;
    this.dividerOne = dividerOne;
    this.dividerTwo = dividerTwo;
    this.dividerThree = dividerThree;
    this.dividerFour = dividerFour;
    this.dividerFive = dividerFive;
    this.toggleSwitch = toggleSwitch;
    this.toolbar = toolbar;
    this.contentLayout = contentLayout;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SettingsBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  public static SettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from it. If
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(2131492892, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingsBinding bind(View rootView) {
    int id;
    // id is overwritten before every lookup and read only after a break. If all six text views are
    // found but the first divider lookup returns null, id holds the seventh value and the message
    // names that entry. The eighth and later views are never looked up.
    missingId: {
      id = 2131296270;
      TextView nameText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = 2131296271;
      TextView emailText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = 2131296272;
      TextView phoneText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (phoneText == null) {
        break missingId;
      }

      id = 2131296273;
      TextView addressText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (addressText == null) {
        break missingId;
      }

      id = 2131296274;
      TextView cityText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cityText == null) {
        break missingId;
      }

      id = 2131296275;
      TextView countryText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (countryText == null) {
        break missingId;
      }

      id = 2131296276;
      // With no cast, a null result is the only way these divider lookups can fail.
      View dividerOne = ViewBindings.findChildViewById(rootView, id);
      if (dividerOne == null) {
        break missingId;
      }

      id = 2131296277;
      View dividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (dividerTwo == null) {
        break missingId;
      }

      id = 2131296278;
      View dividerThree = ViewBindings.findChildViewById(rootView, id);
      if (dividerThree == null) {
        break missingId;
      }

      id = 2131296279;
      View dividerFour = ViewBindings.findChildViewById(rootView, id);
      if (dividerFour == null) {
        break missingId;
      }

      id = 2131296280;
      View dividerFive = ViewBindings.findChildViewById(rootView, id);
      if (dividerFive == null) {
        break missingId;
      }

      id = 2131297147;
      // SwitchCompat does not extend the platform Switch class, so a platform Switch under this id
      // would throw ClassCastException here.
      SwitchCompat toggleSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (toggleSwitch == null) {
        break missingId;
      }

      id = 2131297246;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131297351;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The argument order must match the constructor's. Six TextViews and five Views sit side by
      // side, so a swap would compile but put views in the wrong fields.
      return new SettingsBinding((ConstraintLayout) rootView, nameText, emailText, phoneText,
          addressText, cityText, countryText, dividerOne, dividerTwo, dividerThree, dividerFour,
          dividerFive, toggleSwitch, toolbar, contentLayout);
    }
    // Reports the first missing view by resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
