/*
 * Wraps one inflated layout whose root is a CoordinatorLayout and exposes its required child views
 * as final fields, so callers avoid repeated ID lookups. Callers either use inflate, which builds
 * the view tree, may attach it to a parent and then delegates to bind, or pass an already inflated
 * view straight to bind. bind resolves every child by ID in a fixed sequence and calls the private
 * constructor only once all are found, so a finished binding never holds a null view. If any child
 * is absent, bind throws instead of returning a partial binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

/** Holds the child views of the inflated layout, looked up by ID in {@link #bind}. */
public final class LoginFormBinding {
  /**
   * Kept private and handed out only by getRoot; its type means bind needs a CoordinatorLayout
   * root, because bind casts the view it is given to that class.
   */
  @NonNull private final CoordinatorLayout rootView;

  /**
   * Filled from the constructor parameter backButton, which bind sets to the view it found under
   * ID 2131296491.
   */
  @NonNull public final AppCompatButton defaultProviderBtn;

  @NonNull public final LinearLayout formContainer;

  /**
   * Filled from the constructor parameter submitButton, which bind sets to the view it found under
   * ID 2131296517.
   */
  @NonNull public final AppCompatButton customProviderBtn;

  @NonNull public final TextView titleLabel;

  @NonNull public final LinearLayout fieldContainer;

  @NonNull public final EditText inputField;

  @NonNull public final ConstraintLayout inputContainer;

  @NonNull public final ProgressBar loadingBar;

  @NonNull public final TextInputLayout inputLayout;

  @NonNull public final AppCompatButton altButton;

  @NonNull public final LinearLayout footerContainer;

  @NonNull public final TextView messageLabel;

  @NonNull public final TextView linkLabel;

  @NonNull public final TextView helperLabel;

  @NonNull public final Toolbar toolbar;

  @NonNull public final TextView captionLabel;

  /**
   * Only bind calls this, and only after every lookup succeeded, so each argument is non-null;
   * each one is stored once into a final field and never replaced.
   */
  private LoginFormBinding(@NonNull CoordinatorLayout rootView, @NonNull AppCompatButton backButton,
      @NonNull LinearLayout formContainer, @NonNull AppCompatButton submitButton,
      @NonNull TextView titleLabel, @NonNull LinearLayout fieldContainer,
      @NonNull EditText inputField, @NonNull ConstraintLayout inputContainer,
      @NonNull ProgressBar loadingBar, @NonNull TextInputLayout inputLayout,
      @NonNull AppCompatButton altButton, @NonNull LinearLayout footerContainer,
      @NonNull TextView messageLabel, @NonNull TextView linkLabel, @NonNull TextView helperLabel,
      @NonNull Toolbar toolbar, @NonNull TextView captionLabel) {
    this.rootView = rootView;
    this.defaultProviderBtn = backButton;
    this.formContainer = formContainer;
    this.customProviderBtn = submitButton;
    this.titleLabel = titleLabel;
    this.fieldContainer = fieldContainer;
    this.inputField = inputField;
    this.inputContainer = inputContainer;
    this.loadingBar = loadingBar;
    this.inputLayout = inputLayout;
    this.altButton = altButton;
    this.footerContainer = footerContainer;
    this.messageLabel = messageLabel;
    this.linkLabel = linkLabel;
    this.helperLabel = helperLabel;
    this.toolbar = toolbar;
    this.captionLabel = captionLabel;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout root gets no layout params from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root can get layout params, and attach stays false so the
    // inflater returns the layout's own root; bind needs that root rather than the parent for its
    // CoordinatorLayout cast, and attaching is done by hand afterwards.
    View root = inflater.inflate(2131492916, parent, false);
    // When attachToParent is true, parent must be non-null despite its Nullable mark, since
    // addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginFormBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by its
    // resource name.
    int id;
    // The labelled block lets a failed lookup jump past the return straight to the throw below,
    // and id still holds the ID that was being tried; for example, if the view under 2131296492 is
    // absent, the break leaves id at 2131296492.
    missingId: {
      id = 2131296491;
      AppCompatButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = 2131296492;
      LinearLayout formContainer = ViewBindings.findChildViewById(rootView, id);
      if (formContainer == null) {
        break missingId;
      }

      id = 2131296517;
      AppCompatButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = 2131296563;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = 2131296775;
      LinearLayout fieldContainer = ViewBindings.findChildViewById(rootView, id);
      if (fieldContainer == null) {
        break missingId;
      }

      id = 2131297084;
      EditText inputField = ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = 2131297085;
      ConstraintLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputContainer == null) {
        break missingId;
      }

      id = 2131297086;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = 2131297083;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = 2131297119;
      AppCompatButton altButton = ViewBindings.findChildViewById(rootView, id);
      if (altButton == null) {
        break missingId;
      }

      id = 2131297139;
      LinearLayout footerContainer = ViewBindings.findChildViewById(rootView, id);
      if (footerContainer == null) {
        break missingId;
      }

      id = 2131297166;
      TextView messageLabel = ViewBindings.findChildViewById(rootView, id);
      if (messageLabel == null) {
        break missingId;
      }

      id = 2131297167;
      TextView linkLabel = ViewBindings.findChildViewById(rootView, id);
      if (linkLabel == null) {
        break missingId;
      }

      id = 2131297230;
      TextView helperLabel = ViewBindings.findChildViewById(rootView, id);
      if (helperLabel == null) {
        break missingId;
      }

      id = 2131297279;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131297375;
      TextView captionLabel = ViewBindings.findChildViewById(rootView, id);
      if (captionLabel == null) {
        break missingId;
      }

      // Reached only when all lookups found a view; the cast throws ClassCastException if rootView
      // is not a CoordinatorLayout.
      return new LoginFormBinding((CoordinatorLayout) rootView, backButton, formContainer,
          submitButton, titleLabel, fieldContainer, inputField, inputContainer, loadingBar,
          inputLayout, altButton, footerContainer, messageLabel, linkLabel, helperLabel, toolbar,
          captionLabel);
    }
    // getResourceName returns the full package:type/entry name, so the message names the missing
    // view as it appears in the resources rather than as a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
