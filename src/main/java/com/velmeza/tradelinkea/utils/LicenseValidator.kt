package com.velmeza.tradelinkea.utils

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import android.util.Log
import com.google.gson.Gson
import com.velmeza.tradelinkea.api.ApiService
import com.velmeza.tradelinkea.api.LicenseResponse
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Keeps the license keys the license server has accepted, the active one, and per key the details
 * the server sent with its answer. A key is stored only when the server says it is valid.
 */
class LicenseValidator(private val context: Context) {

    private val TAG = "LicenseValidator"
    private val PREF_NAME = "license_prefs"

    // Keys for storing licenses
    private val KEY_LICENSES = "license_keys"             // JSON array of accepted keys, in order added
    private val KEY_ACTIVE_LICENSE = "active_license_key" // The key in use
    private val KEY_DETAILS_PREFIX = "license_details_"   // + key: that key's details as a JSON object

    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    // Sent with every check so the server can tie a license to this device
    private val deviceId: String
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * Asks the license server about the key and stores it with its details when the server accepts
     * it. Blocking: callers run it off the main thread.
     */
    fun validateLicense(licenseKey: String): Boolean {
        return try {
            val response = ApiService.create(context).validateLicense(licenseKey, deviceId).execute()
            val body = response.body()
            if (response.isSuccessful && body != null && body.valid) {
                saveDetails(licenseKey, body)
                val keys = getAllLicenses()
                if (licenseKey !in keys) {
                    preferences.edit().putString(KEY_LICENSES, JSONArray(keys + licenseKey).toString()).apply()
                }
                Log.d(TAG, "License accepted: ${licenseKey.take(4)}***")
                true
            } else {
                Log.w(TAG, "License refused (${response.code()}): ${body?.message ?: errorMessage(response)}")
                false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error validating license: ${e.message}", e)
            false
        }
    }

    /**
     * Asks the license server for the key's current status and stores the new details when the
     * server accepts it. The callback gets the outcome and a message to show, on any thread.
     */
    fun refreshLicenseStatus(licenseKey: String, callback: (Boolean, String) -> Unit) {
        try {
            ApiService.create(context).refreshLicense(licenseKey, deviceId)
                .enqueue(object : Callback<LicenseResponse> {
                    override fun onResponse(call: Call<LicenseResponse>, response: Response<LicenseResponse>) {
                        val body = response.body()
                        if (response.isSuccessful && body != null && body.valid) {
                            saveDetails(licenseKey, body)
                            callback(true, body.message ?: "License status updated")
                        } else {
                            callback(false, body?.message ?: errorMessage(response)
                                ?: "License refresh failed (${response.code()})")
                        }
                    }

                    override fun onFailure(call: Call<LicenseResponse>, t: Throwable) {
                        Log.e(TAG, "Error refreshing license: ${t.message}", t)
                        callback(false, "Network error: ${t.message}")
                    }
                })
        } catch (e: Exception) {
            Log.e(TAG, "Error refreshing license: ${e.message}", e)
            callback(false, "Error: ${e.message}")
        }
    }

    /** True when there is an active license the server accepted and it has not expired. */
    fun isLicenseValid(): Boolean {
        val key = getActiveLicenseKey() ?: return false
        if (getLicenseDetails(key) == null) return false
        val expiry = expiryMillis(key)
        return expiry <= 0 || expiry > System.currentTimeMillis()
    }

    fun getAllLicenses(): List<String> {
        val json = preferences.getString(KEY_LICENSES, null) ?: return emptyList()
        return try {
            val array = JSONArray(json)
            List(array.length()) { array.getString(it) }
        } catch (e: Exception) {
            Log.e(TAG, "Error reading licenses: ${e.message}")
            emptyList()
        }
    }

    fun getActiveLicenseKey(): String? =
        preferences.getString(KEY_ACTIVE_LICENSE, null)?.takeIf { it.isNotEmpty() }

    /** The active license key; signal and symbol look-ups use it. */
    fun getLicenseKey(): String? = getActiveLicenseKey()

    /** Only a stored (server-accepted) key can become the active one. */
    fun setActiveLicense(licenseKey: String): Boolean {
        if (licenseKey !in getAllLicenses()) return false
        preferences.edit().putString(KEY_ACTIVE_LICENSE, licenseKey).apply()
        return true
    }

    fun removeLicense(licenseKey: String): Boolean {
        val keys = getAllLicenses()
        if (licenseKey !in keys) return false
        val editor = preferences.edit()
            .putString(KEY_LICENSES, JSONArray(keys - licenseKey).toString())
            .remove(KEY_DETAILS_PREFIX + licenseKey)
        // The active key goes too, so nothing points at a removed license.
        if (getActiveLicenseKey() == licenseKey) editor.remove(KEY_ACTIVE_LICENSE)
        editor.apply()
        return true
    }

    /**
     * The stored details of a key: requiresSubscription and subscriptionActive (Boolean),
     * expiryDate (yyyy-MM-dd, empty when none), productName and apiCode (String) are always there.
     */
    fun getLicenseDetails(licenseKey: String): Map<String, Any?>? {
        val json = preferences.getString(KEY_DETAILS_PREFIX + licenseKey, null) ?: return null
        return try {
            val obj = JSONObject(json)
            mapOf(
                "requiresSubscription" to obj.optBoolean("requiresSubscription", false),
                "subscriptionActive" to obj.optBoolean("subscriptionActive", false),
                "expiryDate" to obj.optString("expiryDate", ""),
                "productName" to obj.optString("productName", ""),
                "apiCode" to obj.optString("apiCode", "")
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error reading license details: ${e.message}")
            null
        }
    }

    /** Product name of the active license, or null without one. */
    fun getProductName(): String? = activeDetail("productName")

    /** API code of the active license, or null without one. */
    fun getApiCode(): String? = activeDetail("apiCode")

    /** Expiry of the active license in epoch ms; 0 when there is none or it never expires. */
    fun getLicenseExpiryDate(): Long = getActiveLicenseKey()?.let { expiryMillis(it) } ?: 0L

    private fun activeDetail(name: String): String? {
        val key = getActiveLicenseKey() ?: return null
        return (getLicenseDetails(key)?.get(name) as? String)?.takeIf { it.isNotEmpty() }
    }

    private fun expiryMillis(licenseKey: String): Long {
        val date = getLicenseDetails(licenseKey)?.get("expiryDate") as? String
        if (date.isNullOrEmpty()) return 0L
        return try {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date)?.time ?: 0L
        } catch (e: Exception) { 0L }
    }

    private fun saveDetails(licenseKey: String, answer: LicenseResponse) {
        val details = JSONObject()
            .put("requiresSubscription", answer.requiresSubscription)
            .put("subscriptionActive", answer.subscriptionActive)
            .put("expiryDate", answer.expiryDate ?: "")
            .put("productName", answer.productName ?: "")
            .put("apiCode", answer.apiCode ?: "")
        preferences.edit().putString(KEY_DETAILS_PREFIX + licenseKey, details.toString()).apply()
    }

    // A refusal comes as an error status whose body carries the server's message.
    private fun errorMessage(response: Response<*>): String? = try {
        response.errorBody()?.string()?.let { Gson().fromJson(it, LicenseResponse::class.java)?.message }
    } catch (e: Exception) { null }
}
