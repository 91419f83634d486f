package com.velmeza.tradelinkea.utils

/**
 * One stored trading account, as CredentialsManager saves it: `server` is the web terminal URL,
 * `serverName` the broker/server name shown to the user.
 */
data class TradingCredentials(
    val credentialId: String,
    val platformType: String,
    val server: String,
    val accountId: String,
    val password: String,
    val username: String = "",
    val serverName: String = "",
    val savedAt: Long = System.currentTimeMillis()
)
