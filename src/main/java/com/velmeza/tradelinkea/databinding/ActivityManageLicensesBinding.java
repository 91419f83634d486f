/*
 * Binds the views of the activity_manage_licenses layout to typed final fields, so callers can
 * reach each view without looking it up themselves. An instance comes from inflate, which inflates
 * the layout and passes its root on to bind, or from bind alone when the view tree already exists.
 * bind looks up the 23 child views by id in a fixed order and stops at the first one it cannot
 * find, throwing a NullPointerException that names that id. Only when every lookup succeeds does
 * it cast the root to CoordinatorLayout and build the binding, so every field of an existing
 * instance is non-null.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velmeza.tradelinkea.R;

/**
 * Holds one reference per id'd view in the layout, plus the root; all fields are final and are set
 * once, by bind, through the private constructor.
 */
public final class ActivityManageLicensesBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as the layout's root
   * class rather than as a plain View.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout addLicenseButton;

  @NonNull
  public final ImageView addLicenseIcon;

  @NonNull
  public final TextView addLicenseText;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final LinearLayout btnProfile;

  @NonNull
  public final TextView emptyStateText;

  @NonNull
  public final TextView headerText;

  /**
   * Typed as TextInputEditText; the view with this id sits inside licenseKeyInputLayout, which is
   * bound separately below.
   */
  @NonNull
  public final TextInputEditText licenseKeyInput;

  @NonNull
  public final TextInputLayout licenseKeyInputLayout;

  @NonNull
  public final TextView licensesHeader;

  @NonNull
  public final View licensesHeaderLine;

  /**
   * Bound but not configured here; the caller must attach its own layout manager and adapter
   * before it shows anything.
   */
  @NonNull
  public final RecyclerView licensesRecyclerView;

  @NonNull
  public final LinearLayout manageSubscriptionButton;

  @NonNull
  public final TextView manageSubscriptionText;

  @NonNull
  public final ImageView profileIcon;

  @NonNull
  public final TextView profileLabel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final View subscriptionAccentBar;

  @NonNull
  public final ImageView subscriptionIcon;

  @NonNull
  public final CardView subscriptionStatusCard;

  @NonNull
  public final TextView subscriptionStatusText;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final View topBarLine;

  /**
   * Private, so the only route to an instance is bind, whose lookups have already proved each
   * argument non-null.
   */
  private ActivityManageLicensesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout addLicenseButton, @NonNull ImageView addLicenseIcon,
      @NonNull TextView addLicenseText, @NonNull ImageView btnBack,
      @NonNull LinearLayout btnProfile, @NonNull TextView emptyStateText,
      @NonNull TextView headerText, @NonNull TextInputEditText licenseKeyInput,
      @NonNull TextInputLayout licenseKeyInputLayout, @NonNull TextView licensesHeader,
      @NonNull View licensesHeaderLine, @NonNull RecyclerView licensesRecyclerView,
      @NonNull LinearLayout manageSubscriptionButton, @NonNull TextView manageSubscriptionText,
      @NonNull ImageView profileIcon, @NonNull TextView profileLabel,
      @NonNull ProgressBar progressBar, @NonNull View subscriptionAccentBar,
      @NonNull ImageView subscriptionIcon, @NonNull CardView subscriptionStatusCard,
      @NonNull TextView subscriptionStatusText, @NonNull LinearLayout topBar,
      @NonNull View topBarLine) {
    this.rootView = rootView;
    this.addLicenseButton = addLicenseButton;
    this.addLicenseIcon = addLicenseIcon;
    this.addLicenseText = addLicenseText;
    this.btnBack = btnBack;
    this.btnProfile = btnProfile;
    this.emptyStateText = emptyStateText;
    this.headerText = headerText;
    this.licenseKeyInput = licenseKeyInput;
    this.licenseKeyInputLayout = licenseKeyInputLayout;
    this.licensesHeader = licensesHeader;
    this.licensesHeaderLine = licensesHeaderLine;
    this.licensesRecyclerView = licensesRecyclerView;
    this.manageSubscriptionButton = manageSubscriptionButton;
    this.manageSubscriptionText = manageSubscriptionText;
    this.profileIcon = profileIcon;
    this.profileLabel = profileLabel;
    this.progressBar = progressBar;
    this.subscriptionAccentBar = subscriptionAccentBar;
    this.subscriptionIcon = subscriptionIcon;
    this.subscriptionStatusCard = subscriptionStatusCard;
    this.subscriptionStatusText = subscriptionStatusText;
    this.topBar = topBar;
    this.topBarLine = topBarLine;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same CoordinatorLayout instance on every call; this is the view to hand to
    // setContentView or to add to a container.
    return rootView;
  }

  @NonNull
  public static ActivityManageLicensesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout parameters written on the root element in XML are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManageLicensesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false even when the caller asks to attach; a non-null
    // parent is still used to build the root's layout parameters, and the attach is done by hand
    // below.
    View root = inflater.inflate(R.layout.activity_manage_licenses, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run on the freshly inflated root, so any failure in bind means the layout file
    // itself lacks an id.
    return bind(root);
  }

  @NonNull
  public static ActivityManageLicensesBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out of this labelled block, skipping the constructor call and
    // falling through to the throw with id still holding the view that was not found.
    missingId: {
      id = R.id.add_license_button;
      // findChildViewById searches the descendants of rootView and returns null when no view
      // carries the id; the result is cast to the declared type on assignment, so a view of
      // another class under this id would fail with ClassCastException instead.
      LinearLayout addLicenseButton = ViewBindings.findChildViewById(rootView, id);
      // If this first view is absent, the method throws at once with id still set to
      // add_license_button, and none of the later views are looked up.
      if (addLicenseButton == null) {
        break missingId;
      }

      id = R.id.add_license_icon;
      ImageView addLicenseIcon = ViewBindings.findChildViewById(rootView, id);
      if (addLicenseIcon == null) {
        break missingId;
      }

      id = R.id.add_license_text;
      TextView addLicenseText = ViewBindings.findChildViewById(rootView, id);
      if (addLicenseText == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_profile;
      LinearLayout btnProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnProfile == null) {
        break missingId;
      }

      id = R.id.empty_state_text;
      TextView emptyStateText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateText == null) {
        break missingId;
      }

      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.license_key_input;
      // A missing input field stops binding here even though the views checked before it were
      // found; no partial binding is ever returned.
      TextInputEditText licenseKeyInput = ViewBindings.findChildViewById(rootView, id);
      if (licenseKeyInput == null) {
        break missingId;
      }

      id = R.id.license_key_input_layout;
      TextInputLayout licenseKeyInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (licenseKeyInputLayout == null) {
        break missingId;
      }

      id = R.id.licenses_header;
      TextView licensesHeader = ViewBindings.findChildViewById(rootView, id);
      if (licensesHeader == null) {
        break missingId;
      }

      id = R.id.licenses_header_line;
      View licensesHeaderLine = ViewBindings.findChildViewById(rootView, id);
      if (licensesHeaderLine == null) {
        break missingId;
      }

      id = R.id.licenses_recycler_view;
      RecyclerView licensesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (licensesRecyclerView == null) {
        break missingId;
      }

      id = R.id.manage_subscription_button;
      LinearLayout manageSubscriptionButton = ViewBindings.findChildViewById(rootView, id);
      if (manageSubscriptionButton == null) {
        break missingId;
      }

      id = R.id.manage_subscription_text;
      TextView manageSubscriptionText = ViewBindings.findChildViewById(rootView, id);
      if (manageSubscriptionText == null) {
        break missingId;
      }

      id = R.id.profile_icon;
      ImageView profileIcon = ViewBindings.findChildViewById(rootView, id);
      if (profileIcon == null) {
        break missingId;
      }

      id = R.id.profile_label;
      TextView profileLabel = ViewBindings.findChildViewById(rootView, id);
      if (profileLabel == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.subscription_accent_bar;
      View subscriptionAccentBar = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionAccentBar == null) {
        break missingId;
      }

      id = R.id.subscription_icon;
      ImageView subscriptionIcon = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionIcon == null) {
        break missingId;
      }

      id = R.id.subscription_status_card;
      CardView subscriptionStatusCard = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionStatusCard == null) {
        break missingId;
      }

      id = R.id.subscription_status_text;
      TextView subscriptionStatusText = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionStatusText == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.top_bar_line;
      View topBarLine = ViewBindings.findChildViewById(rootView, id);
      if (topBarLine == null) {
        break missingId;
      }

      // Casting the root means bind only accepts a tree whose top view is a CoordinatorLayout; any
      // other root type fails here even though all child lookups passed.
      return new ActivityManageLicensesBinding((CoordinatorLayout) rootView, addLicenseButton,
          addLicenseIcon, addLicenseText, btnBack, btnProfile, emptyStateText, headerText,
          licenseKeyInput, licenseKeyInputLayout, licensesHeader, licensesHeaderLine,
          licensesRecyclerView, manageSubscriptionButton, manageSubscriptionText, profileIcon,
          profileLabel, progressBar, subscriptionAccentBar, subscriptionIcon,
          subscriptionStatusCard, subscriptionStatusText, topBar, topBarLine);
    }
    // Reached only through a break, and id is then the most recent one assigned, which is the
    // first view in lookup order that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives the package-qualified name, e.g. "com.velmeza.tradelinkea:id/topBar"
    // when the top bar is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
