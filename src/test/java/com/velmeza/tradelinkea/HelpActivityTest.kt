package com.velmeza.tradelinkea

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.cardview.widget.CardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {

    private val activity = Robolectric.buildActivity(HelpActivity::class.java).setup().get()

    @Test
    fun emailAndPhoneOpenTheirIntents() {
        activity.findViewById<View>(R.id.layoutEmail).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:support@helpdesk.example", email.dataString)

        activity.findViewById<View>(R.id.layoutPhone).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel", dial.data!!.scheme)
        assertEquals(activity.findViewById<TextView>(R.id.tvContactPhone).text, dial.data!!.schemeSpecificPart)
    }

    @Test
    fun installVideoTogglesAndOpensInYouTube() {
        val card = activity.findViewById<CardView>(R.id.videoCard)
        val label = activity.findViewById<TextView>(R.id.tvButtonText)
        val toggle = activity.findViewById<View>(R.id.btnViewInstallGuide)

        toggle.performClick()
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals("Hide Video", label.text.toString())
        // the page goes in whole as HTML: as a data: URL its first '#' would cut the iframe off
        val page = shadowOf(activity.findViewById<WebView>(R.id.webViewVideo)).lastLoadDataWithBaseURL
        assertTrue(page.data.contains("<iframe") && page.mimeType == "text/html")

        toggle.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.GONE, card.visibility)
        assertEquals("View How to Install", label.text.toString())

        activity.findViewById<View>(R.id.btnOpenYouTube).performClick()
        val youtube = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, youtube.action)
        assertEquals("vnd.youtube", youtube.data!!.scheme)
    }
}
