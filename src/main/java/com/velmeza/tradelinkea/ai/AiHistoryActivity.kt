/*
 * Lists saved chart scans from ScanHistoryStore. Every onResume, row delete and clear reloads the
 * whole list from the store into the inner HistoryAdapter, so the store is the only source of
 * truth. The adapter is an inner class, which lets rows reach store, refresh and open directly.
 * Opening a row hands its saved ScanResult to AiResultActivity with saving turned off.
 */
package com.velmeza.tradelinkea.ai

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmeza.tradelinkea.R
import com.velmeza.tradelinkea.databinding.ItemAiHistoryBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * AiHistoryActivity
 * -----------------
 * Past AI chart scans, newest first. A tap reopens one in AiResultActivity (not saved again);
 * the bin on a row deletes it; the header bin clears the whole history.
 */
class AiHistoryActivity : AppCompatActivity() {

    /**
     * Created in onCreate; the row click handlers read it later.
     */
    private lateinit var store: ScanHistoryStore
    private lateinit var tvScanCount: TextView
    private lateinit var layoutEmpty: LinearLayout
    private lateinit var recycler: RecyclerView
    /**
     * An inner adapter, so its click handlers can call the activity's open, refresh and store.
     */
    private val adapter = HistoryAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_history)
        store = ScanHistoryStore(this)

        tvScanCount = findViewById(R.id.tvScanCount)
        layoutEmpty = findViewById(R.id.layoutEmptyHistory)
        recycler    = findViewById(R.id.recyclerHistory)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<View>(R.id.btnClearHistory).setOnClickListener { confirmClear() }
    }

    /**
     * Reloading here also picks up scans saved since the last visit, such as after returning from
     * a fresh scan.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    /**
     * The whole list is replaced each time, hence notifyDataSetChanged rather than per-item
     * notifications.
     */
    private fun refresh() {
        val records = store.getAll()
        adapter.records = records
        adapter.notifyDataSetChanged()
        // Only exactly one record is singular; 0 gives "0 scans" and 3 gives "3 scans".
        tvScanCount.text = if (records.size == 1) "1 scan" else "${records.size} scans"
        // The empty placeholder and the list are always shown exclusively of each other.
        layoutEmpty.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
        recycler.visibility    = if (records.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun confirmClear() {
        // With nothing stored, no dialog is shown.
        if (store.count() == 0) return
        AlertDialog.Builder(this)
            .setTitle("Clear History?")
            .setMessage("Delete all saved scans?")
            .setPositiveButton("Clear") { _, _ -> store.clear(); refresh() }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Passes the stored ScanResult as the Serializable "scan_result" that AiResultActivity reads.
     * save_to_db false keeps it from being inserted again.
     */
    private fun open(record: ScanRecord) {
        startActivity(
            Intent(this, AiResultActivity::class.java)
                .putExtra("scan_result", record.result)
                .putExtra("save_to_db", false)
                .putExtra("scan_symbol", record.symbol)
        )
    }

    private inner class HistoryAdapter : RecyclerView.Adapter<HistoryAdapter.Holder>() {
        /**
         * Replaced wholesale by refresh; the adapter never edits it in place.
         */
        var records: List<ScanRecord> = emptyList()
        /**
         * Formats scannedAt, in epoch milliseconds, as day, short month name, year and 24-hour
         * time.
         */
        private val dateFormat = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault())

        inner class Holder(val b: ItemAiHistoryBinding) : RecyclerView.ViewHolder(b.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemAiHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = records.size

        /**
         * The color follows a case-insensitive match on the trend: "BULLISH" maps to ai_bullish,
         * "BEARISH" to ai_bearish, and anything else such as "RANGING" to ai_ranging.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val record = records[position]
            val r = record.result
            val color = when {
                r.trend.contains("BULL", ignoreCase = true) -> R.color.ai_bullish
                r.trend.contains("BEAR", ignoreCase = true) -> R.color.ai_bearish
                else -> R.color.ai_ranging
            }
            with(holder.b) {
                tvHistorySignal.text = "${r.trend}  •  ${record.symbol}"
                tvHistorySignal.setTextColor(getColor(color))
                tvHistoryBias.text       = r.bias
                tvHistoryConfidence.text = "${r.confidence}%"
                tvHistoryTimeframe.text  = r.timeframe
                tvHistoryDate.text       = dateFormat.format(Date(record.scannedAt))
                // A null support or resistance shows as a dash.
                tvHistoryLevels.text     = "S: ${r.support ?: "—"}   R: ${r.resistance ?: "—"}"
                // Patterns are joined with ", ", and an empty list reads "No patterns".
                tvHistoryPatterns.text   = r.patterns.joinToString().ifEmpty { "No patterns" }
                // Listeners are set again on every bind, so a recycled holder always acts on the
                // record now bound to it.
                root.setOnClickListener { open(record) }
                // Deletes by record id, then reloads everything so the count and the empty state
                // stay in step.
                btnHistoryDelete.setOnClickListener { store.delete(record.id); refresh() }
            }
        }
    }
}
