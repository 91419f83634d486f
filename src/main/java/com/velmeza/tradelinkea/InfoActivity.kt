/*
 * Shows the trading log kept by TradeLogManager as a list of rows that is rebuilt from scratch on
 * every refresh. A main-looper Handler reposts refreshRunnable every two seconds while the screen
 * is in the foreground and not paused. The isPaused flag ties together togglePause, onResume and
 * updatePauseUI. Clearing writes through TradeLogManager and redraws the list at once. Exporting
 * writes a text file to the cache and shares it through a FileProvider content URI.
 */
package com.velmeza.tradelinkea

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.velmeza.tradelinkea.utils.TradeLogManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The trading log: every TradeLogManager entry, newest first, refreshed live every
 * REFRESH_INTERVAL_MS until paused. The log can be shared as a text file or cleared.
 */
class InfoActivity : AppCompatActivity() {

    /**
     * Delay between refreshes; refreshRunnable uses it to schedule itself again after each run.
     */
    private val REFRESH_INTERVAL_MS = 2000L

    private lateinit var logContainer: LinearLayout
    private lateinit var tvLogCount: TextView
    private lateinit var tvStatus: TextView
    private lateinit var tvSignalTime: TextView
    private lateinit var tvTimestamp: TextView
    private lateinit var btnPauseIcon: ImageView
    private lateinit var btnPauseText: TextView
    private lateinit var statusDot: View

    private var isPaused = false
    /**
     * Bound to the main looper, so refreshLogs always runs on the UI thread and may touch views
     * directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * Each run refreshes and then posts itself again. One post therefore starts a chain that lasts
     * until removeCallbacks in onPause or togglePause stops it.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            refreshLogs()
            handler.postDelayed(this, REFRESH_INTERVAL_MS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        supportActionBar?.hide()

        logContainer = findViewById(R.id.logContainer)
        tvLogCount = findViewById(R.id.tvLogCount)
        tvStatus = findViewById(R.id.tvStatus)
        tvSignalTime = findViewById(R.id.tvSignalTime)
        tvTimestamp = findViewById(R.id.tvTimestamp)
        btnPauseIcon = findViewById(R.id.btnPauseIcon)
        btnPauseText = findViewById(R.id.btnPauseText)
        statusDot = findViewById(R.id.statusDot)

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<CardView>(R.id.btnPause).setOnClickListener { togglePause() }
        findViewById<CardView>(R.id.btnExport).setOnClickListener { exportLogs() }
        // Redraws right after clearing instead of waiting up to REFRESH_INTERVAL_MS for the next
        // tick.
        findViewById<ImageView>(R.id.btnClear).setOnClickListener {
            TradeLogManager.clearLogs(this)
            refreshLogs()
            Toast.makeText(this, "Trading log cleared", Toast.LENGTH_SHORT).show()
        }
        // onCreate draws the list once and does not start the timed chain; onResume starts it.
        updatePauseUI()
        refreshLogs()
    }

    override fun onResume() {
        super.onResume()
        // The first tick is delayed because onCreate or an earlier tick has just refreshed. While
        // paused, nothing is posted, so the pause holds across background and foreground.
        if (!isPaused) handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(refreshRunnable)
    }

    private fun togglePause() {
        isPaused = !isPaused
        // Removing the pending tick first matters: without it, resuming would start a second chain
        // beside the first, and the list would refresh twice as often.
        handler.removeCallbacks(refreshRunnable)
        // Resuming refreshes immediately, and run() also schedules the next tick.
        if (!isPaused) refreshRunnable.run()
        updatePauseUI()
    }

    private fun updatePauseUI() {
        btnPauseText.text = if (isPaused) "Resume" else "Pause"
        btnPauseIcon.setImageResource(if (isPaused) R.drawable.ic_play else R.drawable.ic_stop)
        tvStatus.text = if (isPaused) "PAUSED" else "LIVE"
        val color = ContextCompat.getColor(this, if (isPaused) R.color.status_orange else R.color.status_green)
        tvStatus.setTextColor(color)
        statusDot.alpha = if (isPaused) 0.4f else 1f
    }

    private fun refreshLogs() {
        // Reverses the order getLogs returns, so the last stored entry is drawn at the top. That
        // entry is also what firstOrNull reads below.
        val entries = TradeLogManager.getLogs(this).reversed()
        // Every row is rebuilt on every tick, so the work grows with the size of the log.
        logContainer.removeAllViews()
        val inflater = LayoutInflater.from(this)
        for (entry in entries) {
            // attachToRoot is false so the row gets logContainer's layout params; addView below
            // attaches it.
            val row = inflater.inflate(R.layout.log_entry_item, logContainer, false)
            val color = ContextCompat.getColor(this, typeColor(entry.type))
            row.findViewById<View>(R.id.logIndicator).setBackgroundColor(color)
            row.findViewById<TextView>(R.id.tvLogType).apply {
                text = entry.type.name
                setTextColor(color)
            }
            row.findViewById<TextView>(R.id.tvLogTime).text = timeFormat.format(Date(entry.timestamp))
            row.findViewById<TextView>(R.id.tvLogMessage).text = entry.message
            logContainer.addView(row)
        }
        // For example, 1 entry shows "1 entry", and 0 or 5 entries show "0 entries" or "5
        // entries".
        tvLogCount.text = "${entries.size} ${if (entries.size == 1) "entry" else "entries"}"
        // An empty log has no first entry and falls back to the placeholder text.
        tvSignalTime.text = entries.firstOrNull()?.let { "Last: ${dateTimeFormat.format(Date(it.timestamp))}" } ?: "No entries yet"
        // Time of this refresh, which shows that live updating is running.
        tvTimestamp.text = timeFormat.format(Date())
    }

    /**
     * The when covers all four LogType values. Because it is an exhaustive expression over the
     * enum, a new LogType will not compile until it is given a color here.
     */
    private fun typeColor(type: TradeLogManager.LogType): Int = when (type) {
        TradeLogManager.LogType.INFO -> R.color.status_blue
        TradeLogManager.LogType.SUCCESS -> R.color.status_green
        TradeLogManager.LogType.WARNING -> R.color.status_orange
        TradeLogManager.LogType.ERROR -> R.color.status_red
    }

    /** Writes the log to a text file in the cache and offers it to other apps. */
    private fun exportLogs() {
        // Not reversed, so the file keeps TradeLogManager's stored order, unlike the screen.
        val entries = TradeLogManager.getLogs(this)
        if (entries.isEmpty()) {
            Toast.makeText(this, "The trading log is empty", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            val text = entries.joinToString("\n") {
                "${dateTimeFormat.format(Date(it.timestamp))} [${it.type.name}] ${it.message}"
            }
            // The millisecond timestamp gives each export its own file name. Nothing here deletes
            // earlier export files from the cache.
            val file = File(cacheDir, "trading_log_${System.currentTimeMillis()}.txt")
            file.writeText(text)
            // The authority must match a FileProvider declared for the app whose paths include
            // cacheDir. Otherwise getUriForFile throws, and the catch below turns that into a
            // toast.
            val uri = FileProvider.getUriForFile(this, "${packageName}.provider", file)
            val share = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "Trading Log")
                putExtra(Intent.EXTRA_STREAM, uri)
                // Lets the receiving app read the content URI without any storage permission of
                // its own.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(share, "Export Trading Log"))
        } catch (e: Exception) {
            Toast.makeText(this, "Export failed: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
