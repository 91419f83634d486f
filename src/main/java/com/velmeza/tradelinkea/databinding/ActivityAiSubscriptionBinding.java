/*
 * Holds typed references to the seventeen child views of the activity_ai_subscription layout that
 * this class exposes, plus the root FrameLayout, so callers never look them up by id again. Both
 * inflate methods end in bind, and callers holding an already inflated root can call bind
 * directly. bind looks up each child in a fixed order and builds the instance through the private
 * constructor. If any child is absent it throws rather than returning a partly filled binding, so
 * every public field is non-null once an instance exists.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.tradelinkea.R;

public final class ActivityAiSubscriptionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final LinearLayout btnDoneSuccess;

  @NonNull
  public final CardView btnFiveMonth;

  @NonNull
  public final CardView btnMonthly;

  @NonNull
  public final CardView btnStarterPack;

  @NonNull
  public final ImageView btnWebBack;

  @NonNull
  public final CardView cardBankNotice;

  @NonNull
  public final ScrollView layoutPaywall;

  @NonNull
  public final LinearLayout layoutSuccess;

  @NonNull
  public final FrameLayout layoutWebView;

  @NonNull
  public final ProgressBar progressWeb;

  @NonNull
  public final TextView tvFiveMonthStatus;

  @NonNull
  public final TextView tvMonthlyStatus;

  @NonNull
  public final TextView tvStarterStatus;

  @NonNull
  public final TextView tvSuccessMessage;

  @NonNull
  public final TextView tvSuccessTitle;

  @NonNull
  public final WebView webViewPayFast;

  /**
   * Private, so bind is the only way to obtain an instance. The arguments are positional, so
   * swapping two of the same type, such as two TextViews, would still compile but wire the wrong
   * views.
   */
  private ActivityAiSubscriptionBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnBack,
      @NonNull LinearLayout btnDoneSuccess, @NonNull CardView btnFiveMonth,
      @NonNull CardView btnMonthly, @NonNull CardView btnStarterPack,
      @NonNull ImageView btnWebBack, @NonNull CardView cardBankNotice,
      @NonNull ScrollView layoutPaywall, @NonNull LinearLayout layoutSuccess,
      @NonNull FrameLayout layoutWebView, @NonNull ProgressBar progressWeb,
      @NonNull TextView tvFiveMonthStatus, @NonNull TextView tvMonthlyStatus,
      @NonNull TextView tvStarterStatus, @NonNull TextView tvSuccessMessage,
      @NonNull TextView tvSuccessTitle, @NonNull WebView webViewPayFast) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnDoneSuccess = btnDoneSuccess;
    this.btnFiveMonth = btnFiveMonth;
    this.btnMonthly = btnMonthly;
    this.btnStarterPack = btnStarterPack;
    this.btnWebBack = btnWebBack;
    this.cardBankNotice = cardBankNotice;
    this.layoutPaywall = layoutPaywall;
    this.layoutSuccess = layoutSuccess;
    this.layoutWebView = layoutWebView;
    this.progressWeb = progressWeb;
    this.tvFiveMonthStatus = tvFiveMonthStatus;
    this.tvMonthlyStatus = tvMonthlyStatus;
    this.tvStarterStatus = tvStarterStatus;
    this.tvSuccessMessage = tvSuccessMessage;
    this.tvSuccessTitle = tvSuccessTitle;
    this.webViewPayFast = webViewPayFast;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same object that bind received, cast to FrameLayout. Callers typically hand it
    // to setContentView or add it to a container.
    return rootView;
  }

  @NonNull
  public static ActivityAiSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes get no LayoutParams from a parent. The
    // returned root is detached until the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAiSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only to build matching LayoutParams, with attaching left to the
    // explicit addView below. When attachToParent is true, parent must be non-null or the addView
    // call throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_ai_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so the lookups search the same subtree whether or not the root
    // was attached.
    return bind(root);
  }

  /**
   * Works on a root inflated elsewhere, for example by a parent layout. The children are searched
   * for below rootView by id.
   */
  @NonNull
  public static ActivityAiSubscriptionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Every step sets id before its lookup, so a break leaves id naming the view that failed,
    // while reaching the return means every lookup succeeded. Checking stops at the first absence,
    // and later views are not examined.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnDoneSuccess;
      LinearLayout btnDoneSuccess = ViewBindings.findChildViewById(rootView, id);
      if (btnDoneSuccess == null) {
        break missingId;
      }

      id = R.id.btnFiveMonth;
      CardView btnFiveMonth = ViewBindings.findChildViewById(rootView, id);
      if (btnFiveMonth == null) {
        break missingId;
      }

      id = R.id.btnMonthly;
      CardView btnMonthly = ViewBindings.findChildViewById(rootView, id);
      if (btnMonthly == null) {
        break missingId;
      }

      id = R.id.btnStarterPack;
      CardView btnStarterPack = ViewBindings.findChildViewById(rootView, id);
      if (btnStarterPack == null) {
        break missingId;
      }

      id = R.id.btnWebBack;
      ImageView btnWebBack = ViewBindings.findChildViewById(rootView, id);
      if (btnWebBack == null) {
        break missingId;
      }

      id = R.id.cardBankNotice;
      CardView cardBankNotice = ViewBindings.findChildViewById(rootView, id);
      if (cardBankNotice == null) {
        break missingId;
      }

      id = R.id.layoutPaywall;
      ScrollView layoutPaywall = ViewBindings.findChildViewById(rootView, id);
      if (layoutPaywall == null) {
        break missingId;
      }

      id = R.id.layoutSuccess;
      LinearLayout layoutSuccess = ViewBindings.findChildViewById(rootView, id);
      if (layoutSuccess == null) {
        break missingId;
      }

      id = R.id.layoutWebView;
      FrameLayout layoutWebView = ViewBindings.findChildViewById(rootView, id);
      if (layoutWebView == null) {
        break missingId;
      }

      id = R.id.progressWeb;
      ProgressBar progressWeb = ViewBindings.findChildViewById(rootView, id);
      if (progressWeb == null) {
        break missingId;
      }

      id = R.id.tvFiveMonthStatus;
      TextView tvFiveMonthStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvFiveMonthStatus == null) {
        break missingId;
      }

      id = R.id.tvMonthlyStatus;
      TextView tvMonthlyStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyStatus == null) {
        break missingId;
      }

      id = R.id.tvStarterStatus;
      TextView tvStarterStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStarterStatus == null) {
        break missingId;
      }

      id = R.id.tvSuccessMessage;
      TextView tvSuccessMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessMessage == null) {
        break missingId;
      }

      id = R.id.tvSuccessTitle;
      TextView tvSuccessTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSuccessTitle == null) {
        break missingId;
      }

      id = R.id.webViewPayFast;
      WebView webViewPayFast = ViewBindings.findChildViewById(rootView, id);
      if (webViewPayFast == null) {
        break missingId;
      }

      // The root cast happens only after every child is found. A root that is not a FrameLayout
      // throws ClassCastException here rather than the missing-view error.
      return new ActivityAiSubscriptionBinding((FrameLayout) rootView, btnBack, btnDoneSuccess,
          btnFiveMonth, btnMonthly, btnStarterPack, btnWebBack, cardBankNotice, layoutPaywall,
          layoutSuccess, layoutWebView, progressWeb, tvFiveMonthStatus, tvMonthlyStatus,
          tvStarterStatus, tvSuccessMessage, tvSuccessTitle, webViewPayFast);
    }
    // getResourceName gives the form package:type/entry. If btnBack is found but btnDoneSuccess is
    // not, id still holds R.id.btnDoneSuccess and the message ends in ":id/btnDoneSuccess".
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException carrying that name, and no binding is
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
