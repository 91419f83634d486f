/*
 * Binds the login screen layout to typed references. inflate loads R.layout.activity_login and
 * hands the resulting root to bind. bind looks up each required child view by id under that root,
 * then either builds a binding holding all of them or throws, naming the first id it could not
 * find. A binding cannot change once built. Callers reach the views through its public final
 * fields and getRoot, so an id removed or retyped in the layout makes bind fail at runtime, not at
 * compile time.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.velmeza.tradelinkea.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Root of the inflated layout, which bind casts to ConstraintLayout; it is the same object the
   * caller passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final LinearLayout emailInputContainer;

  @NonNull
  public final TextView forgotPasswordLink;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final LinearLayout passwordInputContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView registerLink;

  @NonNull
  public final LinearLayout registerLinkContainer;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView welcomeTitle;

  /**
   * Private, so instances come only from bind, which has already checked every reference for null
   * before calling this.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText emailInput, @NonNull LinearLayout emailInputContainer,
      @NonNull TextView forgotPasswordLink, @NonNull MaterialButton loginButton,
      @NonNull ImageView logo, @NonNull TextInputEditText passwordInput,
      @NonNull LinearLayout passwordInputContainer, @NonNull ProgressBar progressBar,
      @NonNull TextView registerLink, @NonNull LinearLayout registerLinkContainer,
      @NonNull TextView subtitle, @NonNull TextView welcomeTitle) {
    this.rootView = rootView;
    this.emailInput = emailInput;
    this.emailInputContainer = emailInputContainer;
    this.forgotPasswordLink = forgotPasswordLink;
    this.loginButton = loginButton;
    this.logo = logo;
    this.passwordInput = passwordInput;
    this.passwordInputContainer = passwordInputContainer;
    this.progressBar = progressBar;
    this.registerLink = registerLink;
    this.registerLinkContainer = registerLinkContainer;
    this.subtitle = subtitle;
    this.welcomeTitle = welcomeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is inflated without LayoutParams from a container and is left
    // unattached; the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, LayoutInflater returns the layout's own root rather than parent,
    // which is what bind needs; a non-null parent is still used to build the root's LayoutParams,
    // so attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.email_input;
      // findChildViewById is generic, so this typed assignment casts the found view; a view with
      // this id but another class throws ClassCastException here, before the null check runs.
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.email_input_container;
      LinearLayout emailInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailInputContainer == null) {
        break missingId;
      }

      id = R.id.forgot_password_link;
      TextView forgotPasswordLink = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordLink == null) {
        break missingId;
      }

      id = R.id.login_button;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.password_input;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.password_input_container;
      LinearLayout passwordInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.register_link;
      TextView registerLink = ViewBindings.findChildViewById(rootView, id);
      if (registerLink == null) {
        break missingId;
      }

      id = R.id.register_link_container;
      LinearLayout registerLinkContainer = ViewBindings.findChildViewById(rootView, id);
      if (registerLinkContainer == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.welcome_title;
      TextView welcomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast throws ClassCastException if the layout
      // root is not a ConstraintLayout.
      return new ActivityLoginBinding((ConstraintLayout) rootView, emailInput, emailInputContainer,
          forgotPasswordLink, loginButton, logo, passwordInput, passwordInputContainer, progressBar,
          registerLink, registerLinkContainer, subtitle, welcomeTitle);
    }
    // id still holds the value assigned just before the failed lookup; getResourceName turns it
    // into a name of the form package:id/entry, so a missing logo view yields a message ending in
    // id/logo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
