/*
 * Two selectable AI engines, each with a display name and a short code.
 */
package com.velmeza.itradebot.ai

enum class AiEngine(val displayName: String, val shortName: String) {
    CLAUDE("Claude Haiku 4.5",  "CLAUDE"),
    GEMINI("Gemini 2.5 Flash",  "GEMINI")
}
