/*
 * Turns the item_scan_history layout into an object holding its CardView root and eight descendant
 * views: one ImageView and seven TextViews. Inflating or wrapping an existing view both pass
 * through bind, which looks each id up in a fixed order and throws on the first one that finds no
 * view. No instance is built unless all eight views exist.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.tradelinkea.R;

public final class ItemScanHistoryBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot typed as CardView rather than as the interface's View.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView btnHistoryDelete;

  @NonNull
  public final TextView tvHistoryBias;

  @NonNull
  public final TextView tvHistoryConfidence;

  @NonNull
  public final TextView tvHistoryDate;

  @NonNull
  public final TextView tvHistoryLevels;

  @NonNull
  public final TextView tvHistoryPatterns;

  @NonNull
  public final TextView tvHistorySignal;

  @NonNull
  public final TextView tvHistoryTimeframe;

  private ItemScanHistoryBinding(@NonNull CardView rootView,
      @NonNull ImageView btnHistoryDelete, @NonNull TextView tvHistoryBias,
      @NonNull TextView tvHistoryConfidence, @NonNull TextView tvHistoryDate,
      @NonNull TextView tvHistoryLevels, @NonNull TextView tvHistoryPatterns,
      @NonNull TextView tvHistorySignal, @NonNull TextView tvHistoryTimeframe) {
    this.rootView = rootView;
    this.btnHistoryDelete = btnHistoryDelete;
    this.tvHistoryBias = tvHistoryBias;
    this.tvHistoryConfidence = tvHistoryConfidence;
    this.tvHistoryDate = tvHistoryDate;
    this.tvHistoryLevels = tvHistoryLevels;
    this.tvHistoryPatterns = tvHistoryPatterns;
    this.tvHistorySignal = tvHistorySignal;
    this.tvHistoryTimeframe = tvHistoryTimeframe;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScanHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params; the
    // three-argument form should be used whenever the row's container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemScanHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater size the root's params for that parent type
    // while keeping attachment under this method's control.
    View root = inflater.inflate(R.layout.item_scan_history, parent, false);
    // parent must be non-null whenever this flag is true, because addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any exception from bind happens after the root has been added to the parent when
    // attachToParent was true.
    return bind(root);
  }

  @NonNull
  public static ItemScanHistoryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this block is the only way to reach the throw; id then names the first
    // lookup that came back empty, so btnHistoryDelete is reported ahead of any later missing
    // TextView.
    missingId: {
      id = R.id.btnHistoryDelete;
      ImageView btnHistoryDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnHistoryDelete == null) {
        break missingId;
      }

      id = R.id.tvHistoryBias;
      TextView tvHistoryBias = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryBias == null) {
        break missingId;
      }

      id = R.id.tvHistoryConfidence;
      TextView tvHistoryConfidence = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryConfidence == null) {
        break missingId;
      }

      id = R.id.tvHistoryDate;
      TextView tvHistoryDate = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryDate == null) {
        break missingId;
      }

      id = R.id.tvHistoryLevels;
      TextView tvHistoryLevels = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryLevels == null) {
        break missingId;
      }

      id = R.id.tvHistoryPatterns;
      TextView tvHistoryPatterns = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryPatterns == null) {
        break missingId;
      }

      id = R.id.tvHistorySignal;
      TextView tvHistorySignal = ViewBindings.findChildViewById(rootView, id);
      if (tvHistorySignal == null) {
        break missingId;
      }

      id = R.id.tvHistoryTimeframe;
      TextView tvHistoryTimeframe = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryTimeframe == null) {
        break missingId;
      }

      // The root must itself be a CardView; a different root class fails this cast only after
      // every lookup has passed.
      return new ItemScanHistoryBinding((CardView) rootView, btnHistoryDelete, tvHistoryBias,
          tvHistoryConfidence, tvHistoryDate, tvHistoryLevels, tvHistoryPatterns, tvHistorySignal,
          tvHistoryTimeframe);
    }
    // The numeric id is turned back into its full resource name so the message points at the exact
    // entry in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // The caller sees a NullPointerException whose message names the id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
