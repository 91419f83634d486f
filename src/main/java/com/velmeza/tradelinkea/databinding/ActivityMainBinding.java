/*
 * Binds the main screen layout to typed references for its buttons, cards, navigation items and
 * custom drawing views. inflate loads R.layout.activity_main and passes the resulting root to
 * bind. bind searches under that root for each required child id in a fixed order, stops at the
 * first one it cannot find and throws with that id's resource name. Otherwise it builds an
 * immutable binding from the views it found. The root itself must be a RelativeLayout and is
 * exposed twice, through getRoot and the main field.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velmeza.tradelinkea.R;
import com.velmeza.tradelinkea.views.PulseLineView;
import com.velmeza.tradelinkea.views.SmokeGlowOverlayView;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Holds the view passed to bind after its cast to RelativeLayout; getRoot returns it unchanged.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout actionButtonsContainer;

  @NonNull
  public final TextView actionsTitle;

  @NonNull
  public final FrameLayout addRobotButton;

  /**
   * A separate id from addRobotButton with a different required class (LinearLayout rather than
   * FrameLayout); bind needs both to be present.
   */
  @NonNull
  public final LinearLayout addRobotButtonCentered;

  @NonNull
  public final LinearLayout aiScannerButtonCentered;

  @NonNull
  public final CardView aiScannerCard;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ImageView btnStartIcon;

  @NonNull
  public final TextView btnStartText;

  @NonNull
  public final LinearLayout customBottomNavBar;

  @NonNull
  public final LinearLayout deleteButton;

  @NonNull
  public final TextView eaNameText;

  @NonNull
  public final CardView eaSelectionCard;

  /**
   * Declared as plain View, so bind accepts any view class under this id without a
   * ClassCastException; the same holds for navTopLine, startOuterRing and systemNavSpacer.
   */
  @NonNull
  public final View glowView;

  @NonNull
  public final LinearLayout headerCard;

  @NonNull
  public final LinearLayout logsButton;

  /**
   * Same object as rootView: bind takes it from the root directly rather than searching the root's
   * descendants.
   */
  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final ImageView navHomeIcon;

  @NonNull
  public final LinearLayout navHomeItem;

  @NonNull
  public final LinearLayout navInnerRow;

  @NonNull
  public final ImageView navMetatraderIcon;

  @NonNull
  public final LinearLayout navMetatraderItem;

  @NonNull
  public final View navTopLine;

  @NonNull
  public final LinearLayout noLicenseContainer;

  @NonNull
  public final TextView productNameHeader;

  /**
   * PulseLineView and SmokeGlowOverlayView lookups succeed only if the layout declares views of
   * those classes under the matching ids; otherwise the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final PulseLineView pulseLineLeft;

  @NonNull
  public final PulseLineView pulseLineRight;

  @NonNull
  public final ImageView robotAvatar;

  @NonNull
  public final ImageView robotIcon;

  @NonNull
  public final TextView selectEaTitle;

  @NonNull
  public final SmokeGlowOverlayView smokeGlowOverlay;

  @NonNull
  public final CardView startButton;

  @NonNull
  public final View startOuterRing;

  @NonNull
  public final CardView subscribeNowButton;

  @NonNull
  public final CardView subscriptionWarningCard;

  @NonNull
  public final TextView subscriptionWarningText;

  @NonNull
  public final LinearLayout symbolsButton;

  @NonNull
  public final View systemNavSpacer;

  /**
   * Private, so a binding exists only after bind has found every view. The argument order must
   * match the call at the end of bind, because many parameters share a type and a swap would still
   * compile.
   */
  private ActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout actionButtonsContainer, @NonNull TextView actionsTitle,
      @NonNull FrameLayout addRobotButton, @NonNull LinearLayout addRobotButtonCentered,
      @NonNull LinearLayout aiScannerButtonCentered, @NonNull CardView aiScannerCard,
      @NonNull BottomNavigationView bottomNavigation, @NonNull ImageView btnStartIcon,
      @NonNull TextView btnStartText, @NonNull LinearLayout customBottomNavBar,
      @NonNull LinearLayout deleteButton, @NonNull TextView eaNameText,
      @NonNull CardView eaSelectionCard, @NonNull View glowView, @NonNull LinearLayout headerCard,
      @NonNull LinearLayout logsButton, @NonNull RelativeLayout main,
      @NonNull ImageView navHomeIcon, @NonNull LinearLayout navHomeItem,
      @NonNull LinearLayout navInnerRow, @NonNull ImageView navMetatraderIcon,
      @NonNull LinearLayout navMetatraderItem, @NonNull View navTopLine,
      @NonNull LinearLayout noLicenseContainer, @NonNull TextView productNameHeader,
      @NonNull PulseLineView pulseLineLeft, @NonNull PulseLineView pulseLineRight,
      @NonNull ImageView robotAvatar, @NonNull ImageView robotIcon,
      @NonNull TextView selectEaTitle, @NonNull SmokeGlowOverlayView smokeGlowOverlay,
      @NonNull CardView startButton, @NonNull View startOuterRing,
      @NonNull CardView subscribeNowButton, @NonNull CardView subscriptionWarningCard,
      @NonNull TextView subscriptionWarningText, @NonNull LinearLayout symbolsButton,
      @NonNull View systemNavSpacer) {
    // Fields are assigned only here and are final, so the binding keeps the same view references
    // for its whole lifetime, even if the view tree later changes.
    this.rootView = rootView;
    this.actionButtonsContainer = actionButtonsContainer;
    this.actionsTitle = actionsTitle;
    this.addRobotButton = addRobotButton;
    this.addRobotButtonCentered = addRobotButtonCentered;
    this.aiScannerButtonCentered = aiScannerButtonCentered;
    this.aiScannerCard = aiScannerCard;
    this.bottomNavigation = bottomNavigation;
    this.btnStartIcon = btnStartIcon;
    this.btnStartText = btnStartText;
    this.customBottomNavBar = customBottomNavBar;
    this.deleteButton = deleteButton;
    this.eaNameText = eaNameText;
    this.eaSelectionCard = eaSelectionCard;
    this.glowView = glowView;
    this.headerCard = headerCard;
    this.logsButton = logsButton;
    this.main = main;
    this.navHomeIcon = navHomeIcon;
    this.navHomeItem = navHomeItem;
    this.navInnerRow = navInnerRow;
    this.navMetatraderIcon = navMetatraderIcon;
    this.navMetatraderItem = navMetatraderItem;
    this.navTopLine = navTopLine;
    this.noLicenseContainer = noLicenseContainer;
    this.productNameHeader = productNameHeader;
    this.pulseLineLeft = pulseLineLeft;
    this.pulseLineRight = pulseLineRight;
    this.robotAvatar = robotAvatar;
    this.robotIcon = robotIcon;
    this.selectEaTitle = selectEaTitle;
    this.smokeGlowOverlay = smokeGlowOverlay;
    this.startButton = startButton;
    this.startOuterRing = startOuterRing;
    this.subscribeNowButton = subscribeNowButton;
    this.subscriptionWarningCard = subscriptionWarningCard;
    this.subscriptionWarningText = subscriptionWarningText;
    this.symbolsButton = symbolsButton;
    this.systemNavSpacer = systemNavSpacer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is inflated without container LayoutParams and left
    // unattached; the caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so LayoutInflater returns the layout's own root, which bind needs,
    // rather than parent; a non-null parent is still used to create the root's LayoutParams.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Because attaching is done here, attachToParent true requires a non-null parent, since
    // addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Breaking out of this labeled block skips the return and lands on the throw below; only a
    // full run of successful lookups reaches the constructor.
    missingId: {
      id = R.id.action_buttons_container;
      // findChildViewById is generic, so this typed assignment casts the result; a view with this
      // id but another class throws ClassCastException here, before the null check runs.
      LinearLayout actionButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonsContainer == null) {
        break missingId;
      }

      id = R.id.actions_title;
      TextView actionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionsTitle == null) {
        break missingId;
      }

      id = R.id.add_robot_button;
      FrameLayout addRobotButton = ViewBindings.findChildViewById(rootView, id);
      if (addRobotButton == null) {
        break missingId;
      }

      id = R.id.add_robot_button_centered;
      LinearLayout addRobotButtonCentered = ViewBindings.findChildViewById(rootView, id);
      if (addRobotButtonCentered == null) {
        break missingId;
      }

      id = R.id.ai_scanner_button_centered;
      LinearLayout aiScannerButtonCentered = ViewBindings.findChildViewById(rootView, id);
      if (aiScannerButtonCentered == null) {
        break missingId;
      }

      id = R.id.ai_scanner_card;
      CardView aiScannerCard = ViewBindings.findChildViewById(rootView, id);
      if (aiScannerCard == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      // This BottomNavigationView and the custom nav bar views looked up later are all required;
      // bind throws if any of them is absent.
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btnStartIcon;
      ImageView btnStartIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnStartIcon == null) {
        break missingId;
      }

      id = R.id.btnStartText;
      TextView btnStartText = ViewBindings.findChildViewById(rootView, id);
      if (btnStartText == null) {
        break missingId;
      }

      id = R.id.custom_bottom_nav_bar;
      LinearLayout customBottomNavBar = ViewBindings.findChildViewById(rootView, id);
      if (customBottomNavBar == null) {
        break missingId;
      }

      id = R.id.delete_button;
      LinearLayout deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.ea_name_text;
      TextView eaNameText = ViewBindings.findChildViewById(rootView, id);
      if (eaNameText == null) {
        break missingId;
      }

      id = R.id.ea_selection_card;
      CardView eaSelectionCard = ViewBindings.findChildViewById(rootView, id);
      if (eaSelectionCard == null) {
        break missingId;
      }

      id = R.id.glow_view;
      // Typed as View, so this lookup can fail only because the view is absent, never because of
      // its class.
      View glowView = ViewBindings.findChildViewById(rootView, id);
      if (glowView == null) {
        break missingId;
      }

      id = R.id.header_card;
      LinearLayout headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.logs_button;
      LinearLayout logsButton = ViewBindings.findChildViewById(rootView, id);
      if (logsButton == null) {
        break missingId;
      }

      // No lookup or null check is needed because main is the root itself. The cast runs before
      // the remaining lookups, so a root of another class throws ClassCastException even when a
      // later id is also missing.
      RelativeLayout main = (RelativeLayout) rootView;

      // The order of these lookups decides which id is named when several are missing; with both
      // nav_home_icon and symbols_button absent, the message names nav_home_icon.
      id = R.id.nav_home_icon;
      ImageView navHomeIcon = ViewBindings.findChildViewById(rootView, id);
      if (navHomeIcon == null) {
        break missingId;
      }

      id = R.id.nav_home_item;
      LinearLayout navHomeItem = ViewBindings.findChildViewById(rootView, id);
      if (navHomeItem == null) {
        break missingId;
      }

      id = R.id.nav_inner_row;
      LinearLayout navInnerRow = ViewBindings.findChildViewById(rootView, id);
      if (navInnerRow == null) {
        break missingId;
      }

      id = R.id.nav_metatrader_icon;
      ImageView navMetatraderIcon = ViewBindings.findChildViewById(rootView, id);
      if (navMetatraderIcon == null) {
        break missingId;
      }

      id = R.id.nav_metatrader_item;
      LinearLayout navMetatraderItem = ViewBindings.findChildViewById(rootView, id);
      if (navMetatraderItem == null) {
        break missingId;
      }

      id = R.id.nav_top_line;
      View navTopLine = ViewBindings.findChildViewById(rootView, id);
      if (navTopLine == null) {
        break missingId;
      }

      id = R.id.no_license_container;
      LinearLayout noLicenseContainer = ViewBindings.findChildViewById(rootView, id);
      if (noLicenseContainer == null) {
        break missingId;
      }

      id = R.id.product_name_header;
      TextView productNameHeader = ViewBindings.findChildViewById(rootView, id);
      if (productNameHeader == null) {
        break missingId;
      }

      id = R.id.pulse_line_left;
      PulseLineView pulseLineLeft = ViewBindings.findChildViewById(rootView, id);
      if (pulseLineLeft == null) {
        break missingId;
      }

      id = R.id.pulse_line_right;
      PulseLineView pulseLineRight = ViewBindings.findChildViewById(rootView, id);
      if (pulseLineRight == null) {
        break missingId;
      }

      id = R.id.robot_avatar;
      ImageView robotAvatar = ViewBindings.findChildViewById(rootView, id);
      if (robotAvatar == null) {
        break missingId;
      }

      id = R.id.robot_icon;
      ImageView robotIcon = ViewBindings.findChildViewById(rootView, id);
      if (robotIcon == null) {
        break missingId;
      }

      id = R.id.select_ea_title;
      TextView selectEaTitle = ViewBindings.findChildViewById(rootView, id);
      if (selectEaTitle == null) {
        break missingId;
      }

      id = R.id.smoke_glow_overlay;
      // The overlay's own constructor runs during inflation, not here; this lookup only finds the
      // instance already in the tree.
      SmokeGlowOverlayView smokeGlowOverlay = ViewBindings.findChildViewById(rootView, id);
      if (smokeGlowOverlay == null) {
        break missingId;
      }

      id = R.id.start_button;
      CardView startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.start_outer_ring;
      View startOuterRing = ViewBindings.findChildViewById(rootView, id);
      if (startOuterRing == null) {
        break missingId;
      }

      id = R.id.subscribe_now_button;
      CardView subscribeNowButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeNowButton == null) {
        break missingId;
      }

      id = R.id.subscription_warning_card;
      CardView subscriptionWarningCard = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionWarningCard == null) {
        break missingId;
      }

      id = R.id.subscription_warning_text;
      TextView subscriptionWarningText = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionWarningText == null) {
        break missingId;
      }

      id = R.id.symbols_button;
      LinearLayout symbolsButton = ViewBindings.findChildViewById(rootView, id);
      if (symbolsButton == null) {
        break missingId;
      }

      id = R.id.system_nav_spacer;
      // Last lookup; once it passes, every local handed to the constructor is non-null.
      View systemNavSpacer = ViewBindings.findChildViewById(rootView, id);
      if (systemNavSpacer == null) {
        break missingId;
      }

      // The root is cast again here, producing the same object already stored in main, so
      // getRoot() and main refer to one view.
      return new ActivityMainBinding((RelativeLayout) rootView, actionButtonsContainer,
          actionsTitle, addRobotButton, addRobotButtonCentered, aiScannerButtonCentered,
          aiScannerCard, bottomNavigation, btnStartIcon, btnStartText, customBottomNavBar,
          deleteButton, eaNameText, eaSelectionCard, glowView, headerCard, logsButton, main,
          navHomeIcon, navHomeItem, navInnerRow, navMetatraderIcon, navMetatraderItem, navTopLine,
          noLicenseContainer, productNameHeader, pulseLineLeft, pulseLineRight, robotAvatar,
          robotIcon, selectEaTitle, smokeGlowOverlay, startButton, startOuterRing,
          subscribeNowButton, subscriptionWarningCard, subscriptionWarningText, symbolsButton,
          systemNavSpacer);
    }
    // id still holds the value assigned just before the failed lookup; getResourceName turns it
    // into a name of the form package:id/entry, so a missing logs_button yields a message ending
    // in id/logs_button.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never receive a partly
    // bound screen.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
