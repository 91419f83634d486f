/*
 * Runs a settings screen where the user picks the MT4 or MT5 platform, chooses a broker and server
 * from the built-in brokerServers table (MT5) or types a server name (MT4), and enters a login and
 * password. Spinner and toggle listeners keep selectedPlatform and selectedServerUrl in step with
 * the views, and validateInputs checks them before anything is used. Saving writes the password to
 * CredentialsManager and the other fields to two SharedPreferences files, which
 * loadSavedCredentials reads back at startup. Testing builds a TradingCredentials, hands it to a
 * WebViewTrader on an embedded WebView, and waits for the WebViewTraderCallback methods or an
 * 80-second timeout. The testingConnection and isLoadingCredentials flags, plus delayed steps
 * tagged with TEST_TOKEN on the main-thread handler, keep one test at a time and stop listeners
 * from overwriting restored values.
 */
package com.velmeza.tradelinkea

import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.os.HandlerCompat

import com.velmeza.tradelinkea.utils.CredentialsManager
import com.velmeza.tradelinkea.utils.ThemeHelper
import com.velmeza.tradelinkea.utils.TradingCredentials
import com.velmeza.tradelinkea.utils.WebViewTrader
import com.velmeza.tradelinkea.utils.WebViewTraderCallback

/**
 * Implements WebViewTraderCallback so the WebViewTrader created in testConnection can report login
 * and trade outcomes back to this screen.
 */
class MetaTraderActivity : AppCompatActivity(), WebViewTraderCallback {

    /**
     * Nullable because it is assigned in setupTestWebView and set back to null in onDestroy; every
     * use goes through ?. so a missing view only skips the WebView work.
     */
    private var testWebView: WebView? = null
    /**
     * Holds at most one trader, the one for the current test; testConnection replaces it and
     * cleanupTestWebView drops it.
     */
    private var webViewTrader: WebViewTrader? = null
    /**
     * Assigned at the start of onCreate, which must happen before loadSavedCredentials reads a
     * password through it.
     */
    private lateinit var credentialsManager: CredentialsManager

    /**
     * URL used by save and test; an empty value means no MT5 server is chosen, and validateInputs
     * rejects it. Written by togglePlatformUI, both MT5 spinner listeners, validateInputs and
     * loadSavedCredentials.
     */
    private var selectedServerUrl: String = ""
    /**
     * Drives the MT4/MT5 branches in the listeners and in validateInputs; saveConnection,
     * testConnection and the login callbacks read the platform spinner's item instead.
     */
    private var selectedPlatform: String = "MT5" // Default to MT5
    /**
     * Flipped on each tap of the password eye icon; it starts false, which matches the masked
     * field.
     */
    private var isPasswordVisible = false

    /**
     * True from the start of testConnection until success, failure, timeout or an init error;
     * while true a second test is refused, and while false late login callbacks are ignored.
     */
    private var testingConnection = false
    /**
     * True while loadSavedCredentials replays saved spinner positions, so the platform, broker and
     * server listeners do not reset selectedServerUrl or the platform UI in the middle of the
     * restore.
     */
    private var isLoadingCredentials = false
    /**
     * All delayed test steps are posted here with TEST_TOKEN so they can be removed as a group;
     * onDestroy clears everything queued on it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * 80000 ms is 80 seconds, the figure the timeout status message quotes.
     */
    private val TEST_TIMEOUT_MS = 80000L // 80 seconds
    private val TEST_TOKEN = Any() // marks a login test's delayed steps, dropped when the next test starts

    // Platform types
    private val platforms = listOf("MT4", "MT5")

    // MT4 mobile URL
    private val MT4_MOBILE_URL = "https://trade.mql5.com/trade"

    // Server info with URLs and platform types
    private data class ServerInfo(val name: String, val url: String, val platformType: String)

    // Broker server lists for MT5
    private val brokerServers = mapOf(
        "MetaQuotes" to listOf(
            ServerInfo("MetaQuotes-Demo", "https://trade.metatrader5.com", "MT5")
        ),

        "HeadWay " to listOf(
            ServerInfo("HeadWay-Real", "https://hw.online/webterminal/mt5-real/", "MT5"),
            ServerInfo("HeadWay-Demo", "https://hw.online/webterminal/mt5-demo/", "MT5")

        ),

        // Unified Deriv group
        "Deriv" to listOf(
            ServerInfo("Deriv-Demo", "https://mt5-demo-web.deriv.com", "MT5"),
            ServerInfo("DerivSVG-Server", "https://mt5-real01-web-svg.deriv.com", "MT5"),
            ServerInfo("DerivSVG-Server-02", "https://mt5-real02-web-svg.deriv.com", "MT5"),
            ServerInfo("DerivSVG-Server-03", "https://mt5-real03-web-svg.deriv.com", "MT5"),
            ServerInfo("DerivBVI-Server", "https://mt5-real01-web-bvi.deriv.com", "MT5"),
            ServerInfo("DerivBVI-Server-02", "https://mt5-real02-web-bvi.deriv.com", "MT5"),
            ServerInfo("DerivBVI-Server-03", "https://mt5-real03-web-bvi.deriv.com", "MT5"),
            ServerInfo("DerivVU-Server", "https://mt5-real01-web-vu.deriv.com", "MT5"),
            ServerInfo("DerivVU-Server-02", "https://mt5-real02-web-vu.deriv.com", "MT5"),
            ServerInfo("DerivVU-Server-03", "https://mt5-real03-web-vu.deriv.com", "MT5")
        ),

   // XMGlobal
        "XMGlobal" to listOf(
            ServerInfo("XMGlobal-MT5", "https://mt5-1.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 2", "https://mt5-2.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 4", "https://mt5-4.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 5", "https://mt5-5.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 6", "https://mt5-6.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 7", "https://mt5-7.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 8", "https://mt5-8.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 9", "https://mt5-9.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 10", "https://mt5-10.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 11", "https://mt5-11.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 12", "https://mt5-12.xm-bz.com", "MT5"),
            ServerInfo("XMGlobal-MT5 13", "https://mt5-13.xm-bz.com", "MT5")

            ),
        // Exness
        "Exness" to listOf(
            ServerInfo("Exness-MT5Real", "https://mt5real.exwebterm.com", "MT5"),
           ServerInfo("Exness-MT5Real2", "https://mt5real2.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real3", "https://mt5real3.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real4", "https://mt5real4.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real5", "https://mt5real5.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real6", "https://mt5real6.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real7", "https://mt5real7.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real8", "https://mt5real8.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real9", "https://mt5real9.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real10", "https://mt5real10.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real11", "https://mt5real11.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real12", "https://mt5real12.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real13", "https://mt5real13.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real14", "https://mt5real14.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real15", "https://mt5real15.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real17", "https://mt5real17.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real18", "https://mt5real18.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real19", "https://mt5real19.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real20", "https://mt5real20.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real21", "https://mt5real21.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real22", "https://mt5real22.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real23", "https://mt5real23.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Real24", "https://mt5real24.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial", "https://mt5trial.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial2", "https://mt5trial2.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial3", "https://mt5trial3.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial4", "https://mt5trial4.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial5", "https://mt5trial5.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial6", "https://mt5trial6.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial7", "https://mt5trial7.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial8", "https://mt5trial8.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial9", "https://mt5trial9.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial10", "https://mt5trial10.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial11", "https://mt5trial11.exwebterm.com", "MT5"),
            ServerInfo("Exness-MT5Trial12", "https://mt5trial12.exwebterm.com", "MT5")
        ),
        // JustMarkets
        "JustMarkets" to listOf(
            ServerInfo("JustMarkets-Demo", "https://demo.justmarkets.com", "MT5"),
            ServerInfo("JustMarkets-Live", "https://live.justmarkets.com", "MT5")
        ),
        "AccuMarkets" to listOf(
            ServerInfo("AccuMarkets-Live", "https://webterminal.accumarkets.co.za", "MT5")
        ),
        "ScopeMarkets" to listOf(
            ServerInfo("ScopeMarkets-Live", "https://webterminal.scopemarkets.co.za", "MT5")
        ),
        "RocketX" to listOf(
            ServerInfo("RocketX-Live", "https://tinyurl.com/3afehm7a", "MT5")
        ),
        "JP Markets" to listOf(
            ServerInfo("JPMarkets-Live", "https://web.jpmarkets.co.za", "MT5")
        ),
        "IC Markets" to listOf(
            ServerInfo("ICMarkets-Live01", "https://webtrader.icmarkets.com", "MT5"),
            ServerInfo("ICMarkets-Live02", "https://webtrader2.icmarkets.com", "MT5"),
            ServerInfo("ICMarkets-Demo", "https://demo-webtrader.icmarkets.com", "MT5")
        ),
        "FXTM" to listOf(
            ServerInfo("FXTM-ECN", "https://webtrader.forextime.com", "MT5"),
            ServerInfo("FXTM-Standard", "https://webtrader-standard.forextime.com", "MT5"),
            ServerInfo("FXTM-Demo", "https://demo-webtrader.forextime.com", "MT5")
        ),
        "Pepperstone" to listOf(
            ServerInfo("Pepperstone-Live", "https://webtrader.pepperstone.com", "MT5"),
            ServerInfo("Pepperstone-Live02", "https://webtrader2.pepperstone.com", "MT5"),
            ServerInfo("Pepperstone-Demo", "https://demo-webtrader.pepperstone.com", "MT5")
        ),
        "Admiral Markets" to listOf(
            ServerInfo("AdmiralMarkets-Live", "https://webtrader.admiralmarkets.com", "MT5"),
            ServerInfo("AdmiralMarkets-Demo", "https://demo-webtrader.admiralmarkets.com", "MT5")
        ),
        "IG Markets" to listOf(
            ServerInfo("IG-Live", "https://webtrader.ig.com", "MT5"),
            ServerInfo("IG-Demo", "https://demo-webtrader.ig.com", "MT5")
        ),
        "FBS" to listOf(
            ServerInfo("FBS-Real", "https://webtrader.fbs.com", "MT5"),
            ServerInfo("FBS-Demo", "https://demo-webtrader.fbs.com", "MT5")
        ),
        "RazorMarkets" to listOf(
            ServerInfo("RazorMarkets-Live", "https://webtrader.razormarkets.co.za/terminal?", "MT5")
        ),
        "HFMarkets" to listOf(
            ServerInfo("HFMarketsSA-Live1", "https://trade.metatrader5.com/terminal?servers=HFMarketsSA-Live1&lang=en", "MT5"),
            ServerInfo("HFMarketsSA-Live2", "https://trade.metatrader5.com/terminal?servers=HFMarketsSA-Live2&lang=en", "MT5"),
            ServerInfo("HFMarketsSA-Live4", "https://trade.metatrader5.com/terminal?servers=HFMarketsSA-Live4&lang=en", "MT5"),
            ServerInfo("HFMarketsSA-Live8", "https://trade.metatrader5.com/terminal?servers=HFMarketsSA-Live8&lang=en", "MT5"),
            ServerInfo("HFMarketsSA-Live10", "https://trade.metatrader5.com/terminal?servers=HFMarketsSA-Live10&lang=en", "MT5"),
            ServerInfo("HFMarketsSA-Live11", "https://trade.metatrader5.com/terminal?servers=HFMarketsSA-Live11&lang=en", "MT5")
        ),

    )

    /**
     * The setup order matters: the spinners and their listeners must exist before
     * setupPlatformToggleUI looks up spinner positions, and loadSavedCredentials runs last so its
     * restored selections land on adapters that are already filled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_metatrader)

        // Created before anything that may read credentials; loadSavedCredentials depends on it.
        credentialsManager = CredentialsManager(this)

        applyTheme()
        setupBackButton()
        // Fills the platform spinner with MT4 then MT5 and selects MT5, matching the default in
        // selectedPlatform.
        setupPlatformSpinner()
        // Fills the broker spinner from the brokerServers keys and attaches the broker and server
        // listeners that set selectedServerUrl for MT5.
        setupBrokerSpinner()
        setupPasswordToggle()
        setupSaveButton()
        setupTestButton()
        setupTestWebView()

        // Paints the two-segment toggle and wires its taps; it runs after setupPlatformSpinner so
        // applyPlatformSelection finds an adapter.
        setupPlatformToggleUI()

        styleVisuals()
        // Sets isLoadingCredentials and posts the actual restore, so saved values appear after
        // onCreate returns.
        loadSavedCredentials()
    }

    /**
     * Builds the rounded pill container behind the MT5/MT4 labels and routes taps on either label
     * into applyPlatformSelection, the same path the spinner uses.
     */
    private fun setupPlatformToggleUI() {
        val toggleMT5     = findViewById<TextView>(R.id.toggleMT5)
        val toggleMT4     = findViewById<TextView>(R.id.toggleMT4)
        val toggleWrapper = findViewById<LinearLayout>(R.id.platformToggleContainer)

        // Wrapper pill background
        toggleWrapper.background = GradientDrawable().apply {
            shape        = GradientDrawable.RECTANGLE
            cornerRadius = 200f
            setColor(Color.parseColor("#1A2035"))
        }

        // Set initial active state (MT5 default)
        updateToggleUI(toggleMT5, toggleMT4, isMT5Active = true)

        // Click listeners
        toggleMT5.setOnClickListener { applyPlatformSelection("MT5") }
        // Both toggles call the shared handler, so a tap changes the state, the card layout, the
        // toggle colours and the spinner together.
        toggleMT4.setOnClickListener { applyPlatformSelection("MT4") }
    }

    /**
     * Central selection handler for both toggle and spinner events.
     *
     * Always updates the platform UI and the toggle here, then moves the
     * spinner only if it is not already at the target position.
     */
    private fun applyPlatformSelection(platformName: String) {
        val spinner = findViewById<Spinner>(R.id.spinnerPlatform)

        // Finds the spinner position for the name through the adapter, then through the platforms
        // list, then falls back to 0. With the current list, "MT4" gives 0, "MT5" gives 1, and an
        // unknown name gives 0.
        val targetPos = getSpinnerPos(spinner, platformName) ?: platforms.indexOf(platformName).takeIf { it >= 0 } ?: 0
        // Read before any change, so the comparison below tells whether the spinner actually has
        // to move.
        val currentPos = spinner.selectedItemPosition

        // Update our state first
        selectedPlatform = platformName

        // Always update the UI, also when the spinner is already at the target position
        togglePlatformUI(platformName)
        // Repaints the toggle even when the call came from the spinner, so both controls always
        // show the same platform.
        syncToggleToSpinner(platformName)

        // Then move the spinner (if it needs to move, onItemSelected fires too — that's fine,
        // togglePlatformUI being called twice is harmless)
        if (currentPos != targetPos) {
            // Moving the spinner triggers its onItemSelected, which calls this method again; on
            // that second pass currentPos already equals targetPos, so the else branch runs and
            // the cycle ends after one extra round.
            spinner.setSelection(targetPos)
        } else {
            // Reached on the second pass described above, or when the spinner was already on the
            // requested platform.
            Log.d("MetaTraderActivity", "applyPlatformSelection: spinner already at $platformName (pos=$targetPos), forced UI sync")
        }
    }

    /**
     * Applies the correct background + text color to each toggle child.
     */
    private fun updateToggleUI(toggleMT5: TextView, toggleMT4: TextView, isMT5Active: Boolean) {
        // Active: card-colored pill (#2C3E6A)
        val activeBg = GradientDrawable().apply {
            // Each call builds fresh drawables, and each one is assigned to a single view, so no
            // drawable is shared between the two labels.
            shape        = GradientDrawable.RECTANGLE
            cornerRadius = 200f
            setColor(Color.parseColor("#2C3E6A"))
        }
        // Inactive: transparent
        val inactiveBg = GradientDrawable().apply {
            shape        = GradientDrawable.RECTANGLE
            cornerRadius = 200f
            setColor(Color.TRANSPARENT)
        }

        // Exactly one label gets the filled background and white text; the other gets a
        // transparent background and grey text.
        if (isMT5Active) {
            toggleMT5.background = activeBg
            toggleMT5.setTextColor(Color.WHITE)
            toggleMT4.background = inactiveBg
            toggleMT4.setTextColor(Color.parseColor("#666666"))
        } else {
            toggleMT4.background = activeBg
            toggleMT4.setTextColor(Color.WHITE)
            toggleMT5.background = inactiveBg
            toggleMT5.setTextColor(Color.parseColor("#666666"))
        }
    }

    /**
     * Helper: finds the spinner adapter position for a given string.
     * Safe to call before adapter is set (returns null).
     */
    private fun getSpinnerPos(spinner: Spinner, value: String): Int? {
        // A spinner without an adapter yields null, so callers can fall back to another lookup.
        val adapter = spinner.adapter ?: return null
        for (i in 0 until adapter.count) {
            // Compares each item's toString with the value exactly, including case, and returns
            // the first match; no match gives null.
            if (adapter.getItem(i).toString() == value) return i
        }
        return null
    }

    /**
     * Repaints the toggle from a platform name; any value other than "MT5" makes MT4 the active
     * segment.
     */
    private fun syncToggleToSpinner(platformName: String) {
        // Guard: toggle views may be missing
        val mt5 = findViewById<TextView>(R.id.toggleMT5) ?: return
        val mt4 = findViewById<TextView>(R.id.toggleMT4) ?: return
        // The toggle views are looked up by id on each call instead of being cached.
        updateToggleUI(mt5, mt4, isMT5Active = (platformName == "MT5"))
    }
    /**
     * Styles the save button, the outlined test button and the input cards; the test button and
     * card borders take their colour from the theme's primary colour, while the save gradient uses
     * fixed colours.
     */
    private fun styleVisuals() {
        // The primary theme colour is split into red, green and blue so it can be rebuilt below
        // with a different alpha.
        val themeColor = ThemeHelper.getThemeColor(this, "primary")
        val r = Color.red(themeColor)
        val g = Color.green(themeColor)
        val b = Color.blue(themeColor)
        // Save button — blue→teal gradient
        val btnSave = findViewById<CardView>(R.id.btnSaveConnection)
        // A left-to-right two-colour gradient that ignores the theme colour.
        btnSave.background = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(
                Color.parseColor("#0066FF"),
                Color.parseColor("#00C8D4")
            )
        ).apply { cornerRadius = 200f }

        // Test button — outline using theme color
        val strokePx = (1.5f * resources.displayMetrics.density).toInt()
        val btnTest = findViewById<CardView>(R.id.btnTestConnection)
        // Transparent fill with a stroke of 1.5 dp converted to whole pixels, truncated toward
        // zero; at density 2.0 that is 3 px, and at 1.5 it is 2 px. The stroke alpha is 200 of
        // 255.
        btnTest.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 200f
            setColor(Color.TRANSPARENT)
            // Alpha 200 of 255 keeps the outline slightly translucent over the background.
            setStroke(strokePx, Color.argb(200, r, g, b))
        }

// Text + icon also use theme color
        findViewById<TextView>(R.id.testConnectionText)
            ?.setTextColor(Color.argb(220, r, g, b))
        // The ?. calls skip the recolouring when the text or icon view is not in the layout; both
        // use alpha 220 of 255.
        findViewById<ImageView>(R.id.testConnectionIcon)
            ?.setColorFilter(Color.argb(220, r, g, b))

        // Card borders
        val cardBorder = Color.argb(50, r, g, b)
        // 14 dp in pixels, kept as a float because cornerRadius takes a float.
        val cardRadius = 14f * resources.displayMetrics.density
        // 1 dp truncated to whole pixels; at density 2.625 this gives 2 px.
        val borderPx   = (1f * resources.displayMetrics.density).toInt()


        // The five input cards all get the same rounded fill and a border at alpha 50. If a card
        // id is not found, accessing its background throws, and the catch skips that card while
        // the rest are still styled.
        listOf(
            R.id.loginCard, R.id.passwordCard, R.id.serverNameCard,
            R.id.brokerCard, R.id.serverCard
        ).forEach { id ->
            try {
                findViewById<CardView>(id).background = GradientDrawable().apply {
                    shape        = GradientDrawable.RECTANGLE
                    cornerRadius = cardRadius
                    setColor(Color.parseColor("#1C2333"))
                    setStroke(borderPx, cardBorder)
                }
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Hands the root layout and the top bar to ThemeHelper; the top bar goes through
     * applyThemeToBottomNav as shown.
     */
    private fun applyTheme() {
        val rootLayout = findViewById<View>(R.id.metatraderRoot)
        ThemeHelper.applyThemeToActivity(this, rootLayout)

        val topBar = findViewById<View>(R.id.topBar)
        ThemeHelper.applyThemeToBottomNav(this, topBar)
    }

    /**
     * Back only finishes the activity; test cleanup and handler clearing happen in onDestroy.
     */
    private fun setupBackButton() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }
    }

    /**
     * The adapter is built from the platforms list, so spinner positions equal list indices: 0 is
     * MT4 and 1 is MT5.
     */
    private fun setupPlatformSpinner() {
        val spinner = findViewById<Spinner>(R.id.spinnerPlatform)

        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, platforms)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter

        // Default: MT5
        spinner.setSelection(1)
        // Index 1 is "MT5"; the field is set directly because the listener is attached only after
        // this point.
        selectedPlatform = "MT5"

        // Each user selection goes through applyPlatformSelection, so spinner and toggle changes
        // share one path.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Skipped during a restore; loadSavedCredentials sets selectedPlatform and calls
                // togglePlatformUI itself in its posted block.
                if (!isLoadingCredentials) {
                    // Indexing platforms directly works because the adapter was built from that
                    // same list.
                    val selected = platforms[position]
                    Log.d("MetaTraderActivity", "Platform selected: $selected")
                    // applyPlatformSelection handles both UI + state — single source of truth
                    applyPlatformSelection(selected)
                }
            }

            // Only resets the field and leaves the cards and toggle as they are.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                selectedPlatform = "MT5"
            }
        }
    }

    /**
     * Switches which inputs are shown. MT4 hides the broker and server pickers, shows the
     * free-text server name, and pins the URL to MT4_MOBILE_URL. MT5 does the reverse and rebuilds
     * the broker list; its URL is then set by the broker listener, not here.
     */
    private fun togglePlatformUI(platform: String) {
        val tvBrokerLabel = findViewById<TextView>(R.id.tvBrokerLabel)
        val brokerCard = findViewById<CardView>(R.id.brokerCard)
        val tvServerLabel = findViewById<TextView>(R.id.tvServerLabel)
        val serverCard = findViewById<CardView>(R.id.serverCard)
        val tvServerNameLabel = findViewById<TextView>(R.id.tvServerNameLabel)
        val serverNameCard = findViewById<CardView>(R.id.serverNameCard)

        // Any value other than "MT4" takes the MT5 branch.
        if (platform == "MT4") {
            // MT4: Hide broker and server selection, show server name input
            tvBrokerLabel.visibility = View.GONE
            brokerCard.visibility = View.GONE
            tvServerLabel.visibility = View.GONE
            serverCard.visibility = View.GONE

            tvServerNameLabel.visibility = View.VISIBLE
            serverNameCard.visibility = View.VISIBLE

            // Set MT4 mobile URL
            selectedServerUrl = MT4_MOBILE_URL

            Log.d("MetaTraderActivity", "Switched to MT4 mode - broker hidden, manual server input")
            Log.d("MetaTraderActivity", "MT4 URL: $MT4_MOBILE_URL")

        } else {
            // MT5: Show broker and server selection, hide server name input
            tvBrokerLabel.visibility = View.VISIBLE
            brokerCard.visibility = View.VISIBLE
            tvServerLabel.visibility = View.VISIBLE
            serverCard.visibility = View.VISIBLE

            tvServerNameLabel.visibility = View.GONE
            serverNameCard.visibility = View.GONE

            // Update broker list for MT5
            updateBrokerSpinnerForPlatform()

            // Logged after updateBrokerSpinnerForPlatform has replaced the broker adapter.
            Log.d("MetaTraderActivity", "Switched to MT5 mode - dropdown selection")
        }
    }

    /**
     * Rebuilds the broker adapter while keeping the broker the user had, if it is still in the
     * table.
     */
    private fun updateBrokerSpinnerForPlatform() {
        val brokerSpinner = findViewById<Spinner>(R.id.spinnerBroker)
        // Read before the adapter swap, because setting a new adapter changes the selected item.
        val currentSelection = brokerSpinner.selectedItem?.toString()

        // MT5: Show all brokers
        val allBrokers = brokerServers.keys.toList()
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, allBrokers)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Setting the adapter leads the broker listener to run again for the new selection, which
        // for MT5 resets the server list and the URL to that broker's first server unless a
        // restore is in progress.
        brokerSpinner.adapter = adapter

        // Try to restore previous selection
        if (currentSelection != null && allBrokers.contains(currentSelection)) {
            // brokerServers comes from mapOf, which keeps insertion order, so the keys list here
            // has the same order as the one in setupBrokerSpinner and the old name maps to the
            // same position.
            brokerSpinner.setSelection(allBrokers.indexOf(currentSelection))
        } else {
            // No previous selection, or the name is not in the table: the first broker is chosen.
            brokerSpinner.setSelection(0)
        }

        // Reports how many broker names the rebuilt adapter holds.
        Log.d("MetaTraderActivity", "Updated broker list for MT5: ${allBrokers.size} brokers available")
    }

    /**
     * Links the broker and server spinners for MT5: choosing a broker rebuilds the server list
     * from brokerServers, and choosing a server sets selectedServerUrl to that server's url.
     */
    private fun setupBrokerSpinner() {
        val brokerSpinner = findViewById<Spinner>(R.id.spinnerBroker)
        val serverSpinner = findViewById<Spinner>(R.id.spinnerServer)

        // Setup broker spinner
        val brokers = brokerServers.keys.toList()
        val brokerAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, brokers)
        brokerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Broker order follows the insertion order of brokerServers.
        brokerSpinner.adapter = brokerAdapter

        // Runs on every broker change, including the ones caused by setSelection or an adapter
        // swap.
        brokerSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Returns without a change when there is no parent or the position has no item.
                val broker = parent?.getItemAtPosition(position)?.toString() ?: return

                // In MT4 mode the broker list is hidden, so a broker change only re-pins the MT4
                // URL.
                if (selectedPlatform == "MT4") {
                    // MT4: Keep MT4 URL
                    selectedServerUrl = MT4_MOBILE_URL
                    Log.d("MetaTraderActivity", "MT4 Broker hidden (internal change): $broker")
                    Log.d("MetaTraderActivity", "MT4 URL: $selectedServerUrl (mobile)")
                } else {
                    // MT5: Load all servers for this broker
                    val serversForBroker = brokerServers[broker] ?: emptyList()
                    // The server spinner shows only names; URLs are looked up again by name in the
                    // server listener.
                    val serverNames = serversForBroker.map { it.name }
                    // A new server adapter is built on each broker change, so the server position
                    // starts over for the new broker.
                    val serverAdapter = ArrayAdapter(
                        this@MetaTraderActivity,
                        android.R.layout.simple_spinner_item,
                        serverNames
                    )
                    serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    // Replacing the adapter makes the server spinner start from its first entry;
                    // the URL is set to that entry directly below instead of waiting for the
                    // server listener.
                    serverSpinner.adapter = serverAdapter

                    // Reset server selection ONLY if not loading credentials
                    if (serversForBroker.isNotEmpty() && !isLoadingCredentials) {
                        // Example: picking a broker whose list starts with server A sets the URL
                        // to A's url straight away, so a save right after a broker change uses A.
                        selectedServerUrl = serversForBroker[0].url
                        Log.d("MetaTraderActivity", "MT5 Broker changed to $broker, URL: $selectedServerUrl")
                    } else if (isLoadingCredentials) {
                        // During a restore the URL is left as loadSavedCredentials sets it, so
                        // rebuilding the server list does not replace the saved server's URL.
                        Log.d("MetaTraderActivity", "Loading credentials - broker callback skipping URL update")
                    }
                }
            }

            // For MT5 an empty selection clears the URL, which makes validateInputs refuse to save
            // or test.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Keep existing URL if MT4
                if (selectedPlatform != "MT4") {
                    // MT4 keeps its fixed URL.
                    selectedServerUrl = ""
                }
            }
        }

        // Setup server spinner (MT5 only)
        serverSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Resolves the chosen server name against the broker currently shown in the broker
            // spinner and stores its url.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Don't process server selection during credential loading
                if (isLoadingCredentials) {
                    // Restore calls to setSelection land here; the saved URL is assigned by
                    // loadSavedCredentials instead.
                    Log.d("MetaTraderActivity", "Server spinner changed during loading - ignoring")
                    // Returning here leaves selectedServerUrl untouched for the rest of the
                    // restore.
                    return
                }

                // Only update URL for MT5
                if (selectedPlatform == "MT5") {
                    // The broker is read from the spinner, so the lookup uses whichever broker
                    // list the server adapter was built from.
                    val broker = brokerSpinner.selectedItem?.toString() ?: return
                    val serversForBroker = brokerServers[broker] ?: emptyList()
                    // The adapter holds Strings, so the safe cast only fails when the item is
                    // missing.
                    val selectedServerName = parent?.getItemAtPosition(position) as? String ?: return

                    // Server names are unique within each broker list in the table, so firstOrNull
                    // finds the single entry; if the name is not found, the URL stays unchanged.
                    serversForBroker.firstOrNull { it.name == selectedServerName }?.let { serverInfo ->
                        selectedServerUrl = serverInfo.url
                        Log.d("MetaTraderActivity", "Server selected: ${serverInfo.name} - URL: $selectedServerUrl")
                    }
                }
            }

            // Nothing to reset; the broker listener handles the empty case for MT5.
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Switches the password field between masked and plain text and tints the eye icon to match.
     */
    private fun setupPasswordToggle() {
        val passwordField = findViewById<EditText>(R.id.etPassword)
        val toggleButton = findViewById<ImageView>(R.id.btnTogglePassword)

        toggleButton.setOnClickListener {
            // The flag is flipped first, so the branch below applies the new state.
            isPasswordVisible = !isPasswordVisible

            if (isPasswordVisible) {
                // The visible-password variation shows the characters while keeping
                // TYPE_CLASS_TEXT.
                passwordField.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                // White marks the visible state.
                toggleButton.setColorFilter(resources.getColor(android.R.color.white, null))
            } else {
                // Back to the masked password variation.
                passwordField.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // Grey marks the masked state.
                toggleButton.setColorFilter(resources.getColor(android.R.color.darker_gray, null))
            }

            // Puts the cursor back at the end of the text after the input type change, so typing
            // continues where it left off.
            passwordField.setSelection(passwordField.text.length)
        }
    }

    /**
     * Saves only when validation passes; validateInputs also sets the MT4 URL, so it must run
     * before saveConnection.
     */
    private fun setupSaveButton() {
        findViewById<CardView>(R.id.btnSaveConnection).setOnClickListener {
            if (validateInputs()) {
                saveConnection()
                // The press animation plays only for accepted saves.
                animateButtonClick(it)
            }
        }
    }

    /**
     * Same gate as saving: validation sets up selectedServerUrl before testConnection snapshots
     * it.
     */
    private fun setupTestButton() {
        findViewById<CardView>(R.id.btnTestConnection).setOnClickListener {
            if (validateInputs()) {
                testConnection()
                animateButtonClick(it)
            }
        }
    }

    /**
     * Binds the embedded WebView used for login tests and turns on the settings the loaded page
     * can use: JavaScript, DOM storage, database storage, a wide viewport and mixed-content
     * compatibility.
     */
    private fun setupTestWebView() {
        testWebView = findViewById(R.id.testWebView)

        // If the layout has no testWebView, the whole settings block is skipped.
        testWebView?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            setUseWideViewPort(true)
            setLoadWithOverviewMode(true)
            setCacheMode(WebSettings.LOAD_DEFAULT)
            setDatabaseEnabled(true)
            // Compatibility mode lets the WebView decide case by case whether insecure
            // subresources load on a secure page.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // Remote debugging of WebView contents is switched on only in debuggable builds; the call
        // is static and covers every WebView in the app process.
        if (testWebView != null && (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    /**
     * Sets a desktop browser user agent that differs by platform; testConnection calls this before
     * creating the WebViewTrader, so the terminal page loads with it.
     */
    private fun configureWebViewForPlatform(platform: String) {
        testWebView?.settings?.apply {
            // Any value other than "MT4" gets the second user agent.
            if (platform == "MT4") {
                userAgentString = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/141.0.0.0 Safari/537.36"
                Log.d("MetaTraderActivity", "WebView configured for MT4 (macOS Chrome User-Agent)")
            } else {
                userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36"
                Log.d("MetaTraderActivity", "WebView configured for MT5 (Desktop User-Agent)")
            }
        }
    }

    /**
     * Checks in a fixed order: login ID, then password, then the MT4 server name or the MT5 URL.
     * The first failure shows a toast, focuses the field where there is one, and returns false. It
     * also pins selectedServerUrl for MT4, a side effect that save and test depend on.
     */
    private fun validateInputs(): Boolean {
        val loginIdField = findViewById<EditText>(R.id.etLoginId)
        val passwordField = findViewById<EditText>(R.id.etPassword)

        val loginId = loginIdField.text.toString().trim()
        // Trimmed only for the check, so a password of only spaces is rejected; saveConnection and
        // testConnection use the untrimmed password.
        val password = passwordField.text.toString().trim()

        if (loginId.isEmpty()) {
            Toast.makeText(this, "Please enter your Login ID", Toast.LENGTH_SHORT).show()
            loginIdField.requestFocus()
            return false
        }

        if (password.isEmpty()) {
            Toast.makeText(this, "Please enter your Password", Toast.LENGTH_SHORT).show()
            passwordField.requestFocus()
            return false
        }

        // Uses selectedPlatform, which the listeners keep in step with the spinner.
        if (selectedPlatform == "MT4") {
            val serverNameField = findViewById<EditText>(R.id.etServerName)
            val serverName = serverNameField.text.toString().trim()

            // A blank or spaces-only server name fails.
            if (serverName.isEmpty()) {
                Toast.makeText(this, "Please enter your Server Name", Toast.LENGTH_SHORT).show()
                serverNameField.requestFocus()
                return false
            }

            // MT4: Validate server name, then use MT4 mobile URL
            selectedServerUrl = MT4_MOBILE_URL

        } else {
            // MT5: Validate broker/server selection
            if (selectedServerUrl.isEmpty()) {
                // No field gets focus here because broker and server are spinners.
                Toast.makeText(this, "Please select a valid broker and server", Toast.LENGTH_SHORT).show()
                return false
            }
        }

        // Reached only when every check for the current platform passed.
        return true
    }

    /**
     * Clears WebView cache, history, cookies and web storage so that
     * no cached session is reused on the next login.
     */
    private fun clearWebViewSessionCache() {
        // One try covers every step, so a failure in any of them is logged and the remaining steps
        // are skipped.
        try {
            // Clear WebView cache and history
            testWebView?.apply {
                // Stops any load in progress before the history and cache are cleared.
                stopLoading()
                clearHistory()
                clearCache(true)
                // Load blank to reset state
                loadUrl("about:blank")
            }

            // Clear cookies for all domains
            val cookieManager = CookieManager.getInstance()
            // Cookies stay accepted; only the stored ones are removed.
            cookieManager.setAcceptCookie(true)
            // CookieManager and WebStorage are app-wide singletons, so these calls clear cookies
            // and web storage for every WebView in the process, not only testWebView.
            // removeAllCookies with a null callback runs asynchronously, and flush writes the
            // cookie store to disk.
            cookieManager.removeAllCookies(null)
            cookieManager.flush()

            // Clear WebStorage (localStorage, sessionStorage)
            WebStorage.getInstance().deleteAllData()

            // Logged once every clearing step above has run without throwing.
            Log.d("MetaTraderActivity", "✅ WebView cache/cookies/storage cleared (prevents cached sessions)")
        } catch (e: Exception) {
            Log.e("MetaTraderActivity", "Error clearing WebView session cache: ${e.message}", e)
        }
    }

    /**
     * Saves the current form. The password goes to CredentialsManager, while platform, broker,
     * server, URL, login and the returned credential ID go to a shared prefs file and a
     * per-platform prefs file. WebView session data is cleared afterward.
     */
    private fun saveConnection() {
        val platformSpinner = findViewById<Spinner>(R.id.spinnerPlatform)
        val brokerSpinner = findViewById<Spinner>(R.id.spinnerBroker)
        val loginIdField = findViewById<EditText>(R.id.etLoginId)
        val passwordField = findViewById<EditText>(R.id.etPassword)

        // The platform comes from the spinner, falling back to "MT5" when nothing is selected.
        val platform = platformSpinner.selectedItem?.toString() ?: "MT5"
        val broker: String
        val serverName: String

        if (platform == "MT4") {
            // MT4 stores the literal "MT4" as its broker and the typed server name as its server.
            broker = "MT4" // No broker for MT4
            serverName = findViewById<EditText>(R.id.etServerName).text.toString().trim()
        } else {
            // MT5 values are the spinner items, or empty strings if a spinner has no selection.
            broker = brokerSpinner.selectedItem?.toString() ?: ""
            serverName = findViewById<Spinner>(R.id.spinnerServer).selectedItem?.toString() ?: ""
        }

        val loginId = loginIdField.text.toString().trim()
        // Not trimmed, unlike the login ID.
        val password = passwordField.text.toString()
        // Snapshot of the URL that validateInputs or the listeners left in place.
        val serverUrl = selectedServerUrl

        // Clear old credentials for this platform FIRST
        credentialsManager.clearPlatformCredentials(platform)

        // Save credentials via CredentialsManager
        val brokerDisplayName = if (platform == "MT4") serverName else "$broker - $serverName"
        // The display name is just the server name for MT4, and "broker - server" for MT5, for
        // example "B - S1". saveCredentials runs after clearPlatformCredentials, and its returned
        // ID is what the prefs store to find the password later.
        val credentialId = credentialsManager.saveCredentials(
            platformType = platform,
            server = serverUrl,
            accountId = loginId,
            password = password,
            serverName = brokerDisplayName
        )

        // commit() writes synchronously
        val prefs = getSharedPreferences("MetaTraderConnection", MODE_PRIVATE)
        // The base file records the last save across platforms, and the per-platform file written
        // next keeps each platform's own values. Both use commit, so the data is on disk before
        // this method goes on. Both write the same keys that loadSavedCredentials reads, and both
        // remove any older password entry.
        prefs.edit()
            .putString("platform", platform)
            .putString("broker", broker)
            .putString("server", serverName)
            .putString("serverUrl", serverUrl)
            .putString("loginId", loginId)
            .remove("password") // the password is kept only by credentialsManager
            .putString("credentialId", credentialId)
            .putLong("savedAt", System.currentTimeMillis())
            .commit()

        // Also save to platform-specific key so switching platforms doesn't lose credentials
        getSharedPreferences("MetaTraderConnection_$platform", MODE_PRIVATE).edit()
            .putString("platform", platform)
            .putString("broker", broker)
            .putString("server", serverName)
            .putString("serverUrl", serverUrl)
            .putString("loginId", loginId)
            .remove("password") // the password is kept only by credentialsManager
            .putString("credentialId", credentialId)
            .putLong("savedAt", System.currentTimeMillis())
            .commit()

        // Clear WebView cache/cookies/session so reconnect uses NEW credentials
        clearWebViewSessionCache()

        // After the commits the WebView session data has been cleared, so the next load starts
        // without old cookies or storage.
        Log.d("MetaTraderActivity", "========== CONNECTION SAVED ==========")
        Log.d("MetaTraderActivity", "Platform: $platform")
        Log.d("MetaTraderActivity", "Broker: $broker")
        Log.d("MetaTraderActivity", "Server: $serverName")
        Log.d("MetaTraderActivity", "URL: $serverUrl")
        Log.d("MetaTraderActivity", "Login ID: $loginId")
        Log.d("MetaTraderActivity", "Credential ID: $credentialId")

        // This message does not contain "Testing", so showConnectionStatus hides it again after 5
        // seconds.
        showConnectionStatus(true, "✓ Connection saved successfully! Your credentials are ready to use.")

        // Mirrors the MT4/MT5 split used for broker and server above.
        val message = if (platform == "MT4")
            "✓ MT4 connection saved!\nServer: $serverName\nLogin: $loginId"
        else
            "✓ MT5 connection saved!\nBroker: $broker\nServer: $serverName\nLogin: $loginId"

        // Field values stay on screen after saving.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        Log.d("MetaTraderActivity", "Credentials remain visible on screen after save")
    }

    /**
     * Starts a login test: it takes a snapshot of the form, shows the WebView, starts a
     * WebViewTrader, and posts an 80-second timeout. The test ends through onLoginSuccess,
     * onLoginFailure, the timeout, or an error while starting.
     */
    private fun testConnection() {
        // Only one test may run at a time; the flag is cleared on every ending path.
        if (testingConnection) {
            Toast.makeText(this, "Test already in progress. Please wait...", Toast.LENGTH_SHORT).show()
            return
        }

        val platformSpinner = findViewById<Spinner>(R.id.spinnerPlatform)
        val brokerSpinner = findViewById<Spinner>(R.id.spinnerBroker)
        val loginIdField = findViewById<EditText>(R.id.etLoginId)
        val passwordField = findViewById<EditText>(R.id.etPassword)

        // Like saveConnection, this reads the platform from the spinner rather than
        // selectedPlatform.
        val platform = platformSpinner.selectedItem?.toString() ?: "MT5"
        val broker: String
        val serverName: String

        // Builds the same broker and server values as saveConnection.
        if (platform == "MT4") {
            broker = "MT4"
            serverName = findViewById<EditText>(R.id.etServerName).text.toString().trim()
        } else {
            broker = brokerSpinner.selectedItem?.toString() ?: ""
            serverName = findViewById<Spinner>(R.id.spinnerServer).selectedItem?.toString() ?: ""
        }

        val loginId = loginIdField.text.toString().trim()
        // The untrimmed password is sent to the test, matching what gets saved.
        val password = passwordField.text.toString()
        val serverUrl = selectedServerUrl

        // Set before any callback can arrive, so onLoginSuccess and onLoginFailure accept this
        // test's result.
        testingConnection = true
        testWebView?.visibility = View.VISIBLE
        Log.d("MetaTraderActivity", "WebView made VISIBLE for testing")

        // Example: MT5 with broker B and server S1 gives "B - S1".
        val displayText = if (platform == "MT4") serverName else "$broker - $serverName"
        // The message contains "Testing", so showConnectionStatus leaves it up with no auto-hide
        // until a later status replaces it.
        showConnectionStatus(true, "Testing login to $displayText...")

        Log.d("MetaTraderActivity", "========== CONNECTION TEST STARTED ==========")
        Log.d("MetaTraderActivity", "Platform: $platform")
        Log.d("MetaTraderActivity", "Info: $displayText")
        Log.d("MetaTraderActivity", "LoginID: $loginId")
        Log.d("MetaTraderActivity", "Server URL: $serverUrl")


        // "test" is a fixed ID for this throwaway credential set; nothing here stores it.
        val testCredentials = TradingCredentials(
            credentialId = "test",
            platformType = platform,
            server = serverUrl,
            accountId = loginId,
            password = password,
            serverName = displayText
        )

        // Removes any delayed hide, cleanup or timeout left from an earlier test, so it cannot act
        // on this one.
        handler.removeCallbacksAndMessages(TEST_TOKEN)
        // Drops any previous trader and blanks the page before the new load starts.
        cleanupTestWebView()

        // Without a WebView, the run branch below ends the test straight away.
        testWebView?.let { webView ->
            try {
                // The user agent must be set before loadTradingTerminal loads the page.
                configureWebViewForPlatform(platform)

                // This activity is passed as the callback, so the trader's login result arrives at
                // onLoginSuccess or onLoginFailure.
                webViewTrader = WebViewTrader(webView, testCredentials, this)
                // Starts loading the terminal for the snapshot credentials.
                webViewTrader?.loadTradingTerminal()

                // Fires after TEST_TIMEOUT_MS only if no result has cleared testingConnection; it
                // is tagged with TEST_TOKEN so the next test or onDestroy can remove it.
                HandlerCompat.postDelayed(handler, {
                    // A result that already arrived has set the flag to false, so a late timeout
                    // does nothing.
                    if (testingConnection) {
                        Log.e("MetaTraderActivity", "========== CONNECTION TEST TIMED OUT ==========")
                        testingConnection = false
                        testWebView?.visibility = View.GONE
                        cleanupTestWebView()
                        showConnectionStatus(false, "Login test timed out after 80 seconds.")

                        AlertDialog.Builder(this@MetaTraderActivity)
                            .setTitle("Test Timed Out")
                            .setMessage("The login test took too long. This could mean:\n\n• Slow network connection\n• Server is not responding\n• Invalid server URL\n\nPlease check your connection and try again.")
                            .setPositiveButton("OK", null)
                            .show()
                    }
                }, TEST_TOKEN, TEST_TIMEOUT_MS)

                Log.d("MetaTraderActivity", "WebViewTrader initialized successfully")

            } catch (e: Exception) {
                // If creating or loading the trader throws, the test ends here with the flag
                // reset, the WebView hidden, and the error shown.
                testingConnection = false
                testWebView?.visibility = View.GONE
                val errorMsg = "Failed to initialize test: ${e.message}"
                Log.e("MetaTraderActivity", errorMsg, e)
                showConnectionStatus(false, errorMsg)
                cleanupTestWebView()
            }
        } ?: run {
            // No WebView means no test; the flag goes back to false so the button works again.
            testingConnection = false
            Log.e("MetaTraderActivity", "Test WebView not available")
            showConnectionStatus(false, "Test WebView not available")
        }
    }

    /**
     * Handles a successful test login. After the ignore check, the rest runs on the main handler:
     * it shows a success status and toast, hides the WebView after 2 s and blanks it after 3 s.
     */
    override fun onLoginSuccess() {
        // Results arriving after a timeout, failure or onDestroy are dropped.
        if (!testingConnection) {
            Log.d("MetaTraderActivity", "Login callback received but test already completed - IGNORING")
            return
        }

        handler.post {
            // Cleared first, so any further callbacks for this test are ignored.
            testingConnection = false

            // Runs 2000 ms later and is tagged with TEST_TOKEN, so a new test started sooner
            // cancels it.
            HandlerCompat.postDelayed(handler, {
                testWebView?.visibility = View.GONE
            }, TEST_TOKEN, 2000)

            // The labels are read from the spinners again, so they reflect the form as it is now,
            // not as it was when the test started.
            val platformSpinner = findViewById<Spinner>(R.id.spinnerPlatform)
            val brokerSpinner = findViewById<Spinner>(R.id.spinnerBroker)
            val platform = platformSpinner.selectedItem?.toString() ?: "MT5"
            val broker: String
            val serverName: String

            if (platform == "MT4") {
                broker = "MT4"
                serverName = findViewById<EditText>(R.id.etServerName).text.toString().trim()
            } else {
                broker = brokerSpinner.selectedItem?.toString() ?: ""
                serverName = findViewById<Spinner>(R.id.spinnerServer).selectedItem?.toString() ?: ""
            }

            // Same display rule as testConnection: server name only for MT4, "broker - server" for
            // MT5.
            val displayText = if (platform == "MT4") serverName else "$broker - $serverName"

            Log.d("MetaTraderActivity", "========== LOGIN TEST SUCCESSFUL ==========")
            Log.d("MetaTraderActivity", "Platform: $platform, Info: $displayText")
            // This message does not contain "Testing", so it auto-hides after 5 seconds.
            showConnectionStatus(true, "✓ Login successful! Credentials are correct.")
            Toast.makeText(this@MetaTraderActivity, "✓ Login successful!\n$displayText", Toast.LENGTH_LONG).show()

            // Runs at 3 s, one second after the hide at 2 s, and is also cancelled by a new test.
            HandlerCompat.postDelayed(handler, {
                cleanupTestWebView()
            }, TEST_TOKEN, 3000)
        }
    }

    /**
     * Handles a failed test login: it hides the WebView at once, shows a failure status and a
     * dialog with the error text, then blanks the WebView after one second.
     */
    override fun onLoginFailure(errorMessage: String) {
        // Same ignore rule as onLoginSuccess.
        if (!testingConnection) {
            Log.d("MetaTraderActivity", "Login failure callback received but test already completed - IGNORING")
            return
        }

        handler.post {
            testingConnection = false
            // Hidden straight away, unlike the success path, which waits 2 s.
            testWebView?.visibility = View.GONE

            val platformSpinner = findViewById<Spinner>(R.id.spinnerPlatform)
            val brokerSpinner = findViewById<Spinner>(R.id.spinnerBroker)
            val platform = platformSpinner.selectedItem?.toString() ?: "MT5"
            val broker: String
            val serverName: String

            if (platform == "MT4") {
                broker = "MT4"
                serverName = findViewById<EditText>(R.id.etServerName).text.toString().trim()
            } else {
                broker = brokerSpinner.selectedItem?.toString() ?: ""
                serverName = findViewById<Spinner>(R.id.spinnerServer).selectedItem?.toString() ?: ""
            }

            // Same display rule as in testConnection.
            val displayText = if (platform == "MT4") serverName else "$broker - $serverName"

            Log.e("MetaTraderActivity", "========== LOGIN TEST FAILED ==========")
            Log.e("MetaTraderActivity", "Platform: $platform, Info: $displayText")
            Log.e("MetaTraderActivity", "Error: $errorMessage")

            // The status text is generic; the specific errorMessage appears only in the dialog and
            // the log.
            showConnectionStatus(false, "✗ Login failed. Check your credentials.")

            AlertDialog.Builder(this@MetaTraderActivity)
                .setTitle("Login Failed")
                .setMessage("Could not log in to $displayText\n\nError: $errorMessage\n\nPlease verify:\n• Account ID is correct\n• Password is correct\n• Server is correct\n• Account is active")
                .setPositiveButton("OK") { dialog, _ ->
                    dialog.dismiss()
                }
                .show()

            // Tagged with TEST_TOKEN, so starting another test within the second cancels this
            // cleanup.
            HandlerCompat.postDelayed(handler, {
                cleanupTestWebView()
            }, TEST_TOKEN, 1000)
        }
    }

    /**
     * Trade callbacks are only logged; this screen handles login results only.
     */
    override fun onTradeSuccess(message: String) {
        Log.d("MetaTraderActivity", "Trade success callback (ignored during test): $message")
    }

    /**
     * Logged only, like onTradeSuccess.
     */
    override fun onTradeFailure(errorMessage: String) {
        Log.d("MetaTraderActivity", "Trade failure callback (ignored during test): $errorMessage")
    }

    /**
     * Ends the current trader and resets the WebView to a blank page with no history or cache.
     * Cookies and web storage are left alone; clearWebViewSessionCache clears those.
     */
    private fun cleanupTestWebView() {
        try {
            // Dropped first so the next test always creates a new trader.
            webViewTrader = null

            testWebView?.apply {
                // Stopping before the blank load keeps a half-loaded terminal page from finishing.
                stopLoading()
                loadUrl("about:blank")
                // Cleared after the blank load starts, so the back stack holds no terminal page.
                clearHistory()
                // true also removes disk-cached files, not only the in-memory cache.
                clearCache(true)
                Log.d("MetaTraderActivity", "Test WebView cleaned up")
            }
        } catch (e: Exception) {
            // Errors are logged only; callers carry on.
            Log.e("MetaTraderActivity", "Error cleaning up test WebView: ${e.message}", e)
        }
    }

    /**
     * Shows a coloured status card that slides in. Green is used for success and red for failure,
     * with white text either way. Any message that does not contain "Testing" fades out after 5
     * seconds.
     */
    private fun showConnectionStatus(success: Boolean, message: String) {
        val statusCard = findViewById<CardView>(R.id.statusCard)
        val statusText = findViewById<TextView>(R.id.tvConnectionStatus)

        // The card must be visible before the fade-in below can show.
        statusCard.visibility = View.VISIBLE
        statusText.text = message

        // Only the card colour depends on success; the text colour is white in both cases.
        if (success) {
            statusCard.setCardBackgroundColor(
                resources.getColor(android.R.color.holo_green_dark, null)
            )
            statusText.setTextColor(
                resources.getColor(android.R.color.white, null)
            )
        } else {
            statusCard.setCardBackgroundColor(
                resources.getColor(android.R.color.holo_red_dark, null)
            )
            statusText.setTextColor(
                resources.getColor(android.R.color.white, null)
            )
        }

        // The card starts transparent and 50 px above its place, then fades and slides into
        // position over 300 ms.
        statusCard.alpha = 0f
        statusCard.translationY = -50f
        statusCard.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(300)
            .start()

        // The check is a plain substring test. "Testing login to X" stays on screen, while success
        // and failure messages hide after 5000 ms with a 300 ms reverse slide, then become GONE.
        if (!message.contains("Testing")) {
            // Posted on the card view itself, not on handler, so onDestroy's handler clear does
            // not cancel it.
            statusCard.postDelayed({
                statusCard.animate()
                    .alpha(0f)
                    .translationY(-50f)
                    .setDuration(300)
                    .withEndAction {
                        // Set to GONE only after the fade ends, so the layout closes the gap once
                        // the card is invisible.
                        statusCard.visibility = View.GONE
                    }
                    .start()
            }, 5000)
        }
    }

    /**
     * Restores the last saved connection into the form. It picks the platform-specific prefs file
     * named by the base file's platform, falls back to the base file key by key, and fetches the
     * password from CredentialsManager. Spinner changes are replayed under isLoadingCredentials,
     * inside posted blocks.
     */
    private fun loadSavedCredentials() {
        // The shared base prefs hold the last saved platform
        val sharedPrefs = getSharedPreferences("MetaTraderConnection", MODE_PRIVATE)
        // Decides which per-platform file to read; with no saved platform, the MT5 file is used.
        val savedPlatform = sharedPrefs.getString("platform", null)

        // Try platform-specific prefs first (more precise), fall back to shared base prefs
        val platformPrefs = getSharedPreferences(
            "MetaTraderConnection_${savedPlatform ?: "MT5"}", MODE_PRIVATE
        )

        // Each key comes from the platform file first and the base file second. Example: if the
        // base file says MT4, values come from MetaTraderConnection_MT4, and any key missing there
        // is taken from the base file.
        val savedPlatformFinal = platformPrefs.getString("platform", null)
            ?: sharedPrefs.getString("platform", null)
        // Broker, server, URL and login follow the same two-file fallback.
        val savedBroker = platformPrefs.getString("broker", null)
            ?: sharedPrefs.getString("broker", null)
        val savedServer = platformPrefs.getString("server", null)
            ?: sharedPrefs.getString("server", null)
        val savedServerUrl = platformPrefs.getString("serverUrl", null)
            ?: sharedPrefs.getString("serverUrl", null)
        val savedLoginId = platformPrefs.getString("loginId", null)
            ?: sharedPrefs.getString("loginId", null)
        // The password is never read from prefs. The stored credential ID is looked up in
        // CredentialsManager, and a missing ID or missing credentials gives null.
        val savedPassword = (platformPrefs.getString("credentialId", null)
            ?: sharedPrefs.getString("credentialId", null))?.let { credentialsManager.getCredentials(it)?.password }

        // Logs which values were found; for login and password only their presence is logged.
        Log.d("MetaTraderActivity", "========== LOADING SAVED CREDENTIALS ==========")
        Log.d("MetaTraderActivity", "Saved platform: $savedPlatformFinal")
        Log.d("MetaTraderActivity", "Saved broker: $savedBroker")
        Log.d("MetaTraderActivity", "Saved server: $savedServer")
        Log.d("MetaTraderActivity", "Saved URL: $savedServerUrl")
        Log.d("MetaTraderActivity", "Has login ID: ${savedLoginId != null}")
        Log.d("MetaTraderActivity", "Has password: ${savedPassword != null}")

        // The restore runs only when platform, broker, server and URL all exist; login and
        // password are filled only if present.
        if (savedPlatformFinal != null && savedBroker != null &&
            savedServer != null && savedServerUrl != null) {

            // Set loading flag to prevent callbacks from overwriting
            isLoadingCredentials = true

            // This try covers only the code that runs now; errors inside the posted blocks are
            // handled by their own catch.
            try {
                // Restore platform FIRST
                val platformSpinner = findViewById<Spinner>(R.id.spinnerPlatform)
                // A saved platform not in the list leaves the spinner as it is, but the UI below
                // is still switched to the saved name.
                val platformIndex = platforms.indexOf(savedPlatformFinal)

                if (platformIndex >= 0) {
                    // Selection changes while isLoadingCredentials is true, so the spinner
                    // listener does not call applyPlatformSelection.
                    platformSpinner.setSelection(platformIndex)
                    selectedPlatform = savedPlatformFinal
                    Log.d("MetaTraderActivity", "Platform set to: $savedPlatformFinal")
                }

                // Deferred to a later main-thread turn, after onCreate has returned and the views
                // are set up.
                platformSpinner.post {
                    // Called directly because the suppressed listener will not. For MT5 this also
                    // rebuilds the broker adapter.
                    togglePlatformUI(savedPlatformFinal)
                    // Brings the toggle into line with the restored platform.
                    syncToggleToSpinner(savedPlatformFinal)

                    // Used only by the MT5 branch below.
                    val brokerSpinner = findViewById<Spinner>(R.id.spinnerBroker)

                    // MT4 needs no broker or server spinner, so the form is filled in one step.
                    if (savedPlatformFinal == "MT4") {
                        // MT4: Just set server name and credentials
                        selectedServerUrl = MT4_MOBILE_URL
                        // The saved server for MT4 is the typed server name.
                        findViewById<EditText>(R.id.etServerName).setText(savedServer)

                        // Login and password are optional in the saved data.
                        if (savedLoginId != null) {
                            findViewById<EditText>(R.id.etLoginId).setText(savedLoginId)
                        }

                        if (savedPassword != null) {
                            findViewById<EditText>(R.id.etPassword).setText(savedPassword)
                        }

                        // Clear loading flag for MT4
                        isLoadingCredentials = false

                        // The flag was cleared just before, so normal listener behaviour resumes
                        // at once for MT4.
                        Log.d("MetaTraderActivity", "========== MT4 CREDENTIALS LOADED SUCCESSFULLY ==========")
                        Log.d("MetaTraderActivity", "MT4 Mobile URL: $MT4_MOBILE_URL")

                    } else {
                        // MT5: Validate and restore broker and server
                        val serverSpinner = findViewById<Spinner>(R.id.spinnerServer)
                        // Same insertion-ordered key list as the broker adapter, so the index
                        // matches a spinner position.
                        val allBrokers = brokerServers.keys.toList()
                        // indexOf returns -1 when the saved broker is no longer in the table.
                        val brokerPosition = allBrokers.indexOf(savedBroker)

                        // Unknown broker: the restore stops with the flag cleared, and login and
                        // password are not filled.
                        if (brokerPosition < 0) {
                            Log.w("MetaTraderActivity", "Saved broker not found: $savedBroker")
                            isLoadingCredentials = false
                            return@post
                        }

                        // Logged before the spinner moves.
                        Log.d("MetaTraderActivity", "Setting broker to position $brokerPosition: $savedBroker")
                        // The broker listener reacts while the flag is set: it builds the server
                        // adapter for this broker and leaves selectedServerUrl alone.
                        brokerSpinner.setSelection(brokerPosition)

                        // Clear loading flag only after the posted server restore has run
                        brokerSpinner.post {
                            // Two nested posts push the server restore two more main-thread turns
                            // later. The server position is computed from brokerServers here, not
                            // read from the spinner's adapter.
                            serverSpinner.post {
                                // Errors inside this block are logged, and the finally below still
                                // runs.
                                try {
                                    // Looks up the same list the broker listener used to build the
                                    // server names.
                                    val serversForBroker = brokerServers[savedBroker] ?: emptyList()
                                    val serverNames = serversForBroker.map { it.name }
                                    // A saved server no longer listed for the broker gives -1.
                                    val serverPosition = serverNames.indexOf(savedServer)

                                    // Login and password are filled only when the saved server is
                                    // found.
                                    if (serverPosition >= 0) {
                                        Log.d("MetaTraderActivity", "Setting server to position $serverPosition: $savedServer")
                                        // The server listener ignores this change because the flag
                                        // is still set.
                                        serverSpinner.setSelection(serverPosition)

                                        // Set URL immediately (don't wait for callback)
                                        selectedServerUrl = savedServerUrl
                                        // The saved URL is assigned directly instead of being
                                        // looked up by name.
                                        Log.d("MetaTraderActivity", "Server URL set to: $selectedServerUrl")


                                        // Only now does the MT5 path fill the login field.
                                        if (savedLoginId != null) {
                                            findViewById<EditText>(R.id.etLoginId).setText(savedLoginId)
                                        }
                                        // Filled only when CredentialsManager returned a password.
                                        if (savedPassword != null) {
                                            findViewById<EditText>(R.id.etPassword).setText(savedPassword)
                                        }

                                        // Logged once spinners, URL and fields are all set.
                                        Log.d("MetaTraderActivity", "========== MT5 CREDENTIALS LOADED SUCCESSFULLY ==========")


                                    } else {
                                        // Unknown server: the flag is cleared, and login and
                                        // password stay empty.
                                        Log.w("MetaTraderActivity", "Saved server not found: $savedServer")
                                        isLoadingCredentials = false
                                    }
                                } catch (e: Exception) {
                                    // Errors are only logged; the finally below still clears the
                                    // flag.
                                    Log.e("MetaTraderActivity", "Error in nested post block: ${e.message}", e)
                                } finally {
                                    // Always clear the loading flag after a delay to ensure all callbacks complete
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        // Runs 200 ms after the server step on every path,
                                        // including success. It uses its own Handler, not the
                                        // field, so onDestroy does not remove it.
                                        isLoadingCredentials = false
                                        // Logged when the flag is finally cleared.
                                        Log.d("MetaTraderActivity", "Loading credentials complete")
                                    }, 200)
                                }
                            }
                        }
                    }
                }

            } catch (e: Exception) {
                // Only errors from the code before the posts reach this catch; the flag is cleared
                // so listeners work again.
                Log.e("MetaTraderActivity", "Error loading credentials: ${e.message}", e)
                isLoadingCredentials = false
            }
        } else {
            // Fresh installs, or incomplete saved data, leave the defaults from onCreate.
            Log.d("MetaTraderActivity", "No complete saved credentials found")
        }
    }

    /**
     * Press feedback: the view scales to 95% over 100 ms, then back to 100% over another 100 ms,
     * about 200 ms in total.
     */
    private fun animateButtonClick(view: View) {
        view.animate()
            .scaleX(0.95f)
            .scaleY(0.95f)
            .setDuration(100)
            .withEndAction {
                // Starts only when the shrink ends, because it runs in the end action.
                view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(100)
                    .start()
            }
            .start()
    }

    /**
     * Stops any test so late callbacks are ignored, blanks the WebView before dropping the
     * reference, and removes every pending message and callback from handler.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Set before cleanup so a callback arriving during teardown hits the ignore check.
        testingConnection = false
        // Runs while testWebView is still set, so the page is actually stopped and blanked.
        cleanupTestWebView()
        testWebView = null
        // A null token matches everything queued on this handler, including the TEST_TOKEN timeout
        // and delayed cleanups.
        handler.removeCallbacksAndMessages(null)
        Log.d("MetaTraderActivity", "Activity destroyed")
    }
}
