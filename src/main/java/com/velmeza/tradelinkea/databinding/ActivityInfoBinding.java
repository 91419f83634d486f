/*
 * Holds typed references to the views of the activity_info layout, with a ConstraintLayout root.
 * bind resolves twenty-one children by id in a fixed order, assigns main from the root itself, and
 * passes all twenty-two views to the private constructor. The inflate overloads produce the root
 * and delegate to bind. Any missing child makes bind throw a NullPointerException naming that
 * child, so a returned instance never holds a null field.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.tradelinkea.R;

public final class ActivityInfoBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout. It is the same object that main refers to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout actionButtons;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnClear;

  @NonNull
  public final CardView btnExport;

  @NonNull
  public final CardView btnPause;

  @NonNull
  public final ImageView btnPauseIcon;

  @NonNull
  public final TextView btnPauseText;

  /**
   * Declared only as View, so callers get just the View API here unless they cast. The same holds
   * for headerAccentBar, statusDot and statusDotRing.
   */
  @NonNull
  public final View cursorDot;

  /**
   * Field name and id differ: this field is looked up with R.id.header_accent_bar, and a
   * missing-view message uses that underscore name.
   */
  @NonNull
  public final View headerAccentBar;

  @NonNull
  public final LinearLayout headerCard;

  @NonNull
  public final LinearLayout logContainer;

  @NonNull
  public final LinearLayout logCountStrip;

  /**
   * Set from the root without a lookup, so main == getRoot() always holds.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout statusContainer;

  @NonNull
  public final View statusDot;

  @NonNull
  public final View statusDotRing;

  @NonNull
  public final TextView tvLogCount;

  @NonNull
  public final TextView tvSignalTime;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTimestamp;

  @NonNull
  public final TextView tvTitle;

  /**
   * Twenty-three positional parameters with many repeated types, including five TextViews, four
   * LinearLayouts and four plain Views. A reordered argument still compiles but binds the wrong
   * view.
   */
  private ActivityInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actionButtons, @NonNull ImageView btnBack, @NonNull ImageView btnClear,
      @NonNull CardView btnExport, @NonNull CardView btnPause, @NonNull ImageView btnPauseIcon,
      @NonNull TextView btnPauseText, @NonNull View cursorDot, @NonNull View headerAccentBar,
      @NonNull LinearLayout headerCard, @NonNull LinearLayout logContainer,
      @NonNull LinearLayout logCountStrip, @NonNull ConstraintLayout main,
      @NonNull ScrollView scrollView, @NonNull LinearLayout statusContainer,
      @NonNull View statusDot, @NonNull View statusDotRing, @NonNull TextView tvLogCount,
      @NonNull TextView tvSignalTime, @NonNull TextView tvStatus, @NonNull TextView tvTimestamp,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.actionButtons = actionButtons;
    this.btnBack = btnBack;
    this.btnClear = btnClear;
    this.btnExport = btnExport;
    this.btnPause = btnPause;
    this.btnPauseIcon = btnPauseIcon;
    this.btnPauseText = btnPauseText;
    this.cursorDot = cursorDot;
    this.headerAccentBar = headerAccentBar;
    this.headerCard = headerCard;
    this.logContainer = logContainer;
    this.logCountStrip = logCountStrip;
    this.main = main;
    this.scrollView = scrollView;
    this.statusContainer = statusContainer;
    this.statusDot = statusDot;
    this.statusDotRing = statusDotRing;
    this.tvLogCount = tvLogCount;
    this.tvSignalTime = tvSignalTime;
    this.tvStatus = tvStatus;
    this.tvTimestamp = tvTimestamp;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no parent LayoutParams are applied, and the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for LayoutParams only, then adds explicitly. parent must be non-null
    // when attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.activity_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is updated before each lookup, so on break it identifies the first absent view. Views
    // after it are never checked.
    missingId: {
      id = R.id.actionButtons;
      LinearLayout actionButtons = ViewBindings.findChildViewById(rootView, id);
      if (actionButtons == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClear;
      ImageView btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnExport;
      CardView btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btnPause;
      CardView btnPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPause == null) {
        break missingId;
      }

      id = R.id.btnPauseIcon;
      ImageView btnPauseIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnPauseIcon == null) {
        break missingId;
      }

      id = R.id.btnPauseText;
      TextView btnPauseText = ViewBindings.findChildViewById(rootView, id);
      if (btnPauseText == null) {
        break missingId;
      }

      id = R.id.cursorDot;
      // Declared as View, so a view of any class carrying this id satisfies the lookup.
      View cursorDot = ViewBindings.findChildViewById(rootView, id);
      if (cursorDot == null) {
        break missingId;
      }

      id = R.id.header_accent_bar;
      View headerAccentBar = ViewBindings.findChildViewById(rootView, id);
      if (headerAccentBar == null) {
        break missingId;
      }

      id = R.id.headerCard;
      LinearLayout headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.logContainer;
      LinearLayout logContainer = ViewBindings.findChildViewById(rootView, id);
      if (logContainer == null) {
        break missingId;
      }

      id = R.id.logCountStrip;
      LinearLayout logCountStrip = ViewBindings.findChildViewById(rootView, id);
      if (logCountStrip == null) {
        break missingId;
      }

      // Taken from the root by cast, not by id. A non-ConstraintLayout root throws
      // ClassCastException here, after the first eleven lookups but before scrollView and the
      // rest, hiding any later absence.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.statusContainer;
      LinearLayout statusContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusContainer == null) {
        break missingId;
      }

      id = R.id.statusDot;
      View statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.statusDotRing;
      View statusDotRing = ViewBindings.findChildViewById(rootView, id);
      if (statusDotRing == null) {
        break missingId;
      }

      id = R.id.tvLogCount;
      TextView tvLogCount = ViewBindings.findChildViewById(rootView, id);
      if (tvLogCount == null) {
        break missingId;
      }

      id = R.id.tvSignalTime;
      TextView tvSignalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSignalTime == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTimestamp;
      TextView tvTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (tvTimestamp == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Every lookup has succeeded by this point. The root is cast once more and given as both
      // rootView and main.
      return new ActivityInfoBinding((ConstraintLayout) rootView, actionButtons, btnBack, btnClear,
          btnExport, btnPause, btnPauseIcon, btnPauseText, cursorDot, headerAccentBar, headerCard,
          logContainer, logCountStrip, main, scrollView, statusContainer, statusDot, statusDotRing,
          tvLogCount, tvSignalTime, tvStatus, tvTimestamp, tvTitle);
    }
    // Example: if the lookups through tvLogCount's predecessor succeed and tvLogCount is absent,
    // id holds R.id.tvLogCount and the message ends in ":id/tvLogCount".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
