/*
 * Displays one ScanResult passed in the Intent. If none can be read, it closes at once. Otherwise
 * it fills result and symbol and may insert the scan into ScanHistoryStore once. Then showResult
 * and setupClicks run; they read those lateinit fields, so they must come after the assignments.
 * tradeType decides the direction, the colors, the bull/bear split and whether a trade can be
 * placed. The trade button passes the parsed prices on to TradingActivity.
 */
package com.velmeza.tradelinkea.ai

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.velmeza.tradelinkea.R
import com.velmeza.tradelinkea.TradingActivity

/**
 * AiResultActivity
 * ----------------
 * Shows one chart analysis (extra "scan_result") for the broker symbol "scan_symbol".
 * With "save_to_db" = true (a fresh scan) it is saved to the scan history first; a scan
 * reopened from the history passes false, so it is not stored twice.
 */
class AiResultActivity : AppCompatActivity() {

    private lateinit var result: ScanResult
    private lateinit var symbol: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_result)

        // From API 33 the typed overload is used. Older versions use the deprecated one with a
        // safe cast, so an extra of the wrong type becomes null.
        val scan = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("scan_result", ScanResult::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("scan_result") as? ScanResult
        }
        // Returning here means result and symbol are never read uninitialised.
        if (scan == null) {
            Toast.makeText(this, "No scan result to show", Toast.LENGTH_LONG).show()
            finish()
            return
        }
        result = scan
        // A missing symbol becomes an empty string rather than null.
        symbol = intent.getStringExtra("scan_symbol") ?: ""

        // Saved once, when the activity is first created (not again on rotation)
        if (savedInstanceState == null && intent.getBooleanExtra("save_to_db", false)) {
            ScanHistoryStore(this).insert(result, symbol)
        }

        showResult()
        setupClicks()
    }

    /** "BUY" for a bullish scan, "SELL" for a bearish one, null when it is ranging. */
    private fun tradeType(): String? = when {
        // BULL is checked first, so "BULLISH" gives BUY, "BEARISH" gives SELL, and "RANGING" gives
        // null.
        result.trend.contains("BULL", ignoreCase = true) -> "BUY"
        result.trend.contains("BEAR", ignoreCase = true) -> "SELL"
        else -> null
    }

    /** A price as the model wrote it, e.g. "2,345.50", as a number. */
    private fun price(value: String?): Double? = value?.replace(",", "")?.trim()?.toDoubleOrNull()

    private fun showResult() {
        val type = tradeType()
        // The Triple is destructured into an emoji, a text color and a card background.
        val (emoji, color, background) = when (type) {
            "BUY"  -> Triple("🟢", R.color.ai_bullish, R.drawable.bg_signal_bullish)
            "SELL" -> Triple("🔴", R.color.ai_bearish, R.drawable.bg_signal_bearish)
            else   -> Triple("🟡", R.color.ai_ranging, R.drawable.bg_signal_ranging)
        }
        findViewById<LinearLayout>(R.id.cardSignal).setBackgroundResource(background)
        findViewById<TextView>(R.id.tvSignalEmoji).text = emoji
        findViewById<TextView>(R.id.tvSignalText).apply {
            text = result.trend
            setTextColor(getColor(color))
        }
        findViewById<TextView>(R.id.tvConfidenceLabel).text = "${result.confidence}% confidence"

        // Bull/bear meter: the confidence goes to the side the trend points to; ranging is 50/50
        val bull = when (type) {
            "BUY"  -> result.confidence
            "SELL" -> 100 - result.confidence
            else   -> 50
        }
        // For example, SELL at 70% confidence gives bull 30, shown as "Bull 30%" and "70% Bear".
        findViewById<TextView>(R.id.tvBullPercent).text = "Bull $bull%"
        findViewById<TextView>(R.id.tvBearPercent).text = "${100 - bull}% Bear"
        val bar = findViewById<View>(R.id.viewBullBar)
        // The bar's share of width comes from this weight relative to the weights of the other
        // children in its LinearLayout. The cast requires the bar's parent to be a LinearLayout.
        bar.layoutParams = (bar.layoutParams as LinearLayout.LayoutParams).apply { weight = bull.toFloat() }

        findViewById<TextView>(R.id.tvBias).text      = "Bias: ${result.bias}"
        findViewById<TextView>(R.id.tvTimeframe).text = "TF: ${result.timeframe}"
        // The symbol is shown in both the header pill and the details section.
        findViewById<TextView>(R.id.tvSymbolPill).text  = symbol
        findViewById<TextView>(R.id.tvSymbolValue).text = symbol

        // One chip per pattern, or the "none" line
        val layoutPatterns = findViewById<LinearLayout>(R.id.layoutPatterns)
        // The layout is cleared first so that any later call to showResult does not stack
        // duplicate chips.
        layoutPatterns.removeAllViews()
        result.patterns.forEach { pattern ->
            layoutPatterns.addView(TextView(this).apply {
                text = "◆  $pattern"
                setTextColor(getColor(R.color.ai_text_primary))
                setBackgroundResource(R.drawable.bg_signal_pill)
                // setPadding takes pixels, so the chip padding does not scale with screen density.
                setPadding(24, 12, 24, 12)
            })
        }
        findViewById<TextView>(R.id.tvNoPatterns).visibility =
            if (result.patterns.isEmpty()) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.tvSupportValue).text    = "Support: ${result.support ?: "—"}"
        findViewById<TextView>(R.id.tvResistanceValue).text = "Resistance: ${result.resistance ?: "—"}"

        // The trade setup only when the scan gives one
        val hasSetup = result.entry != null || result.stopLoss != null || result.takeProfit != null
        // Any one of entry, stop loss or take profit is enough to show the section; missing values
        // read as dashes.
        findViewById<LinearLayout>(R.id.layoutTradeSetup).visibility = if (hasSetup) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvEntryValue).text    = "Entry: ${result.entry ?: "—"}"
        findViewById<TextView>(R.id.tvSlValue).text       = "Stop loss: ${result.stopLoss ?: "—"}"
        findViewById<TextView>(R.id.tvTpValue).text       = "Take profit: ${result.takeProfit ?: "—"}"
        findViewById<TextView>(R.id.tvRrValue).text       = "Risk : reward  ${result.rrRatio ?: "—"}"
        findViewById<TextView>(R.id.tvStrategyValue).text = result.strategy ?: "—"

        // A trade needs a direction and an entry price
        val canTrade = type != null && price(result.entry) != null
        // For example, "BULLISH" with entry "2,345.50" shows the button. "RANGING", or an entry
        // such as "n/a" that cannot be parsed, hides it.
        findViewById<LinearLayout>(R.id.btnExecuteTrade).visibility = if (canTrade) View.VISIBLE else View.GONE
        // The label is set even when the button is hidden; with no direction it reads "EXECUTE"
        // followed by the symbol.
        findViewById<TextView>(R.id.tvExecuteLabel).text = "EXECUTE ${type ?: ""} $symbol"
    }

    private fun setupClicks() {
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        // The scanner is the screen below this one
        findViewById<View>(R.id.btnScanAgain).setOnClickListener { finish() }
        findViewById<View>(R.id.btnShare).setOnClickListener { shareResult() }
        findViewById<View>(R.id.btnExecuteTrade).setOnClickListener { executeTrade() }
    }

    private fun shareResult() {
        // The entry line is added only when an entry exists, and the strategy line only when it is
        // non-null. trim later drops the final newline.
        val text = buildString {
            appendLine("AI Chart Scan: $symbol (${result.timeframe})")
            appendLine("Trend: ${result.trend}, ${result.confidence}% confidence")
            appendLine("Bias: ${result.bias}")
            appendLine("Patterns: ${result.patterns.joinToString().ifEmpty { "none" }}")
            appendLine("Support: ${result.support ?: "—"}   Resistance: ${result.resistance ?: "—"}")
            if (result.entry != null) {
                appendLine("Entry: ${result.entry}   SL: ${result.stopLoss ?: "—"}   TP: ${result.takeProfit ?: "—"}   RR: ${result.rrRatio ?: "—"}")
            }
            result.strategy?.let { appendLine("Strategy: $it") }
        }
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "AI Chart Scan: $symbol")
            putExtra(Intent.EXTRA_TEXT, text.trim())
        }
        startActivity(Intent.createChooser(send, "Share scan"))
    }

    /** Hands the scan's trade to TradingActivity, which skips the pair filter for AI trades. */
    private fun executeTrade() {
        // A ranging scan returns without launching anything; the button is hidden in that case
        // anyway.
        val type = tradeType() ?: return
        // Prices that are missing or cannot be parsed are sent as 0.0, so a null take profit
        // arrives as TAKE_PROFIT 0.0.
        startActivity(
            Intent(this, TradingActivity::class.java)
                .putExtra("IS_AI_SCANNER", true)
                .putExtra("SYMBOL", symbol)
                .putExtra("TRADE_TYPE", type)
                .putExtra("ENTRY_PRICE", price(result.entry) ?: 0.0)
                .putExtra("TAKE_PROFIT", price(result.takeProfit) ?: 0.0)
                .putExtra("STOP_LOSS", price(result.stopLoss) ?: 0.0)
        )
    }
}
