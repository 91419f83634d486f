package com.velmeza.tradelinkea.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.velmeza.tradelinkea.R
import com.velmeza.tradelinkea.TradingActivity
import com.velmeza.tradelinkea.api.SignalCallback
import com.velmeza.tradelinkea.api.SignalListener
import com.velmeza.tradelinkea.api.models.Signal
import com.velmeza.tradelinkea.utils.SymbolsManager

/**
 * The foreground service MainActivity starts with START. It owns the SignalListener for the
 * product in its extras; every signal the listener accepts is broadcast as text (to the home
 * screen and to the floating icon) and handed to TradingActivity to be traded.
 */
class SignalListenerService : Service() {

    private val TAG = "SignalListenerService"

    private val NOTIFICATION_ID = 2002
    private val CHANNEL_ID = "signal_listener_channel"

    private var signalListener: SignalListener? = null
    private var productName: String = "Trading Robot"

    /**
     * Runs on the main thread, except for errors the listener reports from its scheduler thread.
     */
    private val signalCallback = object : SignalCallback {
        override fun onNewSignal(signal: Signal) {
            val signalInfo = "${signal.type.uppercase()} ${signal.symbol} @ ${signal.price} · " +
                    "TP ${signal.tp} · SL ${signal.sl} · ${signal.lots} lots"
            Log.d(TAG, "New signal ID=${signal.id}: $signalInfo")

            // MainActivity and FloatingIconService listen under different names; each gets it once.
            sendBroadcast(Intent("ACTION_SIGNAL_UPDATE").setPackage(packageName)
                .putExtra("EXTRA_SIGNAL_INFO", signalInfo))
            sendBroadcast(Intent("com.velmeza.aimobile.SIGNAL_UPDATE").setPackage(packageName)
                .putExtra("signal_info", signalInfo))
            updateNotification("Last signal: $signalInfo")

            executeSignal(signal)
        }

        override fun onError(error: String) {
            Log.e(TAG, "Signal listener error: $error")
            updateNotification(error)
            // After a critical error the listener has stopped itself; a service left running
            // would show START as STOP on the home screen while nothing listens.
            if (error.startsWith("Critical error")) {
                stopSelf()
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * startForeground comes first: a service started with startForegroundService must enter the
     * foreground promptly or the system stops it.
     */
    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        val notification = createNotification("Starting signal listener...")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    /**
     * Extras (as MainActivity sends them): PRODUCT_NAME, the name signal comments must match;
     * API_CODE and LICENSE_KEY, which take precedence over what LicenseValidator holds. A repeated
     * start keeps the listener that is already running.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (signalListener == null) {
            productName = intent?.getStringExtra("PRODUCT_NAME") ?: productName
            val apiCode = intent?.getStringExtra("API_CODE")
            val licenseKey = intent?.getStringExtra("LICENSE_KEY")

            val listener = SignalListener(this, signalCallback, productName)
            apiCode?.takeIf { it.isNotEmpty() }?.let { listener.setApiKey(it) }
            licenseKey?.takeIf { it.isNotEmpty() }?.let { listener.setLicenseKey(it) }
            signalListener = listener

            updateNotification("Listening for $productName signals")
            // A missing key is reported to onError and leaves the listener stopped.
            listener.startListening()
        }
        return START_STICKY
    }

    override fun onDestroy() {
        signalListener?.stopListening()
        signalListener = null
        super.onDestroy()
    }

    /**
     * TradingActivity trades it on screen or hands it to BackgroundTradingService; the number of
     * trades is the one saved for the symbol in PairsActivity.
     */
    private fun executeSignal(signal: Signal) {
        try {
            val trades = SymbolsManager(this).getSymbolPreferences().symbolTrades[signal.symbol] ?: 1
            val intent = Intent(this, TradingActivity::class.java).apply {
                // A service has no task of its own to start an activity in.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("SIGNAL_ID", signal.id)
                putExtra("SYMBOL", signal.symbol)
                putExtra("TRADE_TYPE", signal.type)
                putExtra("ENTRY_PRICE", signal.price)
                putExtra("TAKE_PROFIT", signal.tp)
                putExtra("STOP_LOSS", signal.sl)
                putExtra("LOT_SIZE", signal.lots)
                putExtra("COMMENT", signal.comment)
                putExtra("TRADES", trades)
                putExtra("IS_AI_SCANNER", false)
            }
            startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Could not start the trade for signal ID=${signal.id}", e)
            updateNotification("Trade error: ${e.message}")
        }
    }

    // ===== Notification =====

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "Signal Listener", NotificationManager.IMPORTANCE_LOW).apply {
                description = "Shows that the app is listening for trading signals"
            }
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
    }

    private fun createNotification(text: String): Notification {
        // A tap opens the app the way its launcher icon does.
        val pendingIntent = packageManager.getLaunchIntentForPackage(packageName)?.let {
            PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(productName)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(this, R.color.notification_color))
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .build()
    }

    /**
     * Posting under the foreground notification's id replaces it in place.
     */
    private fun updateNotification(text: String) {
        try {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
                .notify(NOTIFICATION_ID, createNotification(text))
        } catch (e: Exception) {
            Log.e(TAG, "Error updating notification", e)
        }
    }
}
