/*
 * scanChart runs on the IO dispatcher and reads the server base and key from shared preferences.
 * It builds a generateContent body holding the prompt text and the image inline, then posts it
 * with the key in a header. Non-2xx replies become exceptions carrying the server's message.
 * parseResponse joins the model's text parts, strips code fences and maps the JSON keys into a
 * ScanResult. Missing required keys or invalid JSON also throw. One OkHttpClient is shared by all
 * calls.
 */
package com.velmeza.tradelinkea.ai

import android.app.Application
import android.content.Context
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * GeminiVisionApi
 * ---------------
 * Sends a chart image to the Gemini vision model (generateContent) and turns its JSON answer
 * into a [ScanResult].
 *
 * The base URL and the API key are the "vision_url" and "vision_api_key" settings in
 * "app_settings", so a run can point the scanner at another server.
 *
 * Every failure (network, HTTP error, blocked or unparsable answer) throws, so the caller never
 * charges a scan for it.
 */
object GeminiVisionApi {

    private const val PREFS_NAME        = "app_settings"
    private const val KEY_VISION_URL    = "vision_url"
    private const val KEY_VISION_KEY    = "vision_api_key"
    private const val DEFAULT_URL       = "https://generativelanguage.googleapis.com/"
    private const val MODEL             = "gemini-2.5-flash"

    /**
     * A single client reuses connections across scans. A reply slower than 60 s fails with a
     * timeout exception.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * execute() blocks, so the work moves to the IO dispatcher, and callers may await it from a
     * main-thread coroutine.
     */
    suspend fun scanChart(imageBase64: String, symbol: String): ScanResult = withContext(Dispatchers.IO) {
        val prefs = appContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        var baseUrl = prefs.getString(KEY_VISION_URL, DEFAULT_URL) ?: DEFAULT_URL
        // A configured base without a trailing slash gets one, so the path below always joins
        // correctly.
        if (!baseUrl.endsWith("/")) baseUrl += "/"
        // A missing key is sent as an empty header value rather than failing here.
        val apiKey = prefs.getString(KEY_VISION_KEY, "") ?: ""

        // One content holds two parts: the prompt and the base64 image, labelled as JPEG, so
        // callers must supply JPEG data. responseMimeType asks for JSON output, and temperature
        // 0.2 keeps the answers close to deterministic.
        val body = JSONObject()
            .put("contents", JSONArray().put(JSONObject().put("parts", JSONArray()
                .put(JSONObject().put("text", buildPrompt(symbol)))
                .put(JSONObject().put("inline_data", JSONObject()
                    .put("mime_type", "image/jpeg")
                    .put("data", imageBase64))))))
            .put("generationConfig", JSONObject()
                .put("responseMimeType", "application/json")
                .put("temperature", 0.2))

        // The URL is the base plus "v1beta/models/" plus MODEL plus ":generateContent", and the
        // key goes in a header, not the query string.
        val request = Request.Builder()
            .url("${baseUrl}v1beta/models/$MODEL:generateContent")
            .header("x-goog-api-key", apiKey)
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()

        // use closes the response. The body is read once, before the status check, so an error
        // body can still be parsed.
        client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                // Errors come as {"error": {"code", "message", "status"}}
                val message = runCatching { JSONObject(text).getJSONObject("error").getString("message") }
                    .getOrNull() ?: text.take(200)
                // For example, a 400 whose error message is "Bad image" throws "HTTP 400: Bad
                // image". A non-JSON error body is cut to its first 200 characters.
                throw Exception("HTTP ${response.code}: $message")
            }
            parseResponse(text)
        }
    }

    /**
     * The keys listed here must stay in step with those parseResponse reads; trimIndent removes
     * the shared leading indentation.
     */
    private fun buildPrompt(symbol: String): String = """
        You are a professional technical analyst. Analyse the trading chart in the image.
        Symbol: $symbol
        Answer with one JSON object only, no other text, with these keys:
        "trend": "BULLISH", "BEARISH" or "RANGING";
        "confidence": integer 0-100;
        "patterns": array of chart pattern names seen (may be empty);
        "support": nearest support price as a string, or null;
        "resistance": nearest resistance price as a string, or null;
        "bias": short directional bias, e.g. "Bullish";
        "timeframe": the chart timeframe, e.g. "H1";
        "entry", "stopLoss", "takeProfit": prices as strings, or null when there is no trade;
        "rrRatio": risk-reward ratio as a string, e.g. "1:2", or null;
        "strategy": one or two sentences on how to trade it, or null.
    """.trimIndent()

    /** candidates[0].content.parts[*].text holds the model's JSON, sometimes in ``` fences. */
    private fun parseResponse(raw: String): ScanResult {
        // A body that is not JSON makes the JSONObject constructor throw.
        val candidates = JSONObject(raw).optJSONArray("candidates")
        if (candidates == null || candidates.length() == 0) throw Exception("No analysis returned")
        // A candidate with no content parts, as when the answer is blocked, throws with its
        // finishReason.
        val parts = candidates.getJSONObject(0).optJSONObject("content")?.optJSONArray("parts")
            ?: throw Exception("Analysis blocked (${candidates.getJSONObject(0).optString("finishReason")})")
        // Joins the text of every part, then strips the fences, so "```json {…} ```" becomes
        // "{…}".
        val text = (0 until parts.length()).joinToString("") { parts.getJSONObject(it).optString("text") }
            .trim().removePrefix("```json").removePrefix("```").removeSuffix("```").trim()
        // Throws if the cleaned text is not a JSON object.
        val json = JSONObject(text)

        // getString and getInt make trend and confidence required. Confidence is clamped, so 120
        // becomes 100, and trend is uppercased, so "bullish" becomes "BULLISH" and the BULL/BEAR
        // matches elsewhere work. A missing bias becomes "Neutral".
        val patterns = json.optJSONArray("patterns")
        return ScanResult(
            trend      = json.getString("trend").uppercase(),
            confidence = json.getInt("confidence").coerceIn(0, 100),
            patterns   = (0 until (patterns?.length() ?: 0)).map { patterns!!.getString(it) },
            support    = json.stringOrNull("support"),
            resistance = json.stringOrNull("resistance"),
            bias       = json.optString("bias", "Neutral"),
            timeframe  = json.optString("timeframe", "—"),
            entry      = json.stringOrNull("entry"),
            stopLoss   = json.stringOrNull("stopLoss"),
            takeProfit = json.stringOrNull("takeProfit"),
            rrRatio    = json.stringOrNull("rrRatio"),
            strategy   = json.stringOrNull("strategy")
        )
    }

    /**
     * Missing keys, JSON null and blank strings all give null. A numeric value comes back as its
     * string form, such as 2345.5 becoming "2345.5".
     */
    private fun JSONObject.stringOrNull(key: String): String? =
        if (isNull(key)) null else optString(key).takeIf { it.isNotBlank() }

    /**
     * scanChart is called without a Context, so the settings are read through the running
     * application.
     */
    private fun appContext(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
}
