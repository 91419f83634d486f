/*
 * Reads a saved theme key from SharedPreferences, picks the matching palette from a fixed map, and
 * paints views, icons and drawables with that palette's colors. Every apply or create method calls
 * getSavedTheme itself, so a key written by saveTheme shows up on the next call, while views
 * painted earlier keep their old colors until painted again. Palette colors are hex strings that
 * are parsed with Color.parseColor each time they are used. Derived shades come from the
 * brightness, alpha and darken helpers at the bottom. The animated glow keeps its animator in a
 * view tag, so a later call can cancel it and keep calls from stacking.
 */
package com.velmeza.tradelinkea.utils

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velmeza.tradelinkea.R

/**
 * Holds no state besides the themes map; the saved key in SharedPreferences is the only thing that
 * changes between calls.
 */
object ThemeHelper {

    // Predefined themes
    val themes: Map<String, AppTheme> = mapOf(
        "red" to AppTheme(
            "Red",
            "#E53935",
            "#C62828",
            "#0A0A0A",
            "#2D0000",
            "#0A0A0A",
            "#1A0A0A",
            "#FFFFFF",
            "#EF9A9A",
            "#EF5350"
        ),
        "blue" to AppTheme(
            "Blue",
            "#1E88E5",
            "#1565C0",
            "#0A0A0A",
            "#001A3D",
            "#0A0A0A",
            "#0A1529",
            "#FFFFFF",
            "#90CAF9",
            "#42A5F5"
        ),
        "purple" to AppTheme(
            "Purple",
            "#9C27B0",
            "#7B1FA2",
            "#0A0A0A",
            "#1A0033",
            "#0A0A0A",
            "#150020",
            "#FFFFFF",
            "#CE93D8",
            "#AB47BC"
        ),
        "green" to AppTheme(
            "Green",
            "#43A047",
            "#2E7D32",
            "#0A0A0A",
            "#00200A",
            "#0A0A0A",
            "#0A1A0A",
            "#FFFFFF",
            "#A5D6A7",
            "#66BB6A"
        ),
        "black" to AppTheme(
            "Black",
            "#E0E0E0",
            "#BDBDBD",
            "#0A0A0A",
            "#111111",
            "#0A0A0A",
            "#1A1A1A",
            "#FFFFFF",
            "#9E9E9E",
            "#EEEEEE"
        ),
        "darkblue" to AppTheme(
            "Dark Blue",
            "#3F51B5",
            "#1A237E",
            "#0A0A0A",
            "#0D1040",
            "#0A0A0A",
            "#0D1230",
            "#FFFFFF",
            "#9FA8DA",
            "#5C6BC0"
        ),
        "darkpurple" to AppTheme(
            "Dark Purple",
            "#7E57C2",
            "#4A148C",
            "#0A0A0A",
            "#14003D",
            "#0A0A0A",
            "#100025",
            "#FFFFFF",
            "#B39DDB",
            "#9575CD"
        ),
        "purplegrad" to AppTheme(
            "Purple Grad",
            "#AA00FF",
            "#7C4DFF",
            "#0A0A0A",
            "#1A0040",
            "#0A0A0A",
            "#120030",
            "#FFFFFF",
            "#E040FB",
            "#D500F9"
        ),
        "goldgrad" to AppTheme(
            "Gold Grad",
            "#FFB300",
            "#FF8F00",
            "#0A0A0A",
            "#2D1F00",
            "#0A0A0A",
            "#1A1200",
            "#FFFFFF",
            "#FFD54F",
            "#FFCA28"
        ),
        "orange" to AppTheme(
            "Orange",
            "#F57C00",
            "#E65100",
            "#0A0A0A",
            "#2D1400",
            "#0A0A0A",
            "#1A0E00",
            "#FFFFFF",
            "#FFCC80",
            "#FFA726"
        ),
        "luxurysilver" to AppTheme(
            "Luxury Silver",
            "#CFD8DC",
            "#90A4AE",
            "#0A0A0A",
            "#1A1F22",
            "#0A0A0A",
            "#1C2226",
            "#FFFFFF",
            "#B0BEC5",
            "#ECEFF1"
        ),
        "darkbrown" to AppTheme(
            "Dark Brown",
            "#8D6E63",
            "#5D4037",
            "#0A0A0A",
            "#1A0E0A",
            "#0A0A0A",
            "#150C08",
            "#FFFFFF",
            "#BCAAA4",
            "#A1887F"
        ),
        "rosegold" to AppTheme(
            "Rose Gold",
            "#C2956C",
            "#A1725A",
            "#0A0A0A",
            "#221610",
            "#0A0A0A",
            "#18100A",
            "#FFFFFF",
            "#FFCCBC",
            "#D4A085"
        ),
        "navygrad" to AppTheme(
            "Navy Grad",
            "#1565C0",
            "#0D47A1",
            "#0A0A0A",
            "#050D2A",
            "#0A0A0A",
            "#060D24",
            "#FFFFFF",
            "#82B1FF",
            "#1976D2"
        ),
        "tealcyan" to AppTheme(
            "Teal/Cyan",
            "#00ACC1",
            "#00838F",
            "#0A0A0A",
            "#002A30",
            "#0A0A0A",
            "#001E22",
            "#FFFFFF",
            "#80DEEA",
            "#26C6DA"
        )
    )

    /**
     * Looks the key up in the map; a missing preference or a key that is not in the map both fall
     * back to "red", e.g. a stored "pink" gives themes["pink"] == null and then the red theme.
     */
    fun getSavedTheme(context: Context): AppTheme {
        val prefs = context.getSharedPreferences("AppTheme", Context.MODE_PRIVATE)
        val themeKey = prefs.getString("theme_key", "red") ?: "red"
        // The !! holds only while the map contains "red"; renaming or removing that entry makes
        // every caller throw here.
        return themes[themeKey] ?: themes["red"]!!
    }

    /**
     * The key is stored without checking it against the map, so an unknown key is kept and later
     * reads fall back to red.
     */
    fun saveTheme(context: Context, themeKey: String) {
        val prefs = context.getSharedPreferences("AppTheme", Context.MODE_PRIVATE)
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a getSavedTheme call right after this already sees the new key.
        prefs.edit().putString("theme_key", themeKey).apply()
    }

    /**
     * Uses neither the context nor the saved theme; the root is black for every theme.
     */
    fun applyThemeToActivity(context: Context, rootView: View) {
        // Keep background black
        rootView.setBackgroundColor(Color.BLACK)
    }

    /**
     * isPrimary picks the primary color, otherwise the card background color; a malformed hex
     * string makes Color.parseColor throw IllegalArgumentException.
     */
    fun applyThemeToCard(context: Context, card: CardView, isPrimary: Boolean = true) {
        val theme = getSavedTheme(context)
        val color = if (isPrimary) theme.primaryColor else theme.cardBackgroundColor
        card.setCardBackgroundColor(Color.parseColor(color))
    }

    /**
     * Gives the same result as applyThemeToCard with isPrimary left true.
     */
    fun applyThemeToButton(context: Context, button: CardView) {
        val theme = getSavedTheme(context)
        button.setCardBackgroundColor(Color.parseColor(theme.primaryColor))
    }

    /**
     * Sets a flat color; applyGradientToBottomNav sets the same view's background too, and
     * whichever runs last wins.
     */
    fun applyThemeToBottomNav(context: Context, navBar: View) {
        val theme = getSavedTheme(context)
        navBar.setBackgroundColor(Color.parseColor(theme.cardBackgroundColor))
    }

    /**
     * Checked items get the primary color and unchecked items get the secondary text color, for
     * both the icons and the labels; the ripple is primary at alpha 51.
     */
    fun applyThemeToBottomNavigation(context: Context, bottomNav: BottomNavigationView) {
        val theme = getSavedTheme(context)

        // Set background color
        bottomNav.setBackgroundColor(Color.parseColor(theme.cardBackgroundColor))

        // Set icon and text colors using ColorStateList
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(
                Color.parseColor(theme.primaryColor),
                Color.parseColor(theme.textSecondaryColor)
            )
        )

        // A ColorStateList uses the first state set that matches, so state_checked must come
        // before the negated set (-state_checked, meaning "not checked"); otherwise every item
        // would match the unchecked color first.
        val textColorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(
                Color.parseColor(theme.primaryColor),
                Color.parseColor(theme.textSecondaryColor)
            )
        )

        // Replaces any icon tint already on the view.
        bottomNav.itemIconTintList = colorStateList
        bottomNav.setItemTextColor(textColorStateList)

        // Set ripple color
        bottomNav.itemRippleColor = ColorStateList.valueOf(
            adjustColorAlpha(Color.parseColor(theme.primaryColor), 0.2f)
        )
    }

    /**
     * Builds a bottom-to-top gradient: the opaque card background at the bottom fades to the
     * primary color at alpha 25 (0.1 * 255 = 25.5, truncated) at the top.
     */
    fun applyGradientToBottomNav(context: Context, navBar: View) {
        val theme = getSavedTheme(context)

        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(
                Color.parseColor(theme.cardBackgroundColor),
                adjustColorAlpha(Color.parseColor(theme.primaryColor), 0.1f)
            )
        )

        // Replaces the whole background drawable, including a flat color set earlier by
        // applyThemeToBottomNav.
        navBar.background = gradientDrawable
    }

    /**
     * Maps a name to a parsed color; any other name, such as "card" or an empty string, falls back
     * to primary, so cardBackgroundColor cannot be fetched this way.
     */
    fun getThemeColor(context: Context, colorType: String): Int {
        val theme = getSavedTheme(context)
        return when (colorType) {
            "primary" -> Color.parseColor(theme.primaryColor)
            "secondary" -> Color.parseColor(theme.secondaryColor)
            "accent" -> Color.parseColor(theme.accentColor)
            "text_primary" -> Color.parseColor(theme.textPrimaryColor)
            "text_secondary" -> Color.parseColor(theme.textSecondaryColor)
            else -> Color.parseColor(theme.primaryColor)
        }
    }

    /**
     * isSecondary picks the secondary text color; the default false gives the primary text color.
     */
    fun applyThemeToText(context: Context, textView: TextView, isSecondary: Boolean = false) {
        val theme = getSavedTheme(context)
        val color = if (isSecondary) theme.textSecondaryColor else theme.textPrimaryColor
        textView.setTextColor(Color.parseColor(color))
    }

    /**
     * With useGradient the card background loops through the theme colors without end; without it
     * the card gets one solid primary color. In both cases any glow started by an earlier call on
     * this card is cancelled first.
     */
    fun applyGlowBorderToCard(context: Context, outerCard: CardView, useGradient: Boolean = false) {
        val theme = getSavedTheme(context)
        // A glow from an earlier call on this card stops, so calls do not stack.
        val earlierGlow = outerCard.getTag(R.id.glow_view) as? ValueAnimator
        // The as? cast gives null when the tag is unset or holds something other than an animator,
        // and then nothing is cancelled.
        earlierGlow?.cancel()

        // The solid branch sets no tag, so a card that only ever took that branch still reads null
        // as its earlier glow on a later gradient call.
        if (useGradient) {
            // Create animated color cycling using theme colors
            val primary = Color.parseColor(theme.primaryColor)
            val accent = Color.parseColor(theme.accentColor)
            val secondary = Color.parseColor(theme.secondaryColor)

            // Create brighter versions of theme colors for glow
            val primaryBright = adjustColorBrightness(primary, 1.3f)
            // adjustColorBrightness caps each channel at 255, e.g. 200 * 1.3 = 260 becomes 255 and
            // 100 * 1.3 = 130; colors that are already light change little.
            val accentBright = adjustColorBrightness(accent, 1.2f)
            val secondaryBright = adjustColorBrightness(secondary, 1.3f)

            // Animate between theme colors
            val colorAnimator = ValueAnimator.ofArgb(
                primary, primaryBright,
                accent, accentBright,
                secondary, secondaryBright,
                primary
            )
            // Runs on every animation frame and writes the interpolated ARGB value straight into
            // the card background.
            colorAnimator.addUpdateListener { animator ->
                val color = animator.animatedValue as Int
                outerCard.setCardBackgroundColor(color)
            }
            // ofArgb splits one cycle into six equal segments over its seven values; the
            // interpolator bends the whole 4000 ms cycle, so the first and last segments move
            // slowly and the middle ones pass faster.
            colorAnimator.duration = 4000
            colorAnimator.interpolator = AccelerateDecelerateInterpolator()
            colorAnimator.repeatCount = ValueAnimator.INFINITE
            // The value list starts and ends on primary, so restarting the cycle shows no jump in
            // color.
            colorAnimator.repeatMode = ValueAnimator.RESTART
            colorAnimator.start()
            // Kept on the card for the next call, and paused while the card is off the screen. The
            // card's first glow adds the one listener, which acts on whichever glow the card holds.
            outerCard.setTag(R.id.glow_view, colorAnimator)
            // A card whose glow has been replaced keeps the listener it already has, because the
            // listener reads the tag each time it fires.
            if (earlierGlow == null) {
                outerCard.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    // resume acts only on a paused animator and pause only on a running one, so
                    // attach and detach events in any order leave at most one running glow per
                    // card.
                    override fun onViewAttachedToWindow(v: View) { (v.getTag(R.id.glow_view) as? ValueAnimator)?.resume() }
                    override fun onViewDetachedFromWindow(v: View) { (v.getTag(R.id.glow_view) as? ValueAnimator)?.pause() }
                })
            }
        } else {
            // Solid glow color based on theme
            outerCard.setCardBackgroundColor(Color.parseColor(theme.primaryColor))
        }
    }

    /**
     * Returns a new drawable on each call, with primary, accent and secondary spread from top-left
     * to bottom-right.
     */
    fun createGradientDrawable(context: Context): GradientDrawable {
        val theme = getSavedTheme(context)

        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            intArrayOf(
                Color.parseColor(theme.primaryColor),
                Color.parseColor(theme.accentColor),
                Color.parseColor(theme.secondaryColor)
            )
        )

        // cornerRadius is in pixels and is not scaled by screen density.
        gradientDrawable.cornerRadius = 16f
        return gradientDrawable
    }

    /**
     * The accent stop is darkened with factor 0.8, so a channel of 200 becomes 160; the gradient
     * runs from bottom-left to top-right.
     */
    fun createHeaderCardGradient(context: Context): GradientDrawable {
        val theme = getSavedTheme(context)

        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.BL_TR,
            intArrayOf(
                Color.parseColor(theme.primaryColor),
                Color.parseColor(theme.secondaryColor),
                adjustColorBrightness(Color.parseColor(theme.accentColor), 0.8f)
            )
        )

        gradientDrawable.cornerRadius = 20f
        return gradientDrawable
    }

    /**
     * Creates a bottom-up gradient overlay for card text areas.
     *
     * Layers from bottom to top:
     * 1. Darkened solid base at bottom (keeps text readable)
     * 2. Smooth falloff from bottom up to ~40% of card height
     * 3. Fully transparent above, leaving the top of the image untouched
     *
     * The transition is long and gentle so there is no hard
     * edge between the image area and the text area.
     */
    fun createTextOverlayGradient(context: Context): GradientDrawable {
        // The fourteen colors are spaced evenly from the bottom, so stop i sits at i/13 of the
        // height; the first transparent stop is index 5, about 38% up, and the rest of the card
        // shows the image unchanged.
        val theme = getSavedTheme(context)
        // Alphas below work out to 255, 234, 178, 89 and 30; the darken factors keep 85% and 75%
        // of each channel.
        val cardBgColor = Color.parseColor(theme.cardBackgroundColor)

        // Build a smooth multi-stop gradient:
        // bottom = darkened solid -> fully transparent well before the midpoint
        val gradient = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(
                adjustColorAlpha(darkenColor(cardBgColor, 0.15f), 1.0f),   // bottom: darkened, fully opaque
                adjustColorAlpha(darkenColor(cardBgColor, 0.25f), 0.92f),  // bottom-mid: still dark
                adjustColorAlpha(cardBgColor, 0.70f),                       // rising: getting transparent
                adjustColorAlpha(cardBgColor, 0.35f),                       // fading out
                adjustColorAlpha(cardBgColor, 0.12f),                       // almost invisible
                Color.TRANSPARENT,                                           // transparent well before midpoint
                Color.TRANSPARENT,                                           // fully open image area
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT
            )
        )
        // cornerRadius is in pixels and is not scaled by screen density.
        gradient.cornerRadius = 20f
        return gradient
    }

    /**
     * Creates a subtle full-card vignette overlay.
     * Just a very light top-left to bottom-right darkening that keeps the
     * image visible while adding a hint of depth. No hard edges.
     */
    fun createVignetteOverlay(context: Context): GradientDrawable {
        // The four stops sit at 0, 1/3, 2/3 and the far corner; the first third from the top-left
        // is fully clear, then alpha rises to 38 and then 102 on a color darkened to 40% of each
        // channel.
        val theme = getSavedTheme(context)
        val cardBgColor = Color.parseColor(theme.cardBackgroundColor)

        val gradient = GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            intArrayOf(
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                adjustColorAlpha(cardBgColor, 0.15f),
                adjustColorAlpha(darkenColor(cardBgColor, 0.6f), 0.40f)
            )
        )
        // cornerRadius is in pixels and is not scaled by screen density.
        gradient.cornerRadius = 20f
        return gradient
    }

    /**
     * Creates a fade gradient where cards appear half visible and blend with the card background.
     * Uses primary color at low alpha to create the "half visible" effect that transitions to card background.
     */
    fun createCardVisibilityGradient(context: Context): GradientDrawable {
        // The stops run top to bottom as primary at alpha 38, the card background at alpha 204,
        // and the card background darkened to 60% of each channel at alpha 229.
        val theme = getSavedTheme(context)
        val primaryColor = Color.parseColor(theme.primaryColor)
        val cardBgColor = Color.parseColor(theme.cardBackgroundColor)

        // Create a gradient that starts with primary color at low opacity and fades to card background
        // This creates the "half visible, blending with card background" effect
        val gradient = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
                // Top: Primary color at 15% opacity (very subtle, half visible)
                adjustColorAlpha(primaryColor, 0.15f),
                // Middle: Card background at 80% opacity
                adjustColorAlpha(cardBgColor, 0.80f),
                // Bottom: Darkened card background at 90% opacity
                adjustColorAlpha(darkenColor(cardBgColor, 0.4f), 0.90f)
            )
        )

        // cornerRadius is in pixels and is not scaled by screen density.
        gradient.cornerRadius = 20f
        return gradient
    }

    /**
     * Builds a new drawable from the current theme on each call and replaces the card's background
     * with it.
     */
    fun applyThemeToHeaderCard(context: Context, card: CardView) {
        // Apply the fade gradient drawable to create the "half visible card background" effect
        card.background = createCardVisibilityGradient(context)
    }

    /**
     * The stroke is 1.5 dp converted to pixels and truncated: density 2.0 gives 3 px, 1.5 gives 2
     * px (2.25 truncated), 0.75 gives 1 px.
     */
    fun applyOutlinePillTheme(context: Context, view: View) {
        val theme = getSavedTheme(context)
        val primary = Color.parseColor(theme.primaryColor)
        val density = context.resources.displayMetrics.density
        val strokePx = (1.5f * density).toInt()
        view.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // Unlike the stroke, this radius is a fixed pixel value and does not change with
            // density.
            cornerRadius = 200f
            setColor(Color.TRANSPARENT)
            setStroke(strokePx, primary)
        }
    }

    /**
     * The oval fills the view bounds, so the ring is a circle only on a square view; the stroke is
     * 2 dp, e.g. 6 px at density 3.
     */
    fun applyStartRingTheme(context: Context, ringView: View) {
        val theme = getSavedTheme(context)
        val primary = Color.parseColor(theme.primaryColor)
        val strokePx = (2f * context.resources.displayMetrics.density).toInt()
        ringView.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.TRANSPARENT)
            setStroke(strokePx, primary)
        }
    }

    /**
     * darkenColor with factor 0.55 keeps 45% of each channel, e.g. 200 becomes 90, and the result
     * is opaque.
     */
    fun applyStartButtonTheme(context: Context, startCard: CardView) {
        val theme = getSavedTheme(context)
        val primary = Color.parseColor(theme.primaryColor)
        startCard.setCardBackgroundColor(darkenColor(primary, 0.55f))
    }

    /**
     * darkenColor with factor 0.45 keeps 55% of each channel, e.g. 200 becomes 110; the filled
     * oval has no stroke.
     */
    fun applyAddCircleTheme(context: Context, frameView: View) {
        val theme = getSavedTheme(context)
        val primary = Color.parseColor(theme.primaryColor)
        frameView.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(darkenColor(primary, 0.45f))
        }
    }

    /**
     * The line is primary at alpha 63 (0.25 * 255 = 63.75, truncated).
     */
    fun applyNavTopLine(context: Context, lineView: View) {
        val theme = getSavedTheme(context)
        val primary = Color.parseColor(theme.primaryColor)
        lineView.setBackgroundColor(adjustColorAlpha(primary, 0.25f))
    }

    // Radial glow drawn with a stop-based gradient, no animator needed
    fun applyGlowEffect(context: Context, glowView: View) {
        // Only the RGB channels of primary are used; each stop sets its own alpha, and the
        // drawable works out its shape from its current bounds each time it draws, so it follows
        // resizes.
        val theme = getSavedTheme(context)
        val primary = Color.parseColor(theme.primaryColor)
        val r = Color.red(primary)
        val g = Color.green(primary)
        val b = Color.blue(primary)
        glowView.background = object : android.graphics.drawable.Drawable() {
            private val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)
            override fun draw(canvas: android.graphics.Canvas) {
                // For a 200x100 view: cx = 100, cy = 40, rx = 120, and the oval spans -20..220
                // across and -98..145.6 down, past the view bounds on every side.
                val w = bounds.width().toFloat()
                val h = bounds.height().toFloat()
                val cx = w / 2f
                val cy = h * 0.40f
                val rx = w * 0.60f
                // Ellipse extends further above the center than below it
                val left   = cx - rx
                val top    = cy - rx * 1.15f
                val right  = cx + rx
                val bottom = cy + rx * 0.88f
                // The gradient is a circle of radius rx, but the oval reaches 1.15 * rx above the
                // center; CLAMP keeps the last color, transparent, past rx, so the top of the oval
                // beyond that radius draws nothing.
                paint.shader = android.graphics.RadialGradient(
                    cx, cy, rx,
                    intArrayOf(
                        Color.argb(35,  r, g, b),  // center  ~14%
                        Color.argb(115, r, g, b),  // 28%     ~45%
                        Color.argb(60,  r, g, b),  // 50%     ~23%
                        Color.argb(18,  r, g, b),  // 72%     ~7%
                        Color.TRANSPARENT          // edge    invisible
                    ),
                    floatArrayOf(0f, 0.28f, 0.50f, 0.72f, 1f),
                    android.graphics.Shader.TileMode.CLAMP
                )
                canvas.drawOval(left, top, right, bottom, paint)
            }
            // Paint alpha multiplies the alpha of each shader stop, so setAlpha(128) roughly
            // halves the whole glow.
            override fun setAlpha(alpha: Int) { paint.alpha = alpha }
            override fun setColorFilter(cf: android.graphics.ColorFilter?) { paint.colorFilter = cf }
            // Reported as translucent because most of the oval's pixels are partly or fully
            // transparent.
            @Suppress("OVERRIDE_DEPRECATION")
            override fun getOpacity(): Int = android.graphics.PixelFormat.TRANSLUCENT
        }
    }

    /**
     * The active icon gets the primary color and every inactive icon gets the fixed gray #666666
     * whatever the theme; SRC_IN keeps each icon's shape and replaces its color. An empty vararg
     * tints only the active icon. If the active icon is also passed as inactive, it ends gray,
     * because the loop runs last.
     */
    fun applyCustomNavSelection(context: Context, activeIcon: ImageView, vararg inactiveIcons: ImageView) {
        val theme = getSavedTheme(context)
        val activeColor = Color.parseColor(theme.primaryColor)
        activeIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN)
        val inactiveColor = Color.parseColor("#666666")
        for (icon in inactiveIcons) {
            icon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN)
        }
    }

    // Utility functions
    fun adjustColorBrightness(color: Int, factor: Float): Int {
        // Channels are multiplied and capped at 255, e.g. 200 * 1.3 = 260 becomes 255; a factor
        // below 1 darkens. The input alpha is dropped, so the result is always opaque.
        val r = (Color.red(color) * factor).coerceAtMost(255f).toInt()
        val g = (Color.green(color) * factor).coerceAtMost(255f).toInt()
        val b = (Color.blue(color) * factor).coerceAtMost(255f).toInt()
        return Color.rgb(r, g, b)
    }

    fun adjustColorAlpha(color: Int, alpha: Float): Int {
        // The fraction is scaled to 0..255, truncated and clamped, e.g. 0.25 gives 63 and 1.5
        // gives 255; the input color's own alpha is ignored.
        val alphaInt = (alpha * 255).toInt().coerceIn(0, 255)
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        return Color.argb(alphaInt, r, g, b)
    }

    /**
     * Darkens a color by mixing it towards black.
     * @param color The color to darken
     * @param factor 0.0 = no change, 1.0 = pure black
     */
    fun darkenColor(color: Int, factor: Float): Int {
        // Each channel is scaled by 1 - factor after clamping factor to 0..1, e.g. 0.3 on 200
        // gives 140. The result is opaque, which is why the overlays apply adjustColorAlpha after
        // darkening.
        val clampedFactor = factor.coerceIn(0f, 1f)
        val r = (Color.red(color) * (1f - clampedFactor)).toInt().coerceIn(0, 255)
        val g = (Color.green(color) * (1f - clampedFactor)).toInt().coerceIn(0, 255)
        val b = (Color.blue(color) * (1f - clampedFactor)).toInt().coerceIn(0, 255)
        return Color.rgb(r, g, b)
    }

    /**
     * Lightens a color by mixing it towards white.
     * @param color The color to lighten
     * @param factor 0.0 = no change, 1.0 = pure white
     */
    fun lightenColor(color: Int, factor: Float): Int {
        // Each channel moves toward 255 by the clamped factor, e.g. 100 with 0.5 gives 100 + 155 *
        // 0.5 = 177.5, truncated to 177; the result is opaque.
        val clampedFactor = factor.coerceIn(0f, 1f)
        val r = (Color.red(color) + (255 - Color.red(color)) * clampedFactor).toInt().coerceIn(0, 255)
        val g = (Color.green(color) + (255 - Color.green(color)) * clampedFactor).toInt().coerceIn(0, 255)
        val b = (Color.blue(color) + (255 - Color.blue(color)) * clampedFactor).toInt().coerceIn(0, 255)
        return Color.rgb(r, g, b)
    }
}
