/*
 * Result of one check: a newer version with its details, nothing to offer, or a failure whose
 * message may be null.
 */
package com.velmeza.tradelinkea.utils

import com.velmeza.tradelinkea.api.VersionResponse

/** Outcome of VersionManager.checkForUpdates. */
sealed class UpdateCheckResult {
    data class UpdateAvailable(val versionInfo: VersionResponse) : UpdateCheckResult()
    object NoUpdateNeeded : UpdateCheckResult()
    data class Error(val message: String?) : UpdateCheckResult()
}
