/*
 * Delivers trade signals to a SignalCallback from two sources: a fixed-rate poll of the signals
 * endpoint and an in-app SignalBus flow. startListening checks the keys, fetches the signals
 * already on the server only to mark their ids as known, subscribes to the bus and starts the
 * poller. stopListening tears these down, and late network callbacks see isRunning false and
 * return early. Each unseen signal goes through a filter, a validity check and a lot-size
 * adjustment before onNewSignal. Shared tracking state is guarded by this instance's monitor, and
 * five consecutive errors stop the listener.
 */
package com.velmeza.tradelinkea.api

import android.content.Context
import android.util.Log
import com.velmeza.tradelinkea.api.models.Signal
import com.velmeza.tradelinkea.utils.LicenseValidator
import com.velmeza.tradelinkea.utils.SymbolsManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The constructor's productName is stored exactly as given. Only updateProductName trims it and
 * substitutes a default when it is blank.
 */
class SignalListener(
    private val context: Context,
    private val callback: SignalCallback,
    productName: String
) {

    private val TAG = "SignalListener"

    /**
     * Built once per instance. The keys are not baked in here: they are passed with every request,
     * so key changes apply on the next fetch.
     */
    private val apiService: ApiService = ApiService.create(context)
    /**
     * Queried on every signal, so symbol and lot preferences changed while listening apply to the
     * next signal checked.
     */
    private val symbolsManager = SymbolsManager(context)

    // Product name that signal comments must match; changed via updateProductName
    private var productName: String = productName

    /**
     * Ids are added by the initial fetch, by any poll before initialSignalsLoaded is set, and by
     * accepted signals. Filtered or invalid signals are not added, so they are checked again on
     * each poll. The set is never cleared, not even by stopListening.
     */
    private val knownSignalIds = mutableSetOf<Long>()
    /**
     * Set once the signals already on the server are known. Until then, as after a failed initial
     * fetch, a successful poll marks its signals known instead of delivering them.
     */
    private var initialSignalsLoaded = false
    /**
     * Used only for the timestamp in the poll log. Its sole caller runs on the single scheduler
     * thread, so format calls never overlap. UTC keeps log times independent of the device zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Created anew by each startListening and shut down and nulled by stopListening.
     */
    private var scheduler: ScheduledExecutorService? = null
    /**
     * Set before the initial fetch is queued, so its response is not dropped. Cleared first in
     * stopListening, so in-flight Retrofit callbacks and bus signals are ignored after a stop.
     */
    private var isRunning = false
    /**
     * Highest id seen so far. Acceptance decisions use knownSignalIds membership; this value is
     * only updated and logged.
     */
    private var lastSignalId: Long = 0

    // Consecutive failure tracking
    private var consecutiveFailures = 0
    /**
     * The fifth error in a row stops the listener. Any successful response resets the count to
     * zero, so four failures followed by a success start counting over.
     */
    private val MAX_CONSECUTIVE_FAILURES = 5

    // SignalBus integration
    private var busJob: Job? = null
    /**
     * Main dispatcher, so bus signals are handled on the main thread. The SupervisorJob keeps the
     * scope usable after busJob is cancelled, which lets a later start launch a new collector. The
     * scope itself is never cancelled.
     */
    private val busScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // API key and license key for this instance
    private var apiKey: String? = null
    /**
     * When either key is null, each fetch falls back to the global ApiService getter at call time.
     */
    private var licenseKey: String? = null

    init {
        Log.d(TAG, "Initializing SignalListener with productName: '$productName' (length: ${productName.length})")

        // Initialize API keys from LicenseValidator if available
        try {
            // Values from LicenseValidator win over the ApiService globals. If this block throws,
            // the keys stay null, and every later fetch reads the globals instead.
            val licenseValidator = LicenseValidator(context)
            apiKey = licenseValidator.getApiCode() ?: ApiService.getApiKey()
            licenseKey = licenseValidator.getLicenseKey() ?: ApiService.getLicenseKey()

            // Also update global ApiService keys
            apiKey?.takeIf { it.isNotEmpty() }?.let {
                ApiService.setApiKey(it)
                Log.d(TAG, "Initialized with API key: ${it.take(5)}***, listening for productName: '$productName'")
            } ?: Log.w(TAG, "No API key available during initialization, productName: '$productName'")

            licenseKey?.takeIf { it.isNotEmpty() }?.let {
                ApiService.setLicenseKey(it)
                Log.d(TAG, "Initialized with License key: ${it.take(5)}***, listening for productName: '$productName'")
            } ?: Log.w(TAG, "No License key available during initialization, productName: '$productName'")
        } catch (e: Exception) {
            Log.e(TAG, "Error initializing with license validator: ${e.message}, productName: '$productName'", e)
        }
    }

    /**
     * Set API key for this instance
     */
    fun setApiKey(newApiKey: String) {
        // Writes the global as well, so other instances whose own key is null also pick this value
        // up. A running poller uses it on its next tick without a restart.
        this.apiKey = newApiKey
        ApiService.setApiKey(newApiKey)
        Log.d(TAG, "API key updated: ${newApiKey.take(5)}***, listening for productName: '$productName'")
    }

    /**
     * Set License key for this instance
     */
    fun setLicenseKey(newLicenseKey: String) {
        // Same as setApiKey: the instance and the global both change, and the next fetch reads the
        // new value.
        this.licenseKey = newLicenseKey
        ApiService.setLicenseKey(newLicenseKey)
        Log.d(TAG, "License key updated: ${newLicenseKey.take(5)}***, listening for productName: '$productName'")
    }

    /**
     * Get current product name
     */
    fun getProductName(): String = productName

    /**
     * Update product name for this SignalListener instance
     * This allows dynamic product name changes during runtime
     */
    fun updateProductName(newProductName: String) {
        val oldProductName = productName
        // Takes effect on the next isSignalAllowed call, which reads productName each time.
        // Because rejected signals are not marked known, a signal filtered out under the old name
        // can be delivered on a later poll if it matches the new one.
        this.productName = newProductName.trim().takeIf { it.isNotEmpty() } ?: "Trading Robot"
        Log.d(TAG, "Updated productName from '$oldProductName' to '$productName'")
    }

    /**
     * Accepts a signal only when its comment matches the product name
     * (ignoring case) and its symbol is allowed by the user's preferences.
     */
    private fun isSignalAllowed(signal: Signal): Boolean {
        // Trim the comment and collapse control characters and whitespace
        val signalComment = signal.comment?.trim()?.replace("[\\p{Cntrl}\\s]+".toRegex(), " ") ?: ""
        // Both sides are normalized the same way. For example, the comment "My  Robot\t" becomes
        // "My Robot" and equals product name "my robot" when case is ignored.
        val trimmedProductName = productName.trim().replace("[\\p{Cntrl}\\s]+".toRegex(), " ")

        Log.d(TAG, "Checking signal comment: '$signalComment' (length: ${signalComment.length}) against productName: '$trimmedProductName' (length: ${trimmedProductName.length})")

        // Only accept signals where comment matches productName (ignoring case)
        if (signalComment.isEmpty() || !signalComment.equals(trimmedProductName, ignoreCase = true)) {
            // An empty comment is rejected even when the product name is also empty.
            Log.w(TAG, "Signal filtered out: comment='$signalComment' does not match productName='$trimmedProductName'")
            return false
        }

        Log.d(TAG, "Signal passed comment filter: comment='$signalComment' matches productName='$trimmedProductName'")

        // Check symbol against user's Preferences
        val useAllSymbols = symbolsManager.getUseAllSymbols()

        Log.d(TAG, "Checking symbol: ${signal.symbol}, useAllSymbols=$useAllSymbols, productName: '$productName'")

        // When all symbols are used, the symbol check is skipped entirely and every
        // matching-comment signal passes this stage.
        if (!useAllSymbols) {
            val isSymbolAllowed = symbolsManager.isSymbolSelected(signal.symbol, signal.type)
            Log.d(TAG, "Symbol ${signal.symbol} allowed: $isSymbolAllowed, productName: '$productName'")
            if (!isSymbolAllowed) {
                Log.w(TAG, "Signal filtered out: symbol=${signal.symbol} not selected in user preferences, productName: '$productName'")
                return false
            }
        }

        Log.d(TAG, "Signal passed symbol filter: symbol=${signal.symbol}, productName: '$productName'")
        return true
    }

    // Symbol check only (no comment check) — used for in-app signals
    private fun isSymbolAllowed(signal: Signal): Boolean {
        // Same symbol rule as the second half of isSignalAllowed, without the comment comparison.
        val useAllSymbols = symbolsManager.getUseAllSymbols()
        Log.d(TAG, "[in-app] Checking symbol: ${signal.symbol}, useAllSymbols=$useAllSymbols")
        if (useAllSymbols) {
            Log.d(TAG, "[in-app] useAllSymbols=true \u2192 symbol ${signal.symbol} allowed")
            return true
        }
        val isAllowed = symbolsManager.isSymbolSelected(signal.symbol, signal.type)
        Log.d(TAG, "[in-app] Symbol ${signal.symbol} selected in prefs: $isAllowed")
        return isAllowed
    }

    /**
     * Returns a copy only when SymbolsManager gives a non-null lot size that differs. For example,
     * lots 0.10 with a configured 0.05 yields a copy with 0.05, while null or 0.10 returns the
     * same object. Callers run isValidSignal before this, so its lots > 0 check applies to the
     * unadjusted value.
     */
    private fun adjustLotSize(signal: Signal): Signal {
        Log.d(TAG, "Adjusting lot size for signal ID=${signal.id}, symbol=${signal.symbol}, current lots=${signal.lots}, productName: '$productName'")

        val adjustedLots = symbolsManager.getLotSizeForSymbol(signal.symbol, null, signal)

        return if (adjustedLots != null && adjustedLots != signal.lots) {
            Log.d(TAG, "Adjusted lot size for ${signal.symbol} from ${signal.lots} to $adjustedLots, productName: '$productName'")
            signal.copy(lots = adjustedLots)
        } else {
            Log.d(TAG, "Kept original lot size for ${signal.symbol}: ${signal.lots}, productName: '$productName'")
            signal
        }
    }

    /**
     * Locks the same monitor as the synchronized(this) blocks that call it. JVM monitors are
     * reentrant, so calling it while already holding the lock does not deadlock.
     */
    @Synchronized
    private fun updateSignalTracking(signalId: Long) {
        Log.d(TAG, "Updating signal tracking: signalId=$signalId, lastSignalId=$lastSignalId, productName: '$productName'")
        // Keeps the maximum, so ids arriving out of order never lower lastSignalId.
        if (signalId > lastSignalId) {
            lastSignalId = signalId
        }
        knownSignalIds.add(signalId)
        Log.d(TAG, "Known signal IDs: ${knownSignalIds.size}, latest ID: $lastSignalId, productName: '$productName'")
    }

    @Synchronized
    private fun isKnownSignal(signalId: Long): Boolean {
        val isKnown = knownSignalIds.contains(signalId)
        Log.d(TAG, "Checking if signal ID=$signalId is known: $isKnown, productName: '$productName'")
        return isKnown
    }

    /**
     * Key checks come before isRunning is set. A missing key leaves the listener stopped and is
     * reported straight to callback.onError, without counting toward consecutive failures.
     */
    fun startListening(intervalSeconds: Int = 5) {
        if (isRunning) {
            Log.w(TAG, "Signal listener already running, productName: '$productName'")
            return
        }

        val currentApiKey = apiKey ?: ApiService.getApiKey()
        val currentLicenseKey = licenseKey ?: ApiService.getLicenseKey()

        if (currentApiKey.isNullOrEmpty()) {
            Log.e(TAG, "No API key available, cannot start listener, productName: '$productName'")
            callback.onError("Authentication error: No API key available")
            return
        }

        if (currentLicenseKey.isNullOrEmpty()) {
            Log.e(TAG, "No License key available, cannot start listener, productName: '$productName'")
            callback.onError("Authentication error: No License key available")
            return
        }

        Log.d(TAG, "Starting signal listener with API key: ${currentApiKey.take(5)}*** and License key: ${currentLicenseKey.take(5)}***, interval: $intervalSeconds seconds, productName: '$productName'")

        // Resetting initialSignalsLoaded on every start means a restart re-learns the server's
        // current signals without delivering them. knownSignalIds is kept across restarts.
        isRunning = true
        consecutiveFailures = 0
        initialSignalsLoaded = false

        // Asynchronous. The first poll runs one interval later, and if it completes before this
        // response, that poll does the marking itself because initialSignalsLoaded is still false.
        fetchInitialSignals()

        // Subscribe to in-app signals from SignalBus
        subscribeToInAppSignals()

        scheduler = Executors.newSingleThreadScheduledExecutor()
        // scheduleAtFixedRate throws IllegalArgumentException for a period of zero or less, so
        // intervalSeconds must be at least 1. Each tick only enqueues a request, so ticks do not
        // wait for responses.
        scheduler?.scheduleAtFixedRate(
            { fetchSignals() },
            intervalSeconds.toLong(),
            intervalSeconds.toLong(),
            TimeUnit.SECONDS
        )

        Log.d(TAG, "Scheduled signal polling every $intervalSeconds seconds, productName: '$productName'")
    }

    fun stopListening() {
        Log.d(TAG, "Stopping signal listener, productName: '$productName'")
        // Cleared before the shutdown wait, so callbacks that arrive during the wait return early.
        isRunning = false

        scheduler?.let {
            it.shutdown()
            try {
                // Blocks the calling thread for up to five seconds while the running tick
                // finishes. Queued Retrofit calls are not cancelled here; their callbacks are
                // dropped by the isRunning checks.
                if (!it.awaitTermination(5, TimeUnit.SECONDS)) {
                    Log.w(TAG, "Scheduler did not terminate gracefully, forcing shutdown, productName: '$productName'")
                    it.shutdownNow()
                }
            } catch (e: InterruptedException) {
                Log.e(TAG, "Interrupted while shutting down scheduler: ${e.message}, productName: '$productName'", e)
                it.shutdownNow()
                // Restores the interrupt flag that awaitTermination cleared, so the caller can
                // still see it.
                Thread.currentThread().interrupt()
            }
        }

        scheduler = null

        // Unsubscribe from SignalBus
        busJob?.cancel()
        busJob = null
        Log.d(TAG, "Unsubscribed from SignalBus, productName: '$productName'")

        // Reset so the next start begins with a clean failure count, including after a stop
        // triggered by handleError.
        consecutiveFailures = 0
        Log.d(TAG, "Signal listener stopped, productName: '$productName'")
    }

    private fun subscribeToInAppSignals() {
        // Cancelling any earlier job keeps at most one collector per instance. collect suspends
        // until this job is cancelled.
        busJob?.cancel()
        busJob = busScope.launch {
            SignalBus.signals.collect { signal ->
                handleInjectedSignal(signal)
            }
        }
        Log.d(TAG, "Subscribed to in-app SignalBus, productName: '$productName'")
    }

    /**
     * Public, so it can be called directly as well as from the bus collector. Bus signals skip the
     * comment check and the initialSignalsLoaded gate, so they can be delivered before the initial
     * fetch completes.
     */
    fun handleInjectedSignal(signal: Signal) {
        if (!isRunning) {
            Log.w(TAG, "Ignoring in-app signal — listener not running, productName: '$productName'")
            return
        }

        Log.d(TAG, "Received in-app signal: ID=${signal.id}, symbol=${signal.symbol}, type=${signal.type}, price=${signal.price}, tp=${signal.tp}, sl=${signal.sl}, lots=${signal.lots}, comment='${signal.comment}', productName: '$productName'")

        // The return statements inside this inline block exit the method and release the lock.
        // onNewSignal is also called while the lock is held, so a slow callback delays poll
        // processing.
        synchronized(this) {
            if (isKnownSignal(signal.id)) {
                Log.w(TAG, "In-app signal ID=${signal.id} already known, skipping, productName: '$productName'")
                return
            }

            // In-app signals are filtered by symbol only (no comment check)
            if (!isSymbolAllowed(signal)) {
                Log.w(TAG, "In-app signal filtered out: symbol=${signal.symbol} not allowed in user preferences, productName: '$productName'")
                return
            }

            if (!isValidSignal(signal)) {
                Log.w(TAG, "In-app signal invalid: ID=${signal.id}, productName: '$productName'")
                return
            }

            val adjustedSignal = adjustLotSize(signal)
            // Marked known only once accepted. A signal rejected here can be offered again and
            // pass later, for example after the user selects its symbol.
            updateSignalTracking(signal.id)

            Log.d(TAG, "Accepted in-app signal: ID=${signal.id}, ${adjustedSignal.symbol} ${adjustedSignal.type} @${adjustedSignal.price} TP=${adjustedSignal.tp} SL=${adjustedSignal.sl} lots=${adjustedSignal.lots} comment='${adjustedSignal.comment}', productName: '$productName'")
            callback.onNewSignal(adjustedSignal)
        }
    }

    /**
     * Repeats startListening's key checks because the keys can change between calls. Errors found
     * here go to callback.onError directly rather than through handleError.
     */
    private fun fetchInitialSignals() {
        val currentApiKey = apiKey ?: ApiService.getApiKey()
        val currentLicenseKey = licenseKey ?: ApiService.getLicenseKey()

        if (currentApiKey.isNullOrEmpty()) {
            Log.e(TAG, "No API key available for initial signals fetch, productName: '$productName'")
            callback.onError("Authentication error: No API key available")
            return
        }

        if (currentLicenseKey.isNullOrEmpty()) {
            Log.e(TAG, "No License key available for initial signals fetch, productName: '$productName'")
            callback.onError("Authentication error: No License key available")
            return
        }

        Log.d(TAG, "Fetching initial signals with API key: ${currentApiKey.take(5)}*** and License key: ${currentLicenseKey.take(5)}***, productName: '$productName'")

        // Use getSignalsWithLicenseValidation for initial fetch
        apiService.getSignalsWithLicenseValidation(currentApiKey, currentLicenseKey)
            .enqueue(object : Callback<SignalsResponse> {
                override fun onResponse(call: Call<SignalsResponse>, response: Response<SignalsResponse>) {
                    if (!isRunning) {
                        Log.d(TAG, "Listener stopped, ignoring initial signals response, productName: '$productName'")
                        return
                    }

                    Log.d(TAG, "Initial signals API response: code=${response.code()}, body=${response.body()}, productName: '$productName'")

                    if (response.isSuccessful) {
                        val signalsResponse = response.body()
                        // A null body or a success flag other than true takes the error path, even
                        // with an HTTP 2xx code.
                        if (signalsResponse?.success == true) {
                            val signals = signalsResponse.signals
                            Log.d(TAG, "Received ${signals.size} initial signals, productName: '$productName'")

                            // Locked because a poll response may be updating the same set and id
                            // at the same time.
                            synchronized(this@SignalListener) {
                                for (signal in signals) {
                                    Log.d(TAG, "Initial signal: ID=${signal.id}, comment='${signal.comment}', symbol=${signal.symbol}, productName: '$productName'")
                                    knownSignalIds.add(signal.id)
                                    if (signal.id > lastSignalId) {
                                        lastSignalId = signal.id
                                    }
                                }
                                // Set inside the lock, so a poll never sees the flag true with a
                                // partly filled set.
                                initialSignalsLoaded = true
                            }

                            Log.d(TAG, "Initialized with ${knownSignalIds.size} known signals, latest ID: $lastSignalId, productName: '$productName'")
                            consecutiveFailures = 0
                        } else {
                            // Counted as a failure, and initialSignalsLoaded stays false. The next
                            // successful poll then marks its signals known instead of delivering
                            // them.
                            val errorMsg = "API Error: Failed to get initial signals, response=${signalsResponse}"
                            Log.e(TAG, "$errorMsg, productName: '$productName'")
                            handleError(errorMsg)
                        }
                    } else {
                        val errorMsg = "API Error: ${response.code()} - ${response.message()}"
                        Log.e(TAG, "$errorMsg, productName: '$productName'")
                        // Log more details for debugging
                        if (response.code() == 401) {
                            // Only 401 logs the request URL. 403 gets its own message, and every
                            // other code falls through to handleError with just the code and
                            // message.
                            Log.e(TAG, "Authentication error! API Key: ${currentApiKey.take(5)}***, License Key: ${currentLicenseKey.take(5)}***, URL: ${call.request().url}, productName: '$productName'")
                        } else if (response.code() == 403) {
                            Log.e(TAG, "License validation failed! License may be revoked or inactive. License Key: ${currentLicenseKey.take(5)}***, productName: '$productName'")
                        }
                        handleError(errorMsg)
                    }
                }

                override fun onFailure(call: Call<SignalsResponse>, t: Throwable) {
                    if (!isRunning) {
                        Log.d(TAG, "Listener stopped, ignoring initial signals failure, productName: '$productName'")
                        return
                    }

                    val errorMsg = "Network Error: ${t.message}"
                    Log.e(TAG, "$errorMsg, productName: '$productName'", t)
                    handleError(errorMsg)
                }
            })
    }

    /**
     * Runs on the scheduler thread. Here a missing key goes through handleError, so five ticks in
     * a row without keys stop the listener.
     */
    private fun fetchSignals() {
        val currentApiKey = apiKey ?: ApiService.getApiKey()
        val currentLicenseKey = licenseKey ?: ApiService.getLicenseKey()

        if (currentApiKey.isNullOrEmpty()) {
            Log.e(TAG, "No API key available for signals fetch, productName: '$productName'")
            handleError("Authentication error: No API key available")
            return
        }

        if (currentLicenseKey.isNullOrEmpty()) {
            Log.e(TAG, "No License key available for signals fetch, productName: '$productName'")
            handleError("Authentication error: No License key available")
            return
        }

        Log.d(TAG, "Polling for new signals at ${dateFormat.format(Date())} with API key: ${currentApiKey.take(5)}*** and License key: ${currentLicenseKey.take(5)}***, productName: '$productName'")

        // Use getSignalsWithLicenseValidation for polling
        apiService.getSignalsWithLicenseValidation(currentApiKey, currentLicenseKey)
            .enqueue(object : Callback<SignalsResponse> {
                override fun onResponse(call: Call<SignalsResponse>, response: Response<SignalsResponse>) {
                    if (!isRunning) {
                        Log.d(TAG, "Listener stopped, ignoring signals response, productName: '$productName'")
                        return
                    }

                    Log.d(TAG, "Signals API response: code=${response.code()}, body=${response.body()}, productName: '$productName'")

                    if (response.isSuccessful) {
                        val signalsResponse = response.body()
                        if (signalsResponse?.success == true) {
                            val signals = signalsResponse.signals
                            Log.d(TAG, "Received ${signals.size} signals in polling, productName: '$productName'")

                            for (signal in signals) {
                                Log.d(TAG, "Processing signal: ID=${signal.id}, comment='${signal.comment}', symbol=${signal.symbol}, type=${signal.type}, price=${signal.price}, tp=${signal.tp}, sl=${signal.sl}, lots=${signal.lots}, productName: '$productName'")

                                synchronized(this@SignalListener) {
                                    // Example: if the initial fetch failed and this poll returns
                                    // ids 10, 11 and 12, none are delivered; a new id 13 on the
                                    // next poll goes through the filters.
                                    if (!initialSignalsLoaded) {
                                        updateSignalTracking(signal.id)
                                    } else if (!isKnownSignal(signal.id) && isSignalAllowed(signal)) {
                                        if (isValidSignal(signal)) {
                                            val adjustedSignal = adjustLotSize(signal)
                                            // Tracking happens only after the validity check.
                                            // Filtered and invalid signals stay unknown and are
                                            // evaluated again on every poll.
                                            updateSignalTracking(signal.id)

                                            Log.d(TAG, "Accepted signal: ID=${signal.id}, Symbol=${adjustedSignal.symbol}, Type=${adjustedSignal.type}, Price=${adjustedSignal.price}, TP=${adjustedSignal.tp}, SL=${adjustedSignal.sl}, Lots=${adjustedSignal.lots}, Comment='${adjustedSignal.comment}', productName: '$productName'")
                                            callback.onNewSignal(adjustedSignal)
                                        } else {
                                            Log.w(TAG, "Invalid signal ignored: ID=${signal.id}, Symbol=${signal.symbol}, Type=${signal.type}, Price=${signal.price}, TP=${signal.tp}, SL=${signal.sl}, Lots=${signal.lots}, productName: '$productName'")
                                        }
                                    }
                                }
                            }

                            consecutiveFailures = 0
                            // Set after the loop, so the whole first successful response is
                            // treated as already on the server.
                            initialSignalsLoaded = true
                        } else {
                            // A successful HTTP response without success == true counts as a
                            // failure, like a transport error.
                            val errorMsg = "API Error: Failed to get signals, response=${signalsResponse}"
                            Log.e(TAG, "$errorMsg, productName: '$productName'")
                            handleError(errorMsg)
                        }
                    } else {
                        val errorMsg = "API Error: ${response.code()} - ${response.message()}"
                        Log.e(TAG, "$errorMsg, productName: '$productName'")
                        // Log more details for debugging
                        if (response.code() == 401) {
                            Log.e(TAG, "Authentication error! API Key: ${currentApiKey.take(5)}***, License Key: ${currentLicenseKey.take(5)}***, URL: ${call.request().url}, productName: '$productName'")
                        } else if (response.code() == 403) {
                            Log.e(TAG, "License validation failed! License may be revoked or inactive. License Key: ${currentLicenseKey.take(5)}***, productName: '$productName'")
                        }
                        handleError(errorMsg)
                    }
                }

                override fun onFailure(call: Call<SignalsResponse>, t: Throwable) {
                    if (!isRunning) {
                        Log.d(TAG, "Listener stopped, ignoring signals failure, productName: '$productName'")
                        return
                    }

                    // Transport failures such as timeouts count toward the same
                    // consecutive-failure limit as API errors.
                    val errorMsg = "Network Error: ${t.message}"
                    Log.e(TAG, "$errorMsg, productName: '$productName'", t)
                    handleError(errorMsg)
                }
            })
    }

    /**
     * Price and lots must be strictly positive, while tp and sl may be zero. Example: price 1.1,
     * tp 0, sl 0, lots 0.01 passes, but lots 0 fails. A NaN in any of these fields fails, because
     * every comparison with NaN is false.
     */
    private fun isValidSignal(signal: Signal): Boolean {
        val isValid = signal.symbol.isNotEmpty() &&
                signal.type.isNotEmpty() &&
                signal.price > 0.0 &&
                signal.tp >= 0.0 &&
                signal.sl >= 0.0 &&
                signal.lots > 0.0

        Log.d(TAG, "Validating signal ID=${signal.id}: isValid=$isValid, symbol=${signal.symbol}, type=${signal.type}, price=${signal.price}, tp=${signal.tp}, sl=${signal.sl}, lots=${signal.lots}, productName: '$productName'")
        return isValid
    }

    /**
     * Trace: with four failures already counted, this call raises the count to five, sends the
     * "Critical error" message and then stops the listener. Below the limit, the plain message is
     * forwarded. The counter has no lock and is written from both the scheduler thread and the
     * Retrofit callbacks.
     */
    private fun handleError(errorMsg: String) {
        consecutiveFailures++
        Log.w(TAG, "Error occurred: $errorMsg, consecutive failures: $consecutiveFailures, productName: '$productName'")

        if (consecutiveFailures >= MAX_CONSECUTIVE_FAILURES) {
            Log.e(TAG, "Max consecutive failures ($MAX_CONSECUTIVE_FAILURES) reached, stopping listener, productName: '$productName'")
            callback.onError("Critical error: Too many consecutive failures ($errorMsg)")
            // onError is sent before stopping, so the callback sees the cause while isRunning is
            // still true. stopListening then resets the counter to zero.
            stopListening()
        } else {
            callback.onError(errorMsg)
        }
    }
}
