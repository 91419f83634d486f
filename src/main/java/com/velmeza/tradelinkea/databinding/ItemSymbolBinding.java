/*
 * Binds the item_symbol layout, giving typed access to its CardView root and twelve view fields:
 * two EditTexts, one SwitchMaterial, two LinearLayouts and six TextViews found by id, plus the
 * card itself. Inflating or wrapping both end in bind, which checks the ids in a fixed order and
 * throws on the first id that finds no view. Unlike the other fields, symbolCard is not looked up
 * by id. It is the root itself, so it and getRoot refer to the same object.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.velmeza.tradelinkea.R;

public final class ItemSymbolBinding implements ViewBinding {
  /**
   * Returned by getRoot as a CardView; symbolCard holds the same reference.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout lotSizeContainer;

  @NonNull
  public final TextView lotSizeRange;

  @NonNull
  public final TextView signalBadge;

  @NonNull
  public final TextView signalIndicator;

  /**
   * Filled in bind by casting the root, not by an id lookup, so no missing-view check ever applies
   * to it.
   */
  @NonNull
  public final CardView symbolCard;

  @NonNull
  public final TextView symbolInfo;

  /**
   * Typed as EditText, so callers can read and change the entered text directly through this
   * field.
   */
  @NonNull
  public final EditText symbolLotSize;

  @NonNull
  public final TextView symbolName;

  @NonNull
  public final SwitchMaterial symbolSwitch;

  @NonNull
  public final EditText symbolTrades;

  @NonNull
  public final LinearLayout tradesContainer;

  @NonNull
  public final TextView tradesRange;

  private ItemSymbolBinding(@NonNull CardView rootView, @NonNull LinearLayout lotSizeContainer,
      @NonNull TextView lotSizeRange, @NonNull TextView signalBadge,
      @NonNull TextView signalIndicator, @NonNull CardView symbolCard,
      @NonNull TextView symbolInfo, @NonNull EditText symbolLotSize,
      @NonNull TextView symbolName, @NonNull SwitchMaterial symbolSwitch,
      @NonNull EditText symbolTrades, @NonNull LinearLayout tradesContainer,
      @NonNull TextView tradesRange) {
    this.rootView = rootView;
    this.lotSizeContainer = lotSizeContainer;
    this.lotSizeRange = lotSizeRange;
    this.signalBadge = signalBadge;
    this.signalIndicator = signalIndicator;
    this.symbolCard = symbolCard;
    this.symbolInfo = symbolInfo;
    this.symbolLotSize = symbolLotSize;
    this.symbolName = symbolName;
    this.symbolSwitch = symbolSwitch;
    this.symbolTrades = symbolTrades;
    this.tradesContainer = tradesContainer;
    this.tradesRange = tradesRange;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSymbolBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater creates no layout params for the root; prefer the three-argument
    // form when the parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSymbolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lets the inflater create layout params that suit it; attaching is done
    // separately below, and only on request.
    View root = inflater.inflate(R.layout.item_symbol, parent, false);
    // When this flag is true, parent must be non-null, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a failed bind leaves the root already attached to the parent.
    return bind(root);
  }

  @NonNull
  public static ItemSymbolBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // An empty lookup breaks here with id naming it; a complete set returns inside the block, so
    // the throw below runs only for a missing view. Lookups follow this order, so
    // lot_size_container is reported before any later missing id.
    missingId: {
      id = R.id.lot_size_container;
      LinearLayout lotSizeContainer = ViewBindings.findChildViewById(rootView, id);
      if (lotSizeContainer == null) {
        break missingId;
      }

      id = R.id.lot_size_range;
      TextView lotSizeRange = ViewBindings.findChildViewById(rootView, id);
      if (lotSizeRange == null) {
        break missingId;
      }

      id = R.id.signal_badge;
      TextView signalBadge = ViewBindings.findChildViewById(rootView, id);
      if (signalBadge == null) {
        break missingId;
      }

      id = R.id.signal_indicator;
      TextView signalIndicator = ViewBindings.findChildViewById(rootView, id);
      if (signalIndicator == null) {
        break missingId;
      }

      // This cast runs after the first four lookups and before the rest; a root that is not a
      // CardView throws ClassCastException here, before symbol_info and later ids are checked, so
      // their absence is not reported.
      CardView symbolCard = (CardView) rootView;

      id = R.id.symbol_info;
      TextView symbolInfo = ViewBindings.findChildViewById(rootView, id);
      if (symbolInfo == null) {
        break missingId;
      }

      id = R.id.symbol_lot_size;
      EditText symbolLotSize = ViewBindings.findChildViewById(rootView, id);
      if (symbolLotSize == null) {
        break missingId;
      }

      id = R.id.symbol_name;
      TextView symbolName = ViewBindings.findChildViewById(rootView, id);
      if (symbolName == null) {
        break missingId;
      }

      id = R.id.symbol_switch;
      SwitchMaterial symbolSwitch = ViewBindings.findChildViewById(rootView, id);
      if (symbolSwitch == null) {
        break missingId;
      }

      id = R.id.symbol_trades;
      EditText symbolTrades = ViewBindings.findChildViewById(rootView, id);
      if (symbolTrades == null) {
        break missingId;
      }

      id = R.id.trades_container;
      LinearLayout tradesContainer = ViewBindings.findChildViewById(rootView, id);
      if (tradesContainer == null) {
        break missingId;
      }

      id = R.id.trades_range;
      TextView tradesRange = ViewBindings.findChildViewById(rootView, id);
      if (tradesRange == null) {
        break missingId;
      }

      // The root is cast again for the private rootView field; this cannot fail, because the same
      // cast already succeeded for symbolCard.
      return new ItemSymbolBinding((CardView) rootView, lotSizeContainer, lotSizeRange, signalBadge,
          signalIndicator, symbolCard, symbolInfo, symbolLotSize, symbolName, symbolSwitch,
          symbolTrades, tradesContainer, tradesRange);
    }
    // Converts the failing numeric id to its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The caller sees a NullPointerException whose message names the missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
