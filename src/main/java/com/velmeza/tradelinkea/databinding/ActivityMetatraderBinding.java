/*
 * Wraps the inflated activity_metatrader layout and exposes each of its required child views as a
 * typed, non-null final field. Callers either use inflate, which inflates the layout and passes
 * the result to bind, or call bind directly on a view tree they already hold. bind searches for
 * every id in turn. It then either builds the object in one constructor call or throws a
 * NullPointerException naming the first id it could not find. Once built, the object never
 * reassigns a field, so each field refers to the same view for the object's whole life.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.tradelinkea.R;

/**
 * Instances come only from bind, because the constructor is private, so every reference stored
 * here has already passed bind's null check.
 */
public final class ActivityMetatraderBinding implements ViewBinding {
  /**
   * Kept for getRoot; it is the same object as metatraderRoot, since bind casts the one root it
   * received into both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public fields are declared in name order, and bind checks the ids in this same order,
   * which decides which id a failure report names.
   */
  @NonNull
  public final CardView brokerCard;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final CardView btnSaveConnection;

  @NonNull
  public final CardView btnTestConnection;

  @NonNull
  public final ImageView btnTogglePassword;

  @NonNull
  public final CardView detailsSectionCard;

  @NonNull
  public final EditText etLoginId;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etServerName;

  @NonNull
  public final LinearLayout formContainer;

  @NonNull
  public final ScrollView formScrollView;

  @NonNull
  public final CardView loginCard;

  /**
   * Unlike the other fields, this one is not found by id: it is the root passed to bind. A tree
   * whose top view is not a ConstraintLayout therefore fails with a ClassCastException, not a
   * missing-view error.
   */
  @NonNull
  public final ConstraintLayout metatraderRoot;

  @NonNull
  public final CardView passwordCard;

  @NonNull
  public final CardView platformSegmentCard;

  @NonNull
  public final LinearLayout platformToggleContainer;

  @NonNull
  public final CardView serverCard;

  @NonNull
  public final CardView serverNameCard;

  @NonNull
  public final Spinner spinnerBroker;

  @NonNull
  public final Spinner spinnerPlatform;

  @NonNull
  public final Spinner spinnerServer;

  @NonNull
  public final CardView statusCard;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final ImageView testConnectionIcon;

  @NonNull
  public final TextView testConnectionText;

  @NonNull
  public final WebView testWebView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView toggleMT4;

  @NonNull
  public final TextView toggleMT5;

  @NonNull
  public final LinearLayout topBar;

  /**
   * Declared as a plain View, so bind accepts whatever view class the layout uses for this id
   * without a cast failure.
   */
  @NonNull
  public final View topDivider;

  @NonNull
  public final TextView tvBrokerLabel;

  @NonNull
  public final TextView tvConnectionStatus;

  @NonNull
  public final TextView tvLoginLabel;

  @NonNull
  public final TextView tvPasswordLabel;

  @NonNull
  public final TextView tvPlatformLabel;

  @NonNull
  public final TextView tvServerLabel;

  @NonNull
  public final TextView tvServerNameLabel;

  @NonNull
  public final View webDivider;

  /**
   * Takes the root plus one argument per field, in field declaration order. Swapping two arguments
   * of the same type, such as two CardViews, would still compile and quietly store the wrong view
   * in a field.
   */
  private ActivityMetatraderBinding(@NonNull ConstraintLayout rootView, @NonNull CardView brokerCard,
      @NonNull ImageView btnBack, @NonNull CardView btnSaveConnection,
      @NonNull CardView btnTestConnection, @NonNull ImageView btnTogglePassword,
      @NonNull CardView detailsSectionCard, @NonNull EditText etLoginId,
      @NonNull EditText etPassword, @NonNull EditText etServerName,
      @NonNull LinearLayout formContainer, @NonNull ScrollView formScrollView,
      @NonNull CardView loginCard, @NonNull ConstraintLayout metatraderRoot,
      @NonNull CardView passwordCard, @NonNull CardView platformSegmentCard,
      @NonNull LinearLayout platformToggleContainer, @NonNull CardView serverCard,
      @NonNull CardView serverNameCard, @NonNull Spinner spinnerBroker,
      @NonNull Spinner spinnerPlatform, @NonNull Spinner spinnerServer, @NonNull CardView statusCard,
      @NonNull TextView subtitleText, @NonNull ImageView testConnectionIcon,
      @NonNull TextView testConnectionText, @NonNull WebView testWebView,
      @NonNull TextView titleText, @NonNull TextView toggleMT4, @NonNull TextView toggleMT5,
      @NonNull LinearLayout topBar, @NonNull View topDivider, @NonNull TextView tvBrokerLabel,
      @NonNull TextView tvConnectionStatus, @NonNull TextView tvLoginLabel,
      @NonNull TextView tvPasswordLabel, @NonNull TextView tvPlatformLabel,
      @NonNull TextView tvServerLabel, @NonNull TextView tvServerNameLabel,
      @NonNull View webDivider) {
    this.rootView = rootView;
    this.brokerCard = brokerCard;
    this.btnBack = btnBack;
    this.btnSaveConnection = btnSaveConnection;
    this.btnTestConnection = btnTestConnection;
    this.btnTogglePassword = btnTogglePassword;
    this.detailsSectionCard = detailsSectionCard;
    this.etLoginId = etLoginId;
    this.etPassword = etPassword;
    this.etServerName = etServerName;
    this.formContainer = formContainer;
    this.formScrollView = formScrollView;
    this.loginCard = loginCard;
    this.metatraderRoot = metatraderRoot;
    this.passwordCard = passwordCard;
    this.platformSegmentCard = platformSegmentCard;
    this.platformToggleContainer = platformToggleContainer;
    this.serverCard = serverCard;
    this.serverNameCard = serverNameCard;
    this.spinnerBroker = spinnerBroker;
    this.spinnerPlatform = spinnerPlatform;
    this.spinnerServer = spinnerServer;
    this.statusCard = statusCard;
    this.subtitleText = subtitleText;
    this.testConnectionIcon = testConnectionIcon;
    this.testConnectionText = testConnectionText;
    this.testWebView = testWebView;
    this.titleText = titleText;
    this.toggleMT4 = toggleMT4;
    this.toggleMT5 = toggleMT5;
    this.topBar = topBar;
    this.topDivider = topDivider;
    this.tvBrokerLabel = tvBrokerLabel;
    this.tvConnectionStatus = tvConnectionStatus;
    this.tvLoginLabel = tvLoginLabel;
    this.tvPasswordLabel = tvPasswordLabel;
    this.tvPlatformLabel = tvPlatformLabel;
    this.tvServerLabel = tvServerLabel;
    this.tvServerNameLabel = tvServerNameLabel;
    this.webDivider = webDivider;
  }

  /**
   * Returns the view bind received as its root, identical to metatraderRoot and the top of the
   * tree that holds every other field.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent and no attaching. The returned root has
   * no parent, and its layout parameters from the layout file are not resolved against any
   * container.
   */
  @NonNull
  public static ActivityMetatraderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with attachToParent true and a null
   * parent, the addView call below throws a NullPointerException.
   */
  @NonNull
  public static ActivityMetatraderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false even when attaching keeps the return value equal to the inflated root; with
    // true, LayoutInflater would return parent, and bind would search the wrong view. A non-null
    // parent still lets the inflater build layout parameters for that container type.
    View root = inflater.inflate(R.layout.activity_metatrader, parent, false);
    // Attaching happens before bind, so a missing view is reported only after the root is already
    // inside parent; the exception does not undo the addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree, not only one made by inflate, if its root is a ConstraintLayout with a
   * view for each required id. Example: on a tree lacking btnBack, bind stops at the second lookup
   * and throws without checking the remaining ids.
   */
  @NonNull
  public static ActivityMetatraderBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Each step stores the id before looking it up, so when a lookup returns null, the id left
      // in the variable is exactly the one that failed.
      id = R.id.brokerCard;
      // findChildViewById's result is cast to the receiving variable's type, so a view with this
      // id that is not a CardView throws a ClassCastException here instead of reaching the
      // missing-view message.
      CardView brokerCard = ViewBindings.findChildViewById(rootView, id);
      if (brokerCard == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnSaveConnection;
      CardView btnSaveConnection = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveConnection == null) {
        break missingId;
      }

      id = R.id.btnTestConnection;
      CardView btnTestConnection = ViewBindings.findChildViewById(rootView, id);
      if (btnTestConnection == null) {
        break missingId;
      }

      id = R.id.btnTogglePassword;
      ImageView btnTogglePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnTogglePassword == null) {
        break missingId;
      }

      id = R.id.detailsSectionCard;
      CardView detailsSectionCard = ViewBindings.findChildViewById(rootView, id);
      if (detailsSectionCard == null) {
        break missingId;
      }

      id = R.id.etLoginId;
      EditText etLoginId = ViewBindings.findChildViewById(rootView, id);
      if (etLoginId == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etServerName;
      EditText etServerName = ViewBindings.findChildViewById(rootView, id);
      if (etServerName == null) {
        break missingId;
      }

      id = R.id.formContainer;
      LinearLayout formContainer = ViewBindings.findChildViewById(rootView, id);
      if (formContainer == null) {
        break missingId;
      }

      id = R.id.formScrollView;
      ScrollView formScrollView = ViewBindings.findChildViewById(rootView, id);
      if (formScrollView == null) {
        break missingId;
      }

      id = R.id.loginCard;
      CardView loginCard = ViewBindings.findChildViewById(rootView, id);
      if (loginCard == null) {
        break missingId;
      }

      // Taken from the root itself instead of a lookup, so no null check or break follows; the
      // same cast is repeated for the constructor's first argument.
      ConstraintLayout metatraderRoot = (ConstraintLayout) rootView;

      id = R.id.passwordCard;
      CardView passwordCard = ViewBindings.findChildViewById(rootView, id);
      if (passwordCard == null) {
        break missingId;
      }

      id = R.id.platformSegmentCard;
      CardView platformSegmentCard = ViewBindings.findChildViewById(rootView, id);
      if (platformSegmentCard == null) {
        break missingId;
      }

      id = R.id.platformToggleContainer;
      LinearLayout platformToggleContainer = ViewBindings.findChildViewById(rootView, id);
      if (platformToggleContainer == null) {
        break missingId;
      }

      id = R.id.serverCard;
      CardView serverCard = ViewBindings.findChildViewById(rootView, id);
      if (serverCard == null) {
        break missingId;
      }

      id = R.id.serverNameCard;
      CardView serverNameCard = ViewBindings.findChildViewById(rootView, id);
      if (serverNameCard == null) {
        break missingId;
      }

      id = R.id.spinnerBroker;
      Spinner spinnerBroker = ViewBindings.findChildViewById(rootView, id);
      if (spinnerBroker == null) {
        break missingId;
      }

      id = R.id.spinnerPlatform;
      Spinner spinnerPlatform = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPlatform == null) {
        break missingId;
      }

      id = R.id.spinnerServer;
      Spinner spinnerServer = ViewBindings.findChildViewById(rootView, id);
      if (spinnerServer == null) {
        break missingId;
      }

      id = R.id.statusCard;
      CardView statusCard = ViewBindings.findChildViewById(rootView, id);
      if (statusCard == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.testConnectionIcon;
      ImageView testConnectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (testConnectionIcon == null) {
        break missingId;
      }

      id = R.id.testConnectionText;
      TextView testConnectionText = ViewBindings.findChildViewById(rootView, id);
      if (testConnectionText == null) {
        break missingId;
      }

      id = R.id.testWebView;
      WebView testWebView = ViewBindings.findChildViewById(rootView, id);
      if (testWebView == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.toggleMT4;
      TextView toggleMT4 = ViewBindings.findChildViewById(rootView, id);
      if (toggleMT4 == null) {
        break missingId;
      }

      id = R.id.toggleMT5;
      TextView toggleMT5 = ViewBindings.findChildViewById(rootView, id);
      if (toggleMT5 == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = R.id.tvBrokerLabel;
      TextView tvBrokerLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvBrokerLabel == null) {
        break missingId;
      }

      id = R.id.tvConnectionStatus;
      TextView tvConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionStatus == null) {
        break missingId;
      }

      id = R.id.tvLoginLabel;
      TextView tvLoginLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginLabel == null) {
        break missingId;
      }

      id = R.id.tvPasswordLabel;
      TextView tvPasswordLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordLabel == null) {
        break missingId;
      }

      id = R.id.tvPlatformLabel;
      TextView tvPlatformLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPlatformLabel == null) {
        break missingId;
      }

      id = R.id.tvServerLabel;
      TextView tvServerLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvServerLabel == null) {
        break missingId;
      }

      id = R.id.tvServerNameLabel;
      TextView tvServerNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvServerNameLabel == null) {
        break missingId;
      }

      // Last check. If both etPassword and webDivider were absent, the earlier etPassword check
      // would already have left the block, so the message names etPassword and this line never
      // runs.
      id = R.id.webDivider;
      View webDivider = ViewBindings.findChildViewById(rootView, id);
      if (webDivider == null) {
        break missingId;
      }

      // Reached only when every lookup found a view; the root goes in as both the first argument
      // and metatraderRoot, so the new object holds it in two fields.
      return new ActivityMetatraderBinding((ConstraintLayout) rootView, brokerCard, btnBack,
          btnSaveConnection, btnTestConnection, btnTogglePassword, detailsSectionCard, etLoginId,
          etPassword, etServerName, formContainer, formScrollView, loginCard, metatraderRoot,
          passwordCard, platformSegmentCard, platformToggleContainer, serverCard, serverNameCard,
          spinnerBroker, spinnerPlatform, spinnerServer, statusCard, subtitleText,
          testConnectionIcon, testConnectionText, testWebView, titleText, toggleMT4, toggleMT5,
          topBar, topDivider, tvBrokerLabel, tvConnectionStatus, tvLoginLabel, tvPasswordLabel,
          tvPlatformLabel, tvServerLabel, tvServerNameLabel, webDivider);
    }
    // getResourceName gives the full name, for example "com.velmeza.tradelinkea:id/btnBack". The
    // message then says which layout id is absent, not just a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The local String shares its name with the block label, which Java allows because labels and
    // variables are separate namespaces. The message is the fixed prefix followed by the resource
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
