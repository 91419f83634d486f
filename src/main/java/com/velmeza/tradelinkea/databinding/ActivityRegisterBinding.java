/*
 * Binds the register screen layout to typed view references. The inflate methods build the view
 * tree from the layout resource and hand its root to bind. bind looks up fifteen child views by ID
 * and passes them, with the root, to the private constructor. A binding is created only when every
 * lookup succeeds, so each public field holds a view for the life of the object. The fields are
 * final and set once, so a binding always points at the views of the tree it was built from.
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

public final class ActivityRegisterBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed through getRoot; bind casts the view it is
   * given to ConstraintLayout, so the layout's top view must be of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each text input and its LinearLayout container are looked up separately, so a layout that
   * keeps an input but drops its container still fails in bind.
   */
  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final LinearLayout emailInputContainer;

  @NonNull
  public final TextView loginLink;

  @NonNull
  public final LinearLayout loginLinkContainer;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextInputEditText mentorIdInput;

  @NonNull
  public final LinearLayout mentorIdInputContainer;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final LinearLayout nameInputContainer;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final LinearLayout passwordInputContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialButton registerButton;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView welcomeTitle;

  private ActivityRegisterBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText emailInput, @NonNull LinearLayout emailInputContainer,
      @NonNull TextView loginLink, @NonNull LinearLayout loginLinkContainer,
      @NonNull ImageView logo, @NonNull TextInputEditText mentorIdInput,
      @NonNull LinearLayout mentorIdInputContainer, @NonNull TextInputEditText nameInput,
      @NonNull LinearLayout nameInputContainer, @NonNull TextInputEditText passwordInput,
      @NonNull LinearLayout passwordInputContainer, @NonNull ProgressBar progressBar,
      @NonNull MaterialButton registerButton, @NonNull TextView subtitle,
      @NonNull TextView welcomeTitle) {
    // The constructor is private, so bind is the only way to make a binding, and that keeps the
    // rule that every field was found.
    this.rootView = rootView;
    this.emailInput = emailInput;
    this.emailInputContainer = emailInputContainer;
    this.loginLink = loginLink;
    this.loginLinkContainer = loginLinkContainer;
    this.logo = logo;
    this.mentorIdInput = mentorIdInput;
    this.mentorIdInputContainer = mentorIdInputContainer;
    this.nameInput = nameInput;
    this.nameInputContainer = nameInputContainer;
    this.passwordInput = passwordInput;
    this.passwordInputContainer = passwordInputContainer;
    this.progressBar = progressBar;
    this.registerButton = registerButton;
    this.subtitle = subtitle;
    this.welcomeTitle = welcomeTitle;
  }

  /**
   * Returns the narrower ConstraintLayout type instead of View, so callers can use layout-specific
   * methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, which leaves the root without LayoutParams from a
    // parent until some container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here, even when attachToParent is true, matters: inflating with attach set
    // returns the parent instead of the new root, and bind would then search the wrong view. The
    // parent is still passed so the inflater can build matching LayoutParams for the root.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the failure message can name the missing view.
    int id;
    // A failed lookup breaks out of this labeled block, which skips the return below and falls
    // through to the exception, with id still holding the ID that was not found.
    missingId: {
      id = R.id.email_input;
      // Lookups run in a fixed order and stop at the first miss; if both logo and subtitle were
      // absent, only the logo ID would be reported.
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.email_input_container;
      LinearLayout emailInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailInputContainer == null) {
        break missingId;
      }

      id = R.id.login_link;
      TextView loginLink = ViewBindings.findChildViewById(rootView, id);
      if (loginLink == null) {
        break missingId;
      }

      id = R.id.login_link_container;
      LinearLayout loginLinkContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginLinkContainer == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.mentor_id_input;
      TextInputEditText mentorIdInput = ViewBindings.findChildViewById(rootView, id);
      if (mentorIdInput == null) {
        break missingId;
      }

      id = R.id.mentor_id_input_container;
      LinearLayout mentorIdInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (mentorIdInputContainer == null) {
        break missingId;
      }

      id = R.id.name_input;
      TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.name_input_container;
      LinearLayout nameInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (nameInputContainer == null) {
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

      id = R.id.register_button;
      MaterialButton registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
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

      // Reached only when all fifteen lookups returned a view; the cast throws ClassCastException
      // if rootView is not a ConstraintLayout.
      return new ActivityRegisterBinding((ConstraintLayout) rootView, emailInput,
          emailInputContainer, loginLink, loginLinkContainer, logo, mentorIdInput,
          mentorIdInputContainer, nameInput, nameInputContainer, passwordInput,
          passwordInputContainer, progressBar, registerButton, subtitle, welcomeTitle);
    }
    // getResourceName turns the numeric ID into its full resource name, so a missing logo is
    // reported by the name of its ID rather than by a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
