/*
 * Wraps one inflated view tree whose root is a CoordinatorLayout and exposes 48 of its descendants
 * as final fields, so callers can reach each view without repeated lookups. Both inflate methods
 * build the tree from a fixed layout resource and pass its root to bind. bind can also be called
 * directly on a tree inflated elsewhere. bind looks up every child by resource ID in a fixed order
 * and either builds an instance with all references filled or throws on the first ID it cannot
 * find. An instance holds nothing but these references and never changes after construction.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.welvonor.android.views.LanguageSelectView;

/**
 * Holds direct references to the views of the detail screen layout.
 */
public final class DetailScreenBinding2 {
  /**
   * Only reachable through getRoot. It is the exact view given to bind, cast to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Every public field is final and marked NonNull because the constructor is private and only
   * bind calls it, after each lookup has returned a non-null view.
   */
  @NonNull
  public final LanguageSelectView languageSelectView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ConstraintLayout panelLayout;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView valueOne;

  @NonNull
  public final ConstraintLayout panelLayoutTwo;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final TextView valueTwo;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final TextView valueThree;

  @NonNull
  public final TextView labelFour;

  @NonNull
  public final TextView valueFour;

  @NonNull
  public final TextView labelFive;

  @NonNull
  public final TextView valueFive;

  @NonNull
  public final TextView labelSix;

  @NonNull
  public final TextView valueSix;

  @NonNull
  public final ConstraintLayout rowLayoutOne;

  @NonNull
  public final ConstraintLayout rowLayoutTwo;

  @NonNull
  public final ConstraintLayout rowLayoutThree;

  @NonNull
  public final ConstraintLayout rowLayoutFour;

  @NonNull
  public final ConstraintLayout rowLayoutFive;

  /**
   * Typed as EditText, so bind fails with ClassCastException, not the missing-view exception, if
   * the view under this ID is of an unrelated class.
   */
  @NonNull
  public final EditText inputEditText;

  @NonNull
  public final ConstraintLayout panelLayoutThree;

  @NonNull
  public final TextView labelSeven;

  @NonNull
  public final ConstraintLayout sectionLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final TextView valueSeven;

  @NonNull
  public final TextView labelEight;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final TextView valueEight;

  @NonNull
  public final TextView labelNine;

  @NonNull
  public final TextView valueNine;

  @NonNull
  public final TextView labelTen;

  /**
   * Plain View type, so any view class under this ID is accepted; callers get only View methods
   * unless they cast.
   */
  @NonNull
  public final View viewDivider1;

  @NonNull
  public final View viewDivider2;

  @NonNull
  public final View viewDivider3;

  /**
   * Unlike the neighbouring dividers, this field is typed as ScrollView, so the view found under
   * its ID must be a ScrollView or a subclass.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final View viewDivider4;

  @NonNull
  public final View viewDivider5;

  @NonNull
  public final View viewDivider6;

  @NonNull
  public final View viewDivider7;

  @NonNull
  public final View viewDivider8;

  @NonNull
  public final View viewDivider9;

  @NonNull
  public final View viewDivider10;

  /**
   * Toolbar from the AppCompat library; a framework Toolbar under this ID would fail the typed
   * assignment in bind.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Parameter order must match the argument order in bind's constructor call. Many parameters
   * share a type, such as TextView or View, so swapping two of them still compiles and silently
   * binds the wrong view to a field.
   */
  private DetailScreenBinding2(@NonNull CoordinatorLayout rootView,
      @NonNull LanguageSelectView languageSelectView, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull ConstraintLayout panelLayout,
      @NonNull TextView labelOne, @NonNull TextView valueOne,
      @NonNull ConstraintLayout panelLayoutTwo, @NonNull TextView labelTwo,
      @NonNull TextView valueTwo, @NonNull Button actionButton, @NonNull TextView labelThree,
      @NonNull TextView valueThree, @NonNull TextView labelFour, @NonNull TextView valueFour,
      @NonNull TextView labelFive, @NonNull TextView valueFive, @NonNull TextView labelSix,
      @NonNull TextView valueSix, @NonNull ConstraintLayout rowLayoutOne,
      @NonNull ConstraintLayout rowLayoutTwo, @NonNull ConstraintLayout rowLayoutThree,
      @NonNull ConstraintLayout rowLayoutFour, @NonNull ConstraintLayout rowLayoutFive,
      @NonNull EditText inputEditText, @NonNull ConstraintLayout panelLayoutThree,
      @NonNull TextView labelSeven, @NonNull ConstraintLayout sectionLayout,
      @NonNull ProgressBar progressBar, @NonNull ConstraintLayout headerLayout,
      @NonNull TextView valueSeven, @NonNull TextView labelEight,
      @NonNull ConstraintLayout footerLayout, @NonNull TextView valueEight,
      @NonNull TextView labelNine, @NonNull TextView valueNine, @NonNull TextView labelTen,
      @NonNull View viewDivider1, @NonNull View viewDivider2, @NonNull View viewDivider3,
      @NonNull ScrollView scrollView, @NonNull View viewDivider4, @NonNull View viewDivider5,
      @NonNull View viewDivider6, @NonNull View viewDivider7, @NonNull View viewDivider8,
      @NonNull View viewDivider9, @NonNull View viewDivider10, @NonNull Toolbar toolbar) {
    // Stores the references unchecked; the non-null guarantee comes only from the checks in bind.
    this.rootView = rootView;
    this.languageSelectView = languageSelectView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.panelLayout = panelLayout;
    this.labelOne = labelOne;
    this.valueOne = valueOne;
    this.panelLayoutTwo = panelLayoutTwo;
    this.labelTwo = labelTwo;
    this.valueTwo = valueTwo;
    this.actionButton = actionButton;
    this.labelThree = labelThree;
    this.valueThree = valueThree;
    this.labelFour = labelFour;
    this.valueFour = valueFour;
    this.labelFive = labelFive;
    this.valueFive = valueFive;
    this.labelSix = labelSix;
    this.valueSix = valueSix;
    this.rowLayoutOne = rowLayoutOne;
    this.rowLayoutTwo = rowLayoutTwo;
    this.rowLayoutThree = rowLayoutThree;
    this.rowLayoutFour = rowLayoutFour;
    this.rowLayoutFive = rowLayoutFive;
    this.inputEditText = inputEditText;
    this.panelLayoutThree = panelLayoutThree;
    this.labelSeven = labelSeven;
    this.sectionLayout = sectionLayout;
    this.progressBar = progressBar;
    this.headerLayout = headerLayout;
    this.valueSeven = valueSeven;
    this.labelEight = labelEight;
    this.footerLayout = footerLayout;
    this.valueEight = valueEight;
    this.labelNine = labelNine;
    this.valueNine = valueNine;
    this.labelTen = labelTen;
    this.viewDivider1 = viewDivider1;
    this.viewDivider2 = viewDivider2;
    this.viewDivider3 = viewDivider3;
    this.scrollView = scrollView;
    this.viewDivider4 = viewDivider4;
    this.viewDivider5 = viewDivider5;
    this.viewDivider6 = viewDivider6;
    this.viewDivider7 = viewDivider7;
    this.viewDivider8 = viewDivider8;
    this.viewDivider9 = viewDivider9;
    this.viewDivider10 = viewDivider10;
    this.toolbar = toolbar;
  }

  /**
   * Returns the view bind received. If inflate ran with attachToParent false, this root has no
   * parent yet, and attaching it is the caller's job.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root is neither attached nor given layout params from a
   * container.
   */
  @NonNull
  public static DetailScreenBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailScreenBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the root by hand below. Passing parent
    // still lets LayoutInflater build layout params for the root from that container's type.
    View root = inflater.inflate(2131492908, parent, false);
    // Attaching happens before bind, so if bind then throws, the root has already been added to
    // parent. A true flag with a null parent throws NullPointerException on the next line, before
    // any binding.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree that holds the required IDs with compatible view classes and has a
   * CoordinatorLayout root. Nothing is cached, so each call repeats all 48 lookups and returns a
   * new instance.
   */
  @NonNull
  public static DetailScreenBinding2 bind(@NonNull View rootView) {
    // Declared outside the labeled block so the throw after the block can read it. On a failure it
    // holds the ID of the lookup that came back null.
    int id;
    // A break skips to the throw after this block. The success path returns from inside the block,
    // so the throw is reached only by a break.
    missingId: {
      // Each step sets id before the lookup. For example, if the titleText lookup returns null, id
      // still holds that step's value when break runs, and the exception names that resource.
      id = 2131296633;
      // findChildViewById returns a generic type that is cast at this assignment. A view of an
      // incompatible class throws ClassCastException here instead of taking the break path.
      LanguageSelectView languageSelectView = ViewBindings.findChildViewById(rootView, id);
      if (languageSelectView == null) {
        break missingId;
      }

      id = 2131296838;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131296839;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131296877;
      ConstraintLayout panelLayout = ViewBindings.findChildViewById(rootView, id);
      if (panelLayout == null) {
        break missingId;
      }

      id = 2131296878;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = 2131296879;
      TextView valueOne = ViewBindings.findChildViewById(rootView, id);
      if (valueOne == null) {
        break missingId;
      }

      id = 2131296880;
      ConstraintLayout panelLayoutTwo = ViewBindings.findChildViewById(rootView, id);
      if (panelLayoutTwo == null) {
        break missingId;
      }

      id = 2131296881;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = 2131296882;
      TextView valueTwo = ViewBindings.findChildViewById(rootView, id);
      if (valueTwo == null) {
        break missingId;
      }

      id = 2131296883;
      // The view under this ID must be a Button or a subclass. Only null leads to the missing-view
      // exception.
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131296884;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = 2131296885;
      TextView valueThree = ViewBindings.findChildViewById(rootView, id);
      if (valueThree == null) {
        break missingId;
      }

      id = 2131296886;
      TextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = 2131296887;
      TextView valueFour = ViewBindings.findChildViewById(rootView, id);
      if (valueFour == null) {
        break missingId;
      }

      id = 2131296888;
      TextView labelFive = ViewBindings.findChildViewById(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = 2131296889;
      TextView valueFive = ViewBindings.findChildViewById(rootView, id);
      if (valueFive == null) {
        break missingId;
      }

      id = 2131296890;
      TextView labelSix = ViewBindings.findChildViewById(rootView, id);
      if (labelSix == null) {
        break missingId;
      }

      id = 2131296891;
      TextView valueSix = ViewBindings.findChildViewById(rootView, id);
      if (valueSix == null) {
        break missingId;
      }

      id = 2131296892;
      ConstraintLayout rowLayoutOne = ViewBindings.findChildViewById(rootView, id);
      if (rowLayoutOne == null) {
        break missingId;
      }

      id = 2131296893;
      ConstraintLayout rowLayoutTwo = ViewBindings.findChildViewById(rootView, id);
      if (rowLayoutTwo == null) {
        break missingId;
      }

      id = 2131296894;
      ConstraintLayout rowLayoutThree = ViewBindings.findChildViewById(rootView, id);
      if (rowLayoutThree == null) {
        break missingId;
      }

      id = 2131296895;
      ConstraintLayout rowLayoutFour = ViewBindings.findChildViewById(rootView, id);
      if (rowLayoutFour == null) {
        break missingId;
      }

      id = 2131296896;
      ConstraintLayout rowLayoutFive = ViewBindings.findChildViewById(rootView, id);
      if (rowLayoutFive == null) {
        break missingId;
      }

      id = 2131296897;
      EditText inputEditText = ViewBindings.findChildViewById(rootView, id);
      if (inputEditText == null) {
        break missingId;
      }

      id = 2131296898;
      ConstraintLayout panelLayoutThree = ViewBindings.findChildViewById(rootView, id);
      if (panelLayoutThree == null) {
        break missingId;
      }

      id = 2131296899;
      TextView labelSeven = ViewBindings.findChildViewById(rootView, id);
      if (labelSeven == null) {
        break missingId;
      }

      id = 2131296900;
      ConstraintLayout sectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (sectionLayout == null) {
        break missingId;
      }

      id = 2131296901;
      // Same check-then-break step. A null here skips every later lookup, so only the first
      // missing view is ever reported.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131296902;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131296903;
      TextView valueSeven = ViewBindings.findChildViewById(rootView, id);
      if (valueSeven == null) {
        break missingId;
      }

      id = 2131296904;
      TextView labelEight = ViewBindings.findChildViewById(rootView, id);
      if (labelEight == null) {
        break missingId;
      }

      id = 2131296905;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131296906;
      TextView valueEight = ViewBindings.findChildViewById(rootView, id);
      if (valueEight == null) {
        break missingId;
      }

      id = 2131296907;
      TextView labelNine = ViewBindings.findChildViewById(rootView, id);
      if (labelNine == null) {
        break missingId;
      }

      id = 2131296908;
      TextView valueNine = ViewBindings.findChildViewById(rootView, id);
      if (valueNine == null) {
        break missingId;
      }

      id = 2131296909;
      TextView labelTen = ViewBindings.findChildViewById(rootView, id);
      if (labelTen == null) {
        break missingId;
      }

      // Any view class passes this typed assignment, so for dividers only a missing ID can fail.
      id = 2131296910;
      View viewDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider1 == null) {
        break missingId;
      }

      id = 2131296911;
      View viewDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider2 == null) {
        break missingId;
      }

      id = 2131296912;
      View viewDivider3 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider3 == null) {
        break missingId;
      }

      // Lookup order only decides which missing view is reported first. All results stay in locals
      // until the constructor call, so reordering the steps changes no field.
      id = 2131297060;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131297061;
      View viewDivider4 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider4 == null) {
        break missingId;
      }

      id = 2131297062;
      View viewDivider5 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider5 == null) {
        break missingId;
      }

      id = 2131297067;
      View viewDivider6 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider6 == null) {
        break missingId;
      }

      id = 2131297068;
      View viewDivider7 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider7 == null) {
        break missingId;
      }

      id = 2131297069;
      View viewDivider8 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider8 == null) {
        break missingId;
      }

      id = 2131297070;
      View viewDivider9 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider9 == null) {
        break missingId;
      }

      id = 2131297071;
      View viewDivider10 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider10 == null) {
        break missingId;
      }

      // Last required lookup. Past this check all 48 locals are non-null.
      id = 2131297263;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The CoordinatorLayout cast runs only after every lookup has succeeded. A tree with a
      // missing child therefore reports that ID, while a root of another class throws
      // ClassCastException here.
      return new DetailScreenBinding2((CoordinatorLayout) rootView, languageSelectView, titleText,
          subtitleText, panelLayout, labelOne, valueOne, panelLayoutTwo, labelTwo, valueTwo,
          actionButton, labelThree, valueThree, labelFour, valueFour, labelFive, valueFive,
          labelSix, valueSix, rowLayoutOne, rowLayoutTwo, rowLayoutThree, rowLayoutFour,
          rowLayoutFive, inputEditText, panelLayoutThree, labelSeven, sectionLayout, progressBar,
          headerLayout, valueSeven, labelEight, footerLayout, valueEight, labelNine, valueNine,
          labelTen, viewDivider1, viewDivider2, viewDivider3, scrollView, viewDivider4,
          viewDivider5, viewDivider6, viewDivider7, viewDivider8, viewDivider9, viewDivider10,
          toolbar);
    }
    // getResourceName turns the failing ID into the resource's package, type and entry name for
    // the message. It throws Resources.NotFoundException instead if these resources do not define
    // that ID.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
