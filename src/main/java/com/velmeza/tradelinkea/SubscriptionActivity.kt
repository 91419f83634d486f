/*
 * Sells the single lifetime plan. The user picks Yoco or PayFast, and the pay button either asks
 * YocoPaymentHelper for a checkout URL or builds a PayFast query URL here; either page then loads
 * in an embedded WebView. The WebView client watches page navigations for success, cancel or
 * failure keywords and routes them to handlePaymentSuccess, which saves the plan through
 * SubscriptionManager, or to handlePaymentCancel, which brings the selection cards back. When
 * started with EXTRA_FROM_LICENSE, the activity finishes with a result carrying pendingLicenseKey
 * instead of opening ManageLicensesActivity. An already active subscription skips straight to that
 * result.
 */
package com.velmeza.tradelinkea

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.velmeza.tradelinkea.utils.SubscriptionManager
import com.velmeza.tradelinkea.utils.YocoPaymentHelper

class SubscriptionActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "SubscriptionActivity"
        /**
         * Read from the launching intent in onCreate and written back under the same key in the
         * result intent, so the caller gets its key returned.
         */
        const val EXTRA_LICENSE_KEY = "license_key"
        /**
         * Read in three places: checkExistingSubscription, handlePaymentSuccess and onBackPressed.
         * Each of them finishes with a result instead of navigating when it is true.
         */
        const val EXTRA_FROM_LICENSE = "from_license"
    }

    // ========== TESTING CONTROLS ==========
    // Set to true to bypass payment
    private val TESTING_MODE = false // CHANGE TO FALSE FOR PRODUCTION

    // Set to true for PayFast sandbox, false for live payments
    private val SANDBOX_MODE = false // CHANGE TO FALSE FOR LIVE PAYMENTS
    // ======================================

    private lateinit var subscriptionManager: SubscriptionManager
    private lateinit var yocoHelper: YocoPaymentHelper
    /**
     * The lifetime views are bound to the layout's yearly_* ids in initializeUI. That must run
     * before setupListeners touches them.
     */
    private lateinit var lifetimeCard: CardView
    private lateinit var lifetimeButton: MaterialButton
    private lateinit var lifetimePrice: TextView
    private lateinit var statusText: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var backButton: ImageView
    /**
     * Shown only between onPageStarted and onPageFinished of the payment WebView, separate from
     * progressBar, which covers the time before a page is shown.
     */
    private lateinit var webViewProgress: ProgressBar
    private lateinit var paymentWebView: WebView

    // Payment method selection
    private lateinit var paymentMethodGroup: RadioGroup
    private lateinit var radioPayFast: RadioButton
    private lateinit var radioYoco: RadioButton
    /**
     * The enum has one constant, so this is always LIFETIME.
     */
    private var selectedPlan: SubscriptionPlan = SubscriptionPlan.LIFETIME
    /**
     * Null when the intent has no extra. It is forwarded to the Yoco checkout, to PayFast as
     * custom_str1 (only when non-empty) and to the result intent.
     */
    private var pendingLicenseKey: String? = null
    /**
     * Matches radioYoco being checked in initializeUI, because setting that check happens before
     * the group listener exists and so does not update this field.
     */
    private var selectedPaymentMethod: PaymentMethod = PaymentMethod.YOCO

    // Payment method types
    enum class PaymentMethod {
        PAYFAST,
        YOCO
    }

    // Animation handler
    private var bankPulse: ValueAnimator? = null
    /**
     * Bound to the main looper so the delayed test-mode success runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // PayFast Configuration - use sandbox credentials when in sandbox mode
    private val PAYFAST_MERCHANT_ID = if (SANDBOX_MODE) "YOUR_SANDBOX_MERCHANT_ID" else "YOUR_LIVE_MERCHANT_ID"
    /**
     * Both merchant values are fixed when the activity is constructed, from SANDBOX_MODE, and are
     * sent as plain query parameters by buildPayFastUrl.
     */
    private val PAYFAST_MERCHANT_KEY = if (SANDBOX_MODE) "YOUR_SANDBOX_MERCHANT_KEY" else "YOUR_LIVE_MERCHANT_KEY"

    // Subscription plans — Lifetime only
    enum class SubscriptionPlan(val duration: Int, val price: String, val priceInCents: Int, val itemName: String) {
        /**
         * The duration of 730 goes to saveSubscription, Yoco durationDays and PayFast custom_int1.
         * "400.00" is shown as R400.00 and sent to PayFast. 40000 is the same amount in cents
         * (400.00 × 100), sent to Yoco.
         */
        LIFETIME(730, "400.00", 40000, "Lifetime App Subscription")
    }

    /**
     * Order matters here: the managers exist before checkExistingSubscription uses them, and views
     * are bound before listeners attach. The check may call finish(), but onCreate still runs to
     * the end, so the pulse starts even then and onDestroy cancels it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)

        // Log the run mode
        Log.d(TAG, "=== SubscriptionActivity onCreate ===")
        Log.d(TAG, "SANDBOX_MODE: $SANDBOX_MODE")
        Log.d(TAG, "TESTING_MODE: $TESTING_MODE")

        supportActionBar?.hide()

        // Initialize managers
        subscriptionManager = SubscriptionManager(this)
        yocoHelper = YocoPaymentHelper(this)

        // Get license key if coming from license activation
        pendingLicenseKey = intent.getStringExtra(EXTRA_LICENSE_KEY)
        // Logs only whether a key arrived, never the key itself.
        Log.d(TAG, "Received license key: ${if (pendingLicenseKey != null) "present" else "none"}")

        // Initialize UI
        initializeUI()

        // Setup WebView
        setupWebView()

        // Setup listeners
        setupListeners()

        // Check if already has subscription
        checkExistingSubscription()

        // Start pulsing the banking notice
        startBankNoticePulse()
    }

    /**
     * Slowly pulse the bank notice card background between a soft alpha-tinted
     * @color/primary and a brighter alpha-tinted amber, so the notice is eye-catching
     * without being annoying.
     */
    private fun startBankNoticePulse() {
        // Returns without animating if the layout has no such card.
        val card = findViewById<CardView>(R.id.cardBankNotice) ?: return
        val colorPrimary = ContextCompat.getColor(this, R.color.primary)
        // The mask keeps the RGB of primary and swaps its alpha for 0x1E, which is 30/255, about
        // 12%. For example, 0xFF123456 becomes 0x1E123456.
        val colorSoft = (colorPrimary and 0x00FFFFFF) or 0x1E000000    // ~12% alpha
        // The same trick on amber with alpha 0x3C, which is 60/255, about 24%, so the pulse
        // brightens both the hue and the opacity.
        val colorBright = (Color.parseColor("#FFB020") and 0x00FFFFFF) or 0x3C000000  // ~24% alpha

        // ArgbEvaluator blends every channel, alpha included. INFINITE with REVERSE gives 900 ms
        // toward amber, then 900 ms back, without end.
        val anim = ValueAnimator.ofObject(ArgbEvaluator(), colorSoft, colorBright).apply {
            duration = 900
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener { animator ->
                card.setCardBackgroundColor(animator.animatedValue as Int)
            }
        }
        anim.start()
        // Kept so onDestroy can cancel it. An infinite animator otherwise keeps firing updates on
        // the card after the activity is gone.
        bankPulse = anim
    }

    private fun initializeUI() {
        lifetimeCard = findViewById(R.id.yearly_card)
        lifetimeButton = findViewById(R.id.yearly_button)
        lifetimePrice = findViewById(R.id.yearly_price)
        statusText = findViewById(R.id.status_text)
        progressBar = findViewById(R.id.progress_bar)
        backButton = findViewById(R.id.btnBack)
        webViewProgress = findViewById(R.id.webview_progress)
        paymentWebView = findViewById(R.id.payment_webview)

        // Hide monthly card
        findViewById<CardView>(R.id.monthly_card).visibility = View.GONE

        // Payment method selection
        paymentMethodGroup = findViewById(R.id.payment_method_group)
        radioPayFast = findViewById(R.id.radio_payfast)
        radioYoco = findViewById(R.id.radio_yoco)

        // Set lifetime price
        lifetimePrice.text = "R${SubscriptionPlan.LIFETIME.price}"

        // Hide loading initially
        progressBar.visibility = View.GONE
        webViewProgress.visibility = View.GONE
        paymentWebView.visibility = View.GONE

        // ENABLE YOCO BY DEFAULT
        radioYoco.isChecked = true
        selectedPaymentMethod = PaymentMethod.YOCO

        // Select the lifetime plan by default
        selectPlan(SubscriptionPlan.LIFETIME)

        Log.d(TAG, "UI Initialized. Default payment method: $selectedPaymentMethod")
    }

    private fun setupWebView() {
        paymentWebView.settings.apply {
            // JavaScript and DOM storage are turned on for the hosted checkout pages shown here.
            javaScriptEnabled = true
            domStorageEnabled = true
        }

        paymentWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                webViewProgress.visibility = View.VISIBLE
                Log.d(TAG, "WebView loading: $url")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                webViewProgress.visibility = View.GONE
                Log.d(TAG, "WebView loaded: $url")
            }

            // Called for navigations the page itself starts, not for the loadUrl calls in this
            // class, so the checkout URL that was loaded is not matched here. Checks run success,
            // then cancel, then failure. A URL containing both "success" and "cancel" therefore
            // counts as success. The bare "success", "cancel" and "failure" substrings already
            // cover the longer alternatives beside them. Returning true stops the WebView from
            // loading the matched URL.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.d(TAG, "WebView URL change: $url")

                // Check for Yoco success callback
                if (url?.contains("yoco-success") == true ||
                    url?.contains("/payment/success") == true ||
                    url?.contains("success") == true) {
                    Log.d(TAG, "✅ Payment success detected")
                    // The plan is fixed to LIFETIME rather than read from selectedPlan. The
                    // reference is "SUCCESS_" followed by the current epoch milliseconds.
                    handlePaymentSuccess("SUCCESS_${System.currentTimeMillis()}", SubscriptionPlan.LIFETIME)
                    return true
                }

                // Check for Yoco cancel callback
                if (url?.contains("yoco-cancel") == true ||
                    url?.contains("/payment/cancel") == true ||
                    url?.contains("cancel") == true) {
                    Log.d(TAG, "❌ Payment cancelled")
                    handlePaymentCancel()
                    return true
                }

                // Check for Yoco failure callback
                if (url?.contains("yoco-failure") == true ||
                    url?.contains("failure") == true) {
                    Log.d(TAG, "❌ Payment failed")
                    // A failure is handled exactly like a cancellation.
                    handlePaymentCancel()
                    return true
                }

                // Returning false lets the WebView load any other URL normally.
                return false
            }
        }
    }

    private fun setupListeners() {
        backButton.setOnClickListener {
            // Goes through the override below, so a license-flow launch still gets the
            // confirmation dialog.
            onBackPressed()
        }

        lifetimeCard.setOnClickListener {
            selectPlan(SubscriptionPlan.LIFETIME)
        }

        // Payment method selection
        paymentMethodGroup.setOnCheckedChangeListener { group, checkedId ->
            selectedPaymentMethod = when (checkedId) {
                R.id.radio_payfast -> {
                    Log.d(TAG, "🏦 PayFast selected")
                    PaymentMethod.PAYFAST
                }
                R.id.radio_yoco -> {
                    Log.d(TAG, "💳 Yoco selected")
                    PaymentMethod.YOCO
                }
                else -> {
                    Log.d(TAG, "⚠️ Unknown payment method, defaulting to Yoco")
                    PaymentMethod.YOCO
                }
            }
            // This overwrites whatever status was shown, including the green active-subscription
            // message.
            updateStatusForPaymentMethod()
        }

        // PAY BUTTONS
        lifetimeButton.setOnClickListener {
            selectedPlan = SubscriptionPlan.LIFETIME
            Log.d(TAG, "Lifetime plan selected, payment method: $selectedPaymentMethod")
            // Shows a progress bar first, then branches on TESTING_MODE and selectedPaymentMethod.
            initiatePayment(selectedPlan)
        }
    }

    private fun updateStatusForPaymentMethod() {
        val paymentText = when (selectedPaymentMethod) {
            PaymentMethod.YOCO -> "Yoco (Card Payment)"
            PaymentMethod.PAYFAST -> "PayFast (Multiple Options)"
        }
        // The status is two lines: the method name, then the plan note.
        statusText.text = "Payment Method: $paymentText\nLifetime Access - One-time payment"
        statusText.setTextColor(getColor(R.color.text_secondary))
    }

    private fun selectPlan(plan: SubscriptionPlan) {
        selectedPlan = plan
        // Only tints the card. With a single card there is nothing to deselect.
        lifetimeCard.setCardBackgroundColor(getColor(R.color.chip_blue_light))
    }

    private fun checkExistingSubscription() {
        val hasSubscription = subscriptionManager.hasActiveSubscription()
        val fromLicense = intent.getBooleanExtra(EXTRA_FROM_LICENSE, false)

        Log.d(TAG, "Checking existing subscription. Has subscription: $hasSubscription")

        if (hasSubscription) {
            val daysLeft = subscriptionManager.getDaysRemaining()
            // A null type is shown as "Unknown".
            val currentPlan = subscriptionManager.getSubscriptionType() ?: "Unknown"

            statusText.text = "You have an active $currentPlan\n$daysLeft days remaining"
            statusText.setTextColor(getColor(R.color.status_green))

            // Outside the license flow the user stays on this screen with the green status and can
            // still pay.
            if (fromLicense) {
                Log.d(TAG, "Has subscription and from license. Returning with success.")
                Toast.makeText(this, "Subscription is active. Activating license...", Toast.LENGTH_SHORT).show()
                returnToLicenseActivation(true)
            }
        } else {
            updateStatusForPaymentMethod()
        }
    }

    private fun initiatePayment(plan: SubscriptionPlan) {
        try {
            // Stays visible until a later step hides it: closing the bank dialog, the Yoco
            // callback, the PayFast launch, the catch below, or the success and cancel handlers.
            progressBar.visibility = View.VISIBLE

            Log.d(TAG, "=== INITIATING PAYMENT ===")
            Log.d(TAG, "Plan: ${plan.itemName}")
            Log.d(TAG, "Payment Method: $selectedPaymentMethod")
            Log.d(TAG, "Testing Mode: $TESTING_MODE")

            // TESTING MODE - Bypass payment
            if (TESTING_MODE) {
                Log.d(TAG, "⚠️ TESTING MODE: Granting subscription without payment")
                statusText.text = "Testing mode: Granting subscription..."

                // Simulate successful payment
                handler.postDelayed({
                    handlePaymentSuccess("TEST_${System.currentTimeMillis()}", plan)
                }, 2000)
                return
            }

            // Route to the selected payment method
            Log.d(TAG, "Routing to payment method: $selectedPaymentMethod")

            // An exhaustive when over the enum, so adding a PaymentMethod constant forces a new
            // branch here.
            when (selectedPaymentMethod) {
                PaymentMethod.YOCO -> {
                    Log.d(TAG, "→ Calling initiateYocoPayment()")
                    initiateYocoPayment(plan)
                }
                PaymentMethod.PAYFAST -> {
                    Log.d(TAG, "→ Calling initiatePayFastPayment()")
                    initiatePayFastPayment(plan)
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error initiating payment", e)
            progressBar.visibility = View.GONE
            statusText.text = "Error initiating payment"
            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Show a supported-banks notice before launching the Yoco checkout so the user
     * knows which banks currently work.
     */
    private fun initiateYocoPayment(plan: SubscriptionPlan) {
        // The progress bar stays up while the dialog shows. The Cancel button hides it through the
        // negative listener; back or an outside tap hides it through the cancel listener, which
        // the negative button does not trigger.
        AlertDialog.Builder(this)
            .setTitle("Supported Banks")
            .setMessage(
                "Payments currently work with Capitec and Standard Bank only.\n\n" +
                "Support for more banks is coming soon. Continue to payment?"
            )
            .setPositiveButton("Continue") { _, _ -> launchYocoCheckout(plan) }
            .setNegativeButton("Cancel") { _, _ -> progressBar.visibility = View.GONE }
            .setOnCancelListener { progressBar.visibility = View.GONE }
            .show()
    }

    private fun launchYocoCheckout(plan: SubscriptionPlan) {
        Log.d(TAG, "🔐 YOCO: Initiating Yoco payment for ${plan.itemName}")
        Log.d(TAG, "Amount: R${plan.price} (${plan.priceInCents} cents)")

        statusText.text = "Connecting to Yoco...\nSecure card payment processing"

        val durationInDays = plan.duration

        // Create Yoco payment using helper with license key and duration
        yocoHelper.createCheckout(
            amountInCents = plan.priceInCents,
            itemName = plan.itemName,
            licenseKey = pendingLicenseKey,
            durationDays = durationInDays
        ) { result ->
            runOnUiThread {
                // Both the success flag and a non-null URL are needed. Otherwise the error branch
                // shows result.errorMessage.
                if (result.success && result.checkoutUrl != null) {
                    Log.d(TAG, "✅ YOCO: Checkout created successfully")
                    Log.d(TAG, "Checkout ID: ${result.checkoutId}")
                    Log.d(TAG, "Redirect URL: ${result.checkoutUrl}")

                    // Show WebView and load Yoco checkout page
                    lifetimeCard.visibility = View.GONE
                    // The selection cards are hidden so the WebView takes over.
                    // handlePaymentCancel makes them visible again.
                    findViewById<View>(R.id.payment_method_card).visibility = View.GONE

                    paymentWebView.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE

                    paymentWebView.loadUrl(result.checkoutUrl!!)

                } else {
                    Log.e(TAG, "❌ YOCO: Failed to create checkout")
                    Log.e(TAG, "Error: ${result.errorMessage}")

                    progressBar.visibility = View.GONE
                    statusText.text = "Error creating Yoco payment session"
                    Toast.makeText(this, "Yoco Error: ${result.errorMessage}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun initiatePayFastPayment(plan: SubscriptionPlan) {
        val environment = if (SANDBOX_MODE) "SANDBOX" else "PRODUCTION"
        Log.d(TAG, "🔐 PAYFAST: $environment MODE - Processing PayFast payment")
        Log.d(TAG, "Amount: R${plan.price}")

        // The sandbox build shows a test card number in the status text.
        statusText.text = if (SANDBOX_MODE)
            "Connecting to PayFast Sandbox...\nUse test card: 5200000000000015"
        else
            "Connecting to PayFast..."

        // Generate payment reference for PayFast
        val paymentRef = "SUB_PF_${System.currentTimeMillis()}"

        // Build PayFast URL
        val payfastUrl = buildPayFastUrl(plan, paymentRef)

        Log.d(TAG, "PAYFAST: Payment reference: $paymentRef")
        Log.d(TAG, "PAYFAST: URL length: ${payfastUrl.length}")

        // This is reached from the click path on the main thread, so the block runs at once and
        // the views switch before loadUrl.
        runOnUiThread {
            lifetimeCard.visibility = View.GONE
            findViewById<View>(R.id.payment_method_card).visibility = View.GONE
            paymentWebView.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
        }

        Log.d(TAG, "PAYFAST: Loading URL in WebView")
        paymentWebView.loadUrl(payfastUrl)
    }

    /**
     * Joins the parameters after a base URL that already ends in "?". The result looks like
     * "...process?merchant_id=…&merchant_key=…&amount=400.00&…&custom_int1=730", with custom_str1
     * inserted before custom_int1 only when a license key exists.
     */
    private fun buildPayFastUrl(plan: SubscriptionPlan, paymentRef: String): String {
        // Use sandbox URL if in sandbox mode
        val baseUrl = if (SANDBOX_MODE) {
            "https://sandbox.payfast.co.za/eng/process?"
        } else {
            "https://www.payfast.co.za/eng/process?"
        }

        val params = mutableListOf(
            "merchant_id=$PAYFAST_MERCHANT_ID",
            "merchant_key=$PAYFAST_MERCHANT_KEY",
            "amount=${plan.price}",
            "item_name=${plan.itemName}",
            "m_payment_id=$paymentRef",
            "return_url=https://payments.example/payment/success",
            "cancel_url=https://payments.example/payment/cancel",
            "notify_url=https://payments.example/api/payfast/notify"
        )

        // A null or empty key leaves custom_str1 out entirely.
        if (!pendingLicenseKey.isNullOrEmpty()) {
            params.add("custom_str1=$pendingLicenseKey")
        }

        // Pass plan duration as custom field
        params.add("custom_int1=${plan.duration}")

        return baseUrl + params.joinToString("&")
    }

    /**
     * Reached from the WebView success match and from the test-mode delayed post. The subscription
     * is saved before any UI change, with the plan's 730-day duration and the given reference.
     */
    private fun handlePaymentSuccess(paymentRef: String, plan: SubscriptionPlan) {
        Log.d(TAG, "✅ Payment successful: $paymentRef for plan: ${plan.itemName}")

        // Save subscription
        subscriptionManager.saveSubscription(
            planName = plan.itemName,
            duration = plan.duration,
            paymentId = paymentRef
        )

        runOnUiThread {
            progressBar.visibility = View.GONE
            paymentWebView.visibility = View.GONE

            Toast.makeText(this, "Lifetime subscription activated successfully!", Toast.LENGTH_LONG).show()

            // The license flow returns RESULT_OK to the caller; otherwise the app goes to
            // ManageLicensesActivity.
            if (intent.getBooleanExtra(EXTRA_FROM_LICENSE, false)) {
                returnToLicenseActivation(true)
            } else {
                navigateToApp()
            }
        }
    }

    /**
     * Used for both cancel and failure URLs. It undoes the WebView swap made by the launch paths,
     * so the user can pick a method and pay again.
     */
    private fun handlePaymentCancel() {
        Log.d(TAG, "Payment cancelled or failed")

        runOnUiThread {
            progressBar.visibility = View.GONE
            webViewProgress.visibility = View.GONE
            paymentWebView.visibility = View.GONE

            lifetimeCard.visibility = View.VISIBLE
            findViewById<View>(R.id.payment_method_card).visibility = View.VISIBLE

            Toast.makeText(this, "Payment cancelled", Toast.LENGTH_SHORT).show()
            statusText.text = "Payment cancelled. Please try again."
            // Red status replaces the earlier method text until updateStatusForPaymentMethod runs
            // again.
            statusText.setTextColor(getColor(R.color.status_red))
        }
    }

    /**
     * The result carries "subscription_activated" and the license key, which may be null. A false
     * success yields RESULT_CANCELED.
     */
    private fun returnToLicenseActivation(success: Boolean) {
        val resultIntent = Intent()
        resultIntent.putExtra("subscription_activated", success)
        resultIntent.putExtra(EXTRA_LICENSE_KEY, pendingLicenseKey)
        setResult(if (success) RESULT_OK else RESULT_CANCELED, resultIntent)
        finish()
    }

    private fun navigateToApp() {
        val intent = Intent(this, ManageLicensesActivity::class.java)
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from ManageLicensesActivity
        // does not return to this screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    override fun onBackPressed() {
        // In the license flow, Back asks first. "Yes" returns a cancelled result; "No" only closes
        // the dialog.
        if (intent.getBooleanExtra(EXTRA_FROM_LICENSE, false)) {
            AlertDialog.Builder(this)
                .setTitle("Cancel Subscription")
                .setMessage("You need an active subscription to use subscription-based licenses. Cancel anyway?")
                .setPositiveButton("Yes") { _, _ ->
                    returnToLicenseActivation(false)
                }
                .setNegativeButton("No", null)
                .show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Stops the infinite pulse and drops the reference before the activity is torn down.
        bankPulse?.cancel()
        bankPulse = null
        super.onDestroy()
    }
}
