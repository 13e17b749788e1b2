/*
 * Binds a CoordinatorLayout-rooted screen to 26 typed child references plus its root. It can
 * inflate the layout through inflate or wrap an existing root through bind. Both inflate overloads
 * end in bind, which is the only path to the private constructor, so every instance holds non-null
 * views found under the root. The references are final and set once at construction; nothing
 * queries the hierarchy later, so a binding stays tied to the view tree it was built from.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.viewbinding.ViewBindings;

import com.welvonor.android.views.LanguageSelectView;

public final class LanguageSelectBinding2 {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LanguageSelectView languageSelect;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textA;

  @NonNull
  public final TextView textB;

  /**
   * Fields typed as plain View, such as thin, divider, name and the spacers, are stored without a
   * cast in bind, so any view class at their IDs is accepted and only presence is checked.
   */
  @NonNull
  public final View thin;

  @NonNull
  public final TextView textC;

  @NonNull
  public final TextView textD;

  @NonNull
  public final TextView textE;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView textF;

  @NonNull
  public final View thin2;

  @NonNull
  public final TextView textG;

  @NonNull
  public final ConstraintLayout layoutA;

  @NonNull
  public final TextView textH;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final View divider2;

  @NonNull
  public final ConstraintLayout layoutB;

  @NonNull
  public final TextView textI;

  @NonNull
  public final View thin3;

  @NonNull
  public final ConstraintLayout layoutC;

  @NonNull
  public final TextView textJ;

  @NonNull
  public final TextView textK;

  @NonNull
  public final View name;

  @NonNull
  public final View spacer;

  @NonNull
  public final View spacer2;

  @NonNull
  public final View past;

  /**
   * Only bind calls this, and arguments are matched purely by position. Many neighbouring
   * parameters share a type, so the order here and in the call at the end of bind must stay in
   * step, because a swap would still compile.
   */
  private LanguageSelectBinding2(@NonNull CoordinatorLayout rootView,
      @NonNull LanguageSelectView languageSelect, @NonNull ProgressBar progressBar,
      @NonNull TextView textA, @NonNull TextView textB, @NonNull View thin, @NonNull TextView textC,
      @NonNull TextView textD, @NonNull TextView textE, @NonNull View divider, @NonNull TextView textF,
      @NonNull View thin2, @NonNull TextView textG, @NonNull ConstraintLayout layoutA,
      @NonNull TextView textH, @NonNull Toolbar toolbar, @NonNull View divider2,
      @NonNull ConstraintLayout layoutB, @NonNull TextView textI, @NonNull View thin3,
      @NonNull ConstraintLayout layoutC, @NonNull TextView textJ, @NonNull TextView textK,
      @NonNull View name, @NonNull View spacer, @NonNull View spacer2, @NonNull View past) {
    this.rootView = rootView;
    this.languageSelect = languageSelect;
    this.progressBar = progressBar;
    this.textA = textA;
    this.textB = textB;
    this.thin = thin;
    this.textC = textC;
    this.textD = textD;
    this.textE = textE;
    this.divider = divider;
    this.textF = textF;
    this.thin2 = thin2;
    this.textG = textG;
    this.layoutA = layoutA;
    this.textH = textH;
    this.toolbar = toolbar;
    this.divider2 = divider2;
    this.layoutB = layoutB;
    this.textI = textI;
    this.thin3 = thin3;
    this.layoutC = layoutC;
    this.textJ = textJ;
    this.textK = textK;
    this.name = name;
    this.spacer = spacer;
    this.spacer2 = spacer2;
    this.past = past;
  }

  /**
   * Returns the same CoordinatorLayout that was passed to bind, which is the top view of the
   * inflated layout.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload that uses no parent and does not attach, so the returned root has no
   * parent until the caller adds it somewhere.
   */
  @NonNull
  public static LanguageSelectBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with a parent but attachToRoot false lets LayoutInflater build layout params from
   * that parent without adding the view; the add is then done explicitly. When attachToParent is
   * true, parent must be non-null, otherwise addView throws NullPointerException.
   */
  @NonNull
  public static LanguageSelectBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This layout resource decides which XML is inflated, and every ID looked up in bind must
    // exist in it for bind to succeed.
    View root = inflater.inflate(2131492917, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs 26 findChildViewById lookups in the order below. The first one that returns null breaks
   * out of the labelled block with id still set to its ID, so the exception names only the
   * earliest missing view in this order. Example: if the progress bar is absent, id stays
   * 2131297077 and the message carries that ID's resource name.
   */
  @NonNull
  public static LanguageSelectBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131296633;
      // A view at this ID that is not a LanguageSelectView throws ClassCastException rather than
      // the missing-view exception.
      LanguageSelectView languageSelect = (LanguageSelectView) ViewBindings.findChildViewById(rootView, id);
      if (languageSelect == null) {
        break missingId;
      }

      id = 2131297077;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131297146;
      TextView textA = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textA == null) {
        break missingId;
      }

      id = 2131297148;
      TextView textB = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textB == null) {
        break missingId;
      }

      id = 2131297149;
      View thin = ViewBindings.findChildViewById(rootView, id);
      if (thin == null) {
        break missingId;
      }

      id = 2131297150;
      TextView textC = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textC == null) {
        break missingId;
      }

      id = 2131297151;
      TextView textD = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textD == null) {
        break missingId;
      }

      id = 2131297152;
      TextView textE = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textE == null) {
        break missingId;
      }

      id = 2131297153;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131297154;
      TextView textF = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textF == null) {
        break missingId;
      }

      id = 2131297155;
      View thin2 = ViewBindings.findChildViewById(rootView, id);
      if (thin2 == null) {
        break missingId;
      }

      id = 2131297156;
      TextView textG = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textG == null) {
        break missingId;
      }

      id = 2131297157;
      ConstraintLayout layoutA = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutA == null) {
        break missingId;
      }

      id = 2131297158;
      TextView textH = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textH == null) {
        break missingId;
      }

      // The Toolbar type is the AppCompat one imported above, so the view at this ID must be that
      // class or a subclass, not the framework Toolbar.
      id = 2131297280;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131297310;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = 2131297311;
      ConstraintLayout layoutB = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutB == null) {
        break missingId;
      }

      id = 2131297312;
      TextView textI = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textI == null) {
        break missingId;
      }

      id = 2131297336;
      View thin3 = ViewBindings.findChildViewById(rootView, id);
      if (thin3 == null) {
        break missingId;
      }

      id = 2131297337;
      ConstraintLayout layoutC = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutC == null) {
        break missingId;
      }

      id = 2131297338;
      TextView textJ = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textJ == null) {
        break missingId;
      }

      id = 2131297339;
      TextView textK = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textK == null) {
        break missingId;
      }

      id = 2131297353;
      View name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = 2131297354;
      View spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = 2131297355;
      View spacer2 = ViewBindings.findChildViewById(rootView, id);
      if (spacer2 == null) {
        break missingId;
      }

      id = 2131297358;
      View past = ViewBindings.findChildViewById(rootView, id);
      if (past == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a root that is not a CoordinatorLayout
      // fails with ClassCastException after every child was already found.
      return new LanguageSelectBinding2((CoordinatorLayout) rootView, languageSelect, progressBar,
          textA, textB, thin, textC, textD, textE, divider, textF, thin2, textG, layoutA, textH, toolbar,
          divider2, layoutB, textI, thin3, layoutC, textJ, textK, name, spacer, spacer2, past);
    }
    // Reached only through a break. getResourceName throws Resources.NotFoundException if the ID
    // has no entry in the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
