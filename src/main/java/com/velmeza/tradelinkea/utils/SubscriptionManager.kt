package com.velmeza.tradelinkea.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app subscription, stored on this device: plan name, start and end time and the payment
 * reference. It is active while its end time lies ahead.
 */
class SubscriptionManager(context: Context) {

    companion object {
        private const val PREFS_NAME = "app_subscription"
        private const val KEY_PLAN_NAME = "plan_name"
        private const val KEY_START_TIME = "start_time"
        private const val KEY_END_TIME = "end_time"
        private const val KEY_PAYMENT_ID = "payment_id"

        private const val DAY_MS = 24 * 60 * 60 * 1_000L
        // Days left at or below which the subscription counts as expiring soon
        const val EXPIRING_SOON_DAYS = 7
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Starts a subscription of [duration] days from now, replacing any earlier one. */
    fun saveSubscription(planName: String, duration: Int, paymentId: String) {
        val now = System.currentTimeMillis()
        prefs.edit()
            .putString(KEY_PLAN_NAME, planName)
            .putLong(KEY_START_TIME, now)
            .putLong(KEY_END_TIME, now + duration * DAY_MS)
            .putString(KEY_PAYMENT_ID, paymentId)
            .apply()
    }

    fun hasActiveSubscription(): Boolean = prefs.getLong(KEY_END_TIME, 0L) > System.currentTimeMillis()

    /** Whole days left, a part day counting as one; 0 without an active subscription. */
    fun getDaysRemaining(): Int {
        val left = prefs.getLong(KEY_END_TIME, 0L) - System.currentTimeMillis()
        return if (left > 0) ((left + DAY_MS - 1) / DAY_MS).toInt() else 0
    }

    fun getSubscriptionType(): String? = prefs.getString(KEY_PLAN_NAME, null)

    fun isExpiringSoon(): Boolean = hasActiveSubscription() && getDaysRemaining() <= EXPIRING_SOON_DAYS
}
