/*
 * Binds the subscription screen layout to typed view references. Either inflate method builds the
 * tree from the layout resource and passes its root to bind. bind looks up twenty-one child views
 * in a fixed order and builds the binding only if all of them are present. On the first missing
 * view it throws a NullPointerException naming that view's ID. The public fields are final and
 * non-null, so code holding a binding can use any of them directly, including the WebView and both
 * progress bars.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.velmeza.tradelinkea.R;

public final class ActivitySubscriptionBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; bind requires the bound view to be a ConstraintLayout
   * and casts it without checking.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Field names follow their IDs in camel form whether the ID is written as btnBack or as
   * info_text, so renaming an ID in the layout changes the R.id constant that bind needs.
   */
  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final CardView cardBankNotice;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final MaterialButton monthlyButton;

  @NonNull
  public final CardView monthlyCard;

  @NonNull
  public final TextView monthlyPrice;

  @NonNull
  public final CardView paymentMethodCard;

  @NonNull
  public final RadioGroup paymentMethodGroup;

  @NonNull
  public final TextView paymentMethodInfo;

  @NonNull
  public final TextView paymentMethodTitle;

  /**
   * The WebView is handed out as is; the binding sets none of its settings and does not manage its
   * lifecycle.
   */
  @NonNull
  public final WebView paymentWebview;

  /**
   * progressBar and webviewProgress are both ProgressBar fields looked up by different IDs, so
   * each layout view maps to exactly one field.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RadioButton radioPayfast;

  @NonNull
  public final RadioButton radioYoco;

  @NonNull
  public final ScrollView scrollContainer;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView title;

  @NonNull
  public final ProgressBar webviewProgress;

  @NonNull
  public final MaterialButton yearlyButton;

  @NonNull
  public final CardView yearlyCard;

  @NonNull
  public final TextView yearlyPrice;

  private ActivitySubscriptionBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBack,
      @NonNull CardView cardBankNotice, @NonNull TextView infoText,
      @NonNull MaterialButton monthlyButton, @NonNull CardView monthlyCard,
      @NonNull TextView monthlyPrice, @NonNull CardView paymentMethodCard,
      @NonNull RadioGroup paymentMethodGroup, @NonNull TextView paymentMethodInfo,
      @NonNull TextView paymentMethodTitle, @NonNull WebView paymentWebview,
      @NonNull ProgressBar progressBar, @NonNull RadioButton radioPayfast,
      @NonNull RadioButton radioYoco, @NonNull ScrollView scrollContainer,
      @NonNull TextView statusText, @NonNull TextView title, @NonNull ProgressBar webviewProgress,
      @NonNull MaterialButton yearlyButton, @NonNull CardView yearlyCard,
      @NonNull TextView yearlyPrice) {
    // Stores each view exactly as bind found it; the private constructor means no binding can
    // exist with a view left out.
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.cardBankNotice = cardBankNotice;
    this.infoText = infoText;
    this.monthlyButton = monthlyButton;
    this.monthlyCard = monthlyCard;
    this.monthlyPrice = monthlyPrice;
    this.paymentMethodCard = paymentMethodCard;
    this.paymentMethodGroup = paymentMethodGroup;
    this.paymentMethodInfo = paymentMethodInfo;
    this.paymentMethodTitle = paymentMethodTitle;
    this.paymentWebview = paymentWebview;
    this.progressBar = progressBar;
    this.radioPayfast = radioPayfast;
    this.radioYoco = radioYoco;
    this.scrollContainer = scrollContainer;
    this.statusText = statusText;
    this.title = title;
    this.webviewProgress = webviewProgress;
    this.yearlyButton = yearlyButton;
    this.yearlyCard = yearlyCard;
    this.yearlyPrice = yearlyPrice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with a null parent and no attaching; the caller adds getRoot() to a
    // container or sets it as content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: with true, inflate would return the parent, and bind
    // would look for the subscription views under the wrong root. The parent argument still lets
    // the inflater create LayoutParams that suit that parent.
    View root = inflater.inflate(R.layout.activity_subscription, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, since addView is called on it
      // without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubscriptionBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the failure message can name the missing view.
    int id;
    // A break from this block skips the return and reaches the throw below, with id left at the
    // last ID tried, which is the one that was missing.
    missingId: {
      // Lookup goes through the children of rootView and the views nested in them. A null result
      // means that ID is not present in this tree.
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.cardBankNotice;
      CardView cardBankNotice = ViewBindings.findChildViewById(rootView, id);
      if (cardBankNotice == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.monthly_button;
      MaterialButton monthlyButton = ViewBindings.findChildViewById(rootView, id);
      if (monthlyButton == null) {
        break missingId;
      }

      id = R.id.monthly_card;
      CardView monthlyCard = ViewBindings.findChildViewById(rootView, id);
      if (monthlyCard == null) {
        break missingId;
      }

      id = R.id.monthly_price;
      TextView monthlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (monthlyPrice == null) {
        break missingId;
      }

      id = R.id.payment_method_card;
      CardView paymentMethodCard = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodCard == null) {
        break missingId;
      }

      id = R.id.payment_method_group;
      RadioGroup paymentMethodGroup = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodGroup == null) {
        break missingId;
      }

      id = R.id.payment_method_info;
      TextView paymentMethodInfo = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodInfo == null) {
        break missingId;
      }

      id = R.id.payment_method_title;
      TextView paymentMethodTitle = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodTitle == null) {
        break missingId;
      }

      id = R.id.payment_webview;
      WebView paymentWebview = ViewBindings.findChildViewById(rootView, id);
      if (paymentWebview == null) {
        break missingId;
      }

      // R.id.progress_bar is also used by the register layout; IDs only have to be unique within
      // one tree, because each lookup is limited to views beneath this rootView.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The two radio buttons and paymentMethodGroup are separate lookups, so each must carry its
      // own ID in the layout.
      id = R.id.radio_payfast;
      RadioButton radioPayfast = ViewBindings.findChildViewById(rootView, id);
      if (radioPayfast == null) {
        break missingId;
      }

      id = R.id.radio_yoco;
      RadioButton radioYoco = ViewBindings.findChildViewById(rootView, id);
      if (radioYoco == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      ScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.webview_progress;
      ProgressBar webviewProgress = ViewBindings.findChildViewById(rootView, id);
      if (webviewProgress == null) {
        break missingId;
      }

      id = R.id.yearly_button;
      MaterialButton yearlyButton = ViewBindings.findChildViewById(rootView, id);
      if (yearlyButton == null) {
        break missingId;
      }

      id = R.id.yearly_card;
      CardView yearlyCard = ViewBindings.findChildViewById(rootView, id);
      if (yearlyCard == null) {
        break missingId;
      }

      id = R.id.yearly_price;
      TextView yearlyPrice = ViewBindings.findChildViewById(rootView, id);
      if (yearlyPrice == null) {
        break missingId;
      }

      // Runs only after all twenty-one views were found; a root that is not a ConstraintLayout
      // fails here with ClassCastException rather than with the missing-view message.
      return new ActivitySubscriptionBinding((ConstraintLayout) rootView, btnBack, cardBankNotice,
          infoText, monthlyButton, monthlyCard, monthlyPrice, paymentMethodCard, paymentMethodGroup,
          paymentMethodInfo, paymentMethodTitle, paymentWebview, progressBar, radioPayfast,
          radioYoco, scrollContainer, statusText, title, webviewProgress, yearlyButton, yearlyCard,
          yearlyPrice);
    }
    // Converts the numeric ID to its full resource name, so if yearly_price were absent, the
    // message would name the yearly_price ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
