/*
 * Keeps the trading log as one JSON array string in SharedPreferences, newest entries last and
 * capped at 500. The four level helpers all go through add, which writes to Logcat, reads the
 * whole list back through getLogs, appends, trims and rewrites the array. clearLogs removes the
 * key. getLogs, clearLogs and add are synchronized on this object, so one thread's
 * read-append-write cannot interleave with another thread's.
 */
package com.velmeza.tradelinkea.utils

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import org.json.JSONArray
import org.json.JSONObject

/**
 * The trading log shown by InfoActivity. Entries are kept in SharedPreferences, oldest first, and
 * may be written from any thread (the WebView bridge writes from its own thread).
 */
object TradeLogManager {

    private const val TAG = "TradeLogManager"
    private const val PREF_NAME = "trade_log"
    private const val KEY_ENTRIES = "entries"
    private const val MAX_ENTRIES = 500

    enum class LogType { INFO, SUCCESS, WARNING, ERROR }

    data class LogEntry(val type: LogType, val message: String, val timestamp: Long)

    fun info(context: Context, message: String) = add(context, LogType.INFO, message)

    fun success(context: Context, message: String) = add(context, LogType.SUCCESS, message)

    fun warning(context: Context, message: String) = add(context, LogType.WARNING, message)

    fun error(context: Context, message: String) = add(context, LogType.ERROR, message)

    @Synchronized
    fun getLogs(context: Context): List<LogEntry> {
        /**
         * No stored array, as on first use or after clearLogs, gives an empty list.
         */
        val json = prefs(context).getString(KEY_ENTRIES, null) ?: return emptyList()
        val array = JSONArray(json)
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            LogEntry(LogType.valueOf(o.getString("type")), o.getString("message"), o.getLong("time"))
        }
    }

    @Synchronized
    fun clearLogs(context: Context) {
        prefs(context).edit { remove(KEY_ENTRIES) }
    }

    @Synchronized
    private fun add(context: Context, type: LogType, message: String) {
        if (type == LogType.ERROR) Log.e(TAG, message) else Log.d(TAG, "[$type] $message")
        // takeLast keeps the newest: 500 stored plus the new one makes 501, so the oldest is
        // dropped.
        val entries = (getLogs(context) + LogEntry(type, message, System.currentTimeMillis())).takeLast(MAX_ENTRIES)
        val array = JSONArray()
        entries.forEach {
            array.put(JSONObject().put("type", it.type.name).put("message", it.message).put("time", it.timestamp))
        }
        prefs(context).edit { putString(KEY_ENTRIES, array.toString()) }
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
}
