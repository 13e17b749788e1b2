/*
 * Wraps one inflated screen layout whose root is a CoordinatorLayout and gives typed references to
 * its toolbar, scroll views, buttons, icons, text views, layouts and two nested bindings. A caller
 * either calls inflate, which inflates the layout resource and passes the new root to bind, or
 * calls bind directly on a view already inflated from that layout. bind looks up each required
 * child by id in a fixed order and calls the private constructor only once every lookup has found
 * a view. The object keeps no state beyond these final references and the root that getRoot
 * returns.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

/** View binding for a layout rooted in a {@link CoordinatorLayout}. */
public final class DetailScreenBinding {
  /**
   * Root of the inflated hierarchy, kept private and exposed only through getRoot; bind casts the
   * passed view to CoordinatorLayout, so a root of any other type fails with ClassCastException
   * inside bind.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Holds a binding for an included layout, not a plain view: bind finds the include's root by id
   * and wraps it with SummaryBinding.bind, so that layout's children are reached through this
   * object.
   */
  @NonNull
  public final SummaryBinding header;

  @NonNull
  public final RelativeLayout contentContainer;

  @NonNull
  public final LinearLayout firstLayout;

  @NonNull
  public final LinearLayout secondLayout;

  @NonNull
  public final TextView titleText;

  /**
   * Nested binding built the same way as header, from the view found under its own id and wrapped
   * by CardItemBinding.bind.
   */
  @NonNull
  public final CardItemBinding footer;

  @NonNull
  public final ScrollView topScroll;

  @NonNull
  public final ScrollView bottomScroll;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final LinearLayout thirdLayout;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final LinearLayout fourthLayout;

  @NonNull
  public final LinearLayout fifthLayout;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final RelativeLayout headerContainer;

  /**
   * Same object as rootView: bind fills it by casting the root instead of looking it up, so this
   * field and getRoot are two names for one view.
   */
  @NonNull
  public final CoordinatorLayout coordinatorRoot;

  @NonNull
  public final LinearLayout sixthLayout;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final ImageView thirdIcon;

  @NonNull
  public final LinearLayout seventhLayout;

  @NonNull
  public final ImageView fourthIcon;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final ImageView fifthIcon;

  @NonNull
  public final LinearLayout eighthLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout ninthLayout;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, and only after every lookup has succeeded; the argument order must match
   * the call in bind, because many neighbouring parameters share a type and a swap would still
   * compile.
   */
  private DetailScreenBinding(@NonNull CoordinatorLayout rootView,
      @NonNull SummaryBinding header, @NonNull RelativeLayout contentContainer,
      @NonNull LinearLayout firstLayout, @NonNull LinearLayout secondLayout,
      @NonNull TextView titleText, @NonNull CardItemBinding footer,
      @NonNull ScrollView topScroll, @NonNull ScrollView bottomScroll,
      @NonNull Button primaryButton, @NonNull LinearLayout thirdLayout,
      @NonNull TextView subtitleText, @NonNull LinearLayout fourthLayout,
      @NonNull LinearLayout fifthLayout, @NonNull ImageView firstIcon,
      @NonNull RelativeLayout headerContainer, @NonNull CoordinatorLayout coordinatorRoot,
      @NonNull LinearLayout sixthLayout, @NonNull ImageView secondIcon,
      @NonNull ImageView thirdIcon, @NonNull LinearLayout seventhLayout,
      @NonNull ImageView fourthIcon, @NonNull Button secondaryButton, @NonNull ImageView fifthIcon,
      @NonNull LinearLayout eighthLayout, @NonNull View divider, @NonNull LinearLayout ninthLayout,
      @NonNull TextView bodyText, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.header = header;
    this.contentContainer = contentContainer;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
    this.titleText = titleText;
    this.footer = footer;
    this.topScroll = topScroll;
    this.bottomScroll = bottomScroll;
    this.primaryButton = primaryButton;
    this.thirdLayout = thirdLayout;
    this.subtitleText = subtitleText;
    this.fourthLayout = fourthLayout;
    this.fifthLayout = fifthLayout;
    this.firstIcon = firstIcon;
    this.headerContainer = headerContainer;
    this.coordinatorRoot = coordinatorRoot;
    this.sixthLayout = sixthLayout;
    this.secondIcon = secondIcon;
    this.thirdIcon = thirdIcon;
    this.seventhLayout = seventhLayout;
    this.fourthIcon = fourthIcon;
    this.secondaryButton = secondaryButton;
    this.fifthIcon = fifthIcon;
    this.eighthLayout = eighthLayout;
    this.divider = divider;
    this.ninthLayout = ninthLayout;
    this.bodyText = bodyText;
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
  public static DetailScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and stays detached
    // until the caller adds getRoot to a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so LayoutInflater can build layout params from it, but attachToRoot is
    // false so the call returns the layout's own root rather than the parent, which bind needs to
    // cast and search. Example: with a FrameLayout parent, root is the CoordinatorLayout from the
    // layout, not the FrameLayout.
    View root = inflater.inflate(2131492905, parent, false);
    // Attaching here instead of inside LayoutInflater.inflate keeps root pointing at the new view;
    // a caller passing true must supply a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailScreenBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out to report its id.
    int id;
    // Every path through the block either returns a binding or breaks, so the lines after it run
    // only on failure; id has to be set before each lookup, or the error would name the previous
    // view.
    missingId: {
      id = 2131296396;
      // findChildViewById searches the views below the root, and the assignment casts the result
      // to the declared type, so a view with the right id but another type throws
      // ClassCastException instead of breaking out.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The include's root goes to SummaryBinding.bind before the next lookup, so anything that
      // call throws comes out of this method before the later ids are checked.
      SummaryBinding binding_header = SummaryBinding.bind(header);

      id = 2131296463;
      RelativeLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = 2131296467;
      LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

      id = 2131296468;
      LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      id = 2131296588;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131296663;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      CardItemBinding binding_footer = CardItemBinding.bind(footer);

      id = 2131296664;
      ScrollView topScroll = ViewBindings.findChildViewById(rootView, id);
      if (topScroll == null) {
        break missingId;
      }

      id = 2131296665;
      ScrollView bottomScroll = ViewBindings.findChildViewById(rootView, id);
      if (bottomScroll == null) {
        break missingId;
      }

      id = 2131296666;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = 2131296667;
      LinearLayout thirdLayout = ViewBindings.findChildViewById(rootView, id);
      if (thirdLayout == null) {
        break missingId;
      }

      id = 2131296668;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = 2131296669;
      LinearLayout fourthLayout = ViewBindings.findChildViewById(rootView, id);
      if (fourthLayout == null) {
        break missingId;
      }

      id = 2131296670;
      LinearLayout fifthLayout = ViewBindings.findChildViewById(rootView, id);
      if (fifthLayout == null) {
        break missingId;
      }

      id = 2131296671;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = 2131296672;
      RelativeLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      // The root is not looked up, because the child search does not match the root itself, so a
      // cast supplies it; id is not reassigned because this step cannot break out. A root that is
      // not a CoordinatorLayout throws ClassCastException here, after the fifteen lookups above
      // have run.
      CoordinatorLayout coordinatorRoot = (CoordinatorLayout) rootView;

      id = 2131296674;
      LinearLayout sixthLayout = ViewBindings.findChildViewById(rootView, id);
      if (sixthLayout == null) {
        break missingId;
      }

      id = 2131296675;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = 2131296676;
      ImageView thirdIcon = ViewBindings.findChildViewById(rootView, id);
      if (thirdIcon == null) {
        break missingId;
      }

      id = 2131296677;
      LinearLayout seventhLayout = ViewBindings.findChildViewById(rootView, id);
      if (seventhLayout == null) {
        break missingId;
      }

      id = 2131296678;
      ImageView fourthIcon = ViewBindings.findChildViewById(rootView, id);
      if (fourthIcon == null) {
        break missingId;
      }

      id = 2131296679;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = 2131296680;
      ImageView fifthIcon = ViewBindings.findChildViewById(rootView, id);
      if (fifthIcon == null) {
        break missingId;
      }

      id = 2131296681;
      LinearLayout eighthLayout = ViewBindings.findChildViewById(rootView, id);
      if (eighthLayout == null) {
        break missingId;
      }

      id = 2131296682;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = 2131297207;
      LinearLayout ninthLayout = ViewBindings.findChildViewById(rootView, id);
      if (ninthLayout == null) {
        break missingId;
      }

      id = 2131297244;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = 2131297259;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all 27 lookups have found a view; the root is cast again for the
      // rootView parameter, so rootView and coordinatorRoot refer to the same object.
      return new DetailScreenBinding((CoordinatorLayout) rootView, binding_header, contentContainer,
          firstLayout, secondLayout, titleText, binding_footer, topScroll, bottomScroll,
          primaryButton, thirdLayout, subtitleText, fourthLayout, fifthLayout, firstIcon,
          headerContainer, coordinatorRoot, sixthLayout, secondIcon, thirdIcon, seventhLayout,
          fourthIcon, secondaryButton, fifthIcon, eighthLayout, divider, ninthLayout, bodyText,
          toolbar);
    }
    // getResourceName turns the numeric id left by the failed step into its package:type/entry
    // name for the message; it throws Resources.NotFoundException if these resources do not know
    // the id.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends binding with this exception, so a caller never receives an object with a
    // missing view; only the first missing id is reported, even when several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
