/*
 * Checks how AiResultActivity presents a ScanResult passed in its intent, and whether it stores
 * the result in ScanHistoryStore as the save_to_db extra says. It also checks the trade intent for
 * TradingActivity and the share intent it builds. The bearish fixture has patterns, levels and a
 * full trade setup. The ranging one has none of these, so the second test covers the empty and
 * hidden states and the unsaved case.
 */
package com.velmeza.tradelinkea.ai

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velmeza.tradelinkea.R
import com.velmeza.tradelinkea.TradingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AiResultActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The prices are formatted strings with thousands separators; the trade extras below show they
     * are parsed back to numbers, for example "2,340.00" to 2340.0.
     */
    private val bearish = ScanResult(
        "BEARISH", 80, listOf("Double Top", "Bear Flag"), "2,310.00", "2,350.50", "Bearish", "H4",
        "2,340.00", "2,352.00", "2,316.00", "1:2", "Sell the retest of resistance."
    )

    /**
     * Every screen is opened with symbol XAUUSD.m, and that exact string appears in the labels,
     * the saved row and the trade intent.
     */
    private fun open(result: ScanResult, save: Boolean) = Robolectric.buildActivity(
        AiResultActivity::class.java,
        Intent(app, AiResultActivity::class.java)
            .putExtra("scan_result", result).putExtra("save_to_db", save).putExtra("scan_symbol", "XAUUSD.m")
    ).setup().get()

    private fun AiResultActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheScanSavesItAndExecutesItsTrade() {
        val activity = open(bearish, save = true)

        assertEquals("BEARISH", activity.text(R.id.tvSignalText))
        // The signal text is coloured from the trend, here the bearish colour resource.
        assertEquals(app.getColor(R.color.ai_bearish), activity.findViewById<TextView>(R.id.tvSignalText).currentTextColor)
        // The bull share is the remainder of a bearish confidence: 100 - 80 = 20.
        assertEquals("Bull 20%", activity.text(R.id.tvBullPercent))
        assertEquals("XAUUSD.m", activity.text(R.id.tvSymbolValue))
        // One child view is added per pattern, so two for Double Top and Bear Flag.
        assertEquals(2, activity.findViewById<LinearLayout>(R.id.layoutPatterns).childCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvNoPatterns).visibility)
        assertTrue(activity.text(R.id.tvSupportValue).contains("2,310.00"))
        assertTrue(activity.text(R.id.tvSlValue).contains("2,352.00"))
        assertEquals("EXECUTE SELL XAUUSD.m", activity.text(R.id.tvExecuteLabel))

        // single() fails unless exactly one scan was saved for this screen.
        val saved = ScanHistoryStore(app).getAll().single()
        assertEquals("XAUUSD.m", saved.symbol)
        // Whole-object equality shows that every field of the result survives storage.
        assertEquals(bearish, saved.result)

        activity.findViewById<View>(R.id.btnExecuteTrade).performClick()
        val trade = shadowOf(activity).nextStartedActivity
        assertEquals(TradingActivity::class.java.name, trade.component?.className)
        assertTrue(trade.getBooleanExtra("IS_AI_SCANNER", false))
        assertEquals("XAUUSD.m", trade.getStringExtra("SYMBOL"))
        // A BEARISH trend becomes a SELL trade.
        assertEquals("SELL", trade.getStringExtra("TRADE_TYPE"))
        // The fixture gives entry, stop loss and take profit as 2,340.00, 2,352.00 and 2,316.00;
        // the extras carry them as ENTRY_PRICE 2340.0, STOP_LOSS 2352.0 and TAKE_PROFIT 2316.0.
        assertEquals(2340.0, trade.getDoubleExtra("ENTRY_PRICE", 0.0), 0.0)
        assertEquals(2316.0, trade.getDoubleExtra("TAKE_PROFIT", 0.0), 0.0)
        assertEquals(2352.0, trade.getDoubleExtra("STOP_LOSS", 0.0), 0.0)

        activity.findViewById<View>(R.id.btnShare).performClick()
        // Share starts a chooser, so the text to share sits in the Intent held under EXTRA_INTENT.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Trend: BEARISH, 80% confidence"))
    }

    @Test
    fun aRangingScanFromHistoryOffersNoTradeAndIsNotSavedAgain() {
        val ranging = ScanResult("RANGING", 55, emptyList(), null, "1.0950", "Neutral", "M15", null, null, null, null, null)
        val activity = open(ranging, save = false)

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvNoPatterns).visibility)
        // A null level is shown as a dash instead of a price.
        assertEquals("Support: —", activity.text(R.id.tvSupportValue))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutTradeSetup).visibility)
        // With no setup, both the setup block and the execute button are hidden, so no trade can
        // be started.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnExecuteTrade).visibility)
        // save_to_db false leaves the store empty.
        assertEquals(0, ScanHistoryStore(app).count())
    }
}
