/*
 * Binds a single-row layout, a LinearLayout root holding one TextView, so that a caller can
 * inflate a row and set its text through tvPerkText.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.tradelinkea.R;

public final class ItemAiPerkCheckBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvPerkText;

  /**
   * Private, so bind is the only caller and tvPerkText is always a found view.
   */
  private ItemAiPerkCheckBinding(@NonNull LinearLayout rootView, @NonNull TextView tvPerkText) {
    this.rootView = rootView;
    this.tvPerkText = tvPerkText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiPerkCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiPerkCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the row root itself; attaching is done by
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_ai_perk_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiPerkCheckBinding bind(@NonNull View rootView) {
    // With one view to find, a plain null check replaces the labeled block; a miss throws with
    // that ID's resource name.
    int id = R.id.tvPerkText;
    TextView tvPerkText = ViewBindings.findChildViewById(rootView, id);
    if (tvPerkText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast requires the bound root to be a LinearLayout.
    return new ItemAiPerkCheckBinding((LinearLayout) rootView, tvPerkText);
  }
}
