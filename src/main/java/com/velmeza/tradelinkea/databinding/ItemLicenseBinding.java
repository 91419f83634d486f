/*
 * Inflates or wraps the item_license layout and hands back typed references to its CardView root
 * and ten descendant views, so callers reach each button, chip and text view without looking them
 * up. Both inflate overloads end in bind, which resolves every id in a fixed order and builds an
 * instance only once all ten are found. The first id that finds no view stops the bind with an
 * exception naming that id. Every field is final and set once by the private constructor, so bind
 * is the only way to get an instance.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.velmeza.tradelinkea.R;

public final class ItemLicenseBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, whose return type narrows ViewBinding's View to
   * CardView so callers need no cast.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton activateButton;

  @NonNull
  public final MaterialButton deleteButton;

  @NonNull
  public final TextView expiryDate;

  /**
   * Typed as a plain View, so bind accepts a view of any class under this id.
   */
  @NonNull
  public final View itemAccentBar;

  @NonNull
  public final TextView licenseKey;

  @NonNull
  public final Chip licenseTypeChip;

  @NonNull
  public final TextView productName;

  @NonNull
  public final MaterialButton refreshButton;

  @NonNull
  public final TextView status;

  @NonNull
  public final Chip subscriptionStatusChip;

  private ItemLicenseBinding(@NonNull CardView rootView, @NonNull MaterialButton activateButton,
      @NonNull MaterialButton deleteButton, @NonNull TextView expiryDate,
      @NonNull View itemAccentBar, @NonNull TextView licenseKey, @NonNull Chip licenseTypeChip,
      @NonNull TextView productName, @NonNull MaterialButton refreshButton,
      @NonNull TextView status, @NonNull Chip subscriptionStatusChip) {
    this.rootView = rootView;
    this.activateButton = activateButton;
    this.deleteButton = deleteButton;
    this.expiryDate = expiryDate;
    this.itemAccentBar = itemAccentBar;
    this.licenseKey = licenseKey;
    this.licenseTypeChip = licenseTypeChip;
    this.productName = productName;
    this.refreshButton = refreshButton;
    this.status = status;
    this.subscriptionStatusChip = subscriptionStatusChip;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params for the root from, so
    // layout attributes on the root element that need a parent may be dropped; use the
    // three-argument form when the parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; the parent only supplies layout params, and
    // attaching is left to the addView below.
    View root = inflater.inflate(R.layout.item_license, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so a layout missing an id throws with its root already added
    // to the parent.
    return bind(root);
  }

  @NonNull
  public static ItemLicenseBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block with id still holding that lookup's id;
    // only a full set of views returns from inside, so reaching the code after the block always
    // means a view is missing. If several are missing, only the first in this order is reported,
    // e.g. activate_button before delete_button.
    missingId: {
      id = R.id.activate_button;
      MaterialButton activateButton = ViewBindings.findChildViewById(rootView, id);
      if (activateButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.expiry_date;
      TextView expiryDate = ViewBindings.findChildViewById(rootView, id);
      if (expiryDate == null) {
        break missingId;
      }

      id = R.id.item_accent_bar;
      View itemAccentBar = ViewBindings.findChildViewById(rootView, id);
      if (itemAccentBar == null) {
        break missingId;
      }

      id = R.id.license_key;
      TextView licenseKey = ViewBindings.findChildViewById(rootView, id);
      if (licenseKey == null) {
        break missingId;
      }

      id = R.id.license_type_chip;
      Chip licenseTypeChip = ViewBindings.findChildViewById(rootView, id);
      if (licenseTypeChip == null) {
        break missingId;
      }

      id = R.id.product_name;
      TextView productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      MaterialButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.subscription_status_chip;
      Chip subscriptionStatusChip = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionStatusChip == null) {
        break missingId;
      }

      // The cast needs the root itself to be a CardView; any other root type fails here with
      // ClassCastException even after all ten lookups succeed.
      return new ItemLicenseBinding((CardView) rootView, activateButton, deleteButton, expiryDate,
          itemAccentBar, licenseKey, licenseTypeChip, productName, refreshButton, status,
          subscriptionStatusChip);
    }
    // getResourceName gives the package:type/entry form, so a missing status view is reported with
    // id/status in its name.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a NullPointerException, not a custom exception type, when a required id is
    // absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
