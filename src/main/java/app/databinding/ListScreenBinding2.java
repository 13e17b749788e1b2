/*
 * Wraps a ConstraintLayout-rooted list screen, exposing its progress bar, toolbar, content area,
 * two buttons and RecyclerView. inflate builds the hierarchy and forwards the root to bind. bind
 * finds the six children by ID, checks that each is present, and only then creates the binding
 * through the private constructor. The fields stay fixed for the life of the object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

public final class ListScreenBinding2 {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final Button sentTranslate;

  @NonNull
  public final Button translate;

  @NonNull
  public final RecyclerView translations;

  private ListScreenBinding2(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar,
      @NonNull ConstraintLayout contentLayout, @NonNull Button sentTranslate,
      @NonNull Button translate, @NonNull RecyclerView translations) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.contentLayout = contentLayout;
    this.sentTranslate = sentTranslate;
    this.translate = translate;
    this.translations = translations;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListScreenBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is always inflated detached and added afterwards only when attachToParent is true. A
   * null parent combined with attachToParent true makes addView throw.
   */
  @NonNull
  public static ListScreenBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131492921, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The six lookups stop at the first one that returns null, and the thrown message carries the
   * resource name of that ID. A view that is present but of the wrong class throws
   * ClassCastException instead.
   */
  @NonNull
  public static ListScreenBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131297078;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = 2131297283;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = 2131297368;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131297369;
      Button sentTranslate = (Button) ViewBindings.findChildViewById(rootView, id);
      if (sentTranslate == null) {
        break missingId;
      }

      id = 2131297370;
      Button translate = (Button) ViewBindings.findChildViewById(rootView, id);
      if (translate == null) {
        break missingId;
      }

      id = 2131297372;
      // translations must be a RecyclerView or a subclass. Nothing here sets a layout manager or
      // adapter on it, so the caller has to.
      RecyclerView translations = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (translations == null) {
        break missingId;
      }

      // The root cast happens last, after every child lookup has succeeded.
      return new ListScreenBinding2((ConstraintLayout) rootView, progressBar, toolbar,
          contentLayout, sentTranslate, translate, translations);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
