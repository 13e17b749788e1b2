/*
 * Collects the views of the qr_scan layout into typed, non-null fields: a camera preview with its
 * graphic overlay, two text fields with their input layouts, a submit button, status and title
 * text, and the surrounding layouts. Both inflate overloads inflate the layout and delegate to
 * bind, which looks up each required child by resource ID in a fixed order and throws a
 * NullPointerException naming the first one it cannot find. The ConstraintLayout root is reused:
 * it is both the root returned by getRoot and the contentLayout field, so the two refer to one
 * object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.welvonor.android.R;
import com.welvonor.android.qrcode.CameraSourcePreview;
import com.welvonor.android.qrcode.GraphicOverlay;
import com.welvonor.android.views.LanguageSelectView;

import androidx.viewbinding.ViewBindings;

public final class QrScanBinding {
  /**
   * Same object as contentLayout; bind passes the cast root for both constructor arguments.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final CameraSourcePreview cameraPreview;

  /**
   * Not looked up by ID. Because it is the root itself, changes made through it apply to the whole
   * inflated layout.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * A child found under R.id.coordinatorLayout, distinct from the root, which is a
   * ConstraintLayout.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final EditText firstEditText;

  @NonNull
  public final TextInputLayout firstInputLayout;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final GraphicOverlay overlay;

  @NonNull
  public final ConstraintLayout panelLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LanguageSelectView languageSelect;

  @NonNull
  public final EditText secondEditText;

  @NonNull
  public final TextInputLayout secondInputLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private and called only from bind; it stores references as given, so the non-null markings
   * rest on the null checks in bind.
   */
  private QrScanBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout bottomLayout,
      @NonNull CameraSourcePreview cameraPreview, @NonNull ConstraintLayout contentLayout,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull ImageButton closeButton,
      @NonNull ConstraintLayout footerLayout, @NonNull EditText firstEditText,
      @NonNull TextInputLayout firstInputLayout, @NonNull ConstraintLayout headerLayout,
      @NonNull TextView messageText, @NonNull GraphicOverlay overlay,
      @NonNull ConstraintLayout panelLayout, @NonNull ProgressBar progressBar,
      @NonNull LanguageSelectView languageSelect, @NonNull EditText secondEditText,
      @NonNull TextInputLayout secondInputLayout, @NonNull ScrollView scrollView,
      @NonNull TextView statusText, @NonNull Button submitButton, @NonNull TextView titleText,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.cameraPreview = cameraPreview;
    this.contentLayout = contentLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.closeButton = closeButton;
    this.footerLayout = footerLayout;
    this.firstEditText = firstEditText;
    this.firstInputLayout = firstInputLayout;
    this.headerLayout = headerLayout;
    this.messageText = messageText;
    this.overlay = overlay;
    this.panelLayout = panelLayout;
    this.progressBar = progressBar;
    this.languageSelect = languageSelect;
    this.secondEditText = secondEditText;
    this.secondInputLayout = secondInputLayout;
    this.scrollView = scrollView;
    this.statusText = statusText;
    this.submitButton = submitButton;
    this.titleText = titleText;
    this.toolbar = toolbar;
  }

  /**
   * Returns the ConstraintLayout that bind received, the same reference held in contentLayout.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no container, so the root gets no layout params from a parent and is attached
   * nowhere.
   */
  @NonNull
  public static QrScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is given to the inflater only for layout params; attaching happens here with
   * addView when attachToParent is true, which needs a non-null parent. The result always passes
   * through bind, so a layout lacking a required ID fails at inflation time.
   */
  @NonNull
  public static QrScanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.qr_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Uses a labeled block: id is set before every lookup, so a break leaves it naming the view that
   * failed. Example: if overlay and languageSelect are found but messageText is not, id holds
   * R.id.messageText when control reaches the throw. The root is cast after the coordinatorLayout
   * lookup, so a root that is not a ConstraintLayout throws ClassCastException only once the first
   * five children are found.
   */
  @NonNull
  public static QrScanBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This order decides which ID is reported when several are missing; reordering changes the
      // message but not whether bind succeeds.
      id = R.id.overlay;
      GraphicOverlay overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.languageSelect;
      LanguageSelectView languageSelect = ViewBindings.findChildViewById(rootView, id);
      if (languageSelect == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      ConstraintLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      // The root view itself serves as the content layout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.footerLayout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.firstInputLayout;
      TextInputLayout firstInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstInputLayout == null) {
        break missingId;
      }

      id = R.id.headerLayout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.secondInputLayout;
      TextInputLayout secondInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondInputLayout == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.panelLayout;
      ConstraintLayout panelLayout = ViewBindings.findChildViewById(rootView, id);
      if (panelLayout == null) {
        break missingId;
      }

      id = R.id.firstEditText;
      EditText firstEditText = ViewBindings.findChildViewById(rootView, id);
      if (firstEditText == null) {
        break missingId;
      }

      id = R.id.secondEditText;
      EditText secondEditText = ViewBindings.findChildViewById(rootView, id);
      if (secondEditText == null) {
        break missingId;
      }

      id = R.id.cameraPreview;
      CameraSourcePreview cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // contentLayout is passed twice, once as the root and once as the contentLayout field, which
      // is how those two fields end up identical.
      return new QrScanBinding(contentLayout, bottomLayout, cameraPreview,
          contentLayout, coordinatorLayout, closeButton, footerLayout, firstEditText,
          firstInputLayout, headerLayout, messageText, overlay, panelLayout, progressBar,
          languageSelect, secondEditText, secondInputLayout, scrollView, statusText, submitButton,
          titleText, toolbar);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
