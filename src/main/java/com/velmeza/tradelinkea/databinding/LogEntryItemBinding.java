/*
 * Binds the log_entry_item layout, giving typed access to its CardView root, one plain View and
 * three TextViews. Inflating or wrapping an existing view both pass through bind, which checks the
 * four ids in order. The first id that finds no view raises an exception naming it, so no instance
 * ever has a missing view.
 */
package com.velmeza.tradelinkea.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeza.tradelinkea.R;

public final class LogEntryItemBinding implements ViewBinding {
  /**
   * Private and returned by getRoot as a CardView.
   */
  @NonNull
  private final CardView rootView;

  /**
   * A plain View, so any view class under this id is accepted.
   */
  @NonNull
  public final View logIndicator;

  @NonNull
  public final TextView tvLogMessage;

  @NonNull
  public final TextView tvLogTime;

  @NonNull
  public final TextView tvLogType;

  private LogEntryItemBinding(@NonNull CardView rootView, @NonNull View logIndicator,
      @NonNull TextView tvLogMessage, @NonNull TextView tvLogTime, @NonNull TextView tvLogType) {
    this.rootView = rootView;
    this.logIndicator = logIndicator;
    this.tvLogMessage = tvLogMessage;
    this.tvLogTime = tvLogTime;
    this.tvLogType = tvLogType;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LogEntryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogEntryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the root's layout params here; adding to it happens below, and only
    // when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.log_entry_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogEntryItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labeled block exits early on the first missing view with id naming it, e.g. a missing
    // logIndicator is reported even if tvLogMessage is missing too.
    missingId: {
      id = R.id.logIndicator;
      View logIndicator = ViewBindings.findChildViewById(rootView, id);
      if (logIndicator == null) {
        break missingId;
      }

      id = R.id.tvLogMessage;
      TextView tvLogMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvLogMessage == null) {
        break missingId;
      }

      id = R.id.tvLogTime;
      TextView tvLogTime = ViewBindings.findChildViewById(rootView, id);
      if (tvLogTime == null) {
        break missingId;
      }

      id = R.id.tvLogType;
      TextView tvLogType = ViewBindings.findChildViewById(rootView, id);
      if (tvLogType == null) {
        break missingId;
      }

      // The root must itself be a CardView; any other root class throws ClassCastException here
      // after all four lookups succeed.
      return new LogEntryItemBinding((CardView) rootView, logIndicator, tvLogMessage, tvLogTime,
          tvLogType);
    }
    // Converts the failing id to its full resource name so the exception message identifies it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
