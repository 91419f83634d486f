/*
 * BackgroundTradingService runs one trade request as a foreground service. onCreate builds the
 * managers and posts the ongoing notification. onStartCommand reads the signal from intent extras,
 * resolves the credentials and validates the input. It stores the signal and trade count in
 * fields, then loads the trading page in an off-screen WebView through WebViewTrader. Progress
 * then arrives through the WebViewTraderCallback methods: login success starts execution, each
 * trade success increments a counter until the target is reached, and any failure stops the
 * service, whose onDestroy tears the WebView down.
 */
package com.velmeza.tradelinkea

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.app.NotificationCompat
import com.velmeza.tradelinkea.api.models.Signal
import com.velmeza.tradelinkea.utils.CredentialsManager
import com.velmeza.tradelinkea.utils.SymbolsManager
import com.velmeza.tradelinkea.utils.TradeLogManager
import com.velmeza.tradelinkea.utils.TradingCredentials
import com.velmeza.tradelinkea.utils.WebViewTrader
import com.velmeza.tradelinkea.utils.WebViewTraderCallback

class BackgroundTradingService : Service(), WebViewTraderCallback {

    private val TAG = "BackgroundTradingService"
    private val NOTIFICATION_CHANNEL_ID = "TradingServiceChannel"
    private val NOTIFICATION_ID = 1

    /**
     * Both managers are set only in onCreate. If that fails, stopSelf is called, and a later
     * onStartCommand touching them throws; its catch block logs the error and stops the service.
     */
    private lateinit var credentialsManager: CredentialsManager
    private lateinit var symbolsManager: SymbolsManager

    private var webView: WebView? = null
    private var webViewTrader: WebViewTrader? = null
    /**
     * Kept between onStartCommand and the asynchronous onLoginSuccess callback, which is where the
     * trade is actually placed.
     */
    private var signal: Signal? = null
    private var selectedCredentialId: String? = null
    /**
     * tradesExecuted counts onTradeSuccess callbacks against totalTradesToExecute; both are reset
     * for each new start command.
     */
    private var tradesExecuted = 0
    private var totalTradesToExecute = 0

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "BackgroundTradingService created")

        try {
            credentialsManager = CredentialsManager(this)
            symbolsManager = SymbolsManager(this)
            startForegroundServiceNotification()
        } catch (e: Exception) {
            Log.e(TAG, "Error initializing managers: ${e.message}")
            TradeLogManager.error(this, "Failed to initialize trading service: ${e.message}")
            stopSelf()
        }
    }

    private fun startForegroundServiceNotification() {
        // Notification channels exist only from Android O onward, and posting to a missing channel
        // there fails, so the channel is created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "Trading Service",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            serviceChannel.description = "Channel for Background Trading Service"
            val manager = getSystemService(NotificationManager::class.java)
            manager!!.createNotificationChannel(serviceChannel)
        }

        val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setContentTitle("Trading Service")
            .setContentText("Running background trade execution...")
            .setSmallIcon(android.R.drawable.ic_notification_overlay)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        // Promotes the service to the foreground, as Android requires soon after a service is
        // started with startForegroundService on O and later.
        startForeground(NOTIFICATION_ID, notification)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "BackgroundTradingService started")

        if (intent == null) {
            Log.e(TAG, "Service started with null intent")
            TradeLogManager.error(this, "Service started with null intent")
            stopSelf()
            // START_NOT_STICKY means the system does not recreate the service after killing it
            // unless new start intents are pending.
            return START_NOT_STICKY
        }

        try {
            TradeLogManager.info(this, "Starting background trade execution...")

            // Retrieve credential ID and signal details
            selectedCredentialId = intent.getStringExtra("CREDENTIAL_ID")
            // Missing extras fall back to defaults. SIGNAL_ID becomes 0 (an AI-scanner trade has
            // none) and SYMBOL and TRADE_TYPE become empty, which the validation below rejects.
            // Prices default to 0.0 and LOT_SIZE to 0.1.
            val isAiScanner = intent.getBooleanExtra("IS_AI_SCANNER", false)
            val signalId = intent.getLongExtra("SIGNAL_ID", 0L)
            val symbol = intent.getStringExtra("SYMBOL") ?: ""
            val tradeType = intent.getStringExtra("TRADE_TYPE") ?: ""
            val entryPrice = intent.getDoubleExtra("ENTRY_PRICE", 0.0)
            val takeProfit = intent.getDoubleExtra("TAKE_PROFIT", 0.0)
            val stopLoss = intent.getDoubleExtra("STOP_LOSS", 0.0)
            val lotSize = intent.getDoubleExtra("LOT_SIZE", 0.1)
            val comment = intent.getStringExtra("COMMENT") ?: if (isAiScanner) "Ai Scanner" else ""
            val trades = intent.getIntExtra("TRADES", 1)

            // Get credentials
            val credentials = if (selectedCredentialId != null) {
                credentialsManager.getCredentials(selectedCredentialId)
            } else {
                credentialsManager.getAllCredentials().firstOrNull()
            }

            if (credentials == null) {
                TradeLogManager.error(this, "No trading credentials found")
                stopSelf()
                return START_NOT_STICKY
            }

            // Records the id that was actually resolved, so the fallback-to-first case is tracked
            // as well.
            selectedCredentialId = credentials.credentialId
            TradeLogManager.info(this,
                "Using credentials: ${credentials.platformType} - ${credentials.accountId}")

            // Validate signal data
            if ((signalId <= 0 && !isAiScanner) || symbol.isEmpty() || tradeType.isEmpty()) {
                TradeLogManager.error(this, "Invalid signal data")
                stopSelf()
                return START_NOT_STICKY
            }

            // Determine how many trades to execute
            val useAllSymbols = symbolsManager.getSymbolPreferences().useAllSymbols
            // When all symbols are used, exactly one trade is run regardless of TRADES. Otherwise
            // the count is clamped: TRADES=250 gives 100, TRADES=0 gives 1.
            totalTradesToExecute = if (useAllSymbols) 1 else trades.coerceIn(1, 100)
            // A new signal counts its own trades from zero.
            tradesExecuted = 0

            signal = Signal(
                signalId, signalId, symbol, tradeType,
                entryPrice, takeProfit, stopLoss, lotSize, comment, "", ""
            )

            TradeLogManager.info(this,
                "Processing signal: $symbol $tradeType ($totalTradesToExecute trade${if (totalTradesToExecute > 1) "s" else ""})")

            // Returns after the page load has started; the trade itself happens later in
            // onLoginSuccess.
            setupBackgroundWebView(credentials)

        } catch (e: Exception) {
            Log.e(TAG, "Error in onStartCommand: ${e.message}", e)
            TradeLogManager.error(this, "Trade execution failed: ${e.message}")
            stopSelf()
        }

        return START_NOT_STICKY
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupBackgroundWebView(credentials: TradingCredentials) {
        try {
            // A WebView still running an earlier signal's page is destroyed before it is replaced.
            webView?.destroy()
            // Built on the application context with no parent view, so the page runs without any
            // visible UI.
            webView = WebView(applicationContext).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // The page receives a desktop Windows browser user-agent string instead of the
                // default mobile one.
                settings.userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36"
                settings.cacheMode = WebSettings.LOAD_DEFAULT
            }

            // The service passes itself as the callback, so WebViewTrader reports login and trade
            // results to the methods below.
            webViewTrader = WebViewTrader(webView!!, credentials, this)

            TradeLogManager.info(this, "Loading ${credentials.platformType} platform...")

            webViewTrader?.loadTradingTerminal() ?: run {
                TradeLogManager.error(this, "Failed to create WebView")
                stopSelf()
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error setting up WebView: ${e.message}", e)
            TradeLogManager.error(this, "Failed to initialize trading platform: ${e.message}")
            stopSelf()
        }
    }

    override fun onLoginSuccess() {
        try {
            // Without a stored signal there is nothing to execute, so a successful login just ends
            // the service.
            signal?.let { sig ->
                TradeLogManager.success(this, "Login successful, executing trade(s)...")
                // The whole count is handed over in one call; completion is tracked per trade in
                // onTradeSuccess.
                webViewTrader?.executeTrade(sig, totalTradesToExecute)
            } ?: run {
                TradeLogManager.info(this, "Login successful")
                stopSelf()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in onLoginSuccess: ${e.message}", e)
            TradeLogManager.error(this, "Trade execution failed after login: ${e.message}")
            stopSelf()
        }
    }

    override fun onLoginFailure(errorMessage: String) {
        TradeLogManager.error(this, "Login failed: $errorMessage")
        stopSelf()
    }

    override fun onTradeSuccess(message: String) {
        try {
            // With a target of 3, the third success logs completion and stops the service; the
            // first two only log progress.
            tradesExecuted++
            TradeLogManager.success(this,
                "Trade $tradesExecuted/$totalTradesToExecute executed: $message")

            // Stop when all trades are complete
            if (tradesExecuted >= totalTradesToExecute) {
                TradeLogManager.success(this,
                    "All $totalTradesToExecute trade(s) completed successfully")
                stopSelf()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in onTradeSuccess: ${e.message}", e)
            stopSelf()
        }
    }

    override fun onTradeFailure(errorMessage: String) {
        // A single failure stops the service, and any remaining trades in the batch are not
        // attempted.
        TradeLogManager.error(this, "Trade failed: $errorMessage")
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Blanks the page and clears history and cache, disk files included, before destroy()
            // frees the WebView.
            webView?.apply {
                loadUrl("about:blank")
                clearHistory()
                clearCache(true)
                destroy()
            }
            // Fields are nulled so that no later callback reaches the destroyed WebView through
            // webViewTrader.
            webView = null
            webViewTrader = null
        } catch (e: Exception) {
            Log.e(TAG, "Error cleaning up WebView: ${e.message}", e)
        }
        Log.d(TAG, "BackgroundTradingService destroyed")
    }
}
