/*
 * Checks that the profile screen saves the chosen colour theme and the trading-UI switch, closes
 * itself after saving, restores both on reopening and opens license management. With the
 * choreographer paused, idle moves the main looper clock a set time ahead so the screen's delayed
 * work runs without endless animation frames.
 */
package com.velmeza.tradelinkea

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import com.velmeza.tradelinkea.utils.ThemeHelper
import com.velmeza.tradelinkea.utils.TradingPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Moves the clock ms ahead, 50 by default.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun open(): ProfileActivity {
        // the theme preview glows forever: frames run only when the clock moves
        ShadowChoreographer.setPaused(true)
        return Robolectric.buildActivity(ProfileActivity::class.java).setup().get().also { idle() }
    }

    @Test
    fun themeAndTradingUiSwitchAreSavedAndSurviveReopening() {
        val profile = open()
        assertTrue(profile.findViewById<Switch>(R.id.switchTradingUI).isChecked)
        profile.findViewById<LinearLayout>(R.id.swatchBlue).performClick()
        assertTrue(profile.findViewById<View>(R.id.colorRed).background != null) // the swatch keeps its colour
        // The switch writes its value at once: TradingPreferences reads false before the theme is
        // saved.
        profile.findViewById<Switch>(R.id.switchTradingUI).performClick()
        assertFalse(TradingPreferences(app).shouldShowTradingUI())
        profile.findViewById<LinearLayout>(R.id.btnSaveTheme).performClick()
        // Saving finishes the screen after a delay that passes within the 800 ms idled here.
        idle(800)
        assertTrue(profile.isFinishing)
        assertEquals("Blue", ThemeHelper.getSavedTheme(app).name)

        val reopened = open()
        // Only the saved swatch shows its check mark.
        assertEquals(View.VISIBLE, reopened.findViewById<ImageView>(R.id.checkBlue).visibility)
        assertEquals(View.GONE, reopened.findViewById<ImageView>(R.id.checkRed).visibility)
        assertFalse(reopened.findViewById<Switch>(R.id.switchTradingUI).isChecked)

        reopened.findViewById<LinearLayout>(R.id.btnManageLicenses).performClick()
        idle(200)
        assertEquals(ManageLicensesActivity::class.java.name, shadowOf(reopened).nextStartedActivity.component?.className)
    }
}
