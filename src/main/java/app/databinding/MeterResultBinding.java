/*
 * Collects the views of the meter_result layout into typed, non-null fields, so callers reach each
 * widget without repeated lookups. Either inflate overload builds the view tree and hands its root
 * to bind. bind finds every required child by resource ID in a fixed order, wraps the included
 * panel in its own CardItemBinding, and passes the results to the private constructor. If any
 * lookup comes back null, bind stops at that ID and throws a NullPointerException naming it, so an
 * instance never exists with an absent view. The root itself must be a CoordinatorLayout.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.welvonor.android.R;
import com.welvonor.android.utils.MeterView;
import com.welvonor.android.views.LanguageSelectView;

import androidx.viewbinding.ViewBindings;

public final class MeterResultBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same object bind received, cast to
   * CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView actionButton;

  /**
   * Found under R.id.resultBottomLayout rather than an ID matching the field name; toolbar and
   * titleText likewise come from resultToolbar and resultTitleText.
   */
  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final LinearLayout leftRow;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final TextView labelText;

  /**
   * A nested binding rather than a view: bind finds the included layout's root under
   * R.id.included_panel and hands it to CardItemBinding.bind, so that layout's children are
   * reached through this object.
   */
  @NonNull
  public final CardItemBinding includedPanel;

  @NonNull
  public final ImageView iconThree;

  @NonNull
  public final LanguageSelectView languageSelect;

  @NonNull
  public final LinearLayout rowFive;

  @NonNull
  public final LinearLayout rowFour;

  @NonNull
  public final LinearLayout rowSix;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final LinearLayout rowThree;

  @NonNull
  public final LinearLayout rowTwo;

  @NonNull
  public final Button secondButton;

  /**
   * Holds the ScrollView found under R.id.resultScrollView; the constructor receives it as
   * scrollView and stores it under this name.
   */
  @NonNull
  public final ScrollView presentationcallLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ConstraintLayout topLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final MeterView meterView;

  @NonNull
  public final TextView valueOne;

  @NonNull
  public final TextView valueFour;

  @NonNull
  public final TextView valueThree;

  @NonNull
  public final TextView valueTwo;

  /**
   * Private, so bind is the only way to build an instance. It only stores references, so the
   * non-null markings hold because bind checks every lookup before calling it.
   */
  private MeterResultBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView actionButton,
      @NonNull ConstraintLayout bottomLayout, @NonNull ConstraintLayout contentLayout,
      @NonNull LinearLayout leftRow, @NonNull ImageView leftIcon, @NonNull TextView labelText,
      @NonNull CardItemBinding includedPanel, @NonNull ImageView iconThree,
      @NonNull LanguageSelectView languageSelect, @NonNull LinearLayout rowFive,
      @NonNull LinearLayout rowFour, @NonNull LinearLayout rowSix, @NonNull ImageView rightIcon,
      @NonNull LinearLayout rowThree, @NonNull LinearLayout rowTwo, @NonNull Button secondButton,
      @NonNull ScrollView scrollView, @NonNull TextView subtitleText,
      @NonNull ConstraintLayout topLayout, @NonNull Toolbar toolbar, @NonNull TextView titleText,
      @NonNull MeterView meterView, @NonNull TextView valueOne, @NonNull TextView valueFour,
      @NonNull TextView valueThree, @NonNull TextView valueTwo) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.bottomLayout = bottomLayout;
    this.contentLayout = contentLayout;
    this.leftRow = leftRow;
    this.leftIcon = leftIcon;
    this.labelText = labelText;
    this.includedPanel = includedPanel;
    this.iconThree = iconThree;
    this.languageSelect = languageSelect;
    this.rowFive = rowFive;
    this.rowFour = rowFour;
    this.rowSix = rowSix;
    this.rightIcon = rightIcon;
    this.rowThree = rowThree;
    this.rowTwo = rowTwo;
    this.secondButton = secondButton;
    this.presentationcallLayout = scrollView;
    this.subtitleText = subtitleText;
    this.topLayout = topLayout;
    this.toolbar = toolbar;
    this.titleText = titleText;
    this.meterView = meterView;
    this.valueOne = valueOne;
    this.valueFour = valueFour;
    this.valueThree = valueThree;
    this.valueTwo = valueTwo;
  }

  /**
   * Returns the view that inflate produced or that was passed to bind, the top of the whole tree
   * these fields point into.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no container, so the root gets no layout params from a parent and is attached
   * nowhere.
   */
  @NonNull
  public static MeterResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so the root's layout params can be generated from it.
   * Attaching is always false there and is done here with addView when attachToParent is true,
   * which needs a non-null parent. Either way the root goes through bind, so a layout lacking any
   * required ID fails here rather than later.
   */
  @NonNull
  public static MeterResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.meter_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks each required child in the order below; the labeled block lets any failed lookup jump
   * straight to the error path. Example: if resultBottomLayout is found but labelText is not, id
   * equals R.id.labelText at the break and the exception names that resource. Only the first
   * absent ID is reported even if several are missing.
   */
  @NonNull
  public static MeterResultBinding bind(@NonNull View rootView) {
    // Set before each lookup, never after, so on a break it always names the view just searched
    // for.
    int id;
    missingId: {
      id = R.id.resultBottomLayout;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.languageSelect;
      LanguageSelectView languageSelect = ViewBindings.findChildViewById(rootView, id);
      if (languageSelect == null) {
        break missingId;
      }

      // Fetched as a plain View because its children are bound by CardItemBinding, not in this
      // method.
      id = R.id.included_panel;
      View includedPanel = ViewBindings.findChildViewById(rootView, id);
      if (includedPanel == null) {
        break missingId;
      }
      CardItemBinding binding_includedPanel = CardItemBinding.bind(includedPanel);

      id = R.id.contentLayout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.actionButton;
      ImageView actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.topLayout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.leftIcon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.iconThree;
      ImageView iconThree = ViewBindings.findChildViewById(rootView, id);
      if (iconThree == null) {
        break missingId;
      }

      id = R.id.leftRow;
      LinearLayout leftRow = ViewBindings.findChildViewById(rootView, id);
      if (leftRow == null) {
        break missingId;
      }

      id = R.id.secondButton;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.rowFive;
      LinearLayout rowFive = ViewBindings.findChildViewById(rootView, id);
      if (rowFive == null) {
        break missingId;
      }

      id = R.id.rightIcon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.rowFour;
      LinearLayout rowFour = ViewBindings.findChildViewById(rootView, id);
      if (rowFour == null) {
        break missingId;
      }

      id = R.id.resultScrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.rowSix;
      LinearLayout rowSix = ViewBindings.findChildViewById(rootView, id);
      if (rowSix == null) {
        break missingId;
      }

      id = R.id.resultToolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.meter_view;
      MeterView meterView = ViewBindings.findChildViewById(rootView, id);
      if (meterView == null) {
        break missingId;
      }

      id = R.id.resultTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.valueOne;
      TextView valueOne = ViewBindings.findChildViewById(rootView, id);
      if (valueOne == null) {
        break missingId;
      }

      id = R.id.valueFour;
      TextView valueFour = ViewBindings.findChildViewById(rootView, id);
      if (valueFour == null) {
        break missingId;
      }

      id = R.id.valueThree;
      TextView valueThree = ViewBindings.findChildViewById(rootView, id);
      if (valueThree == null) {
        break missingId;
      }

      id = R.id.rowThree;
      LinearLayout rowThree = ViewBindings.findChildViewById(rootView, id);
      if (rowThree == null) {
        break missingId;
      }

      id = R.id.valueTwo;
      TextView valueTwo = ViewBindings.findChildViewById(rootView, id);
      if (valueTwo == null) {
        break missingId;
      }

      id = R.id.rowTwo;
      LinearLayout rowTwo = ViewBindings.findChildViewById(rootView, id);
      if (rowTwo == null) {
        break missingId;
      }

      // The cast runs only after every child was found, so a root of another type throws
      // ClassCastException here instead of the NullPointerException below.
      return new MeterResultBinding((CoordinatorLayout) rootView, actionButton, bottomLayout,
          contentLayout, leftRow, leftIcon, labelText, binding_includedPanel, iconThree,
          languageSelect, rowFive, rowFour, rowSix, rightIcon, rowThree, rowTwo, secondButton,
          scrollView, subtitleText, topLayout, toolbar, titleText, meterView, valueOne, valueFour,
          valueThree, valueTwo);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
