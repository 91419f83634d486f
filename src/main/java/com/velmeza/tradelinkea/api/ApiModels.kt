package com.velmeza.tradelinkea.api

import com.velmeza.tradelinkea.api.models.Signal

// Request and response bodies of ApiService; field names are the JSON keys.

data class LoginRequest(
    val email: String,
    val password: String,
    val apiKey: String
)

data class RegisterRequest(
    val name: String,
    val email: String,
    val password: String,
    val mentorId: String
)

data class User(
    val name: String,
    val email: String
)

// Also the answer to a registration.
data class LoginResponse(
    val success: Boolean,
    val userId: Int?,
    val token: String?,
    val licenseKey: String?,
    val user: User?,
    val error: String?
)

data class SignalsResponse(
    val success: Boolean,
    val signals: List<Signal>
)

data class ProductImagesResponse(
    val productId: Int?,
    val productName: String?,
    val productDescription: String?,
    val mainImage: String?,
    val logo: String?,
    val platform: String?
)

data class VersionResponse(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String?,
    val releaseNotes: String?,
    val forceUpdate: Boolean
)

// Answer to a licence validation or refresh; expiryDate is yyyy-MM-dd.
data class LicenseResponse(
    val valid: Boolean,
    val message: String?,
    val productName: String?,
    val apiCode: String?,
    val expiryDate: String?,
    val requiresSubscription: Boolean,
    val subscriptionActive: Boolean
)
