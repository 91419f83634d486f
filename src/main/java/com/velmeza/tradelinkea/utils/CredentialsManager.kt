/*
 * Keeps a list of trading credential records and a set of login values (user id, token, license
 * key, email, name, logged-in flag) in SharedPreferences. It uses an EncryptedSharedPreferences
 * store when one can be built and a plain private store otherwise. The preferences getter picks
 * the store on every call from two flags, which the lazy master key and encrypted store set while
 * the init block forces them to build once. Each credential lives as seven keys named
 * credential_<id>_<field>, and the comma-joined id list under credential_ids is what listing,
 * counting and deleting walk. Most methods catch their own errors, log them and return null,
 * false, an empty value or nothing, while saveCredentials rethrows when both stores fail.
 */
package com.velmeza.tradelinkea.utils

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.File
import java.security.KeyStore
import java.security.SecureRandom
import java.util.UUID

/**
 * Stores trading credentials and authentication data, preferring encrypted
 * storage and falling back to plain SharedPreferences on errors.
 */
class CredentialsManager(private val context: Context) {

    private val TAG = "CredentialsManager"
    /**
     * File name of the encrypted store; resetEncryptedStorage also builds the XML file path from
     * it, so both uses must stay in step.
     */
    private val PREF_NAME = "encrypted_credentials"
    private val FALLBACK_PREF_NAME = "credentials_fallback"
    /**
     * saveCredentials writes this value as the server of every "MT4" record, and
     * validateCredentials accepts an "MT4" server only when it equals this value exactly.
     */
    private val MT4_DEFAULT_URL = "https://trade.mql5.com/trade"

    // Keys for storing credentials
    private val KEY_CREDENTIAL_IDS = "credential_ids" // Comma-separated list of credentialIds
    /**
     * Record fields are not listed here; their keys are built inline as credential_<id>_<field> by
     * the save, read, update and delete methods.
     */
    private val KEY_USER_ID = "user_id"              // User ID field
    private val KEY_AUTH_TOKEN = "auth_token"        // Auth token
    private val KEY_LICENSE_KEY = "license_key"      // License key
    private val KEY_USER_EMAIL = "user_email"        // User email
    private val KEY_USER_NAME = "user_name"          // User name
    private val KEY_IS_LOGGED_IN = "is_logged_in"    // Login state

    /**
     * These two flags must be declared before the init block below. Kotlin runs initializers in
     * declaration order, so a later declaration would reset encryptionInitialized to false after
     * the lazy build had set it. useEncryption is only ever set to false in this class, so once it
     * drops, the object uses the plain store for the rest of its life.
     */
    private var useEncryption = true
    private var encryptionInitialized = false

    // Encrypted preferences when available, otherwise the fallback preferences
    private val preferences: SharedPreferences
        get() {
            // Both flags must be true. encryptionInitialized becomes true only once
            // EncryptedSharedPreferences.create has succeeded, so by the time this branch runs,
            // the lazy already holds the encrypted instance.
            return if (useEncryption && encryptionInitialized) {
                try {
                    encryptedSharedPreferences
                } catch (e: Exception) {
                    Log.e(TAG, "Error accessing encrypted preferences, using fallback: ${e.message}")
                    // Clearing the flag makes every later call take the plain-store branch without
                    // touching the encrypted store again.
                    useEncryption = false
                    fallbackPreferences
                }
            } else {
                fallbackPreferences
            }
        }

    /**
     * Plain MODE_PRIVATE store, created on first use; it is also the value the encrypted lazy
     * keeps when both build attempts fail.
     */
    private val fallbackPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(FALLBACK_PREF_NAME, Context.MODE_PRIVATE)
    }

    // Master key for encryption with specific algorithm parameters
    private val masterKey: MasterKey by lazy {
        // AES-GCM key with no padding at the default size under the default alias. On failure it
        // clears useEncryption and rethrows, so the caller's catch starts the reset path. A Kotlin
        // lazy whose initializer throws keeps no value, so the second create below builds the key
        // again.
        try {
            MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                .setKeyGenParameterSpec(
                    KeyGenParameterSpec.Builder(
                        MasterKey.DEFAULT_MASTER_KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                    )
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setKeySize(MasterKey.DEFAULT_AES_GCM_MASTER_KEY_SIZE)
                        .build()
                )
                .build()
        } catch (e: Exception) {
            Log.e(TAG, "Error creating master key: ${e.message}", e)
            useEncryption = false
            throw e
        }
    }

    // Use lazy initialization for EncryptedSharedPreferences with fallback
    private val encryptedSharedPreferences: SharedPreferences by lazy {
        try {
            // First attempt. Pref keys use AES256_SIV, which gives the same ciphertext for the
            // same name, so lookups by key name still work; values use AES256_GCM.
            EncryptedSharedPreferences.create(
                context,
                PREF_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            ).also {
                // Set inside also, before the value is returned, so the getter sees true as soon
                // as the lazy holds the encrypted store.
                encryptionInitialized = true
                Log.d(TAG, "✅ Encrypted SharedPreferences initialized successfully")
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error creating encrypted shared preferences: ${e.message}", e)

            // Try to reset corrupted encryption and recreate
            Log.w(TAG, "⚠️ Attempting to reset corrupted encryption...")
            try {
                // Reset deletes the store file and the keystore alias, so the retry starts from an
                // empty file; anything stored there before is lost.
                resetEncryptedStorage()
                // Try to recreate after reset
                EncryptedSharedPreferences.create(
                    context,
                    PREF_NAME,
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                ).also {
                    encryptionInitialized = true
                    Log.d(TAG, "✅ Encrypted SharedPreferences recreated after reset")
                }
            } catch (resetException: Exception) {
                Log.e(TAG, "❌ Failed to reset encryption: ${resetException.message}")
                // Both flags false, and the lazy now caches the plain store, so the getter and
                // this property both resolve to fallbackPreferences.
                useEncryption = false
                encryptionInitialized = false
                Log.w(TAG, "⚠️ Falling back to unencrypted storage")
                fallbackPreferences
            }
        }
    }

    // Builds the encrypted store once, so the getter uses it; where it cannot be built the flags
    // stay false and the fallback store is used.
    init { encryptedSharedPreferences }

    /**
     * Reset corrupted encrypted storage
     */
    fun resetEncryptedStorage() {
        // Each step logs and swallows its own errors, so this method never throws to callers such
        // as the encrypted-store builder.
        try {
            Log.d(TAG, "Resetting encrypted storage...")

            // Delete the preferences file
            val file = File(context.filesDir.parent + "/shared_prefs/$PREF_NAME.xml")
            if (file.exists()) {
                val deleted = file.delete()
                Log.d(TAG, "Encrypted file deleted: $deleted")
            }

            // Also try to delete keystore entries (corrupted keys)
            try {
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                // An AndroidKeyStore instance must be loaded before aliases can be queried or
                // deleted; null means no load parameters.
                keyStore.load(null)
                if (keyStore.containsAlias(MasterKey.DEFAULT_MASTER_KEY_ALIAS)) {
                    keyStore.deleteEntry(MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                    Log.d(TAG, "Deleted corrupted keystore entry")
                }
            } catch (keyEx: Exception) {
                Log.e(TAG, "Error clearing keystore: ${keyEx.message}")
            }

            Log.d(TAG, "✅ Encrypted storage reset complete")
        } catch (e: Exception) {
            Log.e(TAG, "Error resetting encrypted storage: ${e.message}", e)
        }
    }

    /**
     * Clear all credentials for a specific platform
     */
    fun clearPlatformCredentials(platformType: String) {
        try {
            // Matches platformType by exact, case-sensitive string.
            val allCredentials = getAllCredentials()
            val platformCredentials = allCredentials.filter { it.platformType == platformType }

            // Each deleteCredentials call is its own edit and rewrites the id list once per
            // record. An error inside one is caught there, so the loop carries on with the rest.
            for (credentials in platformCredentials) {
                deleteCredentials(credentials.credentialId)
            }

            Log.d(TAG, "Cleared all $platformType credentials")
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing $platformType credentials: ${e.message}", e)
        }
    }

    /**
     * Save trading credentials
     */
    fun saveCredentials(
        platformType: String,
        server: String,
        accountId: String,
        password: String,
        username: String = "",
        serverName: String = ""
    ): String {
        return try {
            // A fresh UUID on every call, so saving the same account twice gives two records. UUID
            // text holds hex digits and hyphens, never commas, so the comma-joined id list stays
            // splittable.
            val credentialId = UUID.randomUUID().toString()
            // Only the exact type "MT4" has its server replaced; every other type keeps the given
            // server.
            val adjustedServer = if (platformType == "MT4") MT4_DEFAULT_URL else server

            // The core-ktx edit applies by default: memory updates at once and the disk write
            // happens later. All seven fields and the id list go through one editor, so they land
            // together.
            preferences.edit {
                putString("credential_${credentialId}_platform_type", platformType)
                putString("credential_${credentialId}_server", adjustedServer)
                putString("credential_${credentialId}_account_id", accountId)
                putString("credential_${credentialId}_username", username)
                putString("credential_${credentialId}_password", password)
                putString("credential_${credentialId}_server_name", serverName)
                putLong("credential_${credentialId}_saved_at", System.currentTimeMillis())

                // Example: stored "a,b" becomes {a, b}; adding c gives "a,b,c". The set keeps
                // insertion order and drops a repeated id.
                val existingIds = getCredentialIds().toMutableSet()
                existingIds.add(credentialId)
                putString(KEY_CREDENTIAL_IDS, existingIds.joinToString(","))
            }

            Log.d(TAG, "✅ Credentials saved: credentialId=$credentialId, platform=$platformType, accountId=$accountId, server=$adjustedServer, serverName=$serverName")
            credentialId
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error saving credentials: ${e.message}", e)

            // If encrypted storage fails, try fallback
            try {
                // Same layout as above, written to the plain store under a newly generated id.
                val credentialId = UUID.randomUUID().toString()
                val adjustedServer = if (platformType == "MT4") MT4_DEFAULT_URL else server

                fallbackPreferences.edit {
                    putString("credential_${credentialId}_platform_type", platformType)
                    putString("credential_${credentialId}_server", adjustedServer)
                    putString("credential_${credentialId}_account_id", accountId)
                    putString("credential_${credentialId}_username", username)
                    putString("credential_${credentialId}_password", password)
                    putString("credential_${credentialId}_server_name", serverName)
                    putLong("credential_${credentialId}_saved_at", System.currentTimeMillis())

                    val existingIds = getCredentialIds().toMutableSet()
                    existingIds.add(credentialId)
                    putString(KEY_CREDENTIAL_IDS, existingIds.joinToString(","))
                }

                Log.d(TAG, "✅ Credentials saved to fallback storage")
                // Later calls through the getter now read the plain store, where this record was
                // written.
                useEncryption = false // Switch to fallback for future operations
                credentialId
            } catch (fallbackException: Exception) {
                Log.e(TAG, "❌ Fallback save also failed: ${fallbackException.message}")
                // Rethrowing here means callers of saveCredentials must handle an exception when
                // both stores fail.
                throw fallbackException
            }
        }
    }

    private fun getCredentialIds(): Set<String> {
        return try {
            val idsString = preferences.getString(KEY_CREDENTIAL_IDS, "") ?: ""
            // A blank value means no ids, so "" gives an empty set. "a,b,a" gives {a, b}.
            val ids = if (idsString.isBlank()) emptySet() else idsString.split(",").toSet()
            Log.d(TAG, "Retrieved credential IDs: $ids")
            ids
        } catch (e: Exception) {
            Log.e(TAG, "Error retrieving credential IDs: ${e.message}")
            // An empty set on error makes hasCredentials false and getAllCredentials empty.
            emptySet()
        }
    }

    /**
     * Save user ID and mark the user as logged in
     */
    fun saveUserId(userId: Int) {
        try {
            // Two separate edits: the login flag is set only if this write did not throw.
            preferences.edit {
                putInt(KEY_USER_ID, userId)
            }
            Log.d(TAG, "User ID saved successfully: $userId")
            setLoggedIn(true) // Mark as logged in when user ID is saved
        } catch (e: Exception) {
            Log.e(TAG, "Error saving user ID: ${e.message}", e)
        }
    }

    /**
     * Parse a String user ID and save it
     */
    fun saveUserId(userId: String) {
        try {
            // "42" gives 42. "4.2", "" or "3000000000" (outside Int range) give null, and nothing
            // is stored.
            val userIdInt = userId.toIntOrNull()
            if (userIdInt != null) {
                saveUserId(userIdInt)
            } else {
                Log.e(TAG, "Invalid userId format: $userId")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error converting userId to Int: ${e.message}", e)
        }
    }

    /**
     * Get user ID
     */
    fun getUserId(): Int? {
        return try {
            // -1 is the "absent" value, so a stored id of -1 also reads back as null.
            val userId = preferences.getInt(KEY_USER_ID, -1)
            if (userId == -1) {
                Log.w(TAG, "No user ID found")
                null
            } else {
                Log.d(TAG, "Retrieved user ID: $userId")
                userId
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error retrieving user ID: ${e.message}")
            null
        }
    }

    /**
     * Get all credentials
     */
    fun getAllCredentials(): List<TradingCredentials> {
        return try {
            val credentialIds = getCredentialIds()
            val credentialsList = mutableListOf<TradingCredentials>()
            // The store is resolved once, so every field read in the loop uses the same instance.
            val prefs = preferences

            credentialIds.forEach { credentialId ->
                try {
                    // A missing platform type reads as "MT5" here, whereas getCredentials(id)
                    // returns null in that case. A listed id with no fields still yields a record
                    // of defaults.
                    val platformType = prefs.getString("credential_${credentialId}_platform_type", "MT5") ?: "MT5"
                    val server = prefs.getString("credential_${credentialId}_server", "") ?: ""
                    val accountId = prefs.getString("credential_${credentialId}_account_id", "") ?: ""
                    val username = prefs.getString("credential_${credentialId}_username", "") ?: ""
                    val password = prefs.getString("credential_${credentialId}_password", "") ?: ""
                    val serverName = prefs.getString("credential_${credentialId}_server_name", "") ?: ""
                    // A missing timestamp reads as 0, so such records sort last.
                    val savedAt = prefs.getLong("credential_${credentialId}_saved_at", 0)

                    credentialsList.add(
                        TradingCredentials(
                            credentialId = credentialId,
                            platformType = platformType,
                            server = server,
                            accountId = accountId,
                            password = password,
                            username = username,
                            serverName = serverName,
                            savedAt = savedAt
                        )
                    )
                } catch (e: Exception) {
                    // A failure for one id is logged and that record is skipped; the others are
                    // still returned.
                    Log.e(TAG, "Error retrieving credentials for ID $credentialId: ${e.message}", e)
                }
            }

            Log.d(TAG, "Retrieved ${credentialsList.size} credentials")
            // Newest first: savedAt values 200, 500 and 100 come out as 500, 200, 100.
            credentialsList.sortedByDescending { it.savedAt }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting all credentials: ${e.message}")
            emptyList()
        }
    }

    /**
     * Get credentials by platform type
     */
    fun getCredentialsByPlatform(platformType: String): List<TradingCredentials> {
        val allCredentials = getAllCredentials()
        // The filter keeps the newest-first order from getAllCredentials.
        val platformCredentials = allCredentials.filter { it.platformType == platformType }
        Log.d(TAG, "Retrieved ${platformCredentials.size} $platformType credentials")
        return platformCredentials
    }

    fun getCredentials(credentialId: String? = null): TradingCredentials? {
        return try {
            val prefs = preferences

            // With an id, keys are read directly, without checking whether the id is in the id
            // list.
            if (credentialId != null) {
                // An id with no platform type is unknown, and gives null.
                val platformType = prefs.getString("credential_${credentialId}_platform_type", null)
                if (platformType != null) {
                    val server = prefs.getString("credential_${credentialId}_server", "") ?: ""
                    val accountId = prefs.getString("credential_${credentialId}_account_id", "") ?: ""
                    val username = prefs.getString("credential_${credentialId}_username", "") ?: ""
                    val password = prefs.getString("credential_${credentialId}_password", "") ?: ""
                    val serverName = prefs.getString("credential_${credentialId}_server_name", "") ?: ""
                    val savedAt = prefs.getLong("credential_${credentialId}_saved_at", 0)

                    val credentials = TradingCredentials(
                        credentialId = credentialId,
                        platformType = platformType,
                        server = server,
                        accountId = accountId,
                        password = password,
                        username = username,
                        serverName = serverName,
                        savedAt = savedAt
                    )
                    Log.d(TAG, "Retrieved credentials for ID $credentialId: platform=${credentials.platformType}, accountId=${credentials.accountId}")
                    return credentials
                }
                return null
            }

            // If no specific credentialId is provided, return the most recent credentials
            val allCredentials = getAllCredentials()
            if (allCredentials.isNotEmpty()) {
                // first() is the newest record because getAllCredentials sorts by savedAt
                // descending. The sort is stable, so ties keep id-list order.
                val mostRecent = allCredentials.first() // Already sorted by savedAt
                Log.d(TAG, "No specific credentialId provided, returning most recent: ${mostRecent.credentialId}")
                mostRecent
            } else {
                Log.d(TAG, "No credentials found")
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error retrieving credentials: ${e.message}")
            null
        }
    }

    fun updateCredentialField(credentialId: String, field: String, value: String) {
        try {
            // Six suffixes are allowed; saved_at is not among them, so an update never changes a
            // record's sort position.
            val validFields = listOf("platform_type", "server", "account_id", "username", "password", "server_name")
            if (field !in validFields) {
                Log.w(TAG, "Invalid field for update: $field")
                return
            }

            preferences.edit {
                // The id is not checked against the id list; getAllCredentials sees only listed
                // ids, so a value written for an unlisted id stays out of the list.
                putString("credential_${credentialId}_$field", value)
            }

            Log.d(TAG, "Updated credential field for ID $credentialId: $field")
        } catch (e: Exception) {
            Log.e(TAG, "Error updating credential field for ID $credentialId: ${e.message}", e)
        }
    }

    fun deleteCredentials(credentialId: String) {
        try {
            // Field removal and the id-list rewrite share one editor, so they are applied
            // together.
            preferences.edit {
                // Remove all credential-specific fields
                remove("credential_${credentialId}_platform_type")
                remove("credential_${credentialId}_server")
                remove("credential_${credentialId}_account_id")
                remove("credential_${credentialId}_username")
                remove("credential_${credentialId}_password")
                remove("credential_${credentialId}_server_name")
                remove("credential_${credentialId}_saved_at")

                // Update the credential IDs set
                val existingIds = getCredentialIds().toMutableSet()
                // An unknown id leaves the set unchanged, and the same list is written back.
                // Removing the last id writes "", which getCredentialIds reads as empty.
                existingIds.remove(credentialId)
                putString(KEY_CREDENTIAL_IDS, existingIds.joinToString(","))
            }

            Log.d(TAG, "Deleted credentials for ID $credentialId")
        } catch (e: Exception) {
            Log.e(TAG, "Error deleting credentials for ID $credentialId: ${e.message}", e)
        }
    }

    fun hasCredentials(): Boolean {
        // Counts listed ids only; the record fields are not checked.
        val hasCreds = getCredentialIds().isNotEmpty()
        Log.d(TAG, "Has credentials: $hasCreds")
        return hasCreds
    }

    fun validateCredentials(platformType: String, server: String, accountId: String, password: String, serverName: String = ""): Boolean {
        // Blank values fail first, before the other checks run.
        if (accountId.isBlank() || password.isBlank()) {
            Log.w(TAG, "Validation failed: Empty accountId or password")
            return false
        }
        // matches needs the whole string to fit: "12345" passes, while "1234", "12345678901" and
        // "12a45" fail.
        val isAccountIdValid = accountId.matches(Regex("\\d{5,10}"))
        // Needs at least eight characters with at least one digit and one letter: "abc12345"
        // passes, while "abcdefgh" and "abc123" fail. isDigit and isLetter accept Unicode digits
        // and letters too.
        val isPasswordValid = password.length >= 8 && password.any { it.isDigit() } && password.any { it.isLetter() }
        val isServerValid = when (platformType) {
            "MT4" -> serverName.isNotBlank() && serverName.length >= 3 && server == MT4_DEFAULT_URL
            else -> server.isNotBlank() && server.contains(".") && server.length >= 5 && (server.startsWith("http://") || server.startsWith("https://"))
        }
        // All three checks must pass; the log line reports each one.
        val isValid = isServerValid && isAccountIdValid && isPasswordValid
        Log.d(TAG, "Credential validation: platform=$platformType, server=$isServerValid, accountId=$isAccountIdValid, password=$isPasswordValid, serverName=$serverName -> $isValid")
        return isValid
    }

    fun testConnection(credentials: TradingCredentials, callback: (Boolean, String) -> Unit) {
        Log.d(TAG, "Testing connection to: ${credentials.server} with account: ${credentials.accountId}, serverName: ${credentials.serverName}")
        // A new raw thread per call, so the method returns at once.
        Thread {
            Thread.sleep(1500) // Simulate network delay
            // After a fixed 1500 ms sleep, the outcome comes from validateCredentials alone.
            val isValid = validateCredentials(
                credentials.platformType,
                credentials.server,
                credentials.accountId,
                credentials.password,
                credentials.serverName
            )
            val message = if (isValid) {
                "Connection successful"
            } else {
                "Failed to connect. Please check your ${if (credentials.platformType == "MT4") "server name, login ID, and password" else "server URL, login ID, and password"}."
            }
            // The callback runs on the background thread, so a caller that touches UI must switch
            // to the main thread itself.
            callback(isValid, message)
        }.start()
    }

    fun generateSecurePassword(length: Int = 12): String {
        // 76 characters: 26 upper-case letters, 26 lower-case letters, 10 digits and 14 symbols.
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*()-_=+"
        val random = SecureRandom()
        // Each position is drawn independently and uniformly with nextInt(76). A length of 0 or
        // less gives an empty range and so "". Nothing forces a digit or a letter, and a length
        // under 8 is allowed, so a result can fail validateCredentials.
        val password = (1..length)
            .map { chars[random.nextInt(chars.length)] }
            .joinToString("")
        Log.d(TAG, "Generated secure password of length ${password.length}")
        return password
    }

    // ===========================================
    // AUTHENTICATION METHODS
    // ===========================================

    /**
     * Save authentication token
     */
    fun saveAuthToken(token: String) {
        try {
            // Each auth value is one key in whichever store the getter picks at the time of the
            // call.
            preferences.edit {
                putString(KEY_AUTH_TOKEN, token)
            }
            Log.d(TAG, "Auth token saved successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error saving auth token: ${e.message}", e)
        }
    }

    /**
     * Get authentication token
     */
    fun getAuthToken(): String? {
        return try {
            // null when the key was never saved or was removed by logout, clearAuthData or
            // clearCredentials.
            val token = preferences.getString(KEY_AUTH_TOKEN, null)
            Log.d(TAG, "Retrieved auth token: ${if (token != null) "present" else "null"}")
            token
        } catch (e: Exception) {
            Log.e(TAG, "Error retrieving auth token: ${e.message}", e)
            null
        }
    }

    /**
     * Save license key
     */
    fun saveLicenseKey(licenseKey: String) {
        try {
            // Overwrites any earlier key; the same single-key pattern as the token.
            preferences.edit {
                putString(KEY_LICENSE_KEY, licenseKey)
            }
            Log.d(TAG, "License key saved successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error saving license key: ${e.message}", e)
        }
    }

    /**
     * Get license key
     */
    fun getLicenseKey(): String? {
        return try {
            // null when absent; the log shows only whether the key is present.
            val licenseKey = preferences.getString(KEY_LICENSE_KEY, null)
            Log.d(TAG, "Retrieved license key: ${if (licenseKey != null) "present" else "null"}")
            licenseKey
        } catch (e: Exception) {
            Log.e(TAG, "Error retrieving license key: ${e.message}", e)
            null
        }
    }

    /**
     * Save user email
     */
    fun saveUserEmail(email: String) {
        try {
            // Stored under its own key and removed by logout and clearAuthData.
            preferences.edit {
                putString(KEY_USER_EMAIL, email)
            }
            Log.d(TAG, "User email saved successfully: $email")
        } catch (e: Exception) {
            Log.e(TAG, "Error saving user email: ${e.message}", e)
        }
    }

    /**
     * Get user email
     */
    fun getUserEmail(): String? {
        return try {
            // null when absent or after logout.
            val email = preferences.getString(KEY_USER_EMAIL, null)
            Log.d(TAG, "Retrieved user email: $email")
            email
        } catch (e: Exception) {
            Log.e(TAG, "Error retrieving user email: ${e.message}", e)
            null
        }
    }

    /**
     * Save user name
     */
    fun saveUserName(name: String) {
        try {
            // Same single-key pattern; the name is kept until logout or a clear.
            preferences.edit {
                putString(KEY_USER_NAME, name)
            }
            Log.d(TAG, "User name saved successfully: $name")
        } catch (e: Exception) {
            Log.e(TAG, "Error saving user name: ${e.message}", e)
        }
    }

    /**
     * Get user name
     */
    fun getUserName(): String? {
        return try {
            // null when absent or after logout.
            val name = preferences.getString(KEY_USER_NAME, null)
            Log.d(TAG, "Retrieved user name: $name")
            name
        } catch (e: Exception) {
            Log.e(TAG, "Error retrieving user name: ${e.message}", e)
            null
        }
    }

    /**
     * Set login state
     */
    fun setLoggedIn(isLoggedIn: Boolean) {
        try {
            // saveUserId(Int) also calls this with true after storing the id.
            preferences.edit {
                putBoolean(KEY_IS_LOGGED_IN, isLoggedIn)
            }
            Log.d(TAG, "Login state set to: $isLoggedIn")
        } catch (e: Exception) {
            Log.e(TAG, "Error setting login state: ${e.message}", e)
        }
    }

    /**
     * Get login state
     */
    fun isLoggedIn(): Boolean {
        return try {
            // Defaults to false, so it reads false after logout, clearAuthData or
            // clearCredentials.
            val isLoggedIn = preferences.getBoolean(KEY_IS_LOGGED_IN, false)
            Log.d(TAG, "Retrieved login state: $isLoggedIn")
            isLoggedIn
        } catch (e: Exception) {
            Log.e(TAG, "Error retrieving login state: ${e.message}", e)
            false
        }
    }

    /**
     * Logout - CLEAR ONLY AUTHENTICATION DATA, KEEP TRADING CREDENTIALS
     */
    fun logout() {
        try {
            // Only clear authentication data, NOT trading credentials
            preferences.edit {
                remove(KEY_AUTH_TOKEN)
                remove(KEY_LICENSE_KEY)
                remove(KEY_USER_EMAIL)
                remove(KEY_USER_NAME)
                remove(KEY_IS_LOGGED_IN)
                // Keep KEY_USER_ID
                // Keep all trading credentials
            }
            Log.d(TAG, "User logged out successfully - auth data cleared, trading credentials preserved")
        } catch (e: Exception) {
            Log.e(TAG, "Error during logout: ${e.message}", e)
        }
    }

    /**
     * Clear all stored data
     */
    fun clearCredentials() {
        try {
            // clear() wipes every key in the active store only, including credential records, the
            // id list and the user id; the other store is not touched.
            preferences.edit { clear() }
            Log.d(TAG, "All credentials and user ID cleared successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing credentials: ${e.message}", e)
        }
    }

    /**
     * Clear only authentication data, keep credentials
     */
    fun clearAuthData() {
        try {
            // Same as logout but also removes the user id, so getUserId returns null afterwards;
            // credential records and the id list stay.
            preferences.edit {
                remove(KEY_USER_ID)
                remove(KEY_AUTH_TOKEN)
                remove(KEY_LICENSE_KEY)
                remove(KEY_USER_EMAIL)
                remove(KEY_USER_NAME)
                remove(KEY_IS_LOGGED_IN)
            }
            Log.d(TAG, "Authentication data cleared, trading credentials preserved")
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing auth data: ${e.message}", e)
        }
    }
}
