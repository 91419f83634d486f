/*
 * Binds the trading screen layout, a ConstraintLayout root holding a WebView, two Material cards
 * with texts, a close button and a linear progress indicator, to typed fields. inflate builds the
 * tree and passes its root to bind. bind finds the seven child views in order and either returns a
 * complete binding or throws a NullPointerException naming the first missing ID.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.velmeza.tradelinkea.R;

public final class ActivityTradingBinding implements ViewBinding {
  /**
   * Private root, exposed through getRoot; the view handed to bind must be a ConstraintLayout for
   * the cast there to succeed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton closeButton;

  @NonNull
  public final LinearProgressIndicator loadingProgress;

  @NonNull
  public final MaterialCardView statusCard;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialCardView trademarkCard;

  @NonNull
  public final TextView trademarkText;

  @NonNull
  public final WebView tradingWebview;

  private ActivityTradingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton closeButton, @NonNull LinearProgressIndicator loadingProgress,
      @NonNull MaterialCardView statusCard, @NonNull TextView statusText,
      @NonNull MaterialCardView trademarkCard, @NonNull TextView trademarkText,
      @NonNull WebView tradingWebview) {
    // Private constructor reached only from bind, so each field is set to a view that was actually
    // found.
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.loadingProgress = loadingProgress;
    this.statusCard = statusCard;
    this.statusText = statusText;
    this.trademarkCard = trademarkCard;
    this.trademarkText = trademarkText;
    this.tradingWebview = tradingWebview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTradingBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTradingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, because inflating with attach set would return the
    // parent, not the trading root that bind expects.
    View root = inflater.inflate(R.layout.activity_trading, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTradingBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the failure message can name the missing view.
    int id;
    // Any null lookup breaks here to the throw below, with id left holding the ID that failed.
    missingId: {
      id = R.id.close_button;
      MaterialButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // The generic lookup is typed by the variable, so if the view under this ID is not a
      // LinearProgressIndicator the assignment fails with ClassCastException.
      id = R.id.loading_progress;
      LinearProgressIndicator loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.status_card;
      MaterialCardView statusCard = ViewBindings.findChildViewById(rootView, id);
      if (statusCard == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.trademark_card;
      MaterialCardView trademarkCard = ViewBindings.findChildViewById(rootView, id);
      if (trademarkCard == null) {
        break missingId;
      }

      id = R.id.trademark_text;
      TextView trademarkText = ViewBindings.findChildViewById(rootView, id);
      if (trademarkText == null) {
        break missingId;
      }

      id = R.id.trading_webview;
      WebView tradingWebview = ViewBindings.findChildViewById(rootView, id);
      if (tradingWebview == null) {
        break missingId;
      }

      // Reached only when all seven views were found.
      return new ActivityTradingBinding((ConstraintLayout) rootView, closeButton, loadingProgress,
          statusCard, statusText, trademarkCard, trademarkText, tradingWebview);
    }
    // The message names the missing view by its resource name rather than by its integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
