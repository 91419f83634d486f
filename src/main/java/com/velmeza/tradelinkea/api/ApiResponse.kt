package com.velmeza.tradelinkea.api

/**
 * Result of an ApiHelper call: the response body on success, otherwise a message.
 */
sealed class ApiResponse {
    data class Success(val data: Any?) : ApiResponse()
    data class Error(val message: String) : ApiResponse()
}
