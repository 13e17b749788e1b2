/*
 * Binds the views of one inflated layout, rooted at a CoordinatorLayout, to final fields so screen
 * code can reach each widget directly. Control enters through either inflate overload or through
 * bind; the inflate paths create the view tree, optionally add it to a parent, and hand the root
 * to bind. bind resolves the required children one by one in a fixed sequence and constructs the
 * binding only after all of them are found, so no field of a built instance is null. A missing
 * child stops the sequence at that point and raises a NullPointerException naming that child's
 * resource, and no binding is returned.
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
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.welvonor.android.views.LanguageSelectView;

/** Holds the child views of the inflated layout, looked up by ID in {@link #bind}. */
public final class SettingsFormBinding {
  /**
   * Private and reachable only through getRoot; its declared type is why bind casts the view it
   * receives to CoordinatorLayout.
   */
  @NonNull private final CoordinatorLayout rootView;

  /**
   * Like every public field here, set once by the constructor from the matching lookup in bind and
   * never reassigned; callers can change the view's state but not which view the field refers to.
   */
  @NonNull public final LanguageSelectView languageSelect;

  @NonNull public final ConstraintLayout languageContainer;

  @NonNull public final TextView captionView;

  @NonNull public final EditText captionInput;

  @NonNull public final TextView hintView;

  @NonNull public final ProgressBar loadingBar;

  @NonNull public final EditText nameInput;

  @NonNull public final ConstraintLayout nameContainer;

  @NonNull public final TextView nameLabel;

  @NonNull public final TextView emailLabel;

  @NonNull public final ConstraintLayout emailContainer;

  @NonNull public final Spinner countrySpinner;

  @NonNull public final ConstraintLayout regionContainer;

  @NonNull public final TextView regionLabel;

  @NonNull public final EditText regionInput;

  @NonNull public final EditText phoneInput;

  @NonNull public final TextView phoneLabel;

  @NonNull public final TextView addressLabel;

  @NonNull public final ConstraintLayout addressContainer;

  @NonNull public final Spinner languageSpinner;

  @NonNull public final ConstraintLayout timezoneContainer;

  @NonNull public final TextView timezoneLabel;

  @NonNull public final TextView timezoneValue;

  @NonNull public final ConstraintLayout notificationContainer;

  @NonNull public final TextView notificationLabel;

  @NonNull public final Switch notificationSwitch;

  @NonNull public final EditText notificationInput;

  @NonNull public final ConstraintLayout privacyContainer;

  @NonNull public final TextView privacyLabel;

  @NonNull public final ConstraintLayout themeContainer;

  @NonNull public final ConstraintLayout fontContainer;

  @NonNull public final Spinner fontSpinner;

  @NonNull public final TextView fontLabel;

  @NonNull public final Button saveButton;

  @NonNull public final ConstraintLayout footerContainer;

  @NonNull public final Spinner formatSpinner;

  @NonNull public final TextView formatLabel;

  @NonNull public final ConstraintLayout previewContainer;

  @NonNull public final EditText previewInput;

  @NonNull public final TextView previewLabel;

  @NonNull public final TextView helpLabel;

  @NonNull public final ScrollView contentScroll;

  @NonNull public final Toolbar toolbar;

  /**
   * Private so that bind is the only way to build an instance; it runs only after every lookup has
   * returned a non-null view, which is what makes the NonNull marks on the fields hold.
   */
  private SettingsFormBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LanguageSelectView languageSelect,
      @NonNull ConstraintLayout languageContainer, @NonNull TextView captionView,
      @NonNull EditText captionInput, @NonNull TextView hintView, @NonNull ProgressBar loadingBar,
      @NonNull EditText nameInput, @NonNull ConstraintLayout nameContainer,
      @NonNull TextView nameLabel, @NonNull TextView emailLabel,
      @NonNull ConstraintLayout emailContainer, @NonNull Spinner countrySpinner,
      @NonNull ConstraintLayout regionContainer, @NonNull TextView regionLabel,
      @NonNull EditText regionInput, @NonNull EditText phoneInput, @NonNull TextView phoneLabel,
      @NonNull TextView addressLabel, @NonNull ConstraintLayout addressContainer,
      @NonNull Spinner languageSpinner, @NonNull ConstraintLayout timezoneContainer,
      @NonNull TextView timezoneLabel, @NonNull TextView timezoneValue,
      @NonNull ConstraintLayout notificationContainer, @NonNull TextView notificationLabel,
      @NonNull Switch notificationSwitch, @NonNull EditText notificationInput,
      @NonNull ConstraintLayout privacyContainer, @NonNull TextView privacyLabel,
      @NonNull ConstraintLayout themeContainer, @NonNull ConstraintLayout fontContainer,
      @NonNull Spinner fontSpinner, @NonNull TextView fontLabel, @NonNull Button saveButton,
      @NonNull ConstraintLayout footerContainer, @NonNull Spinner formatSpinner,
      @NonNull TextView formatLabel, @NonNull ConstraintLayout previewContainer,
      @NonNull EditText previewInput, @NonNull TextView previewLabel, @NonNull TextView helpLabel,
      @NonNull ScrollView contentScroll, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.languageSelect = languageSelect;
    this.languageContainer = languageContainer;
    this.captionView = captionView;
    this.captionInput = captionInput;
    this.hintView = hintView;
    this.loadingBar = loadingBar;
    this.nameInput = nameInput;
    this.nameContainer = nameContainer;
    this.nameLabel = nameLabel;
    this.emailLabel = emailLabel;
    this.emailContainer = emailContainer;
    this.countrySpinner = countrySpinner;
    this.regionContainer = regionContainer;
    this.regionLabel = regionLabel;
    this.regionInput = regionInput;
    this.phoneInput = phoneInput;
    this.phoneLabel = phoneLabel;
    this.addressLabel = addressLabel;
    this.addressContainer = addressContainer;
    this.languageSpinner = languageSpinner;
    this.timezoneContainer = timezoneContainer;
    this.timezoneLabel = timezoneLabel;
    this.timezoneValue = timezoneValue;
    this.notificationContainer = notificationContainer;
    this.notificationLabel = notificationLabel;
    this.notificationSwitch = notificationSwitch;
    this.notificationInput = notificationInput;
    this.privacyContainer = privacyContainer;
    this.privacyLabel = privacyLabel;
    this.themeContainer = themeContainer;
    this.fontContainer = fontContainer;
    this.fontSpinner = fontSpinner;
    this.fontLabel = fontLabel;
    this.saveButton = saveButton;
    this.footerContainer = footerContainer;
    this.formatSpinner = formatSpinner;
    this.formatLabel = formatLabel;
    this.previewContainer = previewContainer;
    this.previewInput = previewInput;
    this.previewLabel = previewLabel;
    this.helpLabel = helpLabel;
    this.contentScroll = contentScroll;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a parent and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never handed to the inflater, so the call always returns the layout's own
    // root rather than the parent; bind needs that root for its CoordinatorLayout cast, and the
    // parent here only supplies layout params.
    View root = inflater.inflate(2131492915, parent, false);
    // When this is true, parent must be non-null even though it is marked Nullable, because
    // addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Attached or not, the same inflated root is passed to bind, so getRoot on the returned
    // binding is that view and not the parent.
    return bind(root);
  }

  @NonNull
  public static SettingsFormBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported by its
    // resource name.
    int id;
    // Any failed lookup breaks out of this block, skipping the return so that control falls
    // through to the throw, with id left at the ID that was being looked up.
    missingId: {
      id = 2131296633;
      // findChildViewById is generic, so the result is cast to LanguageSelectView at this
      // assignment; a view of another class under this ID throws ClassCastException here instead
      // of being reported as missing.
      LanguageSelectView languageSelect = ViewBindings.findChildViewById(rootView, id);
      if (languageSelect == null) {
        // Breaking here leaves id at 2131296633, which the code after the block turns into a
        // resource name for the error message.
        break missingId;
      }

      id = 2131296815;
      ConstraintLayout languageContainer = ViewBindings.findChildViewById(rootView, id);
      if (languageContainer == null) {
        break missingId;
      }

      // The sequence follows the written order, not ascending ID value: 2131296844 is tried before
      // 2131296841, so if both views are absent the error names the one under 2131296844.
      id = 2131296844;
      TextView captionView = ViewBindings.findChildViewById(rootView, id);
      if (captionView == null) {
        break missingId;
      }

      id = 2131296841;
      EditText captionInput = ViewBindings.findChildViewById(rootView, id);
      if (captionInput == null) {
        break missingId;
      }

      id = 2131296842;
      TextView hintView = ViewBindings.findChildViewById(rootView, id);
      if (hintView == null) {
        break missingId;
      }

      id = 2131296843;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      // From here through 2131297034 each lookup uses the next consecutive ID; reordering these
      // steps would change only which missing view gets reported first, not the binding built when
      // every view is present.
      id = 2131297000;
      EditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = 2131297001;
      ConstraintLayout nameContainer = ViewBindings.findChildViewById(rootView, id);
      if (nameContainer == null) {
        break missingId;
      }

      id = 2131297002;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = 2131297003;
      TextView emailLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailLabel == null) {
        break missingId;
      }

      id = 2131297004;
      ConstraintLayout emailContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailContainer == null) {
        break missingId;
      }

      id = 2131297005;
      // A view under this ID must be a Spinner or a subclass of it; any other class fails with
      // ClassCastException at this assignment rather than taking the missing-view path.
      Spinner countrySpinner = ViewBindings.findChildViewById(rootView, id);
      if (countrySpinner == null) {
        break missingId;
      }

      id = 2131297006;
      ConstraintLayout regionContainer = ViewBindings.findChildViewById(rootView, id);
      if (regionContainer == null) {
        break missingId;
      }

      id = 2131297007;
      TextView regionLabel = ViewBindings.findChildViewById(rootView, id);
      if (regionLabel == null) {
        break missingId;
      }

      id = 2131297008;
      EditText regionInput = ViewBindings.findChildViewById(rootView, id);
      if (regionInput == null) {
        break missingId;
      }

      id = 2131297009;
      EditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = 2131297010;
      TextView phoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (phoneLabel == null) {
        break missingId;
      }

      id = 2131297011;
      TextView addressLabel = ViewBindings.findChildViewById(rootView, id);
      if (addressLabel == null) {
        break missingId;
      }

      id = 2131297012;
      ConstraintLayout addressContainer = ViewBindings.findChildViewById(rootView, id);
      if (addressContainer == null) {
        break missingId;
      }

      id = 2131297013;
      Spinner languageSpinner = ViewBindings.findChildViewById(rootView, id);
      if (languageSpinner == null) {
        break missingId;
      }

      id = 2131297014;
      ConstraintLayout timezoneContainer = ViewBindings.findChildViewById(rootView, id);
      if (timezoneContainer == null) {
        break missingId;
      }

      id = 2131297015;
      TextView timezoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (timezoneLabel == null) {
        break missingId;
      }

      id = 2131297016;
      TextView timezoneValue = ViewBindings.findChildViewById(rootView, id);
      if (timezoneValue == null) {
        break missingId;
      }

      id = 2131297017;
      ConstraintLayout notificationContainer = ViewBindings.findChildViewById(rootView, id);
      if (notificationContainer == null) {
        break missingId;
      }

      id = 2131297018;
      TextView notificationLabel = ViewBindings.findChildViewById(rootView, id);
      if (notificationLabel == null) {
        break missingId;
      }

      id = 2131297019;
      // The import makes this the framework android.widget.Switch, so the layout's view under
      // 2131297019 must be that class or a subclass of it for the assignment to succeed.
      Switch notificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notificationSwitch == null) {
        break missingId;
      }

      id = 2131297020;
      EditText notificationInput = ViewBindings.findChildViewById(rootView, id);
      if (notificationInput == null) {
        break missingId;
      }

      id = 2131297021;
      ConstraintLayout privacyContainer = ViewBindings.findChildViewById(rootView, id);
      if (privacyContainer == null) {
        break missingId;
      }

      id = 2131297022;
      TextView privacyLabel = ViewBindings.findChildViewById(rootView, id);
      if (privacyLabel == null) {
        break missingId;
      }

      id = 2131297023;
      ConstraintLayout themeContainer = ViewBindings.findChildViewById(rootView, id);
      if (themeContainer == null) {
        break missingId;
      }

      id = 2131297024;
      ConstraintLayout fontContainer = ViewBindings.findChildViewById(rootView, id);
      if (fontContainer == null) {
        break missingId;
      }

      id = 2131297025;
      Spinner fontSpinner = ViewBindings.findChildViewById(rootView, id);
      if (fontSpinner == null) {
        break missingId;
      }

      id = 2131297026;
      TextView fontLabel = ViewBindings.findChildViewById(rootView, id);
      if (fontLabel == null) {
        break missingId;
      }

      id = 2131297027;
      // Button accepts any subclass, so an AppCompatButton, or a material button derived from it,
      // under this ID would also pass this assignment.
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = 2131297028;
      ConstraintLayout footerContainer = ViewBindings.findChildViewById(rootView, id);
      if (footerContainer == null) {
        break missingId;
      }

      id = 2131297029;
      Spinner formatSpinner = ViewBindings.findChildViewById(rootView, id);
      if (formatSpinner == null) {
        break missingId;
      }

      id = 2131297030;
      TextView formatLabel = ViewBindings.findChildViewById(rootView, id);
      if (formatLabel == null) {
        break missingId;
      }

      id = 2131297031;
      ConstraintLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = 2131297032;
      EditText previewInput = ViewBindings.findChildViewById(rootView, id);
      if (previewInput == null) {
        break missingId;
      }

      id = 2131297033;
      TextView previewLabel = ViewBindings.findChildViewById(rootView, id);
      if (previewLabel == null) {
        break missingId;
      }

      id = 2131297034;
      TextView helpLabel = ViewBindings.findChildViewById(rootView, id);
      if (helpLabel == null) {
        break missingId;
      }

      // The last two IDs fall outside the consecutive run and are checked after it, so a missing
      // scroll view or toolbar is reported only when every earlier view was found.
      id = 2131297159;
      ScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = 2131297277;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded; the cast throws ClassCastException if the root
      // passed to bind is not a CoordinatorLayout, even when all child views are present.
      return new SettingsFormBinding((CoordinatorLayout) rootView, languageSelect, languageContainer,
          captionView, captionInput, hintView, loadingBar, nameInput, nameContainer, nameLabel,
          emailLabel, emailContainer, countrySpinner, regionContainer, regionLabel, regionInput,
          phoneInput, phoneLabel, addressLabel, addressContainer, languageSpinner,
          timezoneContainer, timezoneLabel, timezoneValue, notificationContainer, notificationLabel,
          notificationSwitch, notificationInput, privacyContainer, privacyLabel, themeContainer,
          fontContainer, fontSpinner, fontLabel, saveButton, footerContainer, formatSpinner,
          formatLabel, previewContainer, previewInput, previewLabel, helpLabel, contentScroll,
          toolbar);
    }
    // id still holds the ID of the first view that was not found, and getResourceName turns it
    // into a package:type/entry name, so the exception message points at the layout entry instead
    // of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
