package com.velmeza.tradelinkea

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.velmeza.tradelinkea.utils.TradeLogManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InfoActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun theLogListsNewestFirstPausesExportsAndClears() {
        StandIns.forgetFileProviderRoots()
        TradeLogManager.info(app, "Starting background trade execution...")
        TradeLogManager.success(app, "Trade 1/1 executed: Request executed")
        TradeLogManager.error(app, "Login failed: Invalid account")

        val activity = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        val rows = activity.findViewById<LinearLayout>(R.id.logContainer)
        fun row(i: Int, id: Int) = rows.getChildAt(i).findViewById<TextView>(id).text.toString()
        assertEquals(3, rows.childCount)
        assertEquals("ERROR", row(0, R.id.tvLogType))
        assertEquals("Login failed: Invalid account", row(0, R.id.tvLogMessage))
        assertEquals("INFO", row(2, R.id.tvLogType))
        assertEquals("3 entries", activity.findViewById<TextView>(R.id.tvLogCount).text.toString())

        // paused: new entries wait until resumed
        activity.findViewById<CardView>(R.id.btnPause).performClick()
        assertEquals("Resume", activity.findViewById<TextView>(R.id.btnPauseText).text.toString())
        TradeLogManager.warning(app, "No CREDENTIAL_ID provided")
        idle(5000)
        assertEquals(3, rows.childCount)
        activity.findViewById<CardView>(R.id.btnPause).performClick()
        assertEquals(4, rows.childCount)
        assertEquals("WARNING", row(0, R.id.tvLogType))

        activity.findViewById<CardView>(R.id.btnExport).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val uri = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.velmeza.tradelinkea.provider", uri.authority)
        val text = app.contentResolver.openInputStream(uri)!!.bufferedReader().readText()
        assertTrue(text.contains("[ERROR] Login failed: Invalid account"))
        assertEquals(4, text.lines().size)

        activity.findViewById<ImageView>(R.id.btnClear).performClick()
        assertEquals(0, rows.childCount)
        assertTrue(TradeLogManager.getLogs(app).isEmpty())
    }
}
