/*
 * Drives ScanManager through its public calls on the Robolectric application and checks which
 * ScanPermission each attempt gets. The tests cover two free scans followed by a subscription
 * demand, starter credits being spent ahead of free scans, and a premium daily cap of two that
 * lifts once the stored daily date changes.
 */
package com.velmeza.tradelinkea.ai

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScanManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager = ScanManager(context)

    /**
     * Each scan asks canScan and hands that same answer to consumeScan, so one call both decides
     * and spends; refused answers are passed on too.
     */
    private fun scan(): ScanPermission = manager.canScan().also { manager.consumeScan(it) }

    @Test
    fun twoFreeScansThenASubscriptionIsRequired() {
        assertEquals(ScanPermission.ALLOWED_FREE, scan())
        assertEquals(ScanPermission.ALLOWED_FREE, scan())
        assertEquals(ScanPermission.REQUIRES_SUBSCRIPTION, scan())
        assertEquals(0, manager.getRemainingFreeScans())
    }

    @Test
    fun starterCreditsAreSpentBeforeFreeScans() {
        manager.activateStarterPack()
        assertEquals(ScanPermission.ALLOWED_STARTER, scan())
        assertEquals(ScanPermission.ALLOWED_STARTER, scan())
        assertEquals(ScanManager.STARTER_PACK_COUNT - 2, manager.getStarterScansLeft())
        assertEquals(2, manager.getRemainingFreeScans())
        assertEquals(ScanTier.STARTER, manager.getCurrentTier())
    }

    @Test
    fun premiumDailyCapBlocksUntilTheDateChanges() {
        manager.activateStarterPack()
        manager.activateSubscription(ScanManager.TIER_FIVE_MONTH, 2, ScanManager.FIVE_MONTH_DURATION_DAYS)
        assertEquals(ScanPermission.ALLOWED_PREMIUM, scan())
        assertEquals(ScanPermission.ALLOWED_PREMIUM, scan())
        assertEquals(ScanPermission.PREMIUM_DAILY_LIMIT_REACHED, scan())
        assertEquals(ScanManager.STARTER_PACK_COUNT, manager.getStarterScansLeft())

        // Replacing the stored daily date makes it differ from today, so canScan allows premium
        // scans again and the count for the day is back at 2.
        context.getSharedPreferences("ai_prefs", Context.MODE_PRIVATE).edit()
            .putString("ai_premium_daily_date", "20000101").commit()
        assertEquals(ScanPermission.ALLOWED_PREMIUM, manager.canScan())
        assertEquals(2, manager.getRemainingPremiumScansToday())
    }
}
