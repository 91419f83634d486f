package com.velmeza.tradelinkea

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.velmeza.tradelinkea.utils.SymbolsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PairsActivityTest {

    private var backend: StandIn? = null

    @After
    fun tearDown() {
        backend?.close()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Waits up to 15 seconds, sleeping 20 ms and idling the main looper between checks; check
        // throws "timed out" once the deadline has passed.
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Opens the screen as MainActivity's symbols button does and waits for its cards. */
    private fun open(): PairsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PairsActivity::class.java)
            .putExtra("PRODUCT_ID", 7).putExtra("API_CODE", "GHOST-EA")
        val activity = Robolectric.buildActivity(PairsActivity::class.java, intent).setup().get()
        waitFor { activity.findViewById<LinearLayout>(R.id.pairsContainer).childCount > 0 }
        return activity
    }

    private fun cards(activity: PairsActivity): Map<String, CardView> {
        val rows = activity.findViewById<LinearLayout>(R.id.pairsContainer)
        return (0 until rows.childCount).flatMap { r ->
            val row = rows.getChildAt(r) as LinearLayout
            (0 until row.childCount).map { row.getChildAt(it) as CardView }
        }.associateBy { card ->
            val texts = ArrayList<View>()
            // A card's label is its six-character text containing USD, such as EURUSD or XAUUSD;
            // longer matching texts are skipped. Cards with the same label would collapse into one
            // map entry.
            card.findViewsWithText(texts, "USD", View.FIND_VIEWS_WITH_TEXT)
            (texts.first { (it as TextView).text.length == 6 } as TextView).text.toString()
        }
    }

    /**
     * The card holds the view id of its info TextView as a tag under R.id.symbol_info.
     */
    private fun info(card: CardView): TextView = card.findViewById(card.getTag(R.id.symbol_info) as Int)

    @Test
    fun loadsSymbolsByApiCodeAndKeepsTheSettings() {
        backend = StandIns.start("backend/server.py", "backend_url")
        val first = open()
        assertEquals("Loaded 3 symbols", ShadowToast.getTextOfLatestToast())
        var cards = cards(first)
        assertEquals(setOf("EURUSD", "GBPUSD", "XAUUSD"), cards.keys)

        // A click selects EURUSD and a long click opens the settings panel for XAUUSD. Two presses
        // of the plus button take trades to 3, and saving shows lot and trade count on the card.
        cards.getValue("EURUSD").performClick()
        cards.getValue("XAUUSD").performLongClick()
        assertEquals("Configure XAUUSD", first.findViewById<TextView>(R.id.tvSelectedPair).text.toString())
        first.findViewById<EditText>(R.id.etLotSize).setText("0.05")
        first.findViewById<View>(R.id.btnPlusTrades).performClick()
        first.findViewById<View>(R.id.btnPlusTrades).performClick()
        first.findViewById<View>(R.id.btnActionSell).performClick()
        first.findViewById<View>(R.id.btnSavePairSettings).performClick()
        assertEquals("Lot: 0.05 | Trades: 3", info(cards.getValue("XAUUSD")).text.toString())

        // Turning trade-all on asks for confirmation, accepted with the positive button. The first
        // screen is finished before a second opens on the same preferences.
        first.findViewById<SwitchMaterial>(R.id.switchTradeAllSymbols).isChecked = true
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        first.finish()

        val second = open()
        cards = cards(second)
        assertTrue(second.findViewById<SwitchMaterial>(R.id.switchTradeAllSymbols).isChecked)
        // Selected EURUSD keeps the defaults 0.01 and 1, while unselected GBPUSD hides its info
        // line.
        assertEquals("Lot: 0.01 | Trades: 1", info(cards.getValue("EURUSD")).text.toString())
        assertEquals(View.GONE, info(cards.getValue("GBPUSD")).visibility)
        // Trade-all shows the lots of the symbol's latest signal from the backend; the saved lots stay
        assertEquals("Lot: 0.02 | Trades: 3", info(cards.getValue("XAUUSD")).text.toString())
        // The stored preferences still hold XAUUSD's own 0.05 lot and sell action, even though its
        // card shows the signal's lots.
        val saved = SymbolsManager(second).getSymbolPreferences()
        assertEquals(setOf("EURUSD", "XAUUSD"), saved.selectedSymbols)
        assertEquals(0.05, saved.symbolLotSizes.getValue("XAUUSD"), 1e-9)
        assertEquals("sell", saved.symbolActions["XAUUSD"])
    }

    @Test
    fun closesWithoutApiCodeLicenceOrProduct() {
        // Built with no extras at all, the screen closes itself with a toast.
        val activity = Robolectric.buildActivity(PairsActivity::class.java).setup().get()
        waitFor { activity.isFinishing }
        assertEquals("No valid license or API code found", ShadowToast.getTextOfLatestToast())
    }
}
