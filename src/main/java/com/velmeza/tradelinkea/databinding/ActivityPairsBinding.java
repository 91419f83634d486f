/*
 * Turns the activity_pairs layout into one object holding typed references to its required views.
 * It can inflate the layout or wrap a view tree that already exists. Both inflate overloads end in
 * bind, which looks each child up by id in a fixed order. It then either builds the instance
 * through the private constructor or throws a NullPointerException naming the first id it could
 * not find. The root view must be a ConstraintLayout and is kept both as rootView and as
 * pairsRoot. Every field is final and set once, so an instance's references never change after
 * bind returns it.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.velmeza.tradelinkea.R;

/**
 * Each public field is non-null once an instance exists, because bind calls the constructor only
 * after every lookup has succeeded, so callers can use the fields without null checks.
 */
public final class ActivityPairsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView btnActionBoth;

  @NonNull
  public final CardView btnActionBuy;

  @NonNull
  public final CardView btnActionSell;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final CardView btnBackCard;

  @NonNull
  public final ImageView btnCloseSettings;

  @NonNull
  public final CardView btnMinusTrades;

  @NonNull
  public final CardView btnPlusTrades;

  @NonNull
  public final CardView btnSavePairSettings;

  @NonNull
  public final EditText etLotSize;

  @NonNull
  public final EditText etNumberOfTrades;

  /**
   * Typed as plain View, so only the base View API is available on it without a cast; the same
   * holds for settingsScrim, symbolInfo and symbolSwitch.
   */
  @NonNull
  public final View instructionsAccentBar;

  @NonNull
  public final CardView instructionsCard;

  @NonNull
  public final ImageView ivTradeAllIcon;

  @NonNull
  public final CardView liveConfiguredCard;

  @NonNull
  public final LinearLayout pairsContainer;

  /**
   * Not found by id like the other fields: bind casts the root itself into it, so pairsRoot is the
   * same object that getRoot returns for every instance.
   */
  @NonNull
  public final ConstraintLayout pairsRoot;

  @NonNull
  public final ScrollView pairsScroll;

  @NonNull
  public final CardView settingsCard;

  @NonNull
  public final View settingsScrim;

  @NonNull
  public final SwitchMaterial switchTradeAllSymbols;

  /**
   * Filled from the id symbol_info, and symbolSwitch from symbol_switch; these two field names are
   * camel-case forms of snake_case ids, while every other looked-up field carries its id name
   * unchanged.
   */
  @NonNull
  public final View symbolInfo;

  @NonNull
  public final View symbolSwitch;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final CardView tradeAllSwitchCard;

  @NonNull
  public final TextView tvActionBoth;

  @NonNull
  public final TextView tvActionBuy;

  @NonNull
  public final TextView tvActionSell;

  @NonNull
  public final TextView tvConfigureSubtitle;

  @NonNull
  public final TextView tvInstructionsTitle;

  @NonNull
  public final TextView tvLiveConfigured;

  @NonNull
  public final TextView tvSelectedPair;

  @NonNull
  public final TextView tvSymbolsLabel;

  @NonNull
  public final TextView tvTopBarSubtitle;

  @NonNull
  public final TextView tvTradesHint;

  @NonNull
  public final TextView tvTradesValue;

  /**
   * Private and unchecked: it stores each argument as given and relies on bind having rejected
   * nulls, so bind is the only way to obtain an instance.
   */
  private ActivityPairsBinding(@NonNull ConstraintLayout rootView, @NonNull CardView btnActionBoth,
      @NonNull CardView btnActionBuy, @NonNull CardView btnActionSell, @NonNull ImageView btnBack,
      @NonNull CardView btnBackCard, @NonNull ImageView btnCloseSettings,
      @NonNull CardView btnMinusTrades, @NonNull CardView btnPlusTrades,
      @NonNull CardView btnSavePairSettings, @NonNull EditText etLotSize,
      @NonNull EditText etNumberOfTrades, @NonNull View instructionsAccentBar,
      @NonNull CardView instructionsCard, @NonNull ImageView ivTradeAllIcon,
      @NonNull CardView liveConfiguredCard, @NonNull LinearLayout pairsContainer,
      @NonNull ConstraintLayout pairsRoot, @NonNull ScrollView pairsScroll,
      @NonNull CardView settingsCard, @NonNull View settingsScrim,
      @NonNull SwitchMaterial switchTradeAllSymbols, @NonNull View symbolInfo,
      @NonNull View symbolSwitch, @NonNull LinearLayout topBar,
      @NonNull CardView tradeAllSwitchCard, @NonNull TextView tvActionBoth,
      @NonNull TextView tvActionBuy, @NonNull TextView tvActionSell,
      @NonNull TextView tvConfigureSubtitle, @NonNull TextView tvInstructionsTitle,
      @NonNull TextView tvLiveConfigured, @NonNull TextView tvSelectedPair,
      @NonNull TextView tvSymbolsLabel, @NonNull TextView tvTopBarSubtitle,
      @NonNull TextView tvTradesHint, @NonNull TextView tvTradesValue) {
    this.rootView = rootView;
    this.btnActionBoth = btnActionBoth;
    this.btnActionBuy = btnActionBuy;
    this.btnActionSell = btnActionSell;
    this.btnBack = btnBack;
    this.btnBackCard = btnBackCard;
    this.btnCloseSettings = btnCloseSettings;
    this.btnMinusTrades = btnMinusTrades;
    this.btnPlusTrades = btnPlusTrades;
    this.btnSavePairSettings = btnSavePairSettings;
    this.etLotSize = etLotSize;
    this.etNumberOfTrades = etNumberOfTrades;
    this.instructionsAccentBar = instructionsAccentBar;
    this.instructionsCard = instructionsCard;
    this.ivTradeAllIcon = ivTradeAllIcon;
    this.liveConfiguredCard = liveConfiguredCard;
    this.pairsContainer = pairsContainer;
    this.pairsRoot = pairsRoot;
    this.pairsScroll = pairsScroll;
    this.settingsCard = settingsCard;
    this.settingsScrim = settingsScrim;
    this.switchTradeAllSymbols = switchTradeAllSymbols;
    this.symbolInfo = symbolInfo;
    this.symbolSwitch = symbolSwitch;
    this.topBar = topBar;
    this.tradeAllSwitchCard = tradeAllSwitchCard;
    this.tvActionBoth = tvActionBoth;
    this.tvActionBuy = tvActionBuy;
    this.tvActionSell = tvActionSell;
    this.tvConfigureSubtitle = tvConfigureSubtitle;
    this.tvInstructionsTitle = tvInstructionsTitle;
    this.tvLiveConfigured = tvLiveConfigured;
    this.tvSelectedPair = tvSelectedPair;
    this.tvSymbolsLabel = tvSymbolsLabel;
    this.tvTopBarSubtitle = tvTopBarSubtitle;
    this.tvTradesHint = tvTradesHint;
    this.tvTradesValue = tvTradesValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Narrows the View return type of ViewBinding.getRoot to ConstraintLayout, so callers get the
    // layout type without casting.
    return rootView;
  }

  @NonNull
  public static ActivityPairsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout_ attributes on the layout's root are not turned into
    // LayoutParams; the three-argument form with a parent keeps them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPairsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout's own root rather than
    // parent; the parent still supplies LayoutParams, and attaching is done below by hand.
    View root = inflater.inflate(R.layout.activity_pairs, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // The view is added before bind runs, so if bind throws, root stays attached to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityPairsBinding bind(@NonNull View rootView) {
    // On a missing view, control leaves the block with that view's id still in `id`.
    int id;
    // Lookups run in field order, which decides the reported id when several are absent: with both
    // btnBack and tvTradesValue missing, the exception names btnBack, because the block is left at
    // the first null.
    missingId: {
      id = R.id.btnActionBoth;
      // findChildViewById searches the views below rootView, and its generic result is cast to the
      // declared local type, so a view with the right id but a different class throws
      // ClassCastException here instead of yielding null.
      CardView btnActionBoth = ViewBindings.findChildViewById(rootView, id);
      if (btnActionBoth == null) {
        break missingId;
      }

      id = R.id.btnActionBuy;
      CardView btnActionBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnActionBuy == null) {
        break missingId;
      }

      id = R.id.btnActionSell;
      CardView btnActionSell = ViewBindings.findChildViewById(rootView, id);
      if (btnActionSell == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnBackCard;
      CardView btnBackCard = ViewBindings.findChildViewById(rootView, id);
      if (btnBackCard == null) {
        break missingId;
      }

      id = R.id.btnCloseSettings;
      ImageView btnCloseSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseSettings == null) {
        break missingId;
      }

      id = R.id.btnMinusTrades;
      CardView btnMinusTrades = ViewBindings.findChildViewById(rootView, id);
      if (btnMinusTrades == null) {
        break missingId;
      }

      id = R.id.btnPlusTrades;
      CardView btnPlusTrades = ViewBindings.findChildViewById(rootView, id);
      if (btnPlusTrades == null) {
        break missingId;
      }

      id = R.id.btnSavePairSettings;
      CardView btnSavePairSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSavePairSettings == null) {
        break missingId;
      }

      id = R.id.etLotSize;
      EditText etLotSize = ViewBindings.findChildViewById(rootView, id);
      if (etLotSize == null) {
        break missingId;
      }

      id = R.id.etNumberOfTrades;
      EditText etNumberOfTrades = ViewBindings.findChildViewById(rootView, id);
      if (etNumberOfTrades == null) {
        break missingId;
      }

      id = R.id.instructionsAccentBar;
      View instructionsAccentBar = ViewBindings.findChildViewById(rootView, id);
      if (instructionsAccentBar == null) {
        break missingId;
      }

      id = R.id.instructionsCard;
      CardView instructionsCard = ViewBindings.findChildViewById(rootView, id);
      if (instructionsCard == null) {
        break missingId;
      }

      id = R.id.ivTradeAllIcon;
      ImageView ivTradeAllIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTradeAllIcon == null) {
        break missingId;
      }

      id = R.id.liveConfiguredCard;
      CardView liveConfiguredCard = ViewBindings.findChildViewById(rootView, id);
      if (liveConfiguredCard == null) {
        break missingId;
      }

      id = R.id.pairsContainer;
      LinearLayout pairsContainer = ViewBindings.findChildViewById(rootView, id);
      if (pairsContainer == null) {
        break missingId;
      }

      // There is no lookup for the root: a root that is not a ConstraintLayout throws
      // ClassCastException at this cast, though only after the sixteen lookups above have passed.
      ConstraintLayout pairsRoot = (ConstraintLayout) rootView;

      id = R.id.pairsScroll;
      ScrollView pairsScroll = ViewBindings.findChildViewById(rootView, id);
      if (pairsScroll == null) {
        break missingId;
      }

      id = R.id.settingsCard;
      CardView settingsCard = ViewBindings.findChildViewById(rootView, id);
      if (settingsCard == null) {
        break missingId;
      }

      id = R.id.settingsScrim;
      View settingsScrim = ViewBindings.findChildViewById(rootView, id);
      if (settingsScrim == null) {
        break missingId;
      }

      id = R.id.switchTradeAllSymbols;
      SwitchMaterial switchTradeAllSymbols = ViewBindings.findChildViewById(rootView, id);
      if (switchTradeAllSymbols == null) {
        break missingId;
      }

      id = R.id.symbol_info;
      View symbolInfo = ViewBindings.findChildViewById(rootView, id);
      if (symbolInfo == null) {
        break missingId;
      }

      id = R.id.symbol_switch;
      View symbolSwitch = ViewBindings.findChildViewById(rootView, id);
      if (symbolSwitch == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tradeAllSwitchCard;
      CardView tradeAllSwitchCard = ViewBindings.findChildViewById(rootView, id);
      if (tradeAllSwitchCard == null) {
        break missingId;
      }

      id = R.id.tvActionBoth;
      TextView tvActionBoth = ViewBindings.findChildViewById(rootView, id);
      if (tvActionBoth == null) {
        break missingId;
      }

      id = R.id.tvActionBuy;
      TextView tvActionBuy = ViewBindings.findChildViewById(rootView, id);
      if (tvActionBuy == null) {
        break missingId;
      }

      id = R.id.tvActionSell;
      TextView tvActionSell = ViewBindings.findChildViewById(rootView, id);
      if (tvActionSell == null) {
        break missingId;
      }

      id = R.id.tvConfigureSubtitle;
      TextView tvConfigureSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvConfigureSubtitle == null) {
        break missingId;
      }

      id = R.id.tvInstructionsTitle;
      TextView tvInstructionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructionsTitle == null) {
        break missingId;
      }

      id = R.id.tvLiveConfigured;
      TextView tvLiveConfigured = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveConfigured == null) {
        break missingId;
      }

      id = R.id.tvSelectedPair;
      TextView tvSelectedPair = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedPair == null) {
        break missingId;
      }

      id = R.id.tvSymbolsLabel;
      TextView tvSymbolsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSymbolsLabel == null) {
        break missingId;
      }

      id = R.id.tvTopBarSubtitle;
      TextView tvTopBarSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTopBarSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTradesHint;
      TextView tvTradesHint = ViewBindings.findChildViewById(rootView, id);
      if (tvTradesHint == null) {
        break missingId;
      }

      // This is the last check; reaching the return below means all 35 id lookups found a view.
      id = R.id.tvTradesValue;
      TextView tvTradesValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTradesValue == null) {
        break missingId;
      }

      // rootView is cast a second time for the rootView parameter; the earlier cast into pairsRoot
      // already succeeded, so this one cannot fail.
      return new ActivityPairsBinding((ConstraintLayout) rootView, btnActionBoth, btnActionBuy,
          btnActionSell, btnBack, btnBackCard, btnCloseSettings, btnMinusTrades, btnPlusTrades,
          btnSavePairSettings, etLotSize, etNumberOfTrades, instructionsAccentBar, instructionsCard,
          ivTradeAllIcon, liveConfiguredCard, pairsContainer, pairsRoot, pairsScroll, settingsCard,
          settingsScrim, switchTradeAllSymbols, symbolInfo, symbolSwitch, topBar,
          tradeAllSwitchCard, tvActionBoth, tvActionBuy, tvActionSell, tvConfigureSubtitle,
          tvInstructionsTitle, tvLiveConfigured, tvSelectedPair, tvSymbolsLabel, tvTopBarSubtitle,
          tvTradesHint, tvTradesValue);
    }
    // Reached only through break missingId. getResourceName returns the package:type/entry form,
    // so a missing btnBack is reported with a name ending in id/btnBack. The local String named
    // missingId does not clash with the label, since labels live in their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so it passes straight out of both inflate overloads and surfaces
    // at inflation time rather than on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
