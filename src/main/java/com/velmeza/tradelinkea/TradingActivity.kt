/*
 * Runs one trade request taken from intent extras, either by handing it to
 * BackgroundTradingService or by driving a broker web terminal in an on-screen WebView. On the
 * visible path, onCreate resolves the credentials and builds a Signal from the extras, or later
 * fetches it by ID through ApiService. It then creates a WebViewTrader and loads the terminal; the
 * first finished page schedules the login. WebViewTrader reports back through the
 * WebViewTraderCallback methods: onLoginSuccess passes the signal and trade count on, and
 * onTradeSuccess counts results until the screen closes itself. The state these steps share is
 * signal, totalTradesToExecute, tradesExecuted, selectedCredentialId and attemptingLogin, and
 * delayed steps go through a main-looper Handler. onDestroy stops the colour animation, drops
 * queued posts and tears down the WebView.
 */
package com.velmeza.tradelinkea

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.animation.doOnEnd
import androidx.core.content.ContextCompat

import com.google.android.material.progressindicator.LinearProgressIndicator
import com.velmeza.tradelinkea.api.ApiService
import com.velmeza.tradelinkea.api.SignalsResponse
import com.velmeza.tradelinkea.api.models.Signal
import com.velmeza.tradelinkea.utils.CredentialsManager
import com.velmeza.tradelinkea.utils.SymbolsManager
import com.velmeza.tradelinkea.utils.TradeLogManager
import com.velmeza.tradelinkea.utils.TradingCredentials
import com.velmeza.tradelinkea.utils.TradingPreferences
import com.velmeza.tradelinkea.utils.WebViewTrader
import com.velmeza.tradelinkea.utils.WebViewTraderCallback

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TradingActivity : AppCompatActivity(), WebViewTraderCallback {

    /**
     * Log tag for Logcat only; the user-facing trade log goes through TradeLogManager.
     */
    private val TAG = "TradingActivity"

    /**
     * Nullable rather than lateinit so that the null check before setup and the cleanup in
     * onDestroy can run even when the view lookup failed.
     */
    private var webView: WebView? = null
    private lateinit var loadingProgressBar: LinearProgressIndicator
    private lateinit var statusText: TextView
    private lateinit var closeButton: Button
    /**
     * Read and written by the colour animation, whose end callback also reads back its current
     * colour.
     */
    internal lateinit var trademarkText: TextView

    private lateinit var webViewTrader: WebViewTrader
    private lateinit var apiService: ApiService
    private lateinit var credentialsManager: CredentialsManager
    private lateinit var symbolsManager: SymbolsManager

    /**
     * Starts as the intent extra and is overwritten in onCreate with the ID of the credentials
     * actually loaded, so every later lookup by this ID finds the same entry.
     */
    private var selectedCredentialId: String? = null
    private var signal: Signal? = null

    /**
     * Counts only WebViewTraderCallback successes; failures and the JavaScript bridge callbacks
     * leave it unchanged.
     */
    private var tradesExecuted = 0
    /**
     * Stays 0 when no signal exists; otherwise it is set from the clamped TRADES extra or, for
     * fetched signals, from the per-symbol preference.
     */
    private var totalTradesToExecute = 0
    /**
     * Bound to the main looper so the delayed login and finish calls run on the UI thread;
     * onDestroy clears it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Decides only which message the close button shows; closing happens either way.
     */
    private var allTradesExecuted = false
    private var isAiScanner = false

    /**
     * Set just before the terminal loads and cleared by the first page finish that has a URL, so
     * the login is scheduled once even when redirects finish more pages.
     */
    private var attemptingLogin = false

    // The endless trademark colour cycle, stopped in onDestroy
    private var trademarkAnimator: ValueAnimator? = null

    /**
     * Ordering matters here: the background branch returns before any view is inflated, and the
     * credential and symbol checks return before a WebView is set up. The later UI steps assume
     * that initViews and the manager setup succeeded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TradeLogManager.info(this, "TradingActivity started")
        Log.d(TAG, "TradingActivity started")

        val tradingPreferences = TradingPreferences(this)
        // When the preference asks for no trading UI, every trade extra is copied unchanged to the
        // service, and this activity never shows a layout.
        if (!tradingPreferences.shouldShowTradingUI()) {
            TradeLogManager.info(this, "Starting background trade execution...")

            try {
                val serviceIntent = Intent(this, BackgroundTradingService::class.java).apply {
                    putExtra("CREDENTIAL_ID", intent.getStringExtra("CREDENTIAL_ID"))
                    putExtra("SIGNAL_ID", intent.getLongExtra("SIGNAL_ID", 0L))
                    putExtra("SYMBOL", intent.getStringExtra("SYMBOL"))
                    putExtra("TRADE_TYPE", intent.getStringExtra("TRADE_TYPE"))
                    putExtra("ENTRY_PRICE", intent.getDoubleExtra("ENTRY_PRICE", 0.0))
                    putExtra("TAKE_PROFIT", intent.getDoubleExtra("TAKE_PROFIT", 0.0))
                    putExtra("STOP_LOSS", intent.getDoubleExtra("STOP_LOSS", 0.0))
                    // The defaults match the ones read further down, so a missing extra means the
                    // same thing on both paths. TRADES is forwarded as received, because the
                    // 1..100 clamp below applies only on this screen's path.
                    putExtra("LOT_SIZE", intent.getDoubleExtra("LOT_SIZE", 0.1))
                    putExtra("COMMENT", intent.getStringExtra("COMMENT"))
                    putExtra("TRADES", intent.getIntExtra("TRADES", 1))
                    putExtra("IS_AI_SCANNER", intent.getBooleanExtra("IS_AI_SCANNER", false))
                }

                // If this call or building the intent throws, the catch below logs the error,
                // shows a toast and still finishes, so this branch never falls through to the UI
                // setup.
                startForegroundService(serviceIntent)

                TradeLogManager.info(this, "Trade running in background. Check Trading Log for updates.")
                Toast.makeText(this, "Trade running in background. Check Trading Log for updates.", Toast.LENGTH_LONG).show()

                finish()
                return
            } catch (e: Exception) {
                val error = "Failed to start background service: ${e.message}"
                TradeLogManager.error(this, error)
                Toast.makeText(this, error, Toast.LENGTH_LONG).show()
                finish()
                return
            }
        }

        // supportActionBar may be null depending on the theme, hence the safe call on the next
        // line.
        setContentView(R.layout.activity_trading)
        supportActionBar?.hide()

        try {
            initViews()
            TradeLogManager.info(this, "UI views initialized")
        } catch (e: Exception) {
            val error = "Failed to initialize UI: ${e.message}"
            TradeLogManager.error(this, error)
            showErrorAndFinish(error)
            return
        }

        try {
            // All three objects must exist before the credential lookup below; if any constructor
            // throws, the activity finishes with the error.
            apiService = ApiService.create(this)
            credentialsManager = CredentialsManager(this)
            symbolsManager = SymbolsManager(this)
            TradeLogManager.info(this, "CredentialsManager, SymbolsManager, and ApiService initialized")
        } catch (e: Exception) {
            val error = "Failed to initialize managers: ${e.message}"
            TradeLogManager.error(this, error)
            showErrorAndFinish(error)
            return
        }

        selectedCredentialId = intent.getStringExtra("CREDENTIAL_ID")
        TradeLogManager.info(this, "Received CREDENTIAL_ID from intent: $selectedCredentialId")

        // With no CREDENTIAL_ID the first stored entry is used. Whatever order getAllCredentials
        // returns decides which account trades, and an empty store falls through to the
        // credentials prompt.
        val credentials: TradingCredentials? = if (selectedCredentialId != null) {
            TradeLogManager.info(this, "Attempting to load credentials for credentialId=$selectedCredentialId")
            credentialsManager.getCredentials(selectedCredentialId)
        } else {
            TradeLogManager.warning(this, "No CREDENTIAL_ID provided, attempting to load any available credentials")
            credentialsManager.getAllCredentials().firstOrNull()
        }

        if (credentials == null) {
            val error = "No credentials found for ID: $selectedCredentialId or no credentials available"
            TradeLogManager.error(this, error)
            showErrorAndPromptCredentials(error)
            return
        }

        // Writing back the resolved ID keeps the later platform-name lookups in the login and
        // trade callbacks consistent with the account used here.
        selectedCredentialId = credentials.credentialId
        TradeLogManager.info(
            this,
            "Using credentials: credentialId=${credentials.credentialId}, platform=${credentials.platformType}, " +
                    "accountId=${credentials.accountId}, server=${credentials.server}, serverName=${credentials.serverName}"
        )

        isAiScanner = intent.getBooleanExtra("IS_AI_SCANNER", false)

        val signalId = intent.getLongExtra("SIGNAL_ID", 0L)
        val symbol   = intent.getStringExtra("SYMBOL")
        val type     = intent.getStringExtra("TRADE_TYPE")
        val price    = intent.getDoubleExtra("ENTRY_PRICE", 0.0)
        val tp       = intent.getDoubleExtra("TAKE_PROFIT", 0.0)
        val sl       = intent.getDoubleExtra("STOP_LOSS", 0.0)
        val lots     = intent.getDoubleExtra("LOT_SIZE", 0.1)
        // An explicit COMMENT extra always wins; only its absence triggers the fallback. For
        // example, no COMMENT with IS_AI_SCANNER true gives "Ai Scanner", and with it false gives
        // an empty comment.
        val comment  = intent.getStringExtra("COMMENT") ?: if (isAiScanner) "Ai Scanner" else ""
        // Requested trade count, clamped to 1..100
        val requestedTrades = intent.getIntExtra("TRADES", 1).coerceIn(1, 100)

        TradeLogManager.info(
            this,
            "Intent extras: isAiScanner=$isAiScanner, id=$signalId, symbol='$symbol', type='$type', " +
                    "price=$price, tp=$tp, sl=$sl, lots=$lots, trades=$requestedTrades, comment='$comment'"
        )

        // A signal is built only when both symbol and type are non-blank. Prices left at 0.0 are
        // passed through as they are.
        if (!symbol.isNullOrBlank() && !type.isNullOrBlank()) {
            // AI-scanner trades skip the symbol whitelist entirely; server signals must pass it
            // unless useAllSymbols is on.
            if (!isAiScanner) {
                val prefs = symbolsManager.getSymbolPreferences()
                if (!prefs.useAllSymbols && !prefs.selectedSymbols.contains(symbol)) {
                    val msg = "Trade BLOCKED: $symbol is not selected for trading"
                    TradeLogManager.error(this, msg)
                    // The dialog is not cancelable, so the only ways out are its two buttons, and
                    // both end this activity.
                    AlertDialog.Builder(this)
                        .setTitle("Symbol Not Selected")
                        .setMessage("$symbol is not in your selected symbols list.\n\nPlease select it in Pairs first.")
                        .setPositiveButton("Select Symbols") { _, _ ->
                            startActivity(Intent(this, PairsActivity::class.java))
                            finish()
                        }
                        .setNegativeButton("Cancel") { _, _ -> finish() }
                        .setCancelable(false)
                        .show()
                    return
                }
            }

            // Local device time formatted in the default locale; the same string is used for both
            // timestamp arguments of the Signal.
            val serverTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())

            totalTradesToExecute = requestedTrades

            // Signals without an ID get a negative, time-based one
            val resolvedId = if (signalId != 0L) signalId else -System.currentTimeMillis()
            // The resolved ID and the timestamp are each passed twice, in the argument order the
            // Signal constructor declares.
            signal = Signal(
                resolvedId,
                resolvedId,
                symbol,
                type,
                price,
                tp,
                sl,
                lots,
                comment,
                serverTime,
                serverTime
            )
            val origin = if (isAiScanner) "AI Scanner" else "server signal"
            TradeLogManager.info(this, "✅ Signal pre-built from intent ($origin): ${signal}, Total trades: $totalTradesToExecute")
        } else {
            TradeLogManager.warning(this, "⚠️ No symbol+type in intent — will fetch from server (server signals only) or proceed without.")
        }

        try {
            // Copied into a local val so the smart cast to non-null holds through the setup calls.
            val wv = webView
            if (wv != null) {
                setupWebView(wv)
                // Constructed after setupWebView so that the WebView clients, which call
                // webViewTrader.login, are installed first.
                webViewTrader = WebViewTrader(wv, credentials, this)
                attemptingLogin = true
                statusText.text = "Loading ${credentials.platformType} platform..."
                loadingProgressBar.visibility = View.VISIBLE

                // Pre-arm the trader with the pending signal; otherwise just load the terminal.
                val sig = signal
                if (sig != null) {
                    // The same signal and count are passed to executeTrade again in onLoginSuccess
                    // once the login completes.
                    webViewTrader.executeTrade(sig, totalTradesToExecute)
                    TradeLogManager.info(this, "✅ Pre-armed WebViewTrader: ${sig.symbol} ${sig.type} x${totalTradesToExecute}")
                } else {
                    TradeLogManager.warning(this, "No pre-built signal — loading terminal without trade")
                    webViewTrader.loadTradingTerminal()
                }
                TradeLogManager.info(this, "Loading trading terminal for platform=${credentials.platformType}")
            } else {
                val error = "WebView is null, cannot initialize WebViewTrader"
                TradeLogManager.error(this, error)
                // finish() does not end onCreate, so the close button and animation setup below
                // still run before the activity goes away.
                showErrorAndFinish(error)
            }
        } catch (e: Exception) {
            val error = "Failed to initialize trading platform: ${e.message}"
            TradeLogManager.error(this, error)
            showErrorAndFinish(error)
        }

        // Finishes in both cases; allTradesExecuted only chooses between the cancelled and the
        // already-executed message.
        closeButton.setOnClickListener {
            if (!allTradesExecuted) {
                TradeLogManager.info(this, "Trade was cancelled")
                Toast.makeText(this, "Trade was cancelled", Toast.LENGTH_SHORT).show()
            } else {
                TradeLogManager.info(this, "Trade already executed")
                Toast.makeText(this, "Trade already executed", Toast.LENGTH_SHORT).show()
            }
            finish()
        }

        try {
            // The animation is decorative, so a failure is logged and the trading flow continues.
            startTrademarkAnimation()
        } catch (e: Exception) {
            TradeLogManager.error(this, "Error starting trademark animation: ${e.message}")
        }

        // Fetch from the server only for server signals with a known ID
        if (signal == null && signalId > 0 && !isAiScanner) {
            TradeLogManager.info(this, "Incomplete signal data, fetching from server for ID=$signalId")
            // The terminal has already started loading without a trade at this point, and the
            // fetched signal is handed to the trader when the network call returns.
            fetchSignalDetails(signalId)
        } else if (signal == null) {
            TradeLogManager.warning(this, "No signal data and no fallback path — terminal will load without a pending trade")
        }
    }

    /**
     * Every lookup must match a view in activity_trading; onCreate catches any failure and closes
     * the screen.
     */
    private fun initViews() {
        webView = findViewById(R.id.trading_webview)
        loadingProgressBar = findViewById(R.id.loading_progress)
        statusText = findViewById(R.id.status_text)
        closeButton = findViewById(R.id.close_button)
        trademarkText = findViewById(R.id.trademark_text)
    }

    /**
     * Configures the WebView to behave like a desktop browser and wires three callbacks: page
     * progress, page finish (which triggers login) and errors, plus the JavaScript bridge.
     */
    private fun setupWebView(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // A desktop Windows Chrome user-agent string, so servers that choose a layout by user
            // agent see a desktop browser; getForceDesktopJS handles pages that decide in the
            // browser instead.
            userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36"
            // Wide viewport plus overview mode lay the page out at its own width and scale it down
            // to fit, which the zoom settings below then let the user adjust.
            useWideViewPort = true
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_DEFAULT
            databaseEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        TradeLogManager.info(this, "WebView settings configured")

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Hides the bar only at 100%, so each new page load shows it again until that page
                // completes.
                loadingProgressBar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }

            override fun onConsoleMessage(message: String, lineNumber: Int, sourceID: String) {
                // Routes the page's console output into the trade log, which is where site-side
                // script errors become visible.
                TradeLogManager.info(this@TradingActivity, "WebView Console: $message at $sourceID:$lineNumber")
            }
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Runs on every finished page, not only the first, because the mobile styles can
                // return on each navigation.
                view?.evaluateJavascript(getForceDesktopJS()) { /* no-op */ }

                // The 1500 ms delay gives the page's own scripts time to build the login form
                // before WebViewTrader looks for it.
                if (attemptingLogin && url != null) {
                    val credential = credentialsManager.getCredentials(selectedCredentialId)
                    statusText.text = "Attempting to login to ${credential?.platformType ?: "Unknown"}..."
                    // The flag is cleared synchronously below, so a second page finish inside the
                    // delay does not queue another login.
                    handler.postDelayed({ webViewTrader.login() }, 1500)
                    attemptingLogin = false
                    TradeLogManager.info(
                        this@TradingActivity,
                        "Page finished loading, attempting login for platform=${credential?.platformType ?: "Unknown"}, url=$url"
                    )
                }
            }

            // Loading each URL into the same WebView and returning true keeps every link and
            // redirect inside this screen instead of opening another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            // Reports the failure on screen but keeps the activity open, so a failed sub-resource
            // does not end the trade flow.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                val error = "WebView error: $description"
                TradeLogManager.error(this@TradingActivity, error)
                showError(error)
            }
        }

        // Exposes WebAppInterface to page scripts as window.AndroidTrader; only its
        // @JavascriptInterface methods are callable from the page.
        webView.addJavascriptInterface(WebAppInterface(), "AndroidTrader")
        // Enable WebView debugging in debuggable builds — access via chrome://inspect on connected PC
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        // Hardware-accelerate the WebView rendering
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        TradeLogManager.info(this, "WebView JavaScript interface and debugging enabled")
    }

    /**
     * Called by WebViewTrader after the login step. With a signal it starts the trades; without
     * one, for example while a server fetch is still pending, it only reports the login.
     */
    override fun onLoginSuccess() {
        val sig = signal
        if (sig != null) {
            val platformType = credentialsManager.getCredentials(selectedCredentialId)?.platformType ?: "Unknown"
            val tradeText = "Executing trade(s) on $platformType: ${sig.symbol} ${sig.type} ($totalTradesToExecute trade${if (totalTradesToExecute > 1) "s" else ""})"
            statusText.text = tradeText
            TradeLogManager.info(this, tradeText)
            webViewTrader.executeTrade(sig, totalTradesToExecute)
        } else {
            val platformType = credentialsManager.getCredentials(selectedCredentialId)?.platformType ?: "Unknown"
            val statusMsg = "Logged in to $platformType platform"
            statusText.text = statusMsg
            TradeLogManager.info(this, statusMsg)
        }
    }

    /**
     * Neither button retries the login: Close ends the screen, and Edit Credentials opens
     * MetaTraderActivity before ending it. Dismissing the dialog with Back leaves the screen open
     * on the terminal.
     */
    override fun onLoginFailure(errorMessage: String) {
        val platformType = credentialsManager.getCredentials(selectedCredentialId)?.platformType ?: "Unknown"
        val message = "Login failed for platform=$platformType: $errorMessage"
        TradeLogManager.error(this, message)

        AlertDialog.Builder(this)
            .setTitle("$platformType Login Failed")
            .setMessage("Could not login to the $platformType trading platform.\n\nError: $errorMessage")
            .setPositiveButton("Close") { _, _ -> finish() }
            .setNeutralButton("Edit Credentials") { _, _ ->
                startActivity(Intent(this, MetaTraderActivity::class.java))
                finish()
            }
            .show()
    }

    override fun onTradeSuccess(message: String) {
        // Example: with 3 trades requested, the third success sets allTradesExecuted and closes
        // the screen 2 s later.
        tradesExecuted++
        val platformType = credentialsManager.getCredentials(selectedCredentialId)?.platformType ?: "Unknown"
        // The counter is shown before the total check, so the last success reads for example
        // "Trade 3/3 executed".
        val toastMessage = "Trade $tradesExecuted/$totalTradesToExecute executed on $platformType: $message"
        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show()
        TradeLogManager.success(this, toastMessage)

        // The screen closes once every requested trade has succeeded.
        if (tradesExecuted >= totalTradesToExecute) {
            statusText.text = "All $totalTradesToExecute trade(s) executed on $platformType"
            allTradesExecuted = true
            TradeLogManager.success(this, "All $totalTradesToExecute trade(s) executed on $platformType")
            // The 2000 ms delay keeps the final status and toast visible before the screen closes.
            handler.postDelayed({ finish() }, 2000)
        }
    }

    /**
     * The failure is not counted. For example, with 3 requested, 2 successes and 1 failure,
     * tradesExecuted stays 2, so the screen remains open until the user closes it.
     */
    override fun onTradeFailure(errorMessage: String) {
        val error = "Trade execution failed: $errorMessage"
        TradeLogManager.error(this, error)
        showError(error)

        // Finish only if the successes had already reached the total.
        if (tradesExecuted >= totalTradesToExecute) {
            handler.postDelayed({ finish() }, 3000)
        } else {
            TradeLogManager.info(this, "Continuing with remaining trades (${tradesExecuted}/${totalTradesToExecute})")
        }
    }

    /**
     * Used only for server signals whose extras lacked symbol or type. It downloads the full
     * signal list and picks the entry with the matching ID.
     */
    private fun fetchSignalDetails(signalId: Long) {
        statusText.text = "Fetching signal details..."
        loadingProgressBar.visibility = View.VISIBLE
        TradeLogManager.info(this, "Fetching signal details for signalId=$signalId")

        // A null or empty key is treated alike, and the screen closes without making a network
        // call.
        val apiKey = ApiService.getApiKey()?.takeIf { it.isNotEmpty() }
        if (apiKey == null) {
            val error = "API key not configured"
            TradeLogManager.error(this, error)
            showErrorAndFinish(error)
            return
        }

        apiService.getSignals(apiKey).enqueue(object : Callback<SignalsResponse> {
            // Retrofit delivers this on the main thread on Android, so views and fields are
            // updated directly. Every path that does not reach the return inside the found branch
            // falls through to the error at the end.
            override fun onResponse(call: Call<SignalsResponse>, response: Response<SignalsResponse>) {
                loadingProgressBar.visibility = View.GONE
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null && body.success) {
                        val fetchedSignal = body.signals.find { it.id == signalId }
                        if (fetchedSignal != null) {
                            val prefs = symbolsManager.getSymbolPreferences()
                            // The fetched symbol must pass the same whitelist as intent signals,
                            // since this path is only taken for server signals.
                            if (!prefs.useAllSymbols && !prefs.selectedSymbols.contains(fetchedSignal.symbol)) {
                                val error = "Trade BLOCKED: ${fetchedSignal.symbol} is not selected for trading"
                                TradeLogManager.error(this@TradingActivity, error)
                                showErrorAndFinish(error)
                                return
                            }

                            // Trade count comes from the per-symbol preference
                            totalTradesToExecute = (prefs.symbolTrades[fetchedSignal.symbol] ?: 1).coerceIn(1, 100)

                            // Stored before pre-arming so that onLoginSuccess, if it runs later,
                            // finds this signal and passes it to the trader again.
                            signal = fetchedSignal
                            val credentialId = selectedCredentialId
                            if (credentialId != null) {
                                // Pre-arm the trader with the fetched signal
                                webViewTrader.executeTrade(fetchedSignal, totalTradesToExecute)
                                statusText.text = "Processing signal: ${signal?.symbol} ${signal?.type} ($totalTradesToExecute trade${if (totalTradesToExecute > 1) "s" else ""})"
                                TradeLogManager.info(
                                    this@TradingActivity,
                                    "Signal fetched and pre-armed: ${fetchedSignal.symbol} ${fetchedSignal.type}, " +
                                            "Total trades: $totalTradesToExecute"
                                )
                            } else {
                                val error = "No credentials selected"
                                TradeLogManager.error(this@TradingActivity, error)
                                showErrorAndPromptCredentials(error)
                            }
                            // Returns out of onResponse so the generic error below is not shown
                            // after a successful match.
                            return
                        }
                    }
                }
                // Reached for unsuccessful HTTP codes and also for a successful response whose
                // body is null, reports success false, or lacks the ID. A 200 response without the
                // signal therefore logs responseCode=200.
                val error = "Failed to fetch signal details: responseCode=${response.code()}"
                TradeLogManager.error(this@TradingActivity, error)
                showErrorAndFinish(error)
            }

            // Called on network or parsing failures; the screen closes, since no trade can be
            // built without the signal.
            override fun onFailure(call: Call<SignalsResponse>, t: Throwable) {
                loadingProgressBar.visibility = View.GONE
                val error = "Network error fetching signal: ${t.message}"
                TradeLogManager.error(this@TradingActivity, error)
                showErrorAndFinish(error)
            }
        })
    }

    /**
     * Disables stylesheet links whose media query targets small screens, strips common mobile
     * class names from the html and body elements, and rewrites the viewport meta tag. The
     * function is wrapped so it can run repeatedly without leaking variables into the page.
     */
    private fun getForceDesktopJS(): String {
        return """
            (function() {
                var mobileCss = document.querySelectorAll('link[media*="only screen and (max-width"], link[media*="screen and (max-device-width"]');
                for (var i = 0; i < mobileCss.length; i++) {
                    mobileCss[i].disabled = true;
                }
                document.documentElement.classList.remove('mobile', 'mobile-view', 'mobile-site');
                document.body.classList.remove('mobile', 'mobile-view', 'mobile-site');
                var viewportMeta = document.querySelector('meta[name="viewport"]');
                if (viewportMeta) {
                    viewportMeta.content = 'width=device-width, initial-scale=1.0, maximum-scale=1.0';
                }
            })();
        """.trimIndent()
    }

    /**
     * Logs, shows the message in the status line and as a long toast, but leaves the activity
     * running.
     */
    private fun showError(message: String) {
        TradeLogManager.error(this, message)
        statusText.text = message
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Used for errors the screen cannot recover from; the message is shown before finish() starts
     * closing the activity.
     */
    private fun showErrorAndFinish(message: String) {
        showError(message)
        finish()
    }

    /**
     * Shows a dialog instead of a toast. Both buttons end the activity, and FORCE_UPDATE is passed
     * to MetaTraderActivity on the add path.
     */
    private fun showErrorAndPromptCredentials(message: String) {
        TradeLogManager.error(this, message)
        statusText.text = message
        AlertDialog.Builder(this)
            .setTitle("Credentials Error")
            .setMessage("$message\nWould you like to add credentials now?")
            .setPositiveButton("Add Credentials") { _, _ ->
                val intent = Intent(this, MetaTraderActivity::class.java)
                intent.putExtra("FORCE_UPDATE", true)
                startActivity(intent)
                finish()
            }
            .setNegativeButton("Cancel") { _, _ -> finish() }
            .show()
    }

    /**
     * Fades the trademark text through three theme colours, two seconds per step, and repeats
     * until onDestroy stops it.
     */
    private fun startTrademarkAnimation() {
        val colors = arrayOf(
            ContextCompat.getColor(this, R.color.accent_color),
            ContextCompat.getColor(this, R.color.status_green),
            ContextCompat.getColor(this, R.color.status_red)
        )
        // The first pass fades from the accent colour to green; later passes are set up by the end
        // callback below.
        val colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), colors[0], colors[1])
        trademarkAnimator = colorAnimator
        colorAnimator.duration = 2000
        colorAnimator.addUpdateListener { animator ->
            trademarkText.setTextColor(animator.animatedValue as Int)
        }
        // Cycle to the next color each time an animation pass ends
        colorAnimator.doOnEnd {
            // The next target comes from the colour the text ends on: after green (index 1) it is
            // red (index 2), and after red it wraps to index 0. A colour not in the array gives -1
            // + 1 = 0.
            val nextIndex = (colors.indexOf(trademarkText.currentTextColor) + 1) % colors.size
            colorAnimator.setObjectValues(trademarkText.currentTextColor, colors[nextIndex])
            // Restarting inside the end callback keeps the cycle running until onDestroy removes
            // this listener.
            colorAnimator.start()
        }
        colorAnimator.start()
    }

    /**
     * Teardown order: animator, then queued posts, then the WebView.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Listeners are removed before cancel because cancel fires the end callback, which would
        // otherwise restart the animation.
        trademarkAnimator?.apply { removeAllListeners(); cancel() }
        // A login or finish still queued must not reach the destroyed WebView and views.
        handler.removeCallbacksAndMessages(null)
        try {
            webView?.let { wv ->
                wv.loadUrl("about:blank")
                wv.clearHistory()
                wv.clearCache(true)
                wv.destroy()
                TradeLogManager.info(this, "WebView cleaned up successfully")
            } ?: TradeLogManager.info(this, "WebView was null, no cleanup needed")
        } catch (e: Exception) {
            TradeLogManager.error(this, "Error cleaning up WebView: ${e.message}")
        }
        TradeLogManager.info(this, "TradingActivity destroyed")
    }

    /**
     * Callbacks that page scripts can call through the AndroidTrader name. WebView invokes them on
     * a background thread, so the methods that touch views post their work to the UI thread.
     */
    private inner class WebAppInterface {
        @JavascriptInterface
        fun onTradeSuccess(result: String) {
            runOnUiThread {
                val platformType = credentialsManager.getCredentials(selectedCredentialId)?.platformType ?: "Unknown"
                val statusMsg = "Trade executed on $platformType: $result"
                statusText.text = statusMsg
                TradeLogManager.success(this@TradingActivity, statusMsg)
                Toast.makeText(this@TradingActivity, statusMsg, Toast.LENGTH_SHORT).show()
            }
        }

        @JavascriptInterface
        fun onTradeFailure(error: String) {
            runOnUiThread {
                val errorMsg = "Trade error: $error"
                TradeLogManager.error(this@TradingActivity, errorMsg)
                showError(errorMsg)
            }
        }

        @JavascriptInterface
        fun logMessage(message: String) {
            TradeLogManager.info(this@TradingActivity, "WebView JS: $message")
        }
    }
}
