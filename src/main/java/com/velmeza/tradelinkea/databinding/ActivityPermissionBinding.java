/*
 * Wraps the activity_permission layout, whose root must be a LinearLayout, and its single required
 * child btnAllowDrawOnTop. It follows the same inflate-then-bind path: the inflate overloads call
 * bind, which either returns the holder or throws a NullPointerException naming the missing id.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.tradelinkea.R;

public final class ActivityPermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAllowDrawOnTop;

  private ActivityPermissionBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAllowDrawOnTop) {
    this.rootView = rootView;
    this.btnAllowDrawOnTop = btnAllowDrawOnTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as the layout's own LinearLayout, which bind then casts; a null
    // parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPermissionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnAllowDrawOnTop;
      Button btnAllowDrawOnTop = ViewBindings.findChildViewById(rootView, id);
      if (btnAllowDrawOnTop == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after the button is found, so a missing button is
      // reported before a wrong root type.
      return new ActivityPermissionBinding((LinearLayout) rootView, btnAllowDrawOnTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
