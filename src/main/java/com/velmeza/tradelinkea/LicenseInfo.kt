package com.velmeza.tradelinkea

/**
 * One stored license as the licenses screen lists it. ManageLicensesActivity builds it from the
 * validator's stored details; LicensesAdapter only reads it.
 */
data class LicenseInfo(
    val licenseKey: String,
    val productName: String?,
    /** Epoch ms of the end of the license; 0 or less means it never expires. */
    val licenseExpiryDate: Long,
    val isActive: Boolean,
    val requiresSubscription: Boolean,
    val subscriptionActive: Boolean?,
    /** "subscription" or "perpetual". */
    val licenseType: String,
    /** True when no subscription is needed or the app subscription is active. */
    val hasRequiredSubscription: Boolean
) {
    /** The adapter's name for licenseExpiryDate. */
    val expiryDate: Long
        get() = licenseExpiryDate

    /** Not expired, and any subscription it needs is active. */
    val canBeActivated: Boolean
        get() = hasRequiredSubscription &&
            (licenseExpiryDate <= 0 || licenseExpiryDate > System.currentTimeMillis())
}
