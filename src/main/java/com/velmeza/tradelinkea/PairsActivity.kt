/*
 * Shows the trading symbols the server returns for the current license as a two-column grid of
 * cards, and stores which symbols are traded with what lot size, trade count and action. onCreate
 * wires the views and then starts one coroutine that reads the stored preferences, fetches the
 * symbols and, when an API code exists, the signals, and merges all three into the pairs map
 * before building the cards. A tap toggles a pair's selection. A long press fills a bottom
 * settings sheet from that pair, and saving the sheet writes the values back into the pair. Every
 * change is persisted by rebuilding the stored preferences from the pairs map, while the trade-all
 * switch changes only its own flag.
 */
package com.velmeza.tradelinkea

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.material.switchmaterial.SwitchMaterial
import com.velmeza.tradelinkea.api.ApiHelper
import com.velmeza.tradelinkea.api.ApiResponse
import com.velmeza.tradelinkea.api.ApiService
import com.velmeza.tradelinkea.api.models.Signal
import com.velmeza.tradelinkea.models.SymbolPreferences
import com.velmeza.tradelinkea.models.SymbolsResponse
import com.velmeza.tradelinkea.utils.LicenseValidator
import com.velmeza.tradelinkea.utils.SymbolsManager
import com.velmeza.tradelinkea.utils.ThemeHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PairsActivity : AppCompatActivity() {

    private val TAG = "PairsActivity"

    private lateinit var symbolsManager: SymbolsManager
    private lateinit var pairsContainer: LinearLayout

    /**
     * Keyed by symbol name and cleared on every successful load. Taps and the settings sheet
     * mutate its TradingPair objects in place, and it is the only source saveAllPairsToManager
     * persists from.
     */
    private val pairs          = mutableMapOf<String, TradingPair>()
    /**
     * Rebuilt together with the grid by createDynamicPairCards, so it only holds cards that are
     * currently on screen; updatePairCardAppearance and the long-press animation look cards up
     * here and do nothing for a missing symbol.
     */
    private val pairCardViews  = mutableMapOf<String, CardView>()

    /**
     * Zero means no product id was passed; loadSymbolsAndSignals only uses it when it is greater
     * than zero.
     */
    private var productId: Int = 0
    private var apiCode: String? = null
    private var licenseKey: String? = null

    /**
     * Runs on the main thread and is cancelled in onDestroy, so a load still in flight cannot
     * touch views or call finish after the activity is gone.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + Job())
    private lateinit var apiHelper: ApiHelper
    private lateinit var apiService: ApiService
    private lateinit var licenseValidator: LicenseValidator

    // ── Settings sheet views ──────────────────────────────────────────────────
    private lateinit var settingsCard     : CardView
    private lateinit var settingsScrim    : View
    private lateinit var tvTradesValue    : TextView
    private lateinit var btnMinusTrades   : CardView
    private lateinit var btnPlusTrades    : CardView
    private lateinit var etNumberOfTradesHidden: EditText
    private lateinit var btnCloseSettings : ImageView

    private lateinit var btnActionSell    : CardView
    private lateinit var btnActionBuy     : CardView
    private lateinit var btnActionBoth    : CardView
    private lateinit var tvActionSell     : TextView
    private lateinit var tvActionBuy      : TextView
    private lateinit var tvActionBoth     : TextView

    // ── Currently selected pair + action ─────────────────────────────────────
    private var selectedPair  : TradingPair? = null
    /**
     * Written only by selectAction, and copied into the pair only when the sheet is saved;
     * choosing an action and then closing the sheet changes nothing stored.
     */
    private var selectedAction: String = "both"   // "sell" | "buy" | "both"

    // Signals keyed by symbol — fetched once on load
    private var signalsBySymbol: Map<String, Signal> = emptyMap()

    // ── Trade All Switch ──────────────────────────────────────────────────────
    private lateinit var switchTradeAllSymbols: SwitchMaterial

    // ─────────────────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        // The order below matters: initializeComponents must run before setupTradeAllSwitch
        // because the switch reads symbolsManager, and the sheet views must exist before the load
        // starts, because saves and onBackPressed use those lateinit fields.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pairs)

        setupWindowInsets()
        initializeComponents()
        applyTheme()
        setupBackButton()
        setupTradeAllSwitch()

        pairsContainer = findViewById(R.id.pairsContainer)

        initSettingsSheet()
        loadSymbolsAndSignals()
    }

    private fun setupWindowInsets() {
        val root = findViewById<View>(R.id.pairsRoot)
        // Pads only the top and bottom by the system bar sizes, and returns the insets without
        // consuming them so that child views can still react to them.
        ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
            val sb = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(0, sb.top, 0, sb.bottom)
            insets
        }
    }

    private fun initializeComponents() {
        symbolsManager  = SymbolsManager(this)
        licenseValidator = LicenseValidator(this)
        apiHelper        = ApiHelper(this)
        apiService       = ApiService.create(this)
        // Values passed in the intent take precedence; the stored API code and license key from
        // licenseValidator are only the fallback when an extra is absent.
        productId        = intent.getIntExtra("PRODUCT_ID", 0)
        apiCode          = intent.getStringExtra("API_CODE")  ?: licenseValidator.getApiCode()
        licenseKey       = intent.getStringExtra("LICENSE_KEY") ?: licenseValidator.getLicenseKey()
    }

    private fun applyTheme() {
        ThemeHelper.applyThemeToActivity(this, findViewById(R.id.pairsRoot))
    }

    private fun setupBackButton() {
        findViewById<CardView>(R.id.btnBackCard)
            .setOnClickListener { finish() }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // SETTINGS SHEET
    // ══════════════════════════════════════════════════════════════════════════

    private fun initSettingsSheet() {
        settingsCard      = findViewById(R.id.settingsCard)
        settingsScrim     = findViewById(R.id.settingsScrim)
        tvTradesValue     = findViewById(R.id.tvTradesValue)
        btnMinusTrades    = findViewById(R.id.btnMinusTrades)
        btnPlusTrades     = findViewById(R.id.btnPlusTrades)
        etNumberOfTradesHidden = findViewById(R.id.etNumberOfTrades)
        btnCloseSettings  = findViewById(R.id.btnCloseSettings)

        btnActionSell     = findViewById(R.id.btnActionSell)
        btnActionBuy      = findViewById(R.id.btnActionBuy)
        btnActionBoth     = findViewById(R.id.btnActionBoth)
        tvActionSell      = findViewById(R.id.tvActionSell)
        tvActionBuy       = findViewById(R.id.tvActionBuy)
        tvActionBoth      = findViewById(R.id.tvActionBoth)

        ThemeHelper.applyThemeToButton(this, findViewById(R.id.btnSavePairSettings))
        findViewById<CardView>(R.id.btnSavePairSettings)
            .setOnClickListener { v -> animateButtonClick(v); savePairSettings() }

        btnCloseSettings.setOnClickListener { hideSettingsSheet() }

        // Tap scrim → close
        settingsScrim.setOnClickListener { hideSettingsSheet() }

        // Custom stepper: − / +
        btnMinusTrades.setOnClickListener {
            // Lower bound 1: pressing minus at 1 leaves the value at 1.
            setTradesValue(maxOf(1, getTradesValue() - 1))
        }
        btnPlusTrades.setOnClickListener {
            // The upper bound of 999 is enforced only here; setTradesValue itself clamps only from
            // below.
            setTradesValue(minOf(999, getTradesValue() + 1))
        }

        // Action buttons
        btnActionSell.setOnClickListener { selectAction("sell") }
        btnActionBuy.setOnClickListener  { selectAction("buy") }
        btnActionBoth.setOnClickListener { selectAction("both") }

        // Default selection: Both
        selectAction("both")
    }

    private fun selectAction(action: String) {
        // The chosen button gets the theme's primary color with white text, and the other two get
        // the dark unselected background with gray text. A key that matches none of the three is
        // still stored, but all buttons then show as unselected.
        selectedAction = action
        val themeColor = ThemeHelper.getThemeColor(this, "primary")
        val unselectedBg = 0xFF1C1D21.toInt()
        val unselectedTxt = Color.GRAY

        data class Btn(val card: CardView, val tv: TextView, val key: String)
        listOf(
            Btn(btnActionSell,  tvActionSell,  "sell"),
            Btn(btnActionBuy,   tvActionBuy,   "buy"),
            Btn(btnActionBoth,  tvActionBoth,  "both")
        ).forEach { btn ->
            if (btn.key == action) {
                btn.card.setCardBackgroundColor(themeColor)
                btn.tv.setTextColor(Color.WHITE)
            } else {
                btn.card.setCardBackgroundColor(unselectedBg)
                btn.tv.setTextColor(unselectedTxt)
            }
        }
    }

    private fun getTradesValue(): Int {
        // Prefers the hidden EditText, then the visible label, then 1, and never returns less than
        // 1. For example, hidden "" with label "5" gives 5, and hidden "0" gives 0, which is
        // raised to 1.
        return (etNumberOfTradesHidden.text?.toString()?.toIntOrNull()
            ?: tvTradesValue.text.toString().toIntOrNull()
            ?: 1).coerceAtLeast(1)
    }

    private fun setTradesValue(v: Int) {
        // Writes both views so they stay equal; savePairSettings reads the hidden EditText, so
        // skipping it would save a stale count.
        val safe = v.coerceAtLeast(1)
        tvTradesValue.text = safe.toString()
        etNumberOfTradesHidden.setText(safe.toString())
    }

    private fun showSettingsSheet() {
        // Prevents a second long press from restarting the slide-in while the sheet is already
        // open.
        if (settingsCard.visibility == View.VISIBLE) return
        settingsScrim.alpha = 0f
        settingsScrim.visibility = View.VISIBLE
        settingsScrim.animate().alpha(1f).setDuration(200).start()

        settingsCard.visibility = View.VISIBLE
        // The height is read after a post because the card has just switched from GONE and has not
        // been measured yet. It starts 60 px below its own height, off screen, and slides up to 0.
        settingsCard.post {
            val h = settingsCard.height.toFloat()
            settingsCard.translationY = h + 60f
            settingsCard.animate()
                .translationY(0f)
                .setDuration(280)
                .setInterpolator(DecelerateInterpolator(2f))
                .start()
        }
    }

    private fun hideSettingsSheet() {
        val h = settingsCard.height.toFloat()
        // Slides the card below its height with the same 60 px margin. At the end it hides the
        // card and resets translationY, so the card is left at its resting position for the next
        // show.
        settingsCard.animate()
            .translationY(h + 60f)
            .setDuration(220)
            .setInterpolator(AccelerateInterpolator(1.5f))
            .withEndAction {
                settingsCard.visibility = View.GONE
                settingsCard.translationY = 0f
            }
            .start()
        settingsScrim.animate()
            .alpha(0f)
            .setDuration(200)
            .withEndAction { settingsScrim.visibility = View.GONE }
            .start()
    }

    // ══════════════════════════════════════════════════════════════════════════
    // TRADE-ALL SWITCH
    // ══════════════════════════════════════════════════════════════════════════

    private fun setupTradeAllSwitch() {
        switchTradeAllSymbols = findViewById(R.id.switchTradeAllSymbols)
        // The stored value is set before the listener is attached, so restoring the state does not
        // open the confirmation dialog.
        switchTradeAllSymbols.isChecked = symbolsManager.getSymbolPreferences().useAllSymbols
        switchTradeAllSymbols.setOnCheckedChangeListener { _, isChecked ->
            handleTradeAllSymbolsToggle(isChecked)
        }
    }

    private fun handleTradeAllSymbolsToggle(tradeAll: Boolean) {
        if (tradeAll) {
            // Turning the switch on needs confirmation. The dialog cannot be dismissed, so the
            // user must either confirm, which saves true, or cancel, which turns the switch back
            // off.
            AlertDialog.Builder(this)
                .setTitle("Trade All Symbols?")
                .setMessage("⚠️ WARNING:\n\nThis will trade ALL incoming signals regardless of your symbol selection below.\n\nAre you sure?")
                .setPositiveButton("Yes, Trade All") { _, _ ->
                    saveTradeAllSymbolsSetting(true)
                    Toast.makeText(this, "⚠️ Now trading ALL symbols", Toast.LENGTH_LONG).show()
                }
                .setNegativeButton("Cancel") { _, _ ->
                    switchTradeAllSymbols.setOnCheckedChangeListener(null)
                    switchTradeAllSymbols.isChecked = false
                    switchTradeAllSymbols.setOnCheckedChangeListener { _, isChecked -> handleTradeAllSymbolsToggle(isChecked) }
                }
                .setCancelable(false)
                .show()
        } else {
            // Turning off needs no confirmation and is saved immediately.
            saveTradeAllSymbolsSetting(false)
            Toast.makeText(this, "✓ Trading only selected symbols", Toast.LENGTH_SHORT).show()
        }
    }

    private fun saveTradeAllSymbolsSetting(tradeAll: Boolean) {
        try {
            // Read the current preferences so that only useAllSymbols changes and the selection,
            // lot sizes, trade counts and actions are kept.
            val cur = symbolsManager.getSymbolPreferences()
            symbolsManager.saveSymbolPreferences(cur.copy(useAllSymbols = tradeAll))
        } catch (e: Exception) {
            // A failed save is only logged; the switch keeps its new position even though the
            // stored flag did not change.
            Log.e(TAG, "Error saving useAllSymbols: ${e.message}", e)
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // DATA LOADING  (symbols, then signals)
    // ══════════════════════════════════════════════════════════════════════════

    private fun loadSymbolsAndSignals() {
        coroutineScope.launch {
            try {
                // The preferences are read once at the start, so stored values win over the server
                // data that is merged below.
                val prefs           = symbolsManager.getSymbolPreferences()
                val savedLotSizes   = prefs.symbolLotSizes
                val savedTrades     = prefs.symbolTrades
                val savedActions    = prefs.symbolActions
                val selected        = prefs.selectedSymbols
                val useAllSymbols   = prefs.useAllSymbols

                // Load symbols from server
                val symbolsResponse = when {
                    // Only one source is used, in this order of precedence: API code, then license
                    // key, then a product id above zero. If none is usable, the activity finishes.
                    !apiCode.isNullOrEmpty()    -> apiHelper.getSymbolsByApiCode(apiCode!!)
                    !licenseKey.isNullOrEmpty() -> apiHelper.getSymbolsByLicense(licenseKey!!)
                    productId > 0               -> apiHelper.getSymbolsByProductId(productId)
                    else -> {
                        withContext(Dispatchers.Main) {
                            Toast.makeText(this@PairsActivity, "No valid license or API code found", Toast.LENGTH_LONG).show()
                            finish()
                        }
                        return@launch
                    }
                }

                when (symbolsResponse) {
                    is ApiResponse.Success -> {
                        // An unexpected payload type throws a ClassCastException here, which the
                        // outer catch turns into an error toast and finish().
                        val symbolsData = symbolsResponse.data as SymbolsResponse

                        pairs.clear()
                        // Each server symbol becomes a pair. Stored trade count, lot size and
                        // action are used when present; otherwise the trade count is 1, the lot
                        // size is the server's and the action is "both". The pair is selected only
                        // if the symbol is in the stored selection.
                        symbolsData.symbols.forEach { symbolItem ->
                            pairs[symbolItem.name] = TradingPair(
                                symbol        = symbolItem.name,
                                numberOfTrades= savedTrades[symbolItem.name] ?: 1,
                                lotSize       = savedLotSizes[symbolItem.name] ?: symbolItem.lotSize,
                                isSelected    = selected.contains(symbolItem.name),
                                action        = savedActions[symbolItem.name] ?: "both"
                            )
                        }

                        // Load signals
                        val signalsResponse = apiCode?.let { apiHelper.getSignalsByApiCode(it) }
                        // Signals are requested only when apiCode is non-null. A failed or
                        // non-list response leaves no signals, and the load carries on with the
                        // symbols alone.
                        val signalsRaw = (signalsResponse as? ApiResponse.Success)
                            ?.data as? List<Signal>

                        // Most recent signal per symbol (associateBy keeps the last entry)
                        signalsBySymbol = signalsRaw
                            ?.sortedBy { it.created_at }
                            ?.associateBy { it.symbol }
                            ?: emptyMap()

                        // Override lot sizes + trades from signals if useAllSymbols
                        if (useAllSymbols) {
                            // In trade-all mode a signal's lots replace the pair's lot size, even
                            // a stored one. Signals for symbols the server did not list are
                            // ignored. The trade count is kept when one was stored.
                            signalsBySymbol.forEach { (symbol, signal) ->
                                pairs[symbol]?.apply {
                                    lotSize       = signal.lots
                                    if (savedTrades[symbol] == null) numberOfTrades = 1
                                }
                            }
                        }

                        // The cards are built only after the map is complete, so each card shows
                        // the merged values.
                        withContext(Dispatchers.Main) {
                            createDynamicPairCards()
                            Toast.makeText(this@PairsActivity,
                                "Loaded ${symbolsData.symbols.size} symbols",
                                Toast.LENGTH_SHORT).show()
                        }
                    }

                    else -> {
                        // Any non-success response ends the screen with its error message, or
                        // "Unknown error" when the response is not an Error.
                        val msg = if (symbolsResponse is ApiResponse.Error) symbolsResponse.message else "Unknown error"
                        withContext(Dispatchers.Main) {
                            Toast.makeText(this@PairsActivity,
                                "Failed: $msg", Toast.LENGTH_LONG).show()
                            finish()
                        }
                    }
                }

            } catch (e: Exception) {
                // Any exception during the load, including a failed cast, is logged and shown, and
                // the screen is closed.
                Log.e(TAG, "Load error: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    Toast.makeText(this@PairsActivity,
                        "Error: ${e.message}", Toast.LENGTH_LONG).show()
                    finish()
                }
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // CARD CREATION
    // ══════════════════════════════════════════════════════════════════════════

    fun createDynamicPairCards() {
        // The whole grid and the card lookup are rebuilt from scratch, so this is safe to call
        // again after pairs changes.
        pairsContainer.removeAllViews()
        pairCardViews.clear()

        var currentRow: LinearLayout? = null

        // Cards are placed in alphabetical order by symbol, two per row; each even index starts a
        // new row. For example, 5 symbols give rows of 2, 2 and 1, and the single last card takes
        // the full row width because of its weight.
        pairs.toList().sortedBy { it.first }.forEachIndexed { index, (symbol, pair) ->
            if (index % 2 == 0) {
                currentRow = LinearLayout(this).apply {
                    orientation  = LinearLayout.HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                }
                pairsContainer.addView(currentRow)
            }
            val card = createPairCard(symbol, pair)
            currentRow?.addView(card)
            pairCardViews[symbol] = card
        }
    }

    /**
     * Builds one card from the pair's current state. The generated ids of its info line and check
     * mark are stored as tags on the card, so updatePairCardAppearance can find those views later
     * without rebuilding the card.
     */
    private fun createPairCard(symbol: String, pair: TradingPair): CardView {
        val themeColor = ThemeHelper.getThemeColor(this, "primary")
        val margin     = resources.getDimensionPixelSize(R.dimen.pair_card_margin_horizontal)
        val padding    = resources.getDimensionPixelSize(R.dimen.pair_card_padding)
        val height     = resources.getDimensionPixelSize(R.dimen.pair_card_height)

        return CardView(this).apply {
            // A width of 0 with weight 1 makes the two cards in a row share its width equally.
            layoutParams = LinearLayout.LayoutParams(0, height).apply {
                weight = 1f
                setMargins(margin, margin, margin, margin)
            }
            radius      = resources.getDimension(R.dimen.pair_card_corner_radius)
            cardElevation = resources.getDimension(R.dimen.pair_card_elevation)
            setCardBackgroundColor(
                if (!pair.isSelected) ContextCompat.getColor(context, R.color.pair_unselected)
                else themeColor
            )
            isClickable = true
            isFocusable = true
            foreground  = ContextCompat.getDrawable(context, android.R.drawable.list_selector_background)

            setOnClickListener       { togglePairSelection(symbol) }
            // Returning true consumes the long press, so it does not also trigger the tap that
            // toggles selection.
            setOnLongClickListener   { onPairLongPressed(symbol); true }

            val container = FrameLayout(this@PairsActivity).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                setPadding(padding, padding, padding, padding)
            }

            val symbolText = TextView(this@PairsActivity).apply {
                text = symbol; textSize = 14f
                setTextColor(Color.WHITE); gravity = Gravity.CENTER; setTypeface(null, Typeface.BOLD)
            }

            val infoText = TextView(this@PairsActivity).apply {
                // Shown only when the pair is selected; the same text format is rebuilt in
                // updatePairCardAppearance, so the two must stay in sync.
                text      = "Lot: ${pair.lotSize} | Trades: ${pair.numberOfTrades}"
                textSize  = 10f
                setTextColor(ThemeHelper.adjustColorAlpha(Color.WHITE, 0.65f))
                gravity   = Gravity.CENTER
                visibility = if (pair.isSelected) View.VISIBLE else View.GONE
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also { it.topMargin = 4 }
                id = View.generateViewId()
            }
            // The tag key is a resource id and the value is the runtime id from generateViewId.
            setTag(R.id.symbol_info, infoText.id)

            val checkmark = TextView(this@PairsActivity).apply {
                text = "✓"; textSize = 14f
                setTextColor(ThemeHelper.adjustColorAlpha(Color.WHITE, 0.8f))
                visibility = if (pair.isSelected) View.VISIBLE else View.GONE
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).also {
                    it.gravity     = Gravity.TOP or Gravity.END
                    it.topMargin   = 4
                    it.rightMargin = 6
                }
                id = View.generateViewId()
            }
            setTag(R.id.symbol_switch, checkmark.id)

            LinearLayout(this@PairsActivity).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).also { it.gravity = Gravity.CENTER }
                addView(symbolText); addView(infoText)
            }.also { container.addView(it) }.also { container.addView(checkmark) }

            addView(container)
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // SELECTION LOGIC
    // ══════════════════════════════════════════════════════════════════════════

    private fun togglePairSelection(symbol: String) {
        // Ignores symbols that are no longer in pairs. Each tap persists the full selection at
        // once.
        val pair = pairs[symbol] ?: return
        pair.isSelected = !pair.isSelected
        updatePairCardAppearance(symbol)
        saveAllPairsToManager()
        Toast.makeText(this, "$symbol ${if (pair.isSelected) "selected" else "unselected"}",
            Toast.LENGTH_SHORT).show()
    }

    private fun onPairLongPressed(symbol: String) {
        // A long press only opens the editor and does not change the selection. The pair becomes
        // selected only when the settings are saved.
        selectedPair = pairs[symbol]
        findViewById<TextView>(R.id.tvSelectedPair).text = "Configure $symbol"
        selectedPair?.let {
            findViewById<EditText>(R.id.etLotSize).setText(it.lotSize.toString())
            // Goes through setTradesValue so that the visible label and the hidden field start
            // equal.
            setTradesValue(it.numberOfTrades)
        }
        // Each long press opens with the pair's saved action chosen.
        selectAction(selectedPair?.action ?: "both")
        showSettingsSheet()
        pairCardViews[symbol]?.let { animatePairSelection(it) }
    }

    private fun animatePairSelection(view: View) {
        // Shrinks the card to 95% over 100 ms and then restores it, as feedback for the long
        // press.
        view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
        }.start()
    }

    // ── Save settings ─────────────────────────────────────────────────────────

    private fun savePairSettings() {
        // Does nothing if no pair was chosen by a long press.
        val pair         = selectedPair ?: return
        val tradesInput  = etNumberOfTradesHidden.text.toString()
        val lotSizeInput = findViewById<EditText>(R.id.etLotSize).text.toString()

        // Checks run in this order: empty fields, then number parsing, then positive values. For
        // example, lot "0.05" with trades "3" passes, while lot "0" fails with the lot-size
        // message.
        if (tradesInput.isEmpty()) { Toast.makeText(this, "Enter number of trades", Toast.LENGTH_SHORT).show(); return }
        if (lotSizeInput.isEmpty()) { Toast.makeText(this, "Enter lot size", Toast.LENGTH_SHORT).show(); return }

        try {
            val trades  = tradesInput.toInt()
            val lotSize = lotSizeInput.toDouble()
            if (trades <= 0)  { Toast.makeText(this, "Trades must be > 0", Toast.LENGTH_SHORT).show(); return }
            if (lotSize <= 0) { Toast.makeText(this, "Lot size must be > 0", Toast.LENGTH_SHORT).show(); return }

            pair.numberOfTrades = trades
            pair.lotSize        = lotSize
            pair.action         = selectedAction
            // Saving settings always selects the pair, even if it was unselected before.
            pair.isSelected     = true

            saveAllPairsToManager()
            updatePairCardAppearance(pair.symbol)
            Toast.makeText(this, "✓ ${pair.symbol}  Lots: $lotSize  Trades: $trades", Toast.LENGTH_LONG).show()
            // The sheet closes only after a successful save; on invalid input it stays open.
            hideSettingsSheet()
        } catch (e: NumberFormatException) {
            Toast.makeText(this, "Please enter valid numbers", Toast.LENGTH_SHORT).show()
        }
    }

    private fun updatePairCardAppearance(symbol: String) {
        // Returns silently when the card or the pair is missing, for example before the first load
        // has finished.
        val cardView = pairCardViews[symbol] ?: return
        val pair     = pairs[symbol] ?: return
        val themeColor = ThemeHelper.getThemeColor(this, "primary")
        cardView.setCardBackgroundColor(
            if (!pair.isSelected) ContextCompat.getColor(this, R.color.pair_unselected) else themeColor
        )
        // Update check mark
        (cardView.getTag(R.id.symbol_switch) as? Int)?.let { checkmarkId ->
            cardView.findViewById<TextView>(checkmarkId)?.visibility =
                if (pair.isSelected) View.VISIBLE else View.GONE
        }
        // Update info text
        (cardView.getTag(R.id.symbol_info) as? Int)?.let { infoId ->
            cardView.findViewById<TextView>(infoId)?.apply {
                text       = "Lot: ${pair.lotSize} | Trades: ${pair.numberOfTrades}"
                visibility = if (pair.isSelected) View.VISIBLE else View.GONE
            }
        }
    }

    private fun saveAllPairsToManager() {
        try {
            // Builds a new preferences object from scratch, not a copy, so the lot sizes, trade
            // counts and actions of unselected pairs are dropped. On the next load those pairs
            // fall back to server values and "both".
            val selectedPairs = pairs.filterValues { it.isSelected }
            symbolsManager.saveSymbolPreferences(
                SymbolPreferences(
                    useAllSymbols      = switchTradeAllSymbols.isChecked,
                    selectedSymbols    = selectedPairs.keys.toSet(),
                    defaultLotSize     = 0.0,
                    symbolLotSizes     = selectedPairs.mapValues { it.value.lotSize },
                    symbolTrades       = selectedPairs.mapValues { it.value.numberOfTrades },
                    symbolActions      = selectedPairs.mapValues { it.value.action }
                )
            )
        } catch (e: Exception) {
            // Persistence failures are only logged; the in-memory pairs keep the change for the
            // rest of the session.
            Log.e(TAG, "Save error: ${e.message}", e)
        }
    }

    private fun animateButtonClick(view: View) {
        // A briefer press effect than the card's: 97% scale for 80 ms, then back to full size over
        // 100 ms.
        view.animate().scaleX(0.97f).scaleY(0.97f).setDuration(80).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
        }.start()
    }

    override fun onBackPressed() {
        // While the settings sheet is open, Back only closes it; a second Back leaves the screen.
        if (settingsCard.visibility == View.VISIBLE) {
            hideSettingsSheet()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops a load that is still in progress, so it cannot touch views or
        // call finish on a destroyed activity.
        coroutineScope.cancel()
    }
}
