/*
 * Checks AiHistoryActivity over a ScanHistoryStore seeded with two scans at different times. It
 * covers the list order, reopening a row in AiResultActivity without saving it again, deleting one
 * row, and clearing everything through a confirm dialog. RecyclerView rows exist only after a
 * measure and layout pass. So the local layout helper idles the looper and lays the list out at a
 * fixed size before rows are read by index.
 */
package com.velmeza.tradelinkea.ai

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.velmeza.tradelinkea.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AiHistoryActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Passes the given trend in two positions and leaves all trade-setup fields null, so the rows
     * differ only by trend and symbol.
     */
    private fun scan(trend: String) =
        ScanResult(trend, 70, listOf("Pin Bar"), "1.0800", "1.0900", trend, "H1", null, null, null, null, null)

    @Test
    fun listsReopensDeletesOneAndClears() {
        val store = ScanHistoryStore(app)
        store.insert(scan("BULLISH"), "EURUSD", scannedAt = 1_000L)
        // The later scannedAt value is listed first, as row 0 below shows.
        store.insert(scan("BEARISH"), "GBPUSD", scannedAt = 2_000L)
        val activity = Robolectric.buildActivity(AiHistoryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerHistory)
        fun row(i: Int) = list.getChildAt(i).findViewById<TextView>(R.id.tvHistorySignal).text.toString()
        // measure(0, 0) is an unspecified measure; the layout at 1080 by 1920 then creates the
        // child rows that getChildAt reads.
        fun layout() { shadowOf(Looper.getMainLooper()).idle(); list.measure(0, 0); list.layout(0, 0, 1080, 1920) }
        layout()

        // The count text is singular only for one scan: "2 scans", "1 scan", "0 scans".
        assertEquals("2 scans", activity.findViewById<TextView>(R.id.tvScanCount).text.toString())
        assertEquals("BEARISH  •  GBPUSD", row(0))
        assertEquals("BULLISH  •  EURUSD", row(1))

        list.getChildAt(1).performClick()
        val reopened = shadowOf(activity).nextStartedActivity
        assertEquals(AiResultActivity::class.java.name, reopened.component?.className)
        assertEquals("EURUSD", reopened.getStringExtra("scan_symbol"))
        // save_to_db false keeps a reopened scan from being stored a second time.
        assertFalse(reopened.getBooleanExtra("save_to_db", true))

        // Deleting the top row removes the GBPUSD scan, leaving EURUSD as row 0 after the next
        // layout.
        list.getChildAt(0).findViewById<View>(R.id.btnHistoryDelete).performClick()
        layout()
        assertEquals("1 scan", activity.findViewById<TextView>(R.id.tvScanCount).text.toString())
        assertEquals("BULLISH  •  EURUSD", row(0))

        activity.findViewById<View>(R.id.btnClearHistory).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the update posted after the clear is confirmed, before the store and the empty view
        // are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, store.count())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutEmptyHistory).visibility)
        assertEquals("0 scans", activity.findViewById<TextView>(R.id.tvScanCount).text.toString())
    }
}
