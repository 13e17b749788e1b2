/*
 * Binds a view tree rooted at a CoordinatorLayout to 33 typed fields, filled by the same
 * inflate-then-bind path: inflate builds the tree from a fixed layout resource, and bind resolves
 * each view by ID. 27 lookups are required and abort binding on the first null. The remaining six
 * are stored as returned, so their fields may hold null. The resulting instance is immutable, and
 * getRoot hands back the tree's root for the caller to display or attach.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.welvonor.android.views.LanguageSelectView;

/**
 * Holds direct references to the views of the list screen layout.
 * Views marked {@link Nullable} are optional and may be missing from the inflated layout.
 */
public final class ListScreenBinding {
  /**
   * Set from the view passed to bind, after the cast to CoordinatorLayout. getRoot is the only way
   * to read it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LanguageSelectView languageSelectView;

  @NonNull
  public final ConstraintLayout bodyLayout;

  /**
   * Holds null when the inflated layout has no view with this ID; bind stores the null without
   * throwing. Callers must check it before use.
   */
  @Nullable
  public final Button primaryButton;

  @NonNull
  public final ConstraintLayout buttonRowLayout;

  @NonNull
  public final ConstraintLayout cardLayout;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final Button tertiaryButton;

  @NonNull
  public final ConstraintLayout emptyStateLayout;

  @NonNull
  public final TextView captionText;

  @Nullable
  public final ConstraintLayout extra1Layout;

  @Nullable
  public final ConstraintLayout extra2Layout;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final EditText inputEditText;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final EditText secondInputEditText;

  @NonNull
  public final TextInputLayout secondInputLayout;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView statusText;

  @Nullable
  public final ConstraintLayout extra3Layout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView subtitleText;

  /**
   * Unlike the three other extra layouts, this one is required: bind checks it for null and throws
   * if it is absent.
   */
  @NonNull
  public final ConstraintLayout extra4Layout;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final ConstraintLayout languageLayout;

  @NonNull
  public final TextView titleText;

  /**
   * This field and the next may both be null; each is stored exactly as the lookup returned it.
   */
  @Nullable
  public final ConstraintLayout searchLayout;

  @Nullable
  public final ConstraintLayout statusLayout;

  /**
   * A SwipeRefreshLayout from AndroidX, so the view under this ID must be of that class or a
   * subclass for the typed assignment in bind to succeed.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final View divider;

  /**
   * Private, so only bind creates instances. Required arguments are non-null when bind calls this,
   * and the six Nullable ones may be null.
   */
  private ListScreenBinding(@NonNull CoordinatorLayout rootView, @NonNull RecyclerView recyclerView,
      @NonNull LanguageSelectView languageSelectView, @NonNull ConstraintLayout bodyLayout,
      @Nullable Button primaryButton, @NonNull ConstraintLayout buttonRowLayout,
      @NonNull ConstraintLayout cardLayout, @NonNull Button secondaryButton,
      @NonNull Button tertiaryButton, @NonNull ConstraintLayout emptyStateLayout,
      @NonNull TextView captionText, @Nullable ConstraintLayout extra1Layout,
      @Nullable ConstraintLayout extra2Layout, @NonNull TextView hintText,
      @NonNull EditText inputEditText, @NonNull TextInputLayout inputLayout,
      @NonNull EditText secondInputEditText, @NonNull TextInputLayout secondInputLayout,
      @NonNull Button submitButton, @NonNull ProgressBar progressBar, @NonNull TextView statusText,
      @Nullable ConstraintLayout extra3Layout, @NonNull ImageView iconImage,
      @NonNull TextView subtitleText, @NonNull ConstraintLayout extra4Layout,
      @NonNull ConstraintLayout footerLayout, @NonNull ConstraintLayout headerLayout,
      @NonNull ConstraintLayout languageLayout, @NonNull TextView titleText,
      @Nullable ConstraintLayout searchLayout, @Nullable ConstraintLayout statusLayout,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull Toolbar toolbar, @NonNull View divider) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.languageSelectView = languageSelectView;
    this.bodyLayout = bodyLayout;
    this.primaryButton = primaryButton;
    this.buttonRowLayout = buttonRowLayout;
    this.cardLayout = cardLayout;
    this.secondaryButton = secondaryButton;
    this.tertiaryButton = tertiaryButton;
    this.emptyStateLayout = emptyStateLayout;
    this.captionText = captionText;
    this.extra1Layout = extra1Layout;
    this.extra2Layout = extra2Layout;
    this.hintText = hintText;
    this.inputEditText = inputEditText;
    this.inputLayout = inputLayout;
    this.secondInputEditText = secondInputEditText;
    this.secondInputLayout = secondInputLayout;
    this.submitButton = submitButton;
    this.progressBar = progressBar;
    this.statusText = statusText;
    this.extra3Layout = extra3Layout;
    this.iconImage = iconImage;
    this.subtitleText = subtitleText;
    this.extra4Layout = extra4Layout;
    this.footerLayout = footerLayout;
    this.headerLayout = headerLayout;
    this.languageLayout = languageLayout;
    this.titleText = titleText;
    this.searchLayout = searchLayout;
    this.statusLayout = statusLayout;
    this.refreshLayout = refreshLayout;
    this.toolbar = toolbar;
    this.divider = divider;
  }

  /**
   * Uses a null parent and no attaching, so the root gets no container layout params.
   */
  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the root can be added by hand, while a non-null parent
    // still supplies its layout params.
    View root = inflater.inflate(2131492907, parent, false);
    // Attaching happens before bind, so a bind failure leaves the root already inside parent. A
    // true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up required and optional views in one fixed pass. The first null among the required
   * views ends the pass, and optional ones may come back null.
   */
  @NonNull
  public static ListScreenBinding bind(@NonNull View rootView) {
    // Holds the ID of the last required lookup tried, so the throw after the block can name it.
    int id;
    missingId: {
      id = 2131296343;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131296633;
      LanguageSelectView languageSelectView = ViewBindings.findChildViewById(rootView, id);
      if (languageSelectView == null) {
        break missingId;
      }

      id = 2131296816;
      ConstraintLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }

      // Optional view, not checked for null
      Button primaryButton = ViewBindings.findChildViewById(rootView, 2131296995);

      // Optional lookups pass their ID straight to findChildViewById and never write it to id. A
      // failure at this step or any later one therefore reports a required view, never an optional
      // one.
      id = 2131296996;
      ConstraintLayout buttonRowLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonRowLayout == null) {
        break missingId;
      }

      id = 2131297037;
      ConstraintLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      id = 2131297038;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = 2131297039;
      Button tertiaryButton = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryButton == null) {
        break missingId;
      }

      id = 2131297040;
      ConstraintLayout emptyStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateLayout == null) {
        break missingId;
      }

      id = 2131297041;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      // Optional views, not checked for null
      ConstraintLayout extra1Layout = ViewBindings.findChildViewById(rootView, 2131297042);
      // A null from an optional lookup never reaches the throw. A view of an incompatible class
      // under the ID still throws ClassCastException at the typed assignment.
      ConstraintLayout extra2Layout = ViewBindings.findChildViewById(rootView, 2131297043);

      id = 2131297044;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = 2131297045;
      EditText inputEditText = ViewBindings.findChildViewById(rootView, id);
      if (inputEditText == null) {
        break missingId;
      }

      id = 2131297046;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = 2131297047;
      EditText secondInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (secondInputEditText == null) {
        break missingId;
      }

      id = 2131297048;
      TextInputLayout secondInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondInputLayout == null) {
        break missingId;
      }

      id = 2131297049;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = 2131297050;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131297051;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // Optional view, not checked for null
      ConstraintLayout extra3Layout = ViewBindings.findChildViewById(rootView, 2131297052);

      // Typed as ImageView, so the view under this ID must be an ImageView or a subclass.
      id = 2131297053;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = 2131297054;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // Checked like any other required view, even though it shares its naming pattern with the
      // optional extra layouts.
      id = 2131297055;
      ConstraintLayout extra4Layout = ViewBindings.findChildViewById(rootView, id);
      if (extra4Layout == null) {
        break missingId;
      }

      id = 2131297056;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131297057;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131297058;
      ConstraintLayout languageLayout = ViewBindings.findChildViewById(rootView, id);
      if (languageLayout == null) {
        break missingId;
      }

      id = 2131297059;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Optional views, not checked for null
      ConstraintLayout searchLayout = ViewBindings.findChildViewById(rootView, 2131297106);
      // Last optional lookup. Its null result goes straight into the constructor.
      ConstraintLayout statusLayout = ViewBindings.findChildViewById(rootView, 2131297108);

      id = 2131297208;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = 2131297278;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Typed as plain View, so any view class under this ID passes the assignment.
      id = 2131297310;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The CoordinatorLayout cast runs only after every required lookup has succeeded. A root of
      // another class throws ClassCastException here.
      return new ListScreenBinding((CoordinatorLayout) rootView, recyclerView, languageSelectView,
          bodyLayout, primaryButton, buttonRowLayout, cardLayout, secondaryButton, tertiaryButton,
          emptyStateLayout, captionText, extra1Layout, extra2Layout, hintText, inputEditText,
          inputLayout, secondInputEditText, secondInputLayout, submitButton, progressBar,
          statusText, extra3Layout, iconImage, subtitleText, extra4Layout, footerLayout,
          headerLayout, languageLayout, titleText, searchLayout, statusLayout, refreshLayout,
          toolbar, divider);
    }
    // Resolves the failing required ID to its resource name for the message. An ID not defined in
    // these resources throws Resources.NotFoundException instead.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }

  /**
   * Returns the root bind received. After the one-argument inflate it has no parent yet.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }
}
