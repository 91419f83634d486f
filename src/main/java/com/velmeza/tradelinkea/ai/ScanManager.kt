package com.velmeza.tradelinkea.ai

import android.content.Context
import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * ScanManager
 *
 * Single source of truth for TradeLink EA's AI Market Scanner entitlement system.
 *
 * ── Tier model ────────────────────────────────────────────────────────────────
 *
 *  FREE        2 scans total, no expiry, no subscription required.
 *
 *  STARTER     One-time pack → 18 scans added to a running counter.
 *              Scans never expire once purchased.
 *              Price: R350.  Unlocks: 18 total scans (cumulative).
 *
 *  PREMIUM     Recurring time-based subscription.
 *              Two plans exist:
 *                • Monthly   — R500  / 30 days  / 10 scans per calendar day
 *                • 5-Month   — R700  / 150 days /  5 scans per calendar day
 *              The daily limit resets when the date changes (tracked by date key).
 *              Multiple subscriptions:  upgrading immediately replaces the
 *              existing plan — we always honour the most-recent activation
 *              (i.e. ai_premium_tier holds the active plan).
 *              If a license expires we drop silently back to FREE or STARTER.
 */
class ScanManager(context: Context) {

    /**
     * apply() updates the in-memory values at once and writes to disk later. Read-after-write
     * sequences in this class therefore see the new values.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("ai_prefs", Context.MODE_PRIVATE)

    // ─────────────────────────────────────────────────────────────────────────
    // Plan / pricing constants
    // ─────────────────────────────────────────────────────────────────────────

    companion object {
        // ── Plan tier identifiers ──────────────────────────────────────────
        const val TIER_MONTHLY    = "MONTHLY"    // R500 / 30 days / 10 scans/day
        const val TIER_FIVE_MONTH = "FIVE_MONTH" // R700 / 150 days / 5 scans/day

        // ── Monthly subscription ───────────────────────────────────────────
        const val MONTHLY_PRICE          = "R500"
        const val MONTHLY_DURATION_DAYS  = 30
        // Also used as the fallback cap when no limit has been stored.
        const val MONTHLY_DAILY_LIMIT    = 10

        // ── 5-Month subscription ───────────────────────────────────────────
        const val FIVE_MONTH_PRICE         = "R700"
        const val FIVE_MONTH_DURATION_DAYS = 150
        const val FIVE_MONTH_DAILY_LIMIT   = 5

        // ── Starter pack ───────────────────────────────────────────────────
        const val STARTER_PRICE      = "R350"
        // getStarterScansUsed subtracts from this. With more than one pack's worth left, it
        // reports 0.
        const val STARTER_PACK_COUNT = 18

        // ── Free tier ──────────────────────────────────────────────────────
        const val FREE_SCAN_LIMIT = 2

        // ── SharedPreferences keys ─────────────────────────────────────────
        private const val KEY_FREE_USED             = "ai_free_scans_used"
        private const val KEY_STARTER_LEFT          = "ai_starter_scans_left"
        private const val KEY_SUBSCRIBED            = "ai_subscribed"
        private const val KEY_SUB_EXPIRY            = "ai_sub_expiry"
        private const val KEY_PREMIUM_TIER          = "ai_premium_tier"
        // The daily limit is saved at activation. Changing the plan constants does not alter the
        // cap of an existing subscription.
        private const val KEY_PREMIUM_DAILY_LIMIT   = "ai_premium_daily_limit"
        private const val KEY_PREMIUM_DAILY_USED    = "ai_premium_daily_used"
        private const val KEY_PREMIUM_DAILY_DATE    = "ai_premium_daily_date"

        // ── Internal helpers ───────────────────────────────────────────────
        /** One day expressed in milliseconds. */
        private const val DAY_MS = 24 * 60 * 60 * 1_000L
    }

    // ─────────────────────────────────────────────────────────────────────────
    // FREE tier helpers
    // ─────────────────────────────────────────────────────────────────────────

    /** How many of the 2 free-tier scans have been consumed. */
    fun getFreeScansUsed(): Int = prefs.getInt(KEY_FREE_USED, 0)

    /** Remaining free-tier scans. */
    fun getRemainingFreeScans(): Int = maxOf(0, FREE_SCAN_LIMIT - getFreeScansUsed())

    /** Increment free-tier counter by one. */
    fun incrementFreeScanCount() {
        // There is no upper bound here. canScan stops granting free scans at FREE_SCAN_LIMIT, and
        // the remaining count is clamped at 0.
        prefs.edit().putInt(KEY_FREE_USED, getFreeScansUsed() + 1).apply()
    }

    // ─────────────────────────────────────────────────────────────────────────
    // STARTER pack helpers
    // ─────────────────────────────────────────────────────────────────────────

    /** Remaining starter-pack scans (never resets). */
    fun getStarterScansLeft(): Int = prefs.getInt(KEY_STARTER_LEFT, 0)

    /** Starter scans consumed so far (starterScansUsed = STARTER_PACK_COUNT - starterScansLeft). */
    fun getStarterScansUsed(): Int = maxOf(0, STARTER_PACK_COUNT - getStarterScansLeft())

    /**
     * Called when a Starter pack is purchased.  Credits [STARTER_PACK_COUNT]
     * scans to the running total.  Each call adds another 18 to whatever remains.
     */
    fun activateStarterPack() {
        // Credits add to what is left rather than replacing it. For example, 5 left plus one pack
        // gives 23.
        val current = getStarterScansLeft()
        prefs.edit().putInt(KEY_STARTER_LEFT, current + STARTER_PACK_COUNT).apply()
    }

    /** Decrement one starter scan if any remain. */
    fun decrementStarterScan() {
        val current = getStarterScansLeft()
        // Without this guard the counter could go negative.
        if (current > 0) {
            prefs.edit().putInt(KEY_STARTER_LEFT, current - 1).apply()
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // PREMIUM subscription helpers
    // ─────────────────────────────────────────────────────────────────────────

    /** Returns true when a valid (zero-sentinel or future-dated) subscription exists. */
    fun isSubscribed(): Boolean {
        // If the flag is false, the user is not subscribed, whatever expiry is stored.
        if (!prefs.getBoolean(KEY_SUBSCRIBED, false)) return false
        val expiry = prefs.getLong(KEY_SUB_EXPIRY, 0L)
        // expiry == 0 is treated as "no expiry".  Any other value must be in the future.
        return (expiry == 0L) || (System.currentTimeMillis() < expiry)
    }

    /**
     * Activate (or replace) a premium subscription.
     *
     * Multiple-subscription rule: calling this always overwrites the stored plan.
     * The most-recent activation wins; the previous expiry is discarded.
     *
     * @param tier          [TIER_MONTHLY] or [TIER_FIVE_MONTH]
     * @param dailyLimit    Max scans per calendar day for this plan.
     * @param durationDays  Length of subscription period in days.
     */
    fun activateSubscription(
        tier: String,
        dailyLimit: Int,
        durationDays: Int
    ) {
        // DAY_MS is a Long, so the product is computed in Long. For 30 days that is 2,592,000,000
        // ms and for 150 days 12,960,000,000 ms, both beyond Int range. An Int-only multiply would
        // overflow.
        val expiry = System.currentTimeMillis() + durationDays * DAY_MS
        prefs.edit()
            .putBoolean(KEY_SUBSCRIBED, true)
            .putLong(KEY_SUB_EXPIRY, expiry)
            .putString(KEY_PREMIUM_TIER, tier)
            .putInt(KEY_PREMIUM_DAILY_LIMIT, dailyLimit)
            .putInt(KEY_PREMIUM_DAILY_USED, 0)          // reset daily counter on new plan
            .putString(KEY_PREMIUM_DAILY_DATE, todayKey())
            .apply()
    }

    /**
     * Returns the raw expiry timestamp (ms since epoch), or 0L if none is stored.
     * Useful for "Expires: <date>" labels in the UI.
     */
    fun getSubscriptionExpiryMs(): Long = prefs.getLong(KEY_SUB_EXPIRY, 0L)

    /** Tier string of the active plan, or [TIER_MONTHLY] if nothing saved. */
    fun getPremiumTier(): String =
        prefs.getString(KEY_PREMIUM_TIER, TIER_MONTHLY) ?: TIER_MONTHLY

    /** Daily scan cap for the active plan. */
    fun getPremiumDailyLimit(): Int =
        prefs.getInt(KEY_PREMIUM_DAILY_LIMIT, MONTHLY_DAILY_LIMIT)

    /**
     * Human-readable label for the active plan tier: "5-MONTH" or "MONTHLY".
     */
    fun getPremiumTierLabel(): String = when (getPremiumTier()) {
        // Any stored tier other than TIER_FIVE_MONTH, including the default, is labelled
        // "MONTHLY".
        TIER_FIVE_MONTH -> "5-MONTH"
        else            -> "MONTHLY"
    }

    // ── Daily reset logic for PREMIUM ─────────────────────────────────────────
    //
    // todayKey() returns a compact "yyyyMMdd" string in US locale.
    // If the stored date differs from today, the counter silently resets to 0.
    // This handles day-boundary crossing without a background service.

    private fun todayKey(): String =
        SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    /**
     * The reset happens only when the premium count is read or incremented. No background work is
     * involved.
     */
    private fun maybeResetPremiumDaily() {
        val today = todayKey()
        // A missing date (no plan ever activated) counts as a different day. The first call writes
        // today's key and a zero count. The key comes from the device's default time zone, so the
        // reset happens at local midnight.
        if (prefs.getString(KEY_PREMIUM_DAILY_DATE, null) != today) {
            prefs.edit()
                .putString(KEY_PREMIUM_DAILY_DATE, today)
                .putInt(KEY_PREMIUM_DAILY_USED, 0)
                .apply()
        }
    }

    /** Scans the user has consumed today on their current premium plan. */
    fun getPremiumScansUsedToday(): Int {
        // The reset runs before the read, so yesterday's count is never reported as today's.
        maybeResetPremiumDaily()
        return prefs.getInt(KEY_PREMIUM_DAILY_USED, 0)
    }

    /** Scans remaining for the current day before the daily cap is hit. */
    fun getRemainingPremiumScansToday(): Int =
        maxOf(0, getPremiumDailyLimit() - getPremiumScansUsedToday())

    /** Increment the daily premium counter by one (call after a successful scan). */
    fun incrementPremiumDailyScan() {
        // The reset runs first. Otherwise the first scan of a new day would be stored as
        // yesterday's count plus one instead of 1.
        maybeResetPremiumDaily()
        val used = prefs.getInt(KEY_PREMIUM_DAILY_USED, 0)
        prefs.edit().putInt(KEY_PREMIUM_DAILY_USED, used + 1).apply()
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Unified access control
    // ─────────────────────────────────────────────────────────────────────────

    /** The tier the user currently sits in. */
    fun getCurrentTier(): ScanTier = when {
        // Uses the same priority order as canScan, so the reported tier matches the counter that a
        // scan would draw from.
        isSubscribed()           -> ScanTier.PREMIUM
        getStarterScansLeft() > 0 -> ScanTier.STARTER
        else                     -> ScanTier.FREE
    }

    /**
     * Master gate — call this before every scan attempt.
     *
     * Evaluation order (highest → lowest priority):
     *   1. Active PREMIUM subscription with scans left today → ALLOWED_PREMIUM
     *   2. Active PREMIUM subscription, daily cap hit        → PREMIUM_DAILY_LIMIT_REACHED
     *   3. Starter pack scans remaining                      → ALLOWED_STARTER
     *   4. Free tier scans remaining                         → ALLOWED_FREE
     *   5. Everything exhausted                              → REQUIRES_SUBSCRIPTION
     */
    fun canScan(): ScanPermission = when {
        // Premium is checked before starter on purpose, so starter credits are never spent while a
        // subscription is active.
        isSubscribed() && getRemainingPremiumScansToday() > 0 ->
            ScanPermission.ALLOWED_PREMIUM
        // This branch comes before the starter check. A subscriber who hits the daily cap is
        // refused even if starter credits remain.
        isSubscribed() ->
            ScanPermission.PREMIUM_DAILY_LIMIT_REACHED
        getStarterScansLeft() > 0 ->
            ScanPermission.ALLOWED_STARTER
        getFreeScansUsed() < FREE_SCAN_LIMIT ->
            ScanPermission.ALLOWED_FREE
        else ->
            ScanPermission.REQUIRES_SUBSCRIPTION
    }

    /**
     * Call after a [ScanPermission.ALLOWED_*] result to consume one credit
     * from the relevant counter.
     */
    fun consumeScan(permission: ScanPermission) {
        // Pass the value that canScan just returned. Denial states consume nothing. An
        // ALLOWED_STARTER value used after a subscription starts would still take a starter
        // credit.
        when (permission) {
            ScanPermission.ALLOWED_FREE    -> incrementFreeScanCount()
            ScanPermission.ALLOWED_STARTER -> decrementStarterScan()
            ScanPermission.ALLOWED_PREMIUM -> incrementPremiumDailyScan()
            else -> { /* no-op for denial states */ }
        }
    }
}
