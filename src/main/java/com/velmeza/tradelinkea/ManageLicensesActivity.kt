/*
 * Lets the user enter, list, activate, refresh and remove license keys, and blocks activation of
 * licenses that need an app subscription until one is active. LicenseValidator stores the keys and
 * the active key, and SubscriptionManager answers subscription questions. getLicenses merges both
 * into LicenseInfo rows, which loadLicenses hands to LicensesAdapter. When a license needs a
 * subscription the user lacks, its key is kept in pendingLicenseActivation and
 * SubscriptionActivity is launched, and the launcher's result callback then retries the
 * activation. When opened with FROM_SPLASH, the screen acts as a gate: any reload or activation
 * that yields a usable active license moves on to the next screen.
 */
package com.velmeza.tradelinkea

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.velmeza.tradelinkea.utils.CredentialsManager
import com.velmeza.tradelinkea.utils.LicenseValidator
import com.velmeza.tradelinkea.utils.SubscriptionManager
import com.velmeza.tradelinkea.utils.ThemeHelper

import java.text.SimpleDateFormat
import java.util.Locale

class ManageLicensesActivity : AppCompatActivity() {

    /**
     * All three are created in onCreate before any view, listener or reload touches them; every
     * later method reads state through them rather than caching it.
     */
    private lateinit var licenseValidator: LicenseValidator
    private lateinit var credentialsManager: CredentialsManager
    private lateinit var subscriptionManager: SubscriptionManager

    // Views
    private lateinit var licenseKeyInput: TextInputEditText
    private lateinit var addLicenseButton: LinearLayout
    private lateinit var addLicenseText: TextView
    private lateinit var addLicenseIcon: ImageView
    private lateinit var licensesRecyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyStateText: TextView
    private lateinit var licensesHeader: TextView
    private lateinit var licensesHeaderLine: View
    
    // Top Navigation
    private lateinit var btnBack: ImageView
    private lateinit var btnProfile: LinearLayout
    private lateinit var profileIcon: ImageView
    private lateinit var profileLabel: TextView
    private lateinit var topBarLine: View
    
    // Subscription Status
    private lateinit var subscriptionStatusCard: CardView
    private lateinit var subscriptionStatusText: TextView
    private lateinit var subscriptionAccentBar: View
    private lateinit var subscriptionIcon: ImageView
    private lateinit var manageSubscriptionButton: LinearLayout
    private lateinit var manageSubscriptionText: TextView

    /**
     * Assigned in setupRecyclerView, which onCreate calls after applyTheme, so applyTheme has to
     * check isInitialized before using it.
     */
    private lateinit var adapter: LicensesAdapter

    /**
     * Set from the FROM_SPLASH extra; when true the back arrow is hidden, back asks before
     * exiting, and a usable active license sends the user onward.
     */
    private var isFromSplash = false
    private val TAG = "ManageLicensesActivity"
    /**
     * Holds the key chosen when the user taps Subscribe; the launcher callback uses it only when
     * the result carries no license_key. It is not cleared on a RESULT_OK without activation, so a
     * later successful result can still use it.
     */
    private var pendingLicenseActivation: String? = null

    // Subscription launcher
    private val subscriptionLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Log.d(TAG, "Subscription result received: resultCode=${result.resultCode}")

        // Only RESULT_OK with subscription_activated true leads to activation. A key returned in
        // the result wins over the pending one: with result key K2 and pending K1, K2 is
        // activated.
        if (result.resultCode == RESULT_OK) {
            val subscriptionActivated = result.data?.getBooleanExtra("subscription_activated", false) ?: false
            val licenseKey = result.data?.getStringExtra("license_key")

            if (subscriptionActivated) {
                Toast.makeText(this, "Subscription activated successfully!", Toast.LENGTH_SHORT).show()
                if (!licenseKey.isNullOrEmpty()) {
                    activateLicenseAfterSubscription(licenseKey)
                } else if (!pendingLicenseActivation.isNullOrEmpty()) {
                    activateLicenseAfterSubscription(pendingLicenseActivation!!)
                }
                pendingLicenseActivation = null
            } else {
                Toast.makeText(this, "Subscription not activated", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "Subscription required to activate this license", Toast.LENGTH_LONG).show()
            pendingLicenseActivation = null
        }
        // Runs on every outcome, including cancel, so the card and list reflect whatever the
        // subscription screen changed.
        updateSubscriptionStatus()
        loadLicenses()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_licenses)
        supportActionBar?.hide()

        licenseValidator = LicenseValidator(this)
        credentialsManager = CredentialsManager(this)
        subscriptionManager = SubscriptionManager(this)

        // Views must be bound before the FROM_SPLASH check hides btnBack and before theming
        // touches them.
        bindViews()
        isFromSplash = intent.getBooleanExtra("FROM_SPLASH", false)

        if (isFromSplash) {
            btnBack.visibility = View.GONE
        }

        applyTheme()
        setupClickListeners()
        // Must come before loadLicenses, which submits to the adapter.
        setupRecyclerView()
        updateSubscriptionStatus()
        loadLicenses()
    }

    /**
     * Also runs right after onCreate, so on a first start theme, status and list are applied
     * twice. On return from the profile or subscription screens it picks up their changes, and
     * with FROM_SPLASH this reload may navigate away.
     */
    override fun onResume() {
        super.onResume()
        applyTheme()
        updateSubscriptionStatus()
        loadLicenses()
    }

    private fun bindViews() {
        licenseKeyInput = findViewById(R.id.license_key_input)
        addLicenseButton = findViewById(R.id.add_license_button)
        addLicenseText = findViewById(R.id.add_license_text)
        addLicenseIcon = findViewById(R.id.add_license_icon)
        licensesRecyclerView = findViewById(R.id.licenses_recycler_view)
        progressBar = findViewById(R.id.progress_bar)
        emptyStateText = findViewById(R.id.empty_state_text)
        licensesHeader = findViewById(R.id.licenses_header)
        licensesHeaderLine = findViewById(R.id.licenses_header_line)
        btnBack = findViewById(R.id.btnBack)
        btnProfile = findViewById(R.id.btn_profile)
        profileIcon = findViewById(R.id.profile_icon)
        profileLabel = findViewById(R.id.profile_label)
        topBarLine = findViewById(R.id.top_bar_line)
        
        // Subscription
        subscriptionStatusCard = findViewById(R.id.subscription_status_card)
        subscriptionStatusText = findViewById(R.id.subscription_status_text)
        subscriptionAccentBar = findViewById(R.id.subscription_accent_bar)
        subscriptionIcon = findViewById(R.id.subscription_icon)
        manageSubscriptionButton = findViewById(R.id.manage_subscription_button)
        manageSubscriptionText = findViewById(R.id.manage_subscription_text)
    }

    private fun applyTheme() {
        val themeColor = ThemeHelper.getThemeColor(this, "primary")
        // Channels are split out so translucent variants keep the theme hue with a fixed alpha out
        // of 255: 80 for the top line, 160 for the header text and 40 for the header line.
        val r = Color.red(themeColor)
        val g = Color.green(themeColor)
        val b = Color.blue(themeColor)

        // Top bar
        topBarLine.setBackgroundColor(Color.argb(80, r, g, b))

        // Profile button — outline pill
        ThemeHelper.applyOutlinePillTheme(this, btnProfile)
        profileLabel.setTextColor(themeColor)
        profileIcon.setColorFilter(themeColor)

        // Subscription card
        subscriptionAccentBar.setBackgroundColor(themeColor)
        subscriptionIcon.setColorFilter(themeColor)
        subscriptionStatusCard.setCardBackgroundColor(Color.parseColor("#0D0D0D"))
        ThemeHelper.applyOutlinePillTheme(this, manageSubscriptionButton)
        manageSubscriptionText.setTextColor(themeColor)

        // Add license button — solid pill (primary CTA)
        val shape = android.graphics.drawable.GradientDrawable()
        shape.shape = android.graphics.drawable.GradientDrawable.RECTANGLE
        // A radius this large rounds both ends fully for any button up to 200 px tall, giving the
        // solid pill shape.
        shape.cornerRadius = 100f
        shape.setColor(themeColor)
        addLicenseButton.background = shape
        // Text and icon are black for contrast on the theme-coloured fill.
        addLicenseText.setTextColor(Color.BLACK)
        addLicenseIcon.setColorFilter(Color.BLACK)

        // Header
        licensesHeader.setTextColor(Color.argb(160, r, g, b))
        licensesHeaderLine.setBackgroundColor(Color.argb(40, r, g, b))

        // Progress bar
        progressBar.indeterminateTintList =
            android.content.res.ColorStateList.valueOf(themeColor)

        // Rebinds every visible row after a theme change.
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
    }

    private fun setupClickListeners() {
        // Back
        btnBack.setOnClickListener { handleBackAction() }

        // Profile
        btnProfile.setOnClickListener { v ->
            animatePill(v)
            // The 120 ms delay lets the 80 ms shrink finish and part of the rebound play before
            // the next screen opens.
            v.postDelayed({ startActivity(Intent(this, ProfileActivity::class.java)) }, 120)
        }

        // Manage subscription
        manageSubscriptionButton.setOnClickListener { v ->
            animatePill(v); v.postDelayed({ openSubscriptionActivity() }, 120)
        }

        // Add license
        addLicenseButton.setOnClickListener { v ->
            animatePill(v)
            // Trimming makes a whitespace-only entry count as empty, so it gets the prompt instead
            // of a validation attempt.
            val key = licenseKeyInput.text.toString().trim()
            if (key.isNotEmpty()) validateAndAddLicense(key)
            else Toast.makeText(this, "Please enter a license key", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shrinks the view to 95% over 80 ms, then restores it over another 80 ms, 160 ms in total.
     */
    private fun animatePill(v: View) {
        v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(80)
            .withEndAction { v.animate().scaleX(1f).scaleY(1f).setDuration(80).start() }.start()
    }

    private fun updateSubscriptionStatus() {
        val hasActive = subscriptionManager.hasActiveSubscription()
        Log.d(TAG, "Subscription status: $hasActive")

        // The card stays visible in both states; only its text, colour and button label change.
        subscriptionStatusCard.visibility = View.VISIBLE

        if (hasActive) {
            val daysRemaining = subscriptionManager.getDaysRemaining()
            // A null type shows as Standard, e.g. "Active — Standard · 12 days left".
            val type = subscriptionManager.getSubscriptionType() ?: "Standard"
            subscriptionStatusText.text = "Active — $type · $daysRemaining days left"
            subscriptionStatusText.setTextColor(ThemeHelper.getThemeColor(this, "primary"))
            manageSubscriptionText.text = "RENEW SUBSCRIPTION"
            // The warning sign is appended after the text is set, so it only appears on the active
            // branch.
            if (subscriptionManager.isExpiringSoon()) {
                subscriptionStatusText.append("  ⚠️")
            }
        } else {
            subscriptionStatusText.text = "No active subscription"
            subscriptionStatusText.setTextColor(Color.parseColor("#FF4444"))
            manageSubscriptionText.text = "GET SUBSCRIPTION"
        }
    }

    private fun handleBackAction() {
        // Only a splash launch without a valid license asks for confirmation. Exit calls
        // finishAffinity, which closes this activity and those below it in the task.
        if (isFromSplash && !licenseValidator.isLicenseValid()) {
            AlertDialog.Builder(this)
                .setTitle("Exit Without License")
                .setMessage("A valid license is required to use this app. Exit anyway?")
                .setPositiveButton("Exit") { _, _ -> finishAffinity() }
                .setNegativeButton("Stay", null)
                .show()
        } else {
            finish()
        }
    }

    private fun setupRecyclerView() {
        adapter = LicensesAdapter(
            onActivateClick = { license -> handleLicenseActivation(license) },
            onRefreshClick  = { license -> refreshLicenseStatus(license) },
            onDeleteClick   = { license ->
                AlertDialog.Builder(this)
                    .setTitle("Remove License")
                    .setMessage("Remove license for ${license.productName}?")
                    .setPositiveButton("Remove") { _, _ ->
                        licenseValidator.removeLicense(license.licenseKey)
                        // After removal the list is rebuilt from the validator, and RESULT_OK
                        // tells a caller that the stored set changed.
                        loadLicenses()
                        Toast.makeText(this, "License removed", Toast.LENGTH_SHORT).show()
                        setResult(RESULT_OK)
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
            }
        )
        // The adapter's three callbacks route row taps back into this activity's activation,
        // refresh and delete logic.
        licensesRecyclerView.layoutManager = LinearLayoutManager(this)
        licensesRecyclerView.adapter = adapter
    }

    private fun handleLicenseActivation(license: LicenseInfo) {
        // Checks the subscription up front so a row tap offers the subscribe dialog rather than
        // failing.
        if (license.requiresSubscription && !subscriptionManager.hasActiveSubscription()) {
            showSubscriptionRequiredDialog(license)
        } else {
            activateLicense(license)
        }
    }

    private fun activateLicense(license: LicenseInfo) {
        // Repeats the check because activateLicenseAfterSubscription reaches this method directly,
        // and the subscription may still be inactive when the result comes back.
        if (license.requiresSubscription && !subscriptionManager.hasActiveSubscription()) {
            Toast.makeText(this, "App subscription required", Toast.LENGTH_LONG).show()
            showSubscriptionRequiredDialog(license)
            return
        }
        // canBeActivated comes from LicenseInfo; only when it is true is the key stored as active.
        if (license.canBeActivated) {
            licenseValidator.setActiveLicense(license.licenseKey)
            loadLicenses()
            updateSubscriptionStatus()
            Toast.makeText(this, "Activated: ${license.productName}", Toast.LENGTH_SHORT).show()
            setResult(RESULT_OK)
            // On a splash launch, a successful activation goes straight on.
            if (isFromSplash) navigateToNextScreen()
        } else {
            Toast.makeText(this, "Cannot activate this license", Toast.LENGTH_LONG).show()
        }
    }

    private fun activateLicenseAfterSubscription(licenseKey: String) {
        // Looks the key up in a freshly built list, so a key removed in the meantime shows
        // "License not found" instead.
        val license = getLicenses().find { it.licenseKey == licenseKey }
        if (license != null) {
            activateLicense(license)
        } else {
            Toast.makeText(this, "License not found", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showSubscriptionRequiredDialog(license: LicenseInfo) {
        AlertDialog.Builder(this)
            .setTitle("App Subscription Required")
            .setMessage("This license requires an active app subscription.\n\nSubscribe now?")
            .setPositiveButton("Subscribe") { _, _ ->
                pendingLicenseActivation = license.licenseKey
                openSubscriptionActivity(license.licenseKey)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * The manage-subscription button calls this with no key, so only from_license is sent. Any
     * exception while launching becomes a toast instead of a crash.
     */
    private fun openSubscriptionActivity(licenseKey: String? = null) {
        try {
            val intent = Intent(this, SubscriptionActivity::class.java)
            licenseKey?.let { intent.putExtra("license_key", it) }
            intent.putExtra("from_license", true)
            subscriptionLauncher.launch(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "Error opening subscription: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    private fun refreshLicenseStatus(license: LicenseInfo) {
        progressBar.visibility = View.VISIBLE
        // The callback may arrive off the main thread, hence runOnUiThread. Its boolean is not
        // read, so the message is shown whatever the outcome.
        licenseValidator.refreshLicenseStatus(license.licenseKey) { _, message ->
            runOnUiThread {
                progressBar.visibility = View.GONE
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                loadLicenses()
                updateSubscriptionStatus()
                setResult(RESULT_OK)
            }
        }
    }

    private fun loadLicenses() {
        val licenses = getLicenses()
        // The list is rebuilt from the stores on every call rather than patched, so it always
        // reflects current validator and subscription state.
        adapter.submitList(licenses)

        val hasLicenses = licenses.isNotEmpty()
        // The empty-state text and the header pair are mutually exclusive: zero licenses shows
        // only the empty text.
        emptyStateText.visibility = if (hasLicenses) View.GONE else View.VISIBLE
        licensesHeader.visibility = if (hasLicenses) View.VISIBLE else View.GONE
        licensesHeaderLine.visibility = if (hasLicenses) View.VISIBLE else View.GONE

        if (isFromSplash) {
            // The first license that is both active and activatable decides the gate. If it needs
            // a missing subscription, the user only gets a toast and stays here.
            val active = licenses.find { it.isActive && it.canBeActivated }
            if (active != null) {
                if (active.requiresSubscription && !subscriptionManager.hasActiveSubscription()) {
                    Toast.makeText(this, "Subscription required for this license", Toast.LENGTH_LONG).show()
                } else {
                    navigateToNextScreen()
                }
            }
        }
    }

    private fun validateAndAddLicense(licenseKey: String) {
        // Disabling the button blocks a second submission while validation runs on the background
        // thread below; it is re-enabled on the UI thread in every outcome.
        addLicenseButton.isEnabled = false
        progressBar.visibility = View.VISIBLE

        Thread {
            val isValid = licenseValidator.validateLicense(licenseKey)
            runOnUiThread {
                progressBar.visibility = View.GONE
                addLicenseButton.isEnabled = true

                if (isValid) {
                    val details = licenseValidator.getLicenseDetails(licenseKey)
                    // The safe cast makes missing details or a non-Boolean value count as false,
                    // so such a key takes the activate-now path.
                    val requiresSubscription = details?.get("requiresSubscription") as? Boolean == true

                    if (requiresSubscription && !subscriptionManager.hasActiveSubscription()) {
                        // The list is reloaded without marking this key active, so it appears as
                        // an inactive row while the user decides.
                        licenseKeyInput.text?.clear()
                        loadLicenses()

                        AlertDialog.Builder(this)
                            .setTitle("Subscription Required")
                            .setMessage("This license requires an active app subscription.\n\nSubscribe now?")
                            .setPositiveButton("Subscribe") { _, _ ->
                                pendingLicenseActivation = licenseKey
                                openSubscriptionActivity(licenseKey)
                            }
                            .setNegativeButton("Later") { _, _ ->
                                Toast.makeText(this, "License added — subscribe to activate it.", Toast.LENGTH_LONG).show()
                            }
                            .setCancelable(false)
                            .show()
                        // Skips the activation below; activation happens later through the
                        // subscription result or a row tap.
                        return@runOnUiThread
                    }

                    // Key is stored as active before the reload so the new row shows as active and
                    // the splash gate can pass.
                    licenseValidator.setActiveLicense(licenseKey)
                    loadLicenses()
                    updateSubscriptionStatus()
                    licenseKeyInput.text?.clear()
                    Toast.makeText(this, "License added and activated", Toast.LENGTH_SHORT).show()
                    setResult(RESULT_OK)
                    if (isFromSplash) navigateToNextScreen()

                } else {
                    Toast.makeText(this, "Invalid license key", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    private fun navigateToNextScreen() {
        // Once only: an activation also reloads the list, which moves on by itself.
        if (isFinishing) return
        // Without stored credentials the next screen is MetaTraderActivity, pushed normally. With
        // credentials, PermissionActivity starts a cleared task so earlier screens are dropped.
        if (!credentialsManager.hasCredentials()) {
            startActivity(Intent(this, MetaTraderActivity::class.java))
        } else {
            val intent = Intent(this, PermissionActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
        // Finishing here sets isFinishing, which the guard above uses to skip a repeat call.
        finish()
    }

    private fun getLicenses(): List<LicenseInfo> {
        val allLicenses = licenseValidator.getAllLicenses()
        val activeLicenseKey = licenseValidator.getActiveLicenseKey()
        // Read once outside the map so every row is judged against the same subscription state.
        val hasActiveSubscription = subscriptionManager.hasActiveSubscription()

        return allLicenses.map { licenseKey ->
            val licenseDetails = licenseValidator.getLicenseDetails(licenseKey)
            if (licenseDetails != null) {
                val requiresSubscription  = licenseDetails["requiresSubscription"] as Boolean
                val subscriptionActive    = licenseDetails["subscriptionActive"] as Boolean
                val expiryDateStr         = licenseDetails["expiryDate"] as String
                // Expiry is parsed as yyyy-MM-dd in the default locale to epoch milliseconds; a
                // null parse or any exception gives 0L.
                val expiryDate = try {
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(expiryDateStr)?.time ?: 0L
                } catch (e: Exception) { 0L }

                LicenseInfo(
                    licenseKey              = licenseKey,
                    productName             = licenseDetails["productName"] as String,
                    licenseExpiryDate       = expiryDate,
                    isActive                = licenseKey == activeLicenseKey,
                    requiresSubscription    = requiresSubscription,
                    subscriptionActive      = subscriptionActive,
                    licenseType             = if (requiresSubscription) "subscription" else "perpetual",
                    hasRequiredSubscription = !requiresSubscription || hasActiveSubscription
                )
            } else {
                // With no stored details for the key, the row falls back to the validator's
                // general product name and expiry date and is treated as perpetual, needing no
                // subscription.
                LicenseInfo(
                    licenseKey              = licenseKey,
                    productName             = licenseValidator.getProductName(),
                    licenseExpiryDate       = licenseValidator.getLicenseExpiryDate(),
                    isActive                = licenseKey == activeLicenseKey,
                    requiresSubscription    = false,
                    subscriptionActive      = null,
                    licenseType             = "perpetual",
                    hasRequiredSubscription = true
                )
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home item goes through the same guarded back logic.
        if (item.itemId == android.R.id.home) { handleBackAction(); return true }
        return super.onOptionsItemSelected(item)
    }

    /**
     * System back also goes through handleBackAction instead of the default finish, so a splash
     * launch cannot skip the license check.
     */
    override fun onBackPressed() { handleBackAction() }
}
