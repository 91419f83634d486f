/*
 * Profile settings screen where the user picks one of fifteen colour themes, opens license
 * management and toggles whether trades show a trading UI. The lists themeKeys, swatchIds,
 * colorViewIds and checkIds are parallel: position i in each refers to the same theme, so they
 * must be reordered together. Tapping a swatch only changes selectedThemeKey and refreshes the
 * rings, checkmarks and preview. Nothing is stored until Save, which persists the key through
 * ThemeHelper, re-tints the pills and closes the screen after a delay. The preview button runs an
 * endless colour animation held in currentAnimator.
 */
package com.velmeza.tradelinkea

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.velmeza.tradelinkea.utils.AppTheme
import com.velmeza.tradelinkea.utils.ThemeHelper
import com.velmeza.tradelinkea.utils.TradingPreferences

class ProfileActivity : AppCompatActivity() {

    private lateinit var tradingPreferences: TradingPreferences
    /**
     * Key of the swatch currently picked, which is not necessarily the saved one; loadSavedTheme
     * overwrites this default in onCreate.
     */
    private var selectedThemeKey = "red"
    /**
     * Holds the single glow animation so it can be cancelled before a new one starts, keeping
     * several infinite animators from recolouring the same card.
     */
    private var currentAnimator: ValueAnimator? = null

    /**
     * Keys are looked up in ThemeHelper.themes; a key missing there makes updatePreview return
     * without changing the preview.
     */
    private val themeKeys = listOf(
        "red", "blue", "purple", "green", "black",
        "darkblue", "darkpurple", "purplegrad", "goldgrad",
        "orange", "luxurysilver", "darkbrown", "rosegold",
        "navygrad", "tealcyan"
    )
    private val swatchIds = listOf(
        R.id.swatchRed, R.id.swatchBlue, R.id.swatchPurple, R.id.swatchGreen, R.id.swatchBlack,
        R.id.swatchDarkBlue, R.id.swatchDarkPurple, R.id.swatchPurpleGrad, R.id.swatchGoldGrad,
        R.id.swatchOrange, R.id.swatchLuxurySilver, R.id.swatchDarkBrown, R.id.swatchRoseGold,
        R.id.swatchNavyGrad, R.id.swatchTealCyan
    )
    private val colorViewIds = listOf(
        R.id.colorRed, R.id.colorBlue, R.id.colorPurple, R.id.colorGreen, R.id.colorBlack,
        R.id.colorDarkBlue, R.id.colorDarkPurple, R.id.colorPurpleGrad, R.id.colorGoldGrad,
        R.id.colorOrange, R.id.colorLuxurySilver, R.id.colorDarkBrown, R.id.colorRoseGold,
        R.id.colorNavyGrad, R.id.colorTealCyan
    )
    private val checkIds = listOf(
        R.id.checkRed, R.id.checkBlue, R.id.checkPurple, R.id.checkGreen, R.id.checkBlack,
        R.id.checkDarkBlue, R.id.checkDarkPurple, R.id.checkPurpleGrad, R.id.checkGoldGrad,
        R.id.checkOrange, R.id.checkLuxurySilver, R.id.checkDarkBrown, R.id.checkRoseGold,
        R.id.checkNavyGrad, R.id.checkTealCyan
    )
    /**
     * These swatches get a two-colour drawable in place of the layout's fill; each entry is
     * skipped unless it is also in themeKeys and gradientColors.
     */
    private val gradientThemes = setOf(
        "purplegrad", "goldgrad", "luxurysilver", "rosegold", "navygrad"
    )
    /**
     * Start and end hex values for a top-left to bottom-right gradient.
     */
    private val gradientColors = mapOf(
        "purplegrad" to Pair("#7C4DFF", "#AA00FF"),
        "goldgrad" to Pair("#FF8F00", "#FFD600"),
        "luxurysilver" to Pair("#607D8B", "#ECEFF1"),
        "rosegold" to Pair("#8B6351", "#D4A085"),
        "navygrad" to Pair("#0D47A1", "#1976D2")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        supportActionBar?.hide()

        tradingPreferences = TradingPreferences(this)

        loadSavedTheme()
        applyThemeToActivity()
        setupGradientSwatches()
        setupBackButton()
        setupManageLicensesButton()
        setupSwatchPickers()
        setupSaveButton()
        setupTradingUIToggle()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this, the INFINITE animator keeps running and updating the card after the
        // activity is destroyed.
        currentAnimator?.cancel()
    }

    private fun setupBackButton() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
    }

    private fun setupManageLicensesButton() {
        val btn = findViewById<LinearLayout>(R.id.btnManageLicenses)
        ThemeHelper.applyOutlinePillTheme(this, btn)
        btn.setOnClickListener { b ->
            animatePill(b)
            // The 130 ms delay lets most of the 160 ms press animation play before the new
            // activity covers it.
            b.postDelayed({
                startActivity(Intent(this, ManageLicensesActivity::class.java))
            }, 130)
        }
        findViewById<ImageView>(R.id.manageLicensesIcon)
            .setColorFilter(ThemeHelper.getThemeColor(this, "primary"))
    }

    private fun setupTradingUIToggle() {
        val toggle = findViewById<Switch>(R.id.switchTradingUI)
        // The stored value is set before the listener is attached, so this initial check neither
        // writes back nor shows a toast.
        toggle.isChecked = tradingPreferences.shouldShowTradingUI()
        toggle.setOnCheckedChangeListener { _, checked ->
            tradingPreferences.setShowTradingUI(checked)
            Toast.makeText(
                this,
                if (checked) "Trading UI enabled" else "Trades run silently with logs",
                Toast.LENGTH_SHORT
            ).show()
        }
        findViewById<ImageView>(R.id.tradingUIIcon)
            .setColorFilter(ThemeHelper.getThemeColor(this, "primary"))
    }

    private fun setupSaveButton() {
        val btn = findViewById<LinearLayout>(R.id.btnSaveTheme)
        applyFilledPillTheme(btn)
        btn.setOnClickListener { b ->
            animatePill(b)
            ThemeHelper.saveTheme(this, selectedThemeKey)
            Toast.makeText(this, "Theme saved!", Toast.LENGTH_SHORT).show()
            // Re-tints the pills from ThemeHelper.getThemeColor, which cannot see the private
            // selectedThemeKey, so before Save the pills keep their earlier colour.
            applyThemeToActivity()
            // Closing is delayed 700 ms so the recoloured pills are visible before the screen
            // leaves.
            b.postDelayed({ finish() }, 700)
        }
    }

    private fun setupGradientSwatches() {
        for (key in gradientThemes) {
            val idx = themeKeys.indexOf(key)
            // Guards against a gradient key absent from themeKeys, which would otherwise index
            // colorViewIds with -1.
            if (idx == -1) continue
            val colorView = findViewById<View>(colorViewIds[idx])
            val (startHex, endHex) = gradientColors[key] ?: continue
            // A cornerRadius of 200f fully rounds any side up to 400 px, so small swatch views
            // appear round.
            colorView.background = GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(Color.parseColor(startHex), Color.parseColor(endHex))
            ).apply { cornerRadius = 200f }
        }
    }

    private fun setupSwatchPickers() {
        swatchIds.forEachIndexed { idx, id ->
            val swatch = findViewById<LinearLayout>(id)
            swatch.setOnClickListener { v ->
                selectedThemeKey = themeKeys[idx]
                updateSelectionRings()
                updateCheckmarks()
                updatePreview()
                animateSwatchPick(v)
            }
        }
    }

    private fun updateSelectionRings() {
        themeKeys.forEachIndexed { idx, key ->
            val swatch = findViewById<LinearLayout>(swatchIds[idx])
            // The colour circle must be the first child of each swatch layout.
            val colorCircle = swatch.getChildAt(0)
            if (key == selectedThemeKey) {
                // Converts dp to px and truncates; e.g. at density 3.0, 2.5 * 3 = 7.5 gives a 7 px
                // stroke and 3 * 3 gives 9 px of padding.
                val strokePx = (2.5f * resources.displayMetrics.density).toInt()
                val ring = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.TRANSPARENT)
                    setStroke(strokePx, Color.WHITE)
                }
                colorCircle.background = ring
                val pad = (3 * resources.displayMetrics.density).toInt()
                colorCircle.setPadding(pad, pad, pad, pad)
            } else {
                colorCircle.background = null
                colorCircle.setPadding(0, 0, 0, 0)
            }
        }
    }

    private fun updateCheckmarks() {
        checkIds.forEachIndexed { idx, id ->
            val check = findViewById<ImageView>(id)
            // GONE rather than INVISIBLE, so hidden checkmarks take no layout space.
            check.visibility = if (themeKeys[idx] == selectedThemeKey) View.VISIBLE else View.GONE
        }
    }

    private fun updatePreview() {
        // An unknown key leaves the previous preview and animation unchanged.
        val theme = ThemeHelper.themes[selectedThemeKey] ?: return
        val accent = Color.parseColor(theme.primaryColor)

        val card = findViewById<CardView>(R.id.previewCard)
        // Fades from the theme's background start colour at the top to black at the bottom.
        card.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(Color.parseColor(theme.backgroundGradientStart), Color.BLACK)
        )

        findViewById<TextView>(R.id.tvThemeName).apply {
            text = theme.name
            setTextColor(accent)
        }

        val previewBtn = findViewById<CardView>(R.id.previewButton)
        animatePreviewButtonGlow(previewBtn, theme)
    }

    private fun animatePreviewButtonGlow(button: CardView, theme: AppTheme) {
        currentAnimator?.cancel()
        val primary = Color.parseColor(theme.primaryColor)
        val accent = Color.parseColor(theme.accentColor)
        val secondary = Color.parseColor(theme.secondaryColor)
        val primaryBright = ThemeHelper.adjustColorBrightness(primary, 1.3f)
        val accentBright = ThemeHelper.adjustColorBrightness(accent, 1.2f)
        // ofArgb interpolates the colour channels across six stops. The first and last stops are
        // both primary, so each RESTART begins without a jump. The five transitions share the 3000
        // ms cycle, and the accelerate-decelerate curve applies across the whole cycle rather than
        // to each transition.
        currentAnimator = ValueAnimator.ofArgb(
            primary, primaryBright, accent, accentBright, secondary, primary
        ).apply {
            addUpdateListener { button.setCardBackgroundColor(it.animatedValue as Int) }
            duration = 3000
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            start()
        }
    }

    private fun applyThemeToActivity() {
        val accent = ThemeHelper.getThemeColor(this, "primary")

        findViewById<LinearLayout>(R.id.btnManageLicenses).let { btn ->
            ThemeHelper.applyOutlinePillTheme(this, btn)
            findViewById<ImageView>(R.id.manageLicensesIcon).setColorFilter(accent)
        }

        applyFilledPillTheme(findViewById<LinearLayout>(R.id.btnSaveTheme))
        findViewById<ImageView>(R.id.tradingUIIcon).setColorFilter(accent)
    }

    /**
     * Fills the view with the accent colour and tints only the direct TextView and ImageView
     * children black; nested children are untouched.
     */
    private fun applyFilledPillTheme(view: View) {
        val accent = ThemeHelper.getThemeColor(this, "primary")
        view.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 200f
            setColor(accent)
        }
        if (view is LinearLayout) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                when (child) {
                    is TextView -> child.setTextColor(Color.BLACK)
                    is ImageView -> child.setColorFilter(Color.BLACK)
                }
            }
        }
    }

    private fun loadSavedTheme() {
        val saved = ThemeHelper.getSavedTheme(this)
        // Matches on the theme's display name rather than its key, so the first key whose theme
        // has that name wins; with no match, it falls back to "red".
        selectedThemeKey = themeKeys.firstOrNull { ThemeHelper.themes[it]?.name == saved.name } ?: "red"
        // Runs before the click listeners are attached and only needs the views inflated by
        // setContentView.
        updateSelectionRings()
        updateCheckmarks()
        updatePreview()
    }

    private fun animateSwatchPick(view: View) {
        // Shrinks to 88% over 90 ms, then grows back over 90 ms, about 180 ms in total.
        view.animate().scaleX(0.88f).scaleY(0.88f).setDuration(90).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(90).start()
        }.start()
    }

    private fun animatePill(view: View) {
        // A gentler 95% press effect; each half lasts 80 ms, which the 130 ms license delay allows
        // for.
        view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(80).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(80).start()
        }.start()
    }
}
