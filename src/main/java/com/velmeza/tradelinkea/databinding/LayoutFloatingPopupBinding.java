/*
 * Binds the layout_floating_popup layout: a FrameLayout root plus fourteen descendant views,
 * including a nested CardView, three LinearLayout groups, five plain Views, text views, an image
 * and a button. Both inflate overloads end in bind, which resolves all fourteen ids in a fixed
 * order. An instance exists only when every id finds a view; otherwise bind throws an exception
 * naming the first id that found none. Fields are final and set only by the private constructor,
 * so each instance reflects one successful bind.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.tradelinkea.R;

public final class LayoutFloatingPopupBinding implements ViewBinding {
  /**
   * Private and returned by getRoot as a FrameLayout; the popup's CardView is a separate
   * descendant held in popupCard.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Declared as a plain View, so the id may sit on a view of any class.
   */
  @NonNull
  public final View bottomAccentStrip;

  @NonNull
  public final View iconGlowRing;

  @NonNull
  public final View nameGlowUnderline;

  /**
   * Unlike the card-rooted bindings, this CardView is found by id below the root, so a layout
   * without popup_card fails the bind.
   */
  @NonNull
  public final CardView popupCard;

  @NonNull
  public final LinearLayout popupContentArea;

  @NonNull
  public final LinearLayout popupHeader;

  @NonNull
  public final TextView popupLastSignal;

  @NonNull
  public final ImageView popupRobotIcon;

  @NonNull
  public final TextView popupRobotName;

  @NonNull
  public final TextView popupStatus;

  /**
   * Held as the framework Button type, which accepts any Button subclass the layout places under
   * this id.
   */
  @NonNull
  public final Button popupViewButton;

  @NonNull
  public final LinearLayout statusBadgeContainer;

  @NonNull
  public final View statusIndicatorDot;

  @NonNull
  public final View topAccentStrip;

  private LayoutFloatingPopupBinding(@NonNull FrameLayout rootView,
      @NonNull View bottomAccentStrip, @NonNull View iconGlowRing, @NonNull View nameGlowUnderline,
      @NonNull CardView popupCard, @NonNull LinearLayout popupContentArea,
      @NonNull LinearLayout popupHeader, @NonNull TextView popupLastSignal,
      @NonNull ImageView popupRobotIcon, @NonNull TextView popupRobotName,
      @NonNull TextView popupStatus, @NonNull Button popupViewButton,
      @NonNull LinearLayout statusBadgeContainer, @NonNull View statusIndicatorDot,
      @NonNull View topAccentStrip) {
    this.rootView = rootView;
    this.bottomAccentStrip = bottomAccentStrip;
    this.iconGlowRing = iconGlowRing;
    this.nameGlowUnderline = nameGlowUnderline;
    this.popupCard = popupCard;
    this.popupContentArea = popupContentArea;
    this.popupHeader = popupHeader;
    this.popupLastSignal = popupLastSignal;
    this.popupRobotIcon = popupRobotIcon;
    this.popupRobotName = popupRobotName;
    this.popupStatus = popupStatus;
    this.popupViewButton = popupViewButton;
    this.statusBadgeContainer = statusBadgeContainer;
    this.statusIndicatorDot = statusIndicatorDot;
    this.topAccentStrip = topAccentStrip;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatingPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflater cannot create layout params for the root; call the
    // three-argument form with the real container when there is one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatingPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attachment is handled separately below.
    View root = inflater.inflate(R.layout.layout_floating_popup, parent, false);
    // A true flag with a null parent fails on the addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind follows attachment, so a bind failure leaves the root already inside the parent.
    return bind(root);
  }

  @NonNull
  public static LayoutFloatingPopupBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each missing view breaks here with id set to it; a full set of fourteen returns from inside
    // the block, so the code after it runs only on a failed lookup. Only the first missing id is
    // reported, e.g. bottom_accent_strip ahead of icon_glow_ring.
    missingId: {
      id = R.id.bottom_accent_strip;
      View bottomAccentStrip = ViewBindings.findChildViewById(rootView, id);
      if (bottomAccentStrip == null) {
        break missingId;
      }

      id = R.id.icon_glow_ring;
      View iconGlowRing = ViewBindings.findChildViewById(rootView, id);
      if (iconGlowRing == null) {
        break missingId;
      }

      id = R.id.name_glow_underline;
      View nameGlowUnderline = ViewBindings.findChildViewById(rootView, id);
      if (nameGlowUnderline == null) {
        break missingId;
      }

      id = R.id.popup_card;
      CardView popupCard = ViewBindings.findChildViewById(rootView, id);
      if (popupCard == null) {
        break missingId;
      }

      id = R.id.popup_content_area;
      LinearLayout popupContentArea = ViewBindings.findChildViewById(rootView, id);
      if (popupContentArea == null) {
        break missingId;
      }

      id = R.id.popup_header;
      LinearLayout popupHeader = ViewBindings.findChildViewById(rootView, id);
      if (popupHeader == null) {
        break missingId;
      }

      id = R.id.popup_last_signal;
      TextView popupLastSignal = ViewBindings.findChildViewById(rootView, id);
      if (popupLastSignal == null) {
        break missingId;
      }

      id = R.id.popup_robot_icon;
      ImageView popupRobotIcon = ViewBindings.findChildViewById(rootView, id);
      if (popupRobotIcon == null) {
        break missingId;
      }

      id = R.id.popup_robot_name;
      TextView popupRobotName = ViewBindings.findChildViewById(rootView, id);
      if (popupRobotName == null) {
        break missingId;
      }

      id = R.id.popup_status;
      TextView popupStatus = ViewBindings.findChildViewById(rootView, id);
      if (popupStatus == null) {
        break missingId;
      }

      id = R.id.popup_view_button;
      Button popupViewButton = ViewBindings.findChildViewById(rootView, id);
      if (popupViewButton == null) {
        break missingId;
      }

      id = R.id.status_badge_container;
      LinearLayout statusBadgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusBadgeContainer == null) {
        break missingId;
      }

      id = R.id.status_indicator_dot;
      View statusIndicatorDot = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicatorDot == null) {
        break missingId;
      }

      id = R.id.top_accent_strip;
      View topAccentStrip = ViewBindings.findChildViewById(rootView, id);
      if (topAccentStrip == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout; another root class passes every lookup and then
      // fails this cast with ClassCastException.
      return new LayoutFloatingPopupBinding((FrameLayout) rootView, bottomAccentStrip, iconGlowRing,
          nameGlowUnderline, popupCard, popupContentArea, popupHeader, popupLastSignal,
          popupRobotIcon, popupRobotName, popupStatus, popupViewButton, statusBadgeContainer,
          statusIndicatorDot, topAccentStrip);
    }
    // The numeric id is mapped back to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The caller sees a NullPointerException whose message names the first missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
