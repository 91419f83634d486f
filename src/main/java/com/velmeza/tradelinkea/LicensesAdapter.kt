/*
 * Shows a list of LicenseInfo records as cards in a RecyclerView. Each card has a masked key,
 * expiry text, a status badge, type chips and action buttons. The caller replaces the whole list
 * through submitList, and onBindViewHolder then works out every visual state from the active,
 * subscription and can-be-activated flags of one record. Button taps hand the bound record back to
 * the three constructor callbacks, so the adapter never changes a license itself.
 */
package com.velmeza.tradelinkea

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.velmeza.tradelinkea.utils.ThemeHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LicensesAdapter(
    private val onActivateClick: (LicenseInfo) -> Unit,
    private val onRefreshClick: (LicenseInfo) -> Unit,
    private val onDeleteClick: (LicenseInfo) -> Unit
) : RecyclerView.Adapter<LicensesAdapter.LicenseViewHolder>() {

    /**
     * Replaced as a whole and never changed in place; it starts empty, so getItemCount returns
     * zero before the first submit.
     */
    private var licenses = listOf<LicenseInfo>()

    fun submitList(newLicenses: List<LicenseInfo>) {
        licenses = newLicenses
        // No diff is computed, so every visible row is rebound even when only one entry changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LicenseViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_license, parent, false)
        return LicenseViewHolder(view)
    }

    override fun onBindViewHolder(holder: LicenseViewHolder, position: Int) {
        // Indexes the list set by the latest submitList; positions stay in range because
        // getItemCount reports that same list's size.
        val license = licenses[position]
        val context = holder.itemView.context
        // Looked up on each bind and shared by the bar, key text, badge and activate button, so
        // all four show the same theme color.
        val accent = ThemeHelper.getThemeColor(context, "primary")

        // Active/inactive accent bar
        holder.accentBar.setBackgroundColor(
            if (license.isActive) accent else Color.parseColor("#1A1A1A")
        )

        holder.productName.text = license.productName

        // License key
        // Alpha 180 of 255 keeps the accent hue at about 70% opacity.
        holder.licenseKey.setTextColor(
            if (license.isActive)
                Color.argb(180, Color.red(accent), Color.green(accent), Color.blue(accent))
            else
                Color.parseColor("#333333")
        )
        // For example, "ABCD1234EFGH" becomes "ABCD-****-EFGH", while keys of eight characters or
        // fewer are shown in full.
        holder.licenseKey.text = maskLicenseKey(license.licenseKey)

        // Expiry date
        holder.expiryDate.text = if (license.expiryDate > 0) {
            // Zero or less means no expiry; positive values are read as epoch milliseconds and
            // formatted in the device locale.
            SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(Date(license.expiryDate))
        } else {
            "No expiration"
        }

        // Status
        holder.status.text = if (license.isActive) "Active" else "Inactive"
        // Both branches set text color and background, since a recycled row may still carry the
        // other state's styling.
        if (license.isActive) {
            holder.status.setTextColor(accent)
            holder.status.setBackgroundResource(R.drawable.rounded_status_badge)
        } else {
            holder.status.setTextColor(Color.parseColor("#555555"))
            holder.status.setBackgroundResource(android.R.color.transparent)
        }

        // License type chip
        holder.licenseTypeChip.text = if (license.requiresSubscription) "Subscription" else "Perpetual"
        holder.licenseTypeChip.setChipBackgroundColorResource(
            if (license.requiresSubscription) R.color.chip_blue else R.color.chip_green
        )

        // Subscription status chip
        if (license.requiresSubscription) {
            holder.subscriptionStatusChip.visibility = View.VISIBLE
            if (license.canBeActivated) {
                holder.subscriptionStatusChip.text = "Sub Active"
                holder.subscriptionStatusChip.setChipBackgroundColorResource(R.color.chip_green)
            } else {
                holder.subscriptionStatusChip.text = "Needs Sub"
                holder.subscriptionStatusChip.setChipBackgroundColorResource(R.color.chip_blue)
            }
        } else {
            holder.subscriptionStatusChip.visibility = View.GONE
        }

        // Activate button
        if (!license.isActive) {
            holder.activateButton.visibility = View.VISIBLE
            // The button stays enabled in both cases, so a tap on "NEEDS SUB" still reaches
            // onActivateClick and the callback decides what happens.
            holder.activateButton.text = if (license.canBeActivated) "ACTIVATE" else "NEEDS SUB"
            holder.activateButton.isEnabled = true
            holder.activateButton.backgroundTintList = ColorStateList.valueOf(accent)
            holder.activateButton.setTextColor(Color.BLACK)
        } else {
            holder.activateButton.visibility = View.GONE
        }
        // Set even when the button is gone; it captures this bind's license, so a recycled view
        // always reports its current record.
        holder.activateButton.setOnClickListener { onActivateClick(license) }

        // Refresh button — only for subscription licenses
        holder.refreshButton.visibility = if (license.requiresSubscription) View.VISIBLE else View.GONE
        holder.refreshButton.setOnClickListener { onRefreshClick(license) }

        // Delete button
        holder.deleteButton.setOnClickListener { onDeleteClick(license) }
    }

    override fun getItemCount() = licenses.size

    /**
     * The length check keeps the first-four and last-four slices from overlapping.
     */
    private fun maskLicenseKey(key: String): String =
        if (key.length > 8) key.take(4) + "-****-" + key.takeLast(4) else key

    /**
     * Finds every child view once at creation so binding does no lookups; item_license must
     * contain all ten ids.
     */
    class LicenseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val accentBar: View            = itemView.findViewById(R.id.item_accent_bar)
        val productName: TextView      = itemView.findViewById(R.id.product_name)
        val licenseKey: TextView       = itemView.findViewById(R.id.license_key)
        val expiryDate: TextView       = itemView.findViewById(R.id.expiry_date)
        val status: TextView           = itemView.findViewById(R.id.status)
        val licenseTypeChip: Chip      = itemView.findViewById(R.id.license_type_chip)
        val subscriptionStatusChip: Chip = itemView.findViewById(R.id.subscription_status_chip)
        val activateButton: MaterialButton = itemView.findViewById(R.id.activate_button)
        val refreshButton: MaterialButton  = itemView.findViewById(R.id.refresh_button)
        val deleteButton: MaterialButton   = itemView.findViewById(R.id.delete_button)
    }
}
