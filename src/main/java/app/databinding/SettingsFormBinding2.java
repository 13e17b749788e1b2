/*
 * Binds a CoordinatorLayout-rooted settings form to 33 typed child views: a language selector, a
 * toolbar, spinners, edit fields, a submit button and several layout sections. inflate inflates
 * the form and hands the root to bind. bind looks up each child by ID in a fixed order, fails on
 * the first absent one, then passes the found views by position to the private constructor.
 * Several constructor parameter names differ from the field names, so a field is linked to its
 * lookup only by argument position. All references are final once constructed.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.viewbinding.ViewBindings;

import com.welvonor.android.views.LanguageSelectView;

public final class SettingsFormBinding2 {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Looked up under the same ID number as languageSelect in LanguageSelectBinding2, so both
   * layouts must contain a LanguageSelectView with that ID.
   */
  @NonNull
  public final LanguageSelectView languageSelect;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout formLayoutA;

  /**
   * Filled from the actualText_size argument, which bind finds at the fifth lookup. spinnerB and
   * spinnerC come the same way from actualView_bg_color and buttonCol.
   */
  @NonNull
  public final Spinner spinnerA;

  @NonNull
  public final TextView textA;

  @NonNull
  public final TextView actualText_update;

  @NonNull
  public final ConstraintLayout actualView;

  @NonNull
  public final Spinner spinnerB;

  @NonNull
  public final TextView bg_color;

  /**
   * Receives actionButton from bind. The Button cast there means a non-Button view at that ID
   * throws ClassCastException.
   */
  @NonNull
  public final Button submitButton;

  @NonNull
  public final ConstraintLayout button;

  @NonNull
  public final Spinner spinnerC;

  @NonNull
  public final TextView current;

  @NonNull
  public final TextView defa;

  /**
   * editTextA, editTextB and editTextC are filled from the editSpannable2, pre and set arguments.
   * Swapping those three in the bind call would still compile, because all share one type.
   */
  @NonNull
  public final EditText editTextA;

  @NonNull
  public final TextView line2;

  @NonNull
  public final EditText editTextB;

  @NonNull
  public final TextView linear_bg_color;

  @NonNull
  public final EditText editTextC;

  @NonNull
  public final ConstraintLayout setting;

  @NonNull
  public final ConstraintLayout settingSetView;

  @NonNull
  public final ConstraintLayout sectionLayout;

  @NonNull
  public final View text;

  @NonNull
  public final View textWatcher;

  @NonNull
  public final View textcolor;

  /**
   * Filled from the text_bottom argument. Like the other plain View fields here, it is stored
   * without a cast, so only its presence at the ID is checked.
   */
  @NonNull
  public final View dividerD;

  @NonNull
  public final View text_editor;

  @NonNull
  public final View text_h;

  @NonNull
  public final View text_listen;

  @NonNull
  public final TextView textwatch;

  @NonNull
  public final TextView textI;

  @NonNull
  public final ConstraintLayout viewParentBar;

  /**
   * Arguments are assigned strictly by position. With many neighbours of identical type, the order
   * here and in the bind call must stay in step.
   */
  private SettingsFormBinding2(@NonNull CoordinatorLayout rootView,
      @NonNull LanguageSelectView languageSelect, @NonNull ProgressBar progressBar,
      @NonNull Toolbar toolbar, @NonNull ConstraintLayout formLayoutA,
      @NonNull Spinner actualText_size, @NonNull TextView actualText_touch,
      @NonNull TextView actualText_update, @NonNull ConstraintLayout actualView,
      @NonNull Spinner actualView_bg_color, @NonNull TextView bg_color, @NonNull Button actionButton,
      @NonNull ConstraintLayout button, @NonNull Spinner buttonCol, @NonNull TextView current,
      @NonNull TextView defa, @NonNull EditText editSpannable2, @NonNull TextView line2,
      @NonNull EditText pre, @NonNull TextView linear_bg_color, @NonNull EditText set,
      @NonNull ConstraintLayout setting, @NonNull ConstraintLayout settingSetView,
      @NonNull ConstraintLayout sectionLayout, @NonNull View text, @NonNull View textWatcher,
      @NonNull View textcolor, @NonNull View text_bottom, @NonNull View text_editor,
      @NonNull View text_h, @NonNull View text_listen, @NonNull TextView textwatch,
      @NonNull TextView textwatcher, @NonNull ConstraintLayout viewParentBar) {
    this.rootView = rootView;
    this.languageSelect = languageSelect;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.formLayoutA = formLayoutA;
    this.spinnerA = actualText_size;
    this.textA = actualText_touch;
    this.actualText_update = actualText_update;
    this.actualView = actualView;
    this.spinnerB = actualView_bg_color;
    this.bg_color = bg_color;
    this.submitButton = actionButton;
    this.button = button;
    this.spinnerC = buttonCol;
    this.current = current;
    this.defa = defa;
    this.editTextA = editSpannable2;
    this.line2 = line2;
    this.editTextB = pre;
    this.linear_bg_color = linear_bg_color;
    this.editTextC = set;
    this.setting = setting;
    this.settingSetView = settingSetView;
    this.sectionLayout = sectionLayout;
    this.text = text;
    this.textWatcher = textWatcher;
    this.textcolor = textcolor;
    this.dividerD = text_bottom;
    this.text_editor = text_editor;
    this.text_h = text_h;
    this.text_listen = text_listen;
    this.textwatch = textwatch;
    this.textI = textwatcher;
    this.viewParentBar = viewParentBar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFormBinding2 inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater does not create layout params for the root, so the
    // returned root carries none until it is added somewhere.
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches directly: the optional parent only provides layout params, and
   * addView runs afterwards when attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static SettingsFormBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131492919, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each of the 33 lookups either yields a view or breaks out of the labelled block, and the first
   * null ends the search. For example, if the toolbar and a later view are both absent, only the
   * toolbar's resource name appears in the exception. A view of an unexpected class fails its cast
   * with ClassCastException instead.
   */
  @NonNull
  public static SettingsFormBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131296633;
      LanguageSelectView languageSelect = (LanguageSelectView) ViewBindings.findChildViewById(rootView, id);
      if (languageSelect == null) {
        break missingId;
      }

      id = 2131297082;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131297282;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131297301;
      ConstraintLayout formLayoutA = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (formLayoutA == null) {
        break missingId;
      }

      id = 2131297302;
      Spinner actualText_size = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (actualText_size == null) {
        break missingId;
      }

      id = 2131297303;
      // actualText_touch is stored as textA, while actualText_update, found next, keeps its own
      // name as a field.
      TextView actualText_touch = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (actualText_touch == null) {
        break missingId;
      }

      id = 2131297304;
      TextView actualText_update = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (actualText_update == null) {
        break missingId;
      }

      id = 2131297307;
      ConstraintLayout actualView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (actualView == null) {
        break missingId;
      }

      id = 2131297308;
      Spinner actualView_bg_color = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (actualView_bg_color == null) {
        break missingId;
      }

      id = 2131297309;
      TextView bg_color = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bg_color == null) {
        break missingId;
      }

      id = 2131297316;
      Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131297317;
      // The view at this ID is cast to ConstraintLayout and stored in the field named button,
      // which is separate from submitButton.
      ConstraintLayout button = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = 2131297318;
      Spinner buttonCol = (Spinner) ViewBindings.findChildViewById(rootView, id);
      if (buttonCol == null) {
        break missingId;
      }

      id = 2131297319;
      TextView current = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (current == null) {
        break missingId;
      }

      id = 2131297320;
      TextView defa = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (defa == null) {
        break missingId;
      }

      id = 2131297321;
      // editSpannable2 is the first of three EditText lookups interleaved with TextViews. Their
      // order decides which one is reported when several are missing.
      EditText editSpannable2 = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editSpannable2 == null) {
        break missingId;
      }

      id = 2131297322;
      TextView line2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = 2131297323;
      EditText pre = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (pre == null) {
        break missingId;
      }

      id = 2131297324;
      TextView linear_bg_color = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (linear_bg_color == null) {
        break missingId;
      }

      id = 2131297325;
      EditText set = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (set == null) {
        break missingId;
      }

      id = 2131297326;
      // setting, settingSetView and sectionLayout are three consecutive ConstraintLayout lookups.
      // A layout change that turns one of them into another container type breaks the cast here.
      ConstraintLayout setting = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (setting == null) {
        break missingId;
      }

      id = 2131297327;
      ConstraintLayout settingSetView = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingSetView == null) {
        break missingId;
      }

      id = 2131297328;
      ConstraintLayout sectionLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (sectionLayout == null) {
        break missingId;
      }

      id = 2131297329;
      // The seven consecutive lookups starting here keep their results as plain View, so no cast
      // can fail for them.
      View text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = 2131297330;
      View textWatcher = ViewBindings.findChildViewById(rootView, id);
      if (textWatcher == null) {
        break missingId;
      }

      id = 2131297331;
      View textcolor = ViewBindings.findChildViewById(rootView, id);
      if (textcolor == null) {
        break missingId;
      }

      id = 2131297332;
      View text_bottom = ViewBindings.findChildViewById(rootView, id);
      if (text_bottom == null) {
        break missingId;
      }

      id = 2131297333;
      View text_editor = ViewBindings.findChildViewById(rootView, id);
      if (text_editor == null) {
        break missingId;
      }

      id = 2131297334;
      View text_h = ViewBindings.findChildViewById(rootView, id);
      if (text_h == null) {
        break missingId;
      }

      id = 2131297335;
      View text_listen = ViewBindings.findChildViewById(rootView, id);
      if (text_listen == null) {
        break missingId;
      }

      id = 2131297348;
      // textwatch and textwatcher are both TextViews found at adjacent IDs. The first becomes the
      // textwatch field and the second becomes textI.
      TextView textwatch = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textwatch == null) {
        break missingId;
      }

      id = 2131297349;
      TextView textwatcher = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textwatcher == null) {
        break missingId;
      }

      id = 2131297350;
      ConstraintLayout viewParentBar = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (viewParentBar == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout only after every child was found, so a wrong root
      // type shows up here as ClassCastException.
      return new SettingsFormBinding2((CoordinatorLayout) rootView, languageSelect, progressBar,
          toolbar, formLayoutA, actualText_size, actualText_touch, actualText_update, actualView,
          actualView_bg_color, bg_color, actionButton, button, buttonCol, current, defa, editSpannable2,
          line2, pre, linear_bg_color, set, setting, settingSetView, sectionLayout, text, textWatcher,
          textcolor, text_bottom, text_editor, text_h, text_listen, textwatch, textwatcher,
          viewParentBar);
    }
    // Reached only through a break, with id set to the lookup that returned null. getResourceName
    // turns that ID into the resource's package-qualified name, and throws
    // Resources.NotFoundException if it has none.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
