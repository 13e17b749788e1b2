/*
 * Wraps one inflated form layout rooted in a CoordinatorLayout and gives typed references to its
 * language selector, containers, labels, text inputs with their TextInputLayouts, buttons,
 * progress bar and toolbar. A caller either calls inflate, which inflates the layout resource and
 * hands the new root to bind, or calls bind on a view already inflated from that layout. bind
 * looks up 25 child views by id in a fixed order and builds the object only if each one is found;
 * otherwise it throws, naming the first missing id. The instance holds only these final references
 * and the root returned by getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.welvonor.android.views.LanguageSelectView;

/** View binding for a form layout with a language selector. */
public final class LanguageFormBinding {
  /**
   * Kept private and exposed through getRoot; it is set from a cast of the view passed to bind,
   * which happens only after every child lookup has succeeded.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * A view type from the application's own package rather than the platform, found by id like the
   * others; the lookup assigns to this type, so a view of another type under that id throws
   * ClassCastException.
   */
  @NonNull
  public final LanguageSelectView languageSelector;

  @NonNull
  public final ConstraintLayout firstContainer;

  @NonNull
  public final ConstraintLayout secondContainer;

  @NonNull
  public final ConstraintLayout thirdContainer;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final TextView thirdLabel;

  @NonNull
  public final ConstraintLayout fourthContainer;

  @NonNull
  public final TextView fourthLabel;

  @NonNull
  public final ConstraintLayout fifthContainer;

  /**
   * Each EditText and its TextInputLayout are found under separate ids and stored in separate
   * fields; bind checks only that both exist, not how they are nested.
   */
  @NonNull
  public final EditText firstInput;

  @NonNull
  public final TextInputLayout firstInputLayout;

  @NonNull
  public final ConstraintLayout sixthContainer;

  @NonNull
  public final TextView fifthLabel;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final TextView sixthLabel;

  @NonNull
  public final EditText secondInput;

  @NonNull
  public final TextInputLayout secondInputLayout;

  @NonNull
  public final EditText thirdInput;

  @NonNull
  public final TextInputLayout thirdInputLayout;

  @NonNull
  public final Button thirdButton;

  @NonNull
  public final Button fourthButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, after all lookups; it stores each reference as given, and because long
   * runs of parameters share a type, the order in bind's call is the only thing keeping each view
   * in the right field.
   */
  private LanguageFormBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LanguageSelectView languageSelector, @NonNull ConstraintLayout firstContainer,
      @NonNull ConstraintLayout secondContainer, @NonNull ConstraintLayout thirdContainer,
      @NonNull TextView firstLabel, @NonNull TextView secondLabel, @NonNull Button firstButton,
      @NonNull TextView thirdLabel, @NonNull ConstraintLayout fourthContainer,
      @NonNull TextView fourthLabel, @NonNull ConstraintLayout fifthContainer,
      @NonNull EditText firstInput, @NonNull TextInputLayout firstInputLayout,
      @NonNull ConstraintLayout sixthContainer, @NonNull TextView fifthLabel,
      @NonNull Button secondButton, @NonNull TextView sixthLabel, @NonNull EditText secondInput,
      @NonNull TextInputLayout secondInputLayout, @NonNull EditText thirdInput,
      @NonNull TextInputLayout thirdInputLayout, @NonNull Button thirdButton,
      @NonNull Button fourthButton, @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.languageSelector = languageSelector;
    this.firstContainer = firstContainer;
    this.secondContainer = secondContainer;
    this.thirdContainer = thirdContainer;
    this.firstLabel = firstLabel;
    this.secondLabel = secondLabel;
    this.firstButton = firstButton;
    this.thirdLabel = thirdLabel;
    this.fourthContainer = fourthContainer;
    this.fourthLabel = fourthLabel;
    this.fifthContainer = fifthContainer;
    this.firstInput = firstInput;
    this.firstInputLayout = firstInputLayout;
    this.sixthContainer = sixthContainer;
    this.fifthLabel = fifthLabel;
    this.secondButton = secondButton;
    this.sixthLabel = sixthLabel;
    this.secondInput = secondInput;
    this.secondInputLayout = secondInputLayout;
    this.thirdInput = thirdInput;
    this.thirdInputLayout = thirdInputLayout;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
  }

  /**
   * Callers add this view to the screen themselves whenever they inflated without attaching.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LanguageFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and stays detached until
    // the caller adds it to a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LanguageFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets LayoutInflater build layout params from it, while attachToRoot false
    // makes the call return the layout's own root instead of the parent; bind needs that root to
    // search and cast.
    View root = inflater.inflate(2131492906, parent, false);
    // Attaching by hand keeps root pointing at the inflated view; attachToParent true needs a
    // non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanguageFormBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out to report its id.
    int id;
    // Each step sets id before its lookup and breaks on null, so when control leaves the block id
    // holds the first missing view's id; a successful run returns from inside the block and never
    // reaches the lines after it.
    missingId: {
      id = 2131296633;
      // The generic lookup searches below the root and assigns to the declared type, so a view of
      // the wrong type under this id fails with ClassCastException rather than a break.
      LanguageSelectView languageSelector = ViewBindings.findChildViewById(rootView, id);
      if (languageSelector == null) {
        break missingId;
      }

      id = 2131296816;
      ConstraintLayout firstContainer = ViewBindings.findChildViewById(rootView, id);
      if (firstContainer == null) {
        break missingId;
      }

      id = 2131296817;
      ConstraintLayout secondContainer = ViewBindings.findChildViewById(rootView, id);
      if (secondContainer == null) {
        break missingId;
      }

      id = 2131296818;
      ConstraintLayout thirdContainer = ViewBindings.findChildViewById(rootView, id);
      if (thirdContainer == null) {
        break missingId;
      }

      id = 2131296819;
      TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = 2131296820;
      TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      id = 2131296821;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = 2131296822;
      TextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
      if (thirdLabel == null) {
        break missingId;
      }

      id = 2131296823;
      ConstraintLayout fourthContainer = ViewBindings.findChildViewById(rootView, id);
      if (fourthContainer == null) {
        break missingId;
      }

      id = 2131296824;
      TextView fourthLabel = ViewBindings.findChildViewById(rootView, id);
      if (fourthLabel == null) {
        break missingId;
      }

      id = 2131296825;
      ConstraintLayout fifthContainer = ViewBindings.findChildViewById(rootView, id);
      if (fifthContainer == null) {
        break missingId;
      }

      id = 2131296826;
      EditText firstInput = ViewBindings.findChildViewById(rootView, id);
      if (firstInput == null) {
        break missingId;
      }

      id = 2131296827;
      TextInputLayout firstInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstInputLayout == null) {
        break missingId;
      }

      id = 2131296828;
      ConstraintLayout sixthContainer = ViewBindings.findChildViewById(rootView, id);
      if (sixthContainer == null) {
        break missingId;
      }

      id = 2131296829;
      TextView fifthLabel = ViewBindings.findChildViewById(rootView, id);
      if (fifthLabel == null) {
        break missingId;
      }

      id = 2131296830;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = 2131296831;
      TextView sixthLabel = ViewBindings.findChildViewById(rootView, id);
      if (sixthLabel == null) {
        break missingId;
      }

      id = 2131296832;
      EditText secondInput = ViewBindings.findChildViewById(rootView, id);
      if (secondInput == null) {
        break missingId;
      }

      id = 2131296833;
      TextInputLayout secondInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondInputLayout == null) {
        break missingId;
      }

      id = 2131296834;
      EditText thirdInput = ViewBindings.findChildViewById(rootView, id);
      if (thirdInput == null) {
        break missingId;
      }

      id = 2131296835;
      TextInputLayout thirdInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdInputLayout == null) {
        break missingId;
      }

      id = 2131296836;
      Button thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = 2131296837;
      Button fourthButton = ViewBindings.findChildViewById(rootView, id);
      if (fourthButton == null) {
        break missingId;
      }

      id = 2131296876;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131297261;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all 25 lookups found a view; the root is cast here for the first time,
      // so a root that is not a CoordinatorLayout throws ClassCastException after every lookup has
      // already run.
      return new LanguageFormBinding((CoordinatorLayout) rootView, languageSelector,
          firstContainer, secondContainer, thirdContainer, firstLabel, secondLabel, firstButton,
          thirdLabel, fourthContainer, fourthLabel, fifthContainer, firstInput, firstInputLayout,
          sixthContainer, fifthLabel, secondButton, sixthLabel, secondInput, secondInputLayout,
          thirdInput, thirdInputLayout, thirdButton, fourthButton, progressBar, toolbar);
    }
    // getResourceName converts the id from the failed step into its package:type/entry name; it
    // throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends binding with an exception instead of a null field, and only the first
    // missing id is named even if later ones are also absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
