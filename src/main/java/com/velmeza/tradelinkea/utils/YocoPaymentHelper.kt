package com.velmeza.tradelinkea.utils

import android.content.Context
import android.util.Log
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Creates Yoco hosted checkouts (amount in cents, ZAR). The caller loads the returned page in a
 * WebView and learns the outcome from the redirect to a URL containing yoco-success, yoco-cancel
 * or yoco-failure. The API address and secret key are the "yoco_url" and "yoco_secret_key"
 * settings in "app_settings".
 */
class YocoPaymentHelper(private val context: Context) {

    companion object {
        private const val TAG = "YocoPaymentHelper"
        private const val PREFS_NAME = "app_settings"
        private const val KEY_YOCO_URL = "yoco_url"
        private const val KEY_YOCO_SECRET_KEY = "yoco_secret_key"
        private const val DEFAULT_YOCO_URL = "https://payments.yoco.com/api/"

        const val SUCCESS_URL = "https://payments.example/yoco-success"
        const val CANCEL_URL = "https://payments.example/yoco-cancel"
        const val FAILURE_URL = "https://payments.example/yoco-failure"
    }

    data class CheckoutResult(
        val success: Boolean,
        val checkoutUrl: String? = null,
        val checkoutId: String? = null,
        val errorMessage: String? = null
    )

    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Creates the checkout on a worker thread; [callback] is called on that thread.
     */
    fun createCheckout(
        amountInCents: Int,
        itemName: String,
        licenseKey: String?,
        durationDays: Int,
        callback: (CheckoutResult) -> Unit
    ) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        var baseUrl = prefs.getString(KEY_YOCO_URL, DEFAULT_YOCO_URL) ?: DEFAULT_YOCO_URL
        if (!baseUrl.endsWith("/")) baseUrl += "/"
        val secretKey = prefs.getString(KEY_YOCO_SECRET_KEY, "") ?: ""

        val metadata = JSONObject()
            .put("itemName", itemName)
            .put("durationDays", durationDays)
        licenseKey?.let { metadata.put("licenseKey", it) }
        val body = JSONObject()
            .put("amount", amountInCents)
            .put("currency", "ZAR")
            .put("successUrl", SUCCESS_URL)
            .put("cancelUrl", CANCEL_URL)
            .put("failureUrl", FAILURE_URL)
            .put("metadata", metadata)

        val request = Request.Builder()
            .url(baseUrl + "checkouts")
            .header("Authorization", "Bearer $secretKey")
            .post(body.toString().toRequestBody("application/json".toMediaType()))
            .build()

        Thread {
            val result = try {
                client.newCall(request).execute().use { response ->
                    val json = JSONObject(response.body?.string().orEmpty().ifEmpty { "{}" })
                    if (response.isSuccessful && json.has("redirectUrl")) {
                        CheckoutResult(true, json.getString("redirectUrl"), json.optString("id"))
                    } else {
                        CheckoutResult(false, errorMessage = json.optString("description")
                            .ifEmpty { "HTTP ${response.code}" })
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Checkout creation failed", e)
                CheckoutResult(false, errorMessage = e.message ?: "Network error")
            }
            callback(result)
        }.start()
    }
}
