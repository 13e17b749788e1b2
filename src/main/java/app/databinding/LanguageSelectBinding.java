/*
 * Gives typed access to the child views of the language_select layout, so callers do not have to
 * look views up by id themselves. Either inflate method builds the view tree from that layout,
 * attaches it to the parent if asked, and passes the root to bind. bind looks up every required id
 * in a fixed order under the root. It then either builds the holder or throws an exception naming
 * the first id it could not find. Every field is final and is set only through the private
 * constructor, which bind calls only after all child lookups have succeeded, so every child field
 * of a returned instance is non-null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.welvonor.android.R;
import com.welvonor.android.views.LanguageSelectView;

/**
 * Holds the root view and one public final reference per child view, all fixed at construction, so
 * holding on to an instance keeps the whole view tree reachable.
 */
public final class LanguageSelectBinding {
  /**
   * The outer view, cast to CoordinatorLayout in bind and handed out by getRoot; it is the only
   * field kept private.
   */
  private final CoordinatorLayout rootView;

  /**
   * Found under R.id.base_language_select_view; it is the first lookup in bind, so if it is absent
   * that id is the one named in the exception.
   */
  public final LanguageSelectView languageSelectView;

  /**
   * Field names follow the numbered ids they are found under, e.g. layoutOne comes from
   * R.id.layout_1 and layoutThirteen from R.id.layout_13.
   */
  public final ConstraintLayout layoutOne;

  public final ConstraintLayout layoutTwo;

  public final ConstraintLayout layoutThree;

  public final ConstraintLayout layoutFour;

  public final ConstraintLayout layoutFive;

  public final ConstraintLayout layoutSix;

  /**
   * Text views follow the same numbering, e.g. labelOne from R.id.label_1 up to labelTwentyThree
   * from R.id.label_23.
   */
  public final TextView labelOne;

  public final TextView labelTwo;

  public final ConstraintLayout layoutSeven;

  public final TextView labelThree;

  public final TextView labelFour;

  public final TextView labelFive;

  public final ConstraintLayout layoutEight;

  /**
   * Spinners come from R.id.spinner_1 through R.id.spinner_4, spread among the layout lookups
   * rather than grouped together.
   */
  public final Spinner spinnerOne;

  public final ConstraintLayout layoutNine;

  public final TextView labelSix;

  public final TextView labelSeven;

  public final TextView labelEight;

  public final TextView labelNine;

  public final TextView labelTen;

  public final TextView labelEleven;

  public final ConstraintLayout layoutTen;

  public final Spinner spinnerTwo;

  public final TextView labelTwelve;

  public final TextView labelThirteen;

  public final TextView labelFourteen;

  public final TextView labelFifteen;

  public final TextView labelSixteen;

  /**
   * Found under R.id.input_1 and typed as EditText, so a view of another type under that id fails
   * the cast in bind.
   */
  public final EditText inputOne;

  public final TextView labelSeventeen;

  /**
   * Found under R.id.progress_bar_1; it is the only progress bar this holder exposes.
   */
  public final ProgressBar progressBar;

  public final ConstraintLayout layoutEleven;

  public final Spinner spinnerThree;

  public final TextView labelEighteen;

  public final TextView labelNineteen;

  public final ConstraintLayout layoutTwelve;

  public final Spinner spinnerFour;

  public final TextView labelTwenty;

  public final EditText inputTwo;

  public final TextView labelTwentyOne;

  public final TextView labelTwentyTwo;

  public final ConstraintLayout layoutThirteen;

  public final TextView labelTwentyThree;

  /**
   * Found under R.id.submit_button and cast to Button in bind.
   */
  public final Button submitButton;

  /**
   * Found under R.id.content_scrollview, not under an id named after the field.
   */
  public final ScrollView scrollView;

  /**
   * Divider fields are typed as plain View and bind does not cast them, so any view class under
   * R.id.divider_1 to R.id.divider_13 is accepted.
   */
  public final View dividerOne;

  public final View dividerTwo;

  public final View dividerThree;

  public final View dividerFour;

  public final View dividerFive;

  public final View dividerSix;

  public final View dividerSeven;

  public final View dividerEight;

  public final View dividerNine;

  public final View dividerTen;

  public final View dividerEleven;

  public final View dividerTwelve;

  public final View dividerThirteen;

  /**
   * This is the androidx appcompat Toolbar, not the framework class, so the view under
   * R.id.toolbar must be that type or a subclass of it.
   */
  public final Toolbar toolbar;

  /**
   * Private, so bind is the only way to obtain an instance. Many parameters share a type, such as
   * the run of TextView arguments, so swapping two of them here or in the call inside bind would
   * still compile while wiring the wrong view to a field.
   */
  private LanguageSelectBinding(CoordinatorLayout rootView,
      LanguageSelectView languageSelectView, ConstraintLayout layoutOne,
      ConstraintLayout layoutTwo, ConstraintLayout layoutThree,
      ConstraintLayout layoutFour, ConstraintLayout layoutFive,
      ConstraintLayout layoutSix, TextView labelOne, TextView labelTwo,
      ConstraintLayout layoutSeven, TextView labelThree,
      TextView labelFour, TextView labelFive,
      ConstraintLayout layoutEight, Spinner spinnerOne,
      ConstraintLayout layoutNine, TextView labelSix,
      TextView labelSeven, TextView labelEight, TextView labelNine,
      TextView labelTen, TextView labelEleven,
      ConstraintLayout layoutTen, Spinner spinnerTwo,
      TextView labelTwelve, TextView labelThirteen,
      TextView labelFourteen, TextView labelFifteen,
      TextView labelSixteen, EditText inputOne,
      TextView labelSeventeen, ProgressBar progressBar,
      ConstraintLayout layoutEleven, Spinner spinnerThree,
      TextView labelEighteen, TextView labelNineteen,
      ConstraintLayout layoutTwelve, Spinner spinnerFour,
      TextView labelTwenty, EditText inputTwo,
      TextView labelTwentyOne, TextView labelTwentyTwo,
      ConstraintLayout layoutThirteen, TextView labelTwentyThree,
      Button submitButton, ScrollView scrollView, View dividerOne,
      View dividerTwo, View dividerThree, View dividerFour,
      View dividerFive, View dividerSix, View dividerSeven,
      View dividerEight, View dividerNine, View dividerTen,
      View dividerEleven, View dividerTwelve, View dividerThirteen,
      Toolbar toolbar) {
    // Plain assignments with no checks; the non-null guarantee comes entirely from the lookups in
    // bind.
    this.rootView = rootView;
    this.languageSelectView = languageSelectView;
    this.layoutOne = layoutOne;
    this.layoutTwo = layoutTwo;
    this.layoutThree = layoutThree;
    this.layoutFour = layoutFour;
    this.layoutFive = layoutFive;
    this.layoutSix = layoutSix;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.layoutSeven = layoutSeven;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
    this.layoutEight = layoutEight;
    this.spinnerOne = spinnerOne;
    this.layoutNine = layoutNine;
    this.labelSix = labelSix;
    this.labelSeven = labelSeven;
    this.labelEight = labelEight;
    this.labelNine = labelNine;
    this.labelTen = labelTen;
    this.labelEleven = labelEleven;
    this.layoutTen = layoutTen;
    this.spinnerTwo = spinnerTwo;
    this.labelTwelve = labelTwelve;
    this.labelThirteen = labelThirteen;
    this.labelFourteen = labelFourteen;
    this.labelFifteen = labelFifteen;
    this.labelSixteen = labelSixteen;
    this.inputOne = inputOne;
    this.labelSeventeen = labelSeventeen;
    this.progressBar = progressBar;
    this.layoutEleven = layoutEleven;
    this.spinnerThree = spinnerThree;
    this.labelEighteen = labelEighteen;
    this.labelNineteen = labelNineteen;
    this.layoutTwelve = layoutTwelve;
    this.spinnerFour = spinnerFour;
    this.labelTwenty = labelTwenty;
    this.inputTwo = inputTwo;
    this.labelTwentyOne = labelTwentyOne;
    this.labelTwentyTwo = labelTwentyTwo;
    this.layoutThirteen = layoutThirteen;
    this.labelTwentyThree = labelTwentyThree;
    this.submitButton = submitButton;
    this.scrollView = scrollView;
    this.dividerOne = dividerOne;
    this.dividerTwo = dividerTwo;
    this.dividerThree = dividerThree;
    this.dividerFour = dividerFour;
    this.dividerFive = dividerFive;
    this.dividerSix = dividerSix;
    this.dividerSeven = dividerSeven;
    this.dividerEight = dividerEight;
    this.dividerNine = dividerNine;
    this.dividerTen = dividerTen;
    this.dividerEleven = dividerEleven;
    this.dividerTwelve = dividerTwelve;
    this.dividerThirteen = dividerThirteen;
    this.toolbar = toolbar;
  }

  /**
   * Returns the same CoordinatorLayout that bind received, for use as an activity's content view
   * or a fragment's view.
   */
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the result is not attached anywhere and, because inflation
   * gets no parent, the root element's layout_ attributes get no layout params generated from
   * them.
   */
  public static LanguageSelectBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced in the
   * addView call; when it is false, parent may be null and is only used while inflating.
   */
  public static LanguageSelectBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent. A non-null parent still lets the root's layout params be generated from the XML
    // before the optional manual attach below.
    View root = inflater.inflate(R.layout.language_select, parent, false);
    if (attachToParent) {
      // The attach happens after inflation and before bind, so if a required view turns out to be
      // missing, the tree is already in the parent when the exception is thrown.
      parent.addView(root);
    }
    // bind does all the lookups, so both inflate paths share its validation and error message.
    return bind(root);
  }

  /**
   * Accepts any view whose tree contains all the required ids. It fails with a
   * NullPointerException naming the first missing id, or with a ClassCastException if a view has
   * the wrong type or the root is not a CoordinatorLayout.
   */
  public static LanguageSelectBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    // A labeled block acts as the failure exit: every break skips the return and falls through to
    // the throw, while id still holds the id that was tried last. For example, if layout_1 and
    // layout_2 are found but layout_3 is not, id equals R.id.layout_3 when the break happens, and
    // the message names layout_3.
    missingId: {
      id = R.id.base_language_select_view;
      // The cast runs before the null check. A null result passes the cast and is caught below,
      // but a view of the wrong class throws a ClassCastException instead of the missing-view
      // exception.
      LanguageSelectView languageSelectView = (LanguageSelectView) ViewBindings.findChildViewById(rootView, id);
      if (languageSelectView == null) {
        break missingId;
      }

      id = R.id.layout_1;
      ConstraintLayout layoutOne = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutOne == null) {
        break missingId;
      }

      id = R.id.layout_2;
      ConstraintLayout layoutTwo = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutTwo == null) {
        break missingId;
      }

      id = R.id.layout_3;
      ConstraintLayout layoutThree = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutThree == null) {
        break missingId;
      }

      id = R.id.layout_4;
      ConstraintLayout layoutFour = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutFour == null) {
        break missingId;
      }

      id = R.id.layout_5;
      ConstraintLayout layoutFive = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutFive == null) {
        break missingId;
      }

      id = R.id.layout_6;
      ConstraintLayout layoutSix = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutSix == null) {
        break missingId;
      }

      id = R.id.label_1;
      TextView labelOne = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = R.id.label_2;
      TextView labelTwo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = R.id.layout_7;
      ConstraintLayout layoutSeven = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutSeven == null) {
        break missingId;
      }

      id = R.id.label_3;
      TextView labelThree = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = R.id.label_4;
      TextView labelFour = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = R.id.label_5;
      TextView labelFive = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = R.id.layout_8;
      ConstraintLayout layoutEight = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutEight == null) {
        break missingId;
      }

      // Spinner lookups are interleaved with layouts and labels in the same order as the
      // constructor parameters, which keeps the failure report tied to a fixed order.
      id = R.id.spinner_1;
      Spinner spinnerOne = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (spinnerOne == null) {
        break missingId;
      }

      id = R.id.layout_9;
      ConstraintLayout layoutNine = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutNine == null) {
        break missingId;
      }

      id = R.id.label_6;
      TextView labelSix = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelSix == null) {
        break missingId;
      }

      id = R.id.label_7;
      TextView labelSeven = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelSeven == null) {
        break missingId;
      }

      id = R.id.label_8;
      TextView labelEight = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelEight == null) {
        break missingId;
      }

      id = R.id.label_9;
      TextView labelNine = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelNine == null) {
        break missingId;
      }

      id = R.id.label_10;
      TextView labelTen = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelTen == null) {
        break missingId;
      }

      id = R.id.label_11;
      TextView labelEleven = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelEleven == null) {
        break missingId;
      }

      id = R.id.layout_10;
      ConstraintLayout layoutTen = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutTen == null) {
        break missingId;
      }

      id = R.id.spinner_2;
      Spinner spinnerTwo = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (spinnerTwo == null) {
        break missingId;
      }

      id = R.id.label_12;
      TextView labelTwelve = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelTwelve == null) {
        break missingId;
      }

      id = R.id.label_13;
      TextView labelThirteen = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelThirteen == null) {
        break missingId;
      }

      id = R.id.label_14;
      TextView labelFourteen = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelFourteen == null) {
        break missingId;
      }

      id = R.id.label_15;
      TextView labelFifteen = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelFifteen == null) {
        break missingId;
      }

      id = R.id.label_16;
      TextView labelSixteen = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelSixteen == null) {
        break missingId;
      }

      // A missing EditText is reported like any other view; nothing in bind treats input fields
      // differently.
      id = R.id.input_1;
      EditText inputOne = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (inputOne == null) {
        break missingId;
      }

      id = R.id.label_17;
      TextView labelSeventeen = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelSeventeen == null) {
        break missingId;
      }

      // The field name progressBar differs from the id progress_bar_1, so searching for one name
      // will not find the other.
      id = R.id.progress_bar_1;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.layout_11;
      ConstraintLayout layoutEleven = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutEleven == null) {
        break missingId;
      }

      id = R.id.spinner_3;
      Spinner spinnerThree = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (spinnerThree == null) {
        break missingId;
      }

      id = R.id.label_18;
      TextView labelEighteen = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelEighteen == null) {
        break missingId;
      }

      id = R.id.label_19;
      TextView labelNineteen = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelNineteen == null) {
        break missingId;
      }

      id = R.id.layout_12;
      ConstraintLayout layoutTwelve = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutTwelve == null) {
        break missingId;
      }

      id = R.id.spinner_4;
      Spinner spinnerFour = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (spinnerFour == null) {
        break missingId;
      }

      id = R.id.label_20;
      TextView labelTwenty = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelTwenty == null) {
        break missingId;
      }

      id = R.id.input_2;
      EditText inputTwo = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (inputTwo == null) {
        break missingId;
      }

      id = R.id.label_21;
      TextView labelTwentyOne = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelTwentyOne == null) {
        break missingId;
      }

      id = R.id.label_22;
      TextView labelTwentyTwo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelTwentyTwo == null) {
        break missingId;
      }

      id = R.id.layout_13;
      ConstraintLayout layoutThirteen = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutThirteen == null) {
        break missingId;
      }

      id = R.id.label_23;
      TextView labelTwentyThree = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelTwentyThree == null) {
        break missingId;
      }

      id = R.id.submit_button;
      Button submitButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // The scroll view is looked up under the root like the other views, with no special handling
      // for its own children.
      id = R.id.content_scrollview;
      ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.divider_1;
      // No cast here, so a divider under this id can be any view class, and only its absence stops
      // binding.
      View dividerOne = ViewBindings.findChildViewById(rootView, id);
      if (dividerOne == null) {
        break missingId;
      }

      id = R.id.divider_2;
      View dividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (dividerTwo == null) {
        break missingId;
      }

      id = R.id.divider_3;
      View dividerThree = ViewBindings.findChildViewById(rootView, id);
      if (dividerThree == null) {
        break missingId;
      }

      id = R.id.divider_4;
      View dividerFour = ViewBindings.findChildViewById(rootView, id);
      if (dividerFour == null) {
        break missingId;
      }

      id = R.id.divider_5;
      View dividerFive = ViewBindings.findChildViewById(rootView, id);
      if (dividerFive == null) {
        break missingId;
      }

      id = R.id.divider_6;
      View dividerSix = ViewBindings.findChildViewById(rootView, id);
      if (dividerSix == null) {
        break missingId;
      }

      id = R.id.divider_7;
      View dividerSeven = ViewBindings.findChildViewById(rootView, id);
      if (dividerSeven == null) {
        break missingId;
      }

      id = R.id.divider_8;
      View dividerEight = ViewBindings.findChildViewById(rootView, id);
      if (dividerEight == null) {
        break missingId;
      }

      id = R.id.divider_9;
      View dividerNine = ViewBindings.findChildViewById(rootView, id);
      if (dividerNine == null) {
        break missingId;
      }

      id = R.id.divider_10;
      View dividerTen = ViewBindings.findChildViewById(rootView, id);
      if (dividerTen == null) {
        break missingId;
      }

      id = R.id.divider_11;
      View dividerEleven = ViewBindings.findChildViewById(rootView, id);
      if (dividerEleven == null) {
        break missingId;
      }

      id = R.id.divider_12;
      View dividerTwelve = ViewBindings.findChildViewById(rootView, id);
      if (dividerTwelve == null) {
        break missingId;
      }

      id = R.id.divider_13;
      View dividerThirteen = ViewBindings.findChildViewById(rootView, id);
      if (dividerThirteen == null) {
        break missingId;
      }

      // The last child lookup. If only the toolbar is missing, all 61 earlier lookups have already
      // run before the exception is raised.
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast happens only after every child has been found, so a root that is not a
      // CoordinatorLayout is reported as a ClassCastException, never as a missing id.
      return new LanguageSelectBinding((CoordinatorLayout) rootView, languageSelectView, layoutOne,
          layoutTwo, layoutThree, layoutFour, layoutFive, layoutSix, labelOne, labelTwo,
          layoutSeven, labelThree, labelFour, labelFive, layoutEight, spinnerOne, layoutNine,
          labelSix, labelSeven, labelEight, labelNine, labelTen, labelEleven, layoutTen, spinnerTwo,
          labelTwelve, labelThirteen, labelFourteen, labelFifteen, labelSixteen, inputOne,
          labelSeventeen, progressBar, layoutEleven, spinnerThree, labelEighteen, labelNineteen,
          layoutTwelve, spinnerFour, labelTwenty, inputTwo, labelTwentyOne, labelTwentyTwo,
          layoutThirteen, labelTwentyThree, submitButton, scrollView, dividerOne, dividerTwo,
          dividerThree, dividerFour, dividerFive, dividerSix, dividerSeven, dividerEight,
          dividerNine, dividerTen, dividerEleven, dividerTwelve, dividerThirteen, toolbar);
    }
    // Reached only through a break, so id is always the one whose lookup returned null.
    // getResourceName gives the full resource name in package:type/entry form, so the message
    // shows a readable name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Uses NullPointerException with a descriptive message, so callers that catch it can tell
    // which view the layout lacked, and nothing partially bound is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
