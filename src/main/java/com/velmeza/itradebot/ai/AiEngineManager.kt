/*
 * AiEngineManager keeps one AI engine choice in private SharedPreferences under a single key,
 * storing the enum constant's name. Reads fall back to CLAUDE whenever nothing usable is stored.
 */
package com.velmeza.itradebot.ai

import android.content.Context

/**
 * Persists and retrieves the currently selected AI engine.
 */
object AiEngineManager {

    private const val PREFS = "ai_engine_prefs"
    private const val KEY_ENGINE = "selected_engine"

    fun get(context: Context): AiEngine {
        val saved = context
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_ENGINE, AiEngine.CLAUDE.name)
        // A stored name that matches no constant makes valueOf throw, so an unknown or renamed
        // entry yields CLAUDE instead of crashing.
        return try {
            AiEngine.valueOf(saved ?: AiEngine.CLAUDE.name)
        } catch (_: Throwable) {
            AiEngine.CLAUDE
        }
    }

    fun set(context: Context, engine: AiEngine) {
        context
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_ENGINE, engine.name)
            .apply()
    }
}
