package com.velmeza.tradelinkea.api

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.Call

/**
 * Suspend wrappers around ApiService for coroutine callers. Each call runs on the IO dispatcher
 * and returns ApiResponse instead of throwing.
 */
class ApiHelper(context: Context) {

    private val TAG = "ApiHelper"
    private val apiService = ApiService.create(context)

    suspend fun getProductImagesByLicense(licenseKey: String): ApiResponse =
        execute { apiService.getProductImagesByLicense(licenseKey) }

    suspend fun getProductImagesByApiCode(apiCode: String): ApiResponse =
        execute { apiService.getProductImagesByApiCode(apiCode) }

    suspend fun getSymbolsByApiCode(apiCode: String): ApiResponse =
        execute { apiService.getSymbolsByApiCode(apiCode) }

    suspend fun getSymbolsByLicense(licenseKey: String): ApiResponse =
        execute { apiService.getSymbolsByLicense(licenseKey) }

    suspend fun getSymbolsByProductId(productId: Int): ApiResponse =
        execute { apiService.getSymbolsByProductId(productId) }

    // The data is the signal list itself, not the SignalsResponse around it.
    suspend fun getSignalsByApiCode(apiCode: String): ApiResponse =
        when (val result = execute { apiService.getSignalsByApiCode(apiCode) }) {
            is ApiResponse.Success -> {
                val body = result.data as SignalsResponse
                if (body.success) ApiResponse.Success(body.signals) else ApiResponse.Error("No signals available")
            }
            is ApiResponse.Error -> result
        }

    private suspend fun <T> execute(call: () -> Call<T>): ApiResponse = withContext(Dispatchers.IO) {
        try {
            val response = call().execute()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                ApiResponse.Success(body)
            } else {
                // The backend explains a refusal in the "error" field of its JSON body.
                val error = response.errorBody()?.string()
                Log.e(TAG, "HTTP ${response.code()}: $error")
                val message = try { JSONObject(error ?: "").optString("error") } catch (e: Exception) { error }
                ApiResponse.Error(if (message.isNullOrEmpty()) "HTTP ${response.code()}" else message)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Request failed", e)
            ApiResponse.Error(e.message ?: "Network error")
        }
    }
}
