package com.velmeza.itradebot.ai

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AiEngineManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun choiceIsPersistedAndUnknownNamesFallBackToClaude() {
        assertEquals(AiEngine.CLAUDE, AiEngineManager.get(context))
        AiEngineManager.set(context, AiEngine.GEMINI)
        assertEquals(AiEngine.GEMINI, AiEngineManager.get(context))

        context.getSharedPreferences("ai_engine_prefs", Context.MODE_PRIVATE).edit()
            .putString("selected_engine", "GPT").commit()
        assertEquals(AiEngine.CLAUDE, AiEngineManager.get(context))
    }
}
