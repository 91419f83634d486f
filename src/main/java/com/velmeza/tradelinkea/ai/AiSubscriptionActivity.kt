/*
 * Sells three AI-scan packages and runs the payment for whichever one the user picks. onCreate
 * binds the views, wires the tier buttons and starts a pulsing bank notice. Each tier button
 * records its choice in currentPurchase and calls initiatePayment, which routes to Yoco (after a
 * supported-banks dialog) or to a PayFast URL, depending on the compile-time switches. The gateway
 * page loads in the WebView, whose client watches redirect URLs. A success URL hands
 * currentPurchase to ScanManager and shows the success layout, while a cancel or failure URL
 * returns to the paywall; the paywall, WebView and success layouts are swapped purely by
 * visibility.
 */
package com.velmeza.tradelinkea.ai

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.velmeza.tradelinkea.R
import com.velmeza.tradelinkea.utils.YocoPaymentHelper

/**
 * AiSubscriptionActivity
 * ----------------------
 * 3-tier purchase flow:
 *
 *   Starter Pack    R350  18 scans,  no subscription
 *   30-Day Monthly  R500  10 scans/day, 30-day subscription
 *   5-Month Pass    R700  5 scans/day,  150-day subscription
 *
 *   PayFast  ← PAYFAST_ENABLED = false
 *   Yoco     ← YOCO_ENABLED    = true
 */
class AiSubscriptionActivity : AppCompatActivity() {

    /**
     * Holds the endless colour animator from startBankNoticePulse so onDestroy can cancel it; it
     * stays null when the layout has no notice card.
     */
    private var bankPulse: ValueAnimator? = null

    // ── Payment gateway switches ────────────────────────────────────────────
    companion object {
        /**
         * initiatePayment tests YOCO_ENABLED first, so if both switches are true Yoco wins and
         * PayFast is never reached; if both are false the user only gets a toast.
         */
        private const val PAYFAST_ENABLED = false
        private const val YOCO_ENABLED    = true

        // PayFast sandbox toggle
        private const val SANDBOX_MODE    = false
        // ────────────────────────────────────────────────────────────────────

        // PayFast — live credentials
        private val MERCHANT_ID  = "YOUR_MERCHANT_ID"
        private val MERCHANT_KEY = "YOUR_MERCHANT_KEY"

        /**
         * Only the PayFast request carries these; the WebView client spots them by the
         * payments.example host plus the word success or cancel, not by exact match.
         */
        private const val RETURN_URL = "https://payments.example/payment/analysis/success"
        private const val CANCEL_URL = "https://payments.example/payment/analysis/cancel"

        private val PAYFAST_URL = "https://www.payfast.co.za/eng/process"

        // Package item names, human-readable (used for Yoco)
        private const val STARTER_ITEM_NAME   = "AI Scan Licence - 18 Scans"
        private const val MONTHLY_ITEM_NAME   = "AI Premium Monthly - 30 Days"
        private const val FIVE_MONTH_ITEM_NAME = "AI Premium 5-Month Pass"

        // Encoded for the PayFast URL (spaces → +)
        private const val STARTER_ITEM_NAME_PF    = "AI+Scan+Licence+18+Scans"
        private const val MONTHLY_ITEM_NAME_PF    = "AI+Premium+Monthly+30+Days"
        private const val FIVE_MONTH_ITEM_NAME_PF = "AI+Premium+5+Month+Pass"

        // Tier prices — rands (used for PayFast URL) and cents (used for Yoco API)
        private const val STARTER_AMOUNT          = "350.00"
        private const val MONTHLY_AMOUNT          = "500.00"
        private const val FIVE_MONTH_AMOUNT       = "700.00"

        /**
         * Each cents value must equal its rand string times 100, e.g. "350.00" is 35000; both are
         * passed side by side and nothing checks that they agree.
         */
        private const val STARTER_AMOUNT_CENTS    = 35000
        private const val MONTHLY_AMOUNT_CENTS    = 50000
        private const val FIVE_MONTH_AMOUNT_CENTS = 70000

        // Per-tier limits
        private const val MONTHLY_DAILY_LIMIT     = 10
        /**
         * Used both when activating the subscription and in the success text, so changing them
         * changes both; the Starter Pack has no limits here.
         */
        private const val MONTHLY_DURATION_DAYS   = 30

        private const val FIVE_MONTH_DAILY_LIMIT   = 5
        private const val FIVE_MONTH_DURATION_DAYS = 150

        private const val TAG = "AiSubscription"
    }


    private lateinit var btnStarterPack: View
    private lateinit var btnMonthly: View
    private lateinit var btnFiveMonth: View
    private lateinit var btnBack: View

    private lateinit var btnWebBack: View
    private lateinit var layoutPaywall: View
    private lateinit var layoutWebView: View
    private lateinit var webView: WebView
    private lateinit var progressWeb: ProgressBar

    private lateinit var layoutSuccess: View
    private lateinit var tvSuccessTitle: TextView
    private lateinit var tvSuccessMessage: TextView

    private lateinit var yocoHelper: YocoPaymentHelper

    /**
     * NONE is the value until a tier button is tapped; a success redirect seen while still NONE
     * just finishes the activity.
     */
    enum class PurchaseType { NONE, STARTER, MONTHLY, FIVE_MONTH }
    /**
     * Set by the button before the payment starts and read back by handlePaymentSuccess, so it
     * decides what gets activated when the gateway redirects.
     */
    private var currentPurchase = PurchaseType.NONE

    // ─────────────────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_subscription)

        Log.d(TAG, "=== AiSubscriptionActivity onCreate ===")
        Log.d(TAG, "PAYFAST_ENABLED: $PAYFAST_ENABLED   YOCO_ENABLED: $YOCO_ENABLED")

        yocoHelper = YocoPaymentHelper(this)

        // bindViews must run before setupWebView and setupClicks, because both touch lateinit
        // views that would throw if still unassigned.
        bindViews()
        setupWebView()
        setupClicks()
        updateTierBadges()
        startBankNoticePulse()

        // If already subscribed, go straight to the success screen
        val manager = ScanManager(this)
        // Only isSubscribed decides this, so having Starter scans left does not skip the paywall
        // here.
        if (manager.isSubscribed()) showSuccess(activePurchaseFromTier())
    }

    private fun activePurchaseFromTier(): PurchaseType {
        val manager = ScanManager(this)
        // Any tier value other than "FIVE_MONTH" falls back to the Monthly success text, whatever
        // it actually is.
        return if (manager.getPremiumTier() == "FIVE_MONTH") PurchaseType.FIVE_MONTH
        else PurchaseType.MONTHLY  // default to Monthly display for any other tier
    }

    // ── View binding ──────────────────────────────────────────────────────

    private fun bindViews() {
        layoutPaywall   = findViewById(R.id.layoutPaywall)
        layoutWebView   = findViewById(R.id.layoutWebView)
        webView         = findViewById(R.id.webViewPayFast)
        progressWeb     = findViewById(R.id.progressWeb)

        btnStarterPack  = findViewById(R.id.btnStarterPack)
        btnMonthly      = findViewById(R.id.btnMonthly)
        btnFiveMonth    = findViewById(R.id.btnFiveMonth)
        btnBack         = findViewById(R.id.btnBack)
        btnWebBack      = findViewById(R.id.btnWebBack)

        layoutSuccess   = findViewById(R.id.layoutSuccess)
        tvSuccessTitle  = findViewById(R.id.tvSuccessTitle)
        tvSuccessMessage = findViewById(R.id.tvSuccessMessage)
    }

    // ── Click handlers ────────────────────────────────────────────────────

    private fun setupClicks() {
        // On the paywall, back simply closes the activity; inside the WebView the cancel path is
        // used instead.
        btnBack.setOnClickListener    { finish() }
        btnWebBack.setOnClickListener { confirmCancelPayment() }

        // durationDays 0 marks the Starter Pack as a one-off purchase; activation later goes
        // through activateStarterPack rather than activateSubscription.
        btnStarterPack.setOnClickListener {
            currentPurchase = PurchaseType.STARTER
            initiatePayment(
                amountStr   = STARTER_AMOUNT,
                amountCents = STARTER_AMOUNT_CENTS,
                payfastItemName = STARTER_ITEM_NAME_PF,
                yocoItemName    = STARTER_ITEM_NAME,
                durationDays    = 0   // no subscription — scans never expire
            )
        }

        btnMonthly.setOnClickListener {
            currentPurchase = PurchaseType.MONTHLY
            initiatePayment(
                amountStr   = MONTHLY_AMOUNT,
                amountCents = MONTHLY_AMOUNT_CENTS,
                payfastItemName = MONTHLY_ITEM_NAME_PF,
                yocoItemName    = MONTHLY_ITEM_NAME,
                durationDays    = MONTHLY_DURATION_DAYS
            )
        }

        btnFiveMonth.setOnClickListener {
            currentPurchase = PurchaseType.FIVE_MONTH
            initiatePayment(
                amountStr   = FIVE_MONTH_AMOUNT,
                amountCents = FIVE_MONTH_AMOUNT_CENTS,
                payfastItemName = FIVE_MONTH_ITEM_NAME_PF,
                yocoItemName    = FIVE_MONTH_ITEM_NAME,
                durationDays    = FIVE_MONTH_DURATION_DAYS
            )
        }

        // Looked up here rather than in bindViews because only its click listener is needed.
        findViewById<View>(R.id.btnDoneSuccess).setOnClickListener { finish() }
    }

    // ── Tier badge updates ────────────────────────────────────────────────

    private fun updateTierBadges() {
        val manager = ScanManager(this)

        // Starter scans remaining badge
        val starterLeft = manager.getStarterScansLeft()
        // With zero scans left the badge keeps whatever text the layout gives it.
        if (starterLeft > 0) {
            // The nullable lookup with ?. lets layouts without this badge skip the update quietly.
            findViewById<TextView?>(R.id.tvStarterStatus)?.text = "$starterLeft LEFT"
        }

        // Show ACTIVE badge on whichever tier is active
        if (manager.isSubscribed()) {
            // Tier strings other than these two leave both badges unchanged.
            when (manager.getPremiumTier()) {
                "MONTHLY" -> findViewById<TextView?>(R.id.tvMonthlyStatus)?.text = "ACTIVE ✓"
                "FIVE_MONTH" -> findViewById<TextView?>(R.id.tvFiveMonthStatus)?.text = "ACTIVE ✓"
            }
        }
    }

    // ── Bank notice pulse ─────────────────────────────────────────────────

    private fun startBankNoticePulse() {
        val card = findViewById<CardView?>(R.id.cardBankNotice) ?: return
        // Keeps the RGB bits of each colour and replaces the alpha byte: 0x28 is 40 of 255 for the
        // soft end and 0x46 is 70 of 255 for the bright end, so the card stays translucent.
        val colorSoft = (ContextCompat.getColor(this, R.color.ai_accent_cyan) and 0x00FFFFFF) or 0x28000000
        val colorBright = (Color.parseColor("#FFB020") and 0x00FFFFFF) or 0x46000000
        // ArgbEvaluator blends each channel separately; REVERSE with INFINITE runs soft to bright
        // in 900 ms and back again, one full swing every 1.8 s, until cancelled.
        bankPulse = ValueAnimator.ofObject(ArgbEvaluator(), colorSoft, colorBright).apply {
            duration    = 900L
            repeatCount = ValueAnimator.INFINITE
            repeatMode  = ValueAnimator.REVERSE
            addUpdateListener { card.setCardBackgroundColor(it.animatedValue as Int) }
            start()
        }
    }

    // ── WebView: hosts Yoco checkout or PayFast form ──────────────────────

    private fun setupWebView() {
        // Set once in onCreate, before either payment flow can call loadUrl.
        webView.settings.javaScriptEnabled  = true
        webView.settings.domStorageEnabled  = true

        webView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressWeb.visibility = View.VISIBLE
                Log.d(TAG, "WebView loading: $url")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressWeb.visibility = View.GONE
            }

            // Intercept redirects from PayFast/Yoco so we can handle success/cancel
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // With no URL there is nothing to match, so the WebView is left to handle it.
                if (url == null) return false
                val urlLower = url.lowercase()
                Log.d(TAG, "WebView URL change: $url")

                // Branches are tried top to bottom and the first match wins, returning true so the
                // WebView does not load that URL. RETURN_URL misses the first two tests but hits
                // the payments.example-plus-success test. CANCEL_URL passes every success test and
                // the yoco-cancel, yoco-failure, /payment/cancel and failure tests, reaching the
                // payments.example-plus-cancel branch.
                return when {
                    // ✅ SUCCESS DETECTION - Most specific to least specific
                    urlLower.contains("yoco-success") -> {
                        Log.d(TAG, "✅ Payment SUCCESS detected")
                        handlePaymentSuccess(); true
                    }
                    urlLower.contains("/payment/success") -> {
                        Log.d(TAG, "✅ Payment SUCCESS detected")
                        handlePaymentSuccess(); true
                    }
                    // Return URL success
                    urlLower.contains("payments.example") && urlLower.contains("success") -> {
                        Log.d(TAG, "✅ Payment SUCCESS detected")
                        handlePaymentSuccess(); true
                    }
                    // Yoco payment confirmation
                    urlLower.contains("yoco.com") && urlLower.contains("success") -> {
                        Log.d(TAG, "✅ Payment SUCCESS detected")
                        handlePaymentSuccess(); true
                    }
                    // PayFast specific
                    urlLower.contains("payfast.co.za") && urlLower.contains("success") -> {
                        Log.d(TAG, "✅ Payment SUCCESS detected")
                        handlePaymentSuccess(); true
                    }

                    // ❌ FAILURE/CANCEL DETECTION - Multiple variations
                    urlLower.contains("yoco-cancel") -> {
                        Log.d(TAG, "❌ Payment CANCELLED/FAILED detected")
                        handlePaymentCancel(); true
                    }
                    urlLower.contains("yoco-failure") -> {
                        Log.d(TAG, "❌ Payment CANCELLED/FAILED detected")
                        handlePaymentCancel(); true
                    }
                    urlLower.contains("/payment/cancel") -> {
                        Log.d(TAG, "❌ Payment CANCELLED/FAILED detected")
                        handlePaymentCancel(); true
                    }
                    // Matches the word on any host, as long as none of the success branches above
                    // matched first.
                    urlLower.contains("failure") -> {
                        Log.d(TAG, "❌ Payment CANCELLED/FAILED detected")
                        handlePaymentCancel(); true
                    }
                    // Return URL cancel
                    urlLower.contains("payments.example") && urlLower.contains("cancel") -> {
                        Log.d(TAG, "❌ Payment CANCELLED/FAILED detected")
                        handlePaymentCancel(); true
                    }
                    // Yoco payment cancellation
                    urlLower.contains("yoco.com") && urlLower.contains("cancel") -> {
                        Log.d(TAG, "❌ Payment CANCELLED/FAILED detected")
                        handlePaymentCancel(); true
                    }
                    // PayFast specific
                    urlLower.contains("payfast.co.za") && urlLower.contains("cancel") -> {
                        Log.d(TAG, "❌ Payment CANCELLED/FAILED detected")
                        handlePaymentCancel(); true
                    }

                    else -> false
                }
            }

            // Only a toast is shown; the WebView layout stays up, and the user leaves it through
            // back or the web back button.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                Log.e(TAG, "WebView error: $description (code: $errorCode) at $failingUrl")
                Toast.makeText(
                    this@AiSubscriptionActivity,
                    "Connection error. Check your internet.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    // ── Payment initiation ────────────────────────────────────────────────

    /**
     * decides which payment gateway to show.
     *
     * @param amountStr      PayFast URL amount, e.g. "500.00"
     * @param amountCents    Yoco API amount in cents,  e.g. 50000
     * @param payfastItemName URL-encoded PayFast item name, e.g. "AI+Premium+Monthly+30+Days"
     * @param yocoItemName   Human-readable Yoco item name, e.g. "AI Premium Monthly - 30 Days"
     * @param durationDays   0 = no subscription (Starter Pack); >0 = days until expiry
     */
    private fun initiatePayment(
        amountStr: String,
        amountCents: Int,
        payfastItemName: String,
        yocoItemName: String,
        durationDays: Int
    ) {
        Log.d(TAG, "=== INITIATING PAYMENT ===")
        Log.d(TAG, "Purchase: $currentPurchase   Amount: R$amountStr   Duration: ${durationDays}d")

        // Only one gateway is used per tap; the unused arguments of the other gateway are ignored.
        if (YOCO_ENABLED) {
            Log.d(TAG, "→ Routing to Yoco")
            initiateYocoPayment(amountCents, yocoItemName, durationDays)
        } else if (PAYFAST_ENABLED) {
            Log.d(TAG, "→ Routing to PayFast")
            initiatePayFastPayment(amountStr, payfastItemName)
        } else {
            Log.e(TAG, "❌ No payment gateway enabled! Set PAYFAST_ENABLED or YOCO_ENABLED = true")
            Toast.makeText(this, "Payment not configured. Please try again later.", Toast.LENGTH_LONG).show()
        }
    }

    // ── Yoco flow ─────────────────────────────────────────────────────────

    /**
     * Tells the user which banks are supported before continuing to the Yoco checkout.
     */
    private fun initiateYocoPayment(amountCents: Int, itemName: String, durationDays: Int) {
        // Cancel only closes the dialog and the paywall stays visible; currentPurchase keeps the
        // tapped tier until another button sets it.
        AlertDialog.Builder(this)
            .setTitle("Supported Banks")
            .setMessage(
                "Payments currently work with Capitec and Standard Bank only.\n\n" +
                        "Support for more banks is coming soon. Continue to payment?"
            )
            .setPositiveButton("Continue") { _, _ ->
                launchYocoCheckout(amountCents, itemName, durationDays)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Creates a Yoco checkout through [YocoPaymentHelper], then loads
     * the returned checkoutUrl in the WebView.
     */
    private fun launchYocoCheckout(amountCents: Int, itemName: String, durationDays: Int) {
        Log.d(TAG, "🔐 YOCO: Initiating Yoco payment for $itemName")

        // Show WebView with a loading spinner while the checkout is created
        layoutPaywall.visibility = View.GONE
        // The WebView layout is shown before the checkout exists, so the spinner covers the wait
        // for the create call.
        layoutWebView.visibility = View.VISIBLE
        progressWeb.visibility   = View.VISIBLE

        // Passes licenseKey as null and the tier's durationDays, which is 0 for the Starter Pack.
        yocoHelper.createCheckout(
            amountInCents = amountCents,
            itemName    = itemName,
            licenseKey  = null,
            durationDays = durationDays
        ) { result ->
            runOnUiThread {
                // Both a success flag and a URL are required; the null check also lets checkoutUrl
                // be passed to loadUrl as a non-null String.
                if (result.success && result.checkoutUrl != null) {
                    Log.d(TAG, "✅ YOCO: Checkout created. ID: ${result.checkoutId}")
                    // Load Yoco's hosted checkout page; its redirects are matched
                    // in setupWebView's shouldOverrideUrlLoading above.
                    webView.loadUrl(result.checkoutUrl)
                } else {
                    Log.e(TAG, "❌ YOCO: ${result.errorMessage}")
                    // Undoes the layout switch made before the call, so the user is back on the
                    // paywall and can pick a tier again.
                    progressWeb.visibility  = View.GONE
                    layoutWebView.visibility = View.GONE
                    layoutPaywall.visibility = View.VISIBLE
                    Toast.makeText(this, "Yoco error: ${result.errorMessage}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    // ── PayFast flow (dormant while PAYFAST_ENABLED = false) ─────────────

    /**
     * Builds the PayFast payment URL and loads it in the WebView.
     */
    private fun initiatePayFastPayment(amount: String, itemName: String) {
        Log.d(TAG, "🔐 PAYFAST: Initiating PayFast payment for $itemName")

        val payloadParams = listOf(
            "merchant_id=$MERCHANT_ID",
            "merchant_key=$MERCHANT_KEY",
            "return_url=$RETURN_URL",
            "cancel_url=$CANCEL_URL",
            "amount=$amount",
            "item_name=$itemName"
        )
        // For the Monthly tier this yields
        // PAYFAST_URL?merchant_id=…&merchant_key=…&return_url=…&cancel_url=…&amount=500.00&item_name=AI+Premium+Monthly+30+Days,
        // in the list order.
        val payfastUrl = PAYFAST_URL + "?" + payloadParams.joinToString("&")

        layoutPaywall.visibility = View.GONE
        layoutWebView.visibility = View.VISIBLE
        progressWeb.visibility   = View.VISIBLE

        webView.loadUrl(payfastUrl)
    }

    // ── Post-payment handlers ─────────────────────────────────────────────

    private fun handlePaymentSuccess() {
        val manager = ScanManager(this)
        // Runs once for each success redirect matched, so a second matching redirect would call
        // the activation again.
        when (currentPurchase) {
            PurchaseType.STARTER -> {
                manager.activateStarterPack()
                showSuccess(PurchaseType.STARTER)
            }
            PurchaseType.MONTHLY -> {
                manager.activateSubscription(
                    tier         = "MONTHLY",
                    dailyLimit   = MONTHLY_DAILY_LIMIT,
                    durationDays = MONTHLY_DURATION_DAYS
                )
                showSuccess(PurchaseType.MONTHLY)
            }
            PurchaseType.FIVE_MONTH -> {
                manager.activateSubscription(
                    tier         = "FIVE_MONTH",
                    dailyLimit   = FIVE_MONTH_DAILY_LIMIT,
                    durationDays = FIVE_MONTH_DURATION_DAYS
                )
                showSuccess(PurchaseType.FIVE_MONTH)
            }
            else -> finish()
        }
    }

    /**
     * Shared by redirect detection and the confirm dialog; it leaves currentPurchase and the
     * WebView's loaded page as they are, and the next tier tap overwrites both.
     */
    private fun handlePaymentCancel() {
        Toast.makeText(this, "Payment cancelled.", Toast.LENGTH_SHORT).show()
        layoutWebView.visibility = View.GONE
        layoutPaywall.visibility = View.VISIBLE
        layoutSuccess.visibility = View.GONE
    }

    private fun confirmCancelPayment() {
        AlertDialog.Builder(this)
            .setTitle("Cancel Payment?")
            .setMessage("Are you sure you want to cancel?")
            .setPositiveButton("Yes, Cancel") { _, _ -> handlePaymentCancel() }
            .setNegativeButton("No, Continue", null)
            .show()
    }

    // ── Success screen ────────────────────────────────────────────────────

    private fun showSuccess(type: PurchaseType) {
        // Hides both other layouts so onBackPressed sees the WebView as gone and finishes normally
        // from here.
        layoutWebView.visibility = View.GONE
        layoutPaywall.visibility = View.GONE
        layoutSuccess.visibility = View.VISIBLE

        when (type) {
            PurchaseType.STARTER -> {
                tvSuccessTitle.text   = "18 Scans Activated! 🎉"
                tvSuccessMessage.text = "Your AI Scan Licence is ready.\nYou have 18 scans to use anytime."
            }
            PurchaseType.MONTHLY -> {
                tvSuccessTitle.text   = "Monthly Premium Active! 🎉"
                tvSuccessMessage.text = "Your AI Premium Monthly is live.\n" +
                        "$MONTHLY_DAILY_LIMIT scans per day for the next $MONTHLY_DURATION_DAYS days."
            }
            PurchaseType.FIVE_MONTH -> {
                tvSuccessTitle.text   = "5-Month Pass Active! 🎉"
                tvSuccessMessage.text = "Your AI Premium 5-Month Pass is live.\n" +
                        "$FIVE_MONTH_DAILY_LIMIT scans per day for the next $FIVE_MONTH_DURATION_DAYS days."
            }
            else -> {}
        }
    }

    // ── Back button & cleanup ─────────────────────────────────────────────

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        // Visibility of the WebView layout is the only test for being mid-payment, so back asks
        // for confirmation there and behaves normally elsewhere.
        if (layoutWebView.visibility == View.VISIBLE) confirmCancelPayment()
        else super.onBackPressed()
    }

    override fun onDestroy() {
        // The animator repeats forever and its listener holds the card, so it is cancelled here;
        // ?. covers the case where no card was found.
        bankPulse?.cancel()
        bankPulse = null
        super.onDestroy()
    }
}
