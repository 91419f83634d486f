/*
 * Binds one history list item, a CardView holding a delete ImageView and seven TextViews, to typed
 * fields. inflate builds the item from its layout and passes the root to bind. bind finds the
 * eight child views in order and builds the binding only when all are present. Otherwise it throws
 * a NullPointerException naming the first missing ID. The parent-taking inflate form suits list
 * containers, where the item must not be attached at once.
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

public final class ItemAiHistoryBinding implements ViewBinding {
  /**
   * The item's root is a CardView, not a ConstraintLayout, and getRoot returns that type.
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

  /**
   * Only bind calls this private constructor, so every field refers to a view found in the same
   * item tree.
   */
  private ItemAiHistoryBinding(@NonNull CardView rootView, @NonNull ImageView btnHistoryDelete,
      @NonNull TextView tvHistoryBias, @NonNull TextView tvHistoryConfidence,
      @NonNull TextView tvHistoryDate, @NonNull TextView tvHistoryLevels,
      @NonNull TextView tvHistoryPatterns, @NonNull TextView tvHistorySignal,
      @NonNull TextView tvHistoryTimeframe) {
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
  public static ItemAiHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the item's layout width and height from XML are not turned into
    // LayoutParams; the parent-taking form gives them a parent to be built from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the inflater returns the item root and not the parent;
    // attaching, when asked for, is done by addView below.
    View root = inflater.inflate(R.layout.item_ai_history, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiHistoryBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the failure message can name the missing view.
    int id;
    // Breaking out of this block skips the return and lands on the throw, with id set to the
    // lookup that came back null.
    missingId: {
      // The first lookup fixes the report order: if btnHistoryDelete and tvHistoryDate were both
      // missing, only btnHistoryDelete would be named.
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

      // Reached only when all eight views were found; the cast requires the bound root to be a
      // CardView.
      return new ItemAiHistoryBinding((CardView) rootView, btnHistoryDelete, tvHistoryBias,
          tvHistoryConfidence, tvHistoryDate, tvHistoryLevels, tvHistoryPatterns, tvHistorySignal,
          tvHistoryTimeframe);
    }
    // Names the missing view by its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
