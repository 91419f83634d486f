package com.velmeza.tradelinkea.ai

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.json.JSONArray

/** One saved scan: the analysis, the broker symbol it was made for, and when. */
data class ScanRecord(
    val id:        Long,
    val symbol:    String,
    val scannedAt: Long,
    val result:    ScanResult
)

/**
 * ScanHistoryStore
 * ----------------
 * Local SQLite history of AI chart scans. AiResultActivity saves a scan when it is opened with
 * save_to_db = true; AiHistoryActivity lists, deletes and clears them.
 */
class ScanHistoryStore(context: Context) :
    SQLiteOpenHelper(context.applicationContext, DB_NAME, null, DB_VERSION) {

    companion object {
        private const val DB_NAME    = "ai_scan_history.db"
        private const val DB_VERSION = 1
        private const val TABLE      = "scan_history"
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, symbol TEXT NOT NULL, scanned_at INTEGER NOT NULL, " +
                    "trend TEXT NOT NULL, confidence INTEGER NOT NULL, patterns TEXT NOT NULL, " +
                    "support TEXT, resistance TEXT, bias TEXT NOT NULL, timeframe TEXT NOT NULL, " +
                    "entry TEXT, stop_loss TEXT, take_profit TEXT, rr_ratio TEXT, strategy TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    /** Saves a scan and returns its row id. */
    fun insert(result: ScanResult, symbol: String, scannedAt: Long = System.currentTimeMillis()): Long {
        val values = ContentValues().apply {
            put("symbol", symbol)
            put("scanned_at", scannedAt)
            put("trend", result.trend)
            put("confidence", result.confidence)
            put("patterns", JSONArray(result.patterns).toString())
            put("support", result.support)
            put("resistance", result.resistance)
            put("bias", result.bias)
            put("timeframe", result.timeframe)
            put("entry", result.entry)
            put("stop_loss", result.stopLoss)
            put("take_profit", result.takeProfit)
            put("rr_ratio", result.rrRatio)
            put("strategy", result.strategy)
        }
        return writableDatabase.insert(TABLE, null, values)
    }

    /** Every saved scan, newest first. */
    fun getAll(): List<ScanRecord> =
        readableDatabase.query(TABLE, null, null, null, null, null, "scanned_at DESC, id DESC").use { c ->
            generateSequence { if (c.moveToNext()) toRecord(c) else null }.toList()
        }

    fun count(): Int =
        readableDatabase.rawQuery("SELECT COUNT(*) FROM $TABLE", null).use { c ->
            if (c.moveToFirst()) c.getInt(0) else 0
        }

    fun delete(id: Long) {
        writableDatabase.delete(TABLE, "id = ?", arrayOf(id.toString()))
    }

    fun clear() {
        writableDatabase.delete(TABLE, null, null)
    }

    private fun toRecord(c: Cursor): ScanRecord {
        fun str(col: String): String? = c.getColumnIndexOrThrow(col).let { if (c.isNull(it)) null else c.getString(it) }
        val patterns = JSONArray(str("patterns") ?: "[]")
        return ScanRecord(
            id        = c.getLong(c.getColumnIndexOrThrow("id")),
            symbol    = str("symbol") ?: "",
            scannedAt = c.getLong(c.getColumnIndexOrThrow("scanned_at")),
            result    = ScanResult(
                trend      = str("trend") ?: "",
                confidence = c.getInt(c.getColumnIndexOrThrow("confidence")),
                patterns   = (0 until patterns.length()).map { patterns.getString(it) },
                support    = str("support"),
                resistance = str("resistance"),
                bias       = str("bias") ?: "",
                timeframe  = str("timeframe") ?: "",
                entry      = str("entry"),
                stopLoss   = str("stop_loss"),
                takeProfit = str("take_profit"),
                rrRatio    = str("rr_ratio"),
                strategy   = str("strategy")
            )
        )
    }
}
