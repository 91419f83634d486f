/*
 * Wraps the layout_floating_icon layout, pairing its FrameLayout root with the single ImageView
 * under the floating_money_icon id. Inflating passes through bind, which checks for that one view
 * and throws with the id's name if it is absent.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.tradelinkea.R;

public final class LayoutFloatingIconBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView floatingMoneyIcon;

  private LayoutFloatingIconBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView floatingMoneyIcon) {
    this.rootView = rootView;
    this.floatingMoneyIcon = floatingMoneyIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatingIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatingIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater; the parent, if given, only shapes the root's layout params.
    View root = inflater.inflate(R.layout.layout_floating_icon, parent, false);
    // parent must be non-null whenever this is true, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatingIconBinding bind(@NonNull View rootView) {
    // The lookup records its id so that a missing view can be reported by name.
    int id;
    // With a single lookup, reaching the throw always means floating_money_icon is missing; the
    // root must also be a FrameLayout for the cast below to succeed.
    missingId: {
      id = R.id.floating_money_icon;
      ImageView floatingMoneyIcon = ViewBindings.findChildViewById(rootView, id);
      if (floatingMoneyIcon == null) {
        break missingId;
      }

      return new LayoutFloatingIconBinding((FrameLayout) rootView, floatingMoneyIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
