/*
 * Runs the app's home screen, which ties a stored license to a remote product and starts or stops
 * the signal-listening foreground service. On creation and on each resume, it reads the active
 * license or API code from LicenseValidator and shows either the licensed layout or a no-license
 * container. It then fetches product details and the product image in coroutines, and decides
 * whether the start button stays enabled based on the license's subscription requirement. Starting
 * the service passes a fixed chain of checks: subscription, already running, accessibility
 * service, then overlay permission. Permission and cooldown state live in two SharedPreferences
 * files, so they persist across launches, and delayed main-thread callbacks refresh the start
 * button after each state change.
 */
package com.velmeza.tradelinkea

import android.accessibilityservice.AccessibilityServiceInfo
import android.animation.ValueAnimator
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velmeza.tradelinkea.api.ApiHelper
import com.velmeza.tradelinkea.api.ApiResponse
import com.velmeza.tradelinkea.api.ApiService
import com.velmeza.tradelinkea.api.ProductImagesResponse
import com.velmeza.tradelinkea.api.VersionResponse
import com.velmeza.tradelinkea.services.FloatingIconService
import com.velmeza.tradelinkea.services.SignalListenerService
import com.velmeza.tradelinkea.utils.CredentialsManager
import com.velmeza.tradelinkea.utils.LicenseValidator
import com.velmeza.tradelinkea.utils.SubscriptionManager
import com.velmeza.tradelinkea.utils.ThemeHelper
import com.velmeza.tradelinkea.utils.UpdateCheckResult
import com.velmeza.tradelinkea.utils.VersionManager
import com.velmeza.tradelinkea.views.PulseLineView
import com.velmeza.tradelinkea.views.SmokeGlowOverlayView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {

    private val TAG = "MainActivity"

    companion object {
        private const val OVERLAY_PERMISSION_REQUEST_CODE = 100
    }

    /**
     * Holds only the cached overlay_granted flag, kept in its own preferences file apart from the
     * accessibility state. Lazy loading defers the file access until the first read, after the
     * activity has a context.
     */
    private val permissionPrefs: SharedPreferences by lazy {
        getSharedPreferences("AppPermissions", Context.MODE_PRIVATE)
    }

    /**
     * Holds the one-time prompt flag and the last check timestamp that drive the accessibility
     * cooldown.
     */
    private val accessibilityPrefs: SharedPreferences by lazy {
        getSharedPreferences("AccessibilityCheck", Context.MODE_PRIVATE)
    }

    // UI Components
    private var bottomNavigationView: BottomNavigationView? = null
    private var startButton: CardView? = null
    private var symbolsButton: LinearLayout? = null
    private var licensesButton: LinearLayout? = null
    private var eaSelectionCard: CardView? = null
    private var addRobotButton: FrameLayout? = null
    private var robotAvatar: ImageView? = null
    private var robotIcon: ImageView? = null
    private var eaNameText: TextView? = null
    private var productNameHeader: TextView? = null
    private var headerCard: LinearLayout? = null
    private var subscriptionWarningCard: CardView? = null
    private var subscriptionWarningText: TextView? = null
    private var subscribeButton: CardView? = null
    private var glowView: View? = null
    private var startOuterRing: View? = null
    private var navTopLine: View? = null
    private var navHomeItem: LinearLayout? = null
    private var navMetatraderItem: LinearLayout? = null
    private var navHomeIcon: ImageView? = null
    private var navMetatraderIcon: ImageView? = null
    private lateinit var apiService: ApiService
    private lateinit var apiHelper: ApiHelper
    private lateinit var versionManager: VersionManager
    private lateinit var credentialsManager: CredentialsManager
    private lateinit var licenseValidator: LicenseValidator
    private lateinit var subscriptionManager: SubscriptionManager

    // Optional UI components (may not be in all layouts)
    private var eaDaysLeftText: TextView? = null
    private var logsButton: LinearLayout? = null
    private var pulseLineLeft: PulseLineView? = null
    private var pulseLineRight: PulseLineView? = null
    private var smokeGlowOverlay: SmokeGlowOverlayView? = null

    private var imagePulseAnimator: ValueAnimator? = null

    // Data
    internal var productImagePath: String? = null
    private var productLogoPath: String? = null
    private var productImageUrl: String? = null
    private var productLogoUrl: String? = null
    private var productName: String? = null
    private var productDescription: String? = null
    private var productId: Int = 0
    private var productPlatform: String = "MT5"
    private var apiCode: String? = null
    private var licenseKey: String? = null
    private var productBitmap: Bitmap? = null
    private var daysLeft: Int = 3531

    // Services
    private var isFloatingIconEnabled = true

    // Subscription flags
    private var requiresSubscription: Boolean = false

    /**
     * Prefix used by constructImagePath for relative image paths. It ends with a slash, so paths
     * are appended to it without adding another.
     */
    private val BASE_URL = "https://backend.example/"
    /**
     * Passed to FloatingIconService as LAST_SIGNAL when the icon starts, and reset to this default
     * 1.5 s after the service is stopped.
     */
    private var lastSignalInfo: String = "No signals yet"
    /**
     * Re-entry guards: each is set at the start of a start or stop and cleared only in that call's
     * delayed callback or catch, so repeated taps within that window are ignored.
     */
    private var isServiceStarting = false
    private var isServiceStopping = false

    /**
     * Bound to the main looper, so every postDelayed refresh in this class runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Main-dispatcher scope that owns the product and update-check coroutines; cancelling it in
     * onDestroy stops any that are still pending.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + Job())

    /**
     * Only updates the cached text; it is registered in onResume and unregistered in onPause, so
     * signals sent while the screen is hidden are not recorded here.
     */
    private val signalUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "ACTION_SIGNAL_UPDATE") {
                val signalInfo = intent.getStringExtra("EXTRA_SIGNAL_INFO") ?: "No signal info"
                updateLastSignalInfo(signalInfo)
            }
        }
    }

    // Activity result launcher for ManageLicensesActivity
    private val manageLicensesActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // Runs only when ManageLicensesActivity returns RESULT_OK; any other result leaves
                // the current license display untouched. The 500 ms delay gives the changed
                // license time to settle before the button state and subscription gate are
                // recomputed.
                loadLicenseAndProductInfo()
                handler.postDelayed({
                    updateServiceStatus()
                    checkLicenseSubscriptionRequirements()
                }, 500)
            }
        }

    // Activity result launcher for MetaTraderActivity
    private val metatraderActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            Log.d(TAG, "Returned from MetaTraderActivity")
            // Stamping the check time here starts a fresh 10 s cooldown. The result callback runs
            // before onResume, so the accessibility prompt is skipped when coming back from
            // MetaTraderActivity.
            lastAccessibilityCheckTime = System.currentTimeMillis()
        }

    /**
     * Persisted cache of Settings.canDrawOverlays. It is refreshed in onCreate, in onResume and
     * after the overlay settings screen returns, and startSignalService reads the cache rather
     * than the system.
     */
    private var overlayPermissionGranted: Boolean
        get() = permissionPrefs.getBoolean("overlay_granted", false)
        set(value) = permissionPrefs.edit().putBoolean("overlay_granted", value).apply()

    /**
     * Once set to true, it is never cleared in this class, so the automatic accessibility prompt
     * is shown at most once for as long as the preference exists.
     */
    private var hasPromptedForAccessibility: Boolean
        get() = accessibilityPrefs.getBoolean("has_prompted", false)
        set(value) = accessibilityPrefs.edit().putBoolean("has_prompted", value).apply()

    /**
     * Epoch milliseconds of the last prompt or MetaTrader return. It starts at 0, so the first
     * check always passes the cooldown.
     */
    private var lastAccessibilityCheckTime: Long
        get() = accessibilityPrefs.getLong("last_check_time", 0)
        set(value) = accessibilityPrefs.edit().putLong("last_check_time", value).apply()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The managers must exist before loadLicenseAndProductInfo, checkForAppUpdates and the
        // click handlers, because all of these use the lateinit fields.
        versionManager = VersionManager(this)
        credentialsManager = CredentialsManager(this)
        licenseValidator = LicenseValidator(this)
        subscriptionManager = SubscriptionManager(this)
        apiService = ApiService.create(this)
        apiHelper = ApiHelper(this)

        // Initialize overlay permission status
        updateOverlayPermissionStatus()

        // Edge-to-edge setup
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Transparent bars combined with setDecorFitsSystemWindows(false) let the content draw
        // behind them. The light-appearance flags set to false keep the bar icons light on the
        // black background.
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = false
        windowInsetsController.isAppearanceLightNavigationBars = false

        // Top insets become padding on the root view, while the bottom inset becomes the height of
        // a spacer view, so the bottom navigation sits above the system bar instead of being
        // padded.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { view, insets ->
            val statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())

            // Apply top padding to root content
            view.setPadding(statusBars.left, statusBars.top, statusBars.right, 0)

            // Apply bottom insets to the spacer view
            val spacer = findViewById<View?>(R.id.system_nav_spacer)
            // The spacer is optional; if the layout lacks it, no bottom inset is applied.
            if (spacer != null) {
                val lp = spacer.layoutParams
                lp.height = navigationBars.bottom
                spacer.layoutParams = lp
                spacer.requestLayout()
            }

            // Returning CONSUMED stops the insets from reaching child views, so they are not
            // padded a second time.
            WindowInsetsCompat.CONSUMED
        }

        // The view fields must be bound before applyTheme, setupClickListeners and
        // loadLicenseAndProductInfo, since each of these only acts on non-null fields.
        initializeUI()
        applyTheme()

        // This can open system settings during onCreate. The cooldown and the once-only flag keep
        // it from recurring on every resume.
        checkAccessibilityWithCooldown()
        setupClickListeners()
        loadLicenseAndProductInfo()

        // When launched with auto_start, the service start is deferred by 1 s, after license info
        // has been loaded and the UI has been set up.
        if (intent.getBooleanExtra("auto_start", false)) {
            handler.postDelayed({ startSignalService() }, 1000)
        }

        // This sets the START/STOP label from the actual running state, which can already be
        // running if the service outlived an earlier activity.
        updateServiceStatus()
        // forceCheck is false here, so only an available update is shown; "no update" and error
        // results stay silent.
        checkForAppUpdates(false)
    }


    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume called")
        updateOverlayPermissionStatus()
        applyTheme()
        checkAccessibilityWithCooldown()
        // Deferred by 500 ms, so a license or subscription change made in another screen is
        // reflected after the return settles.
        handler.postDelayed({ updateServiceStatus()
            checkLicenseSubscriptionRequirements() }, 500)
        // Paired with the unregister in onPause, so the receiver is live only while this screen is
        // in front.
        registerSignalReceiver()
    }

    /**
     * Unregistering here balances each onResume registration; the catch in
     * unregisterSignalReceiver covers the case where registration failed.
     */
    override fun onPause() {
        super.onPause()
        unregisterSignalReceiver()
    }

    /**
     * Cancels pending product and update coroutines and stops the infinite pulse animation, so
     * they do not keep touching views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        coroutineScope.cancel()
        imagePulseAnimator?.cancel()
    }

    @Deprecated("Deprecated in Android API 33")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the overlay settings request is handled here. After a 500 ms delay, the permission
        // is re-read from the system before acting on it.
        if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE) {
            handler.postDelayed({
                updateOverlayPermissionStatus()

                // Both branches start the service if it is not already running. Whether the
                // overlay was granted only decides if the floating icon comes with it.
                if (overlayPermissionGranted) {
                    Toast.makeText(this, "✅ Draw on Top permission granted!", Toast.LENGTH_SHORT).show()
                    if (!isServiceRunning("SignalListenerService")) {
                        startSignalService()
                    }
                } else {
                    Toast.makeText(this, "❌ Draw on Top permission denied. Floating icon will not work.", Toast.LENGTH_LONG).show()
                    // Clearing this flag lets the following startSignalService skip the overlay
                    // check; without it, the call would reopen the overlay settings screen and
                    // loop. The flag is not persisted, so a new activity instance starts with it
                    // set to true again.
                    isFloatingIconEnabled = false

                    if (!isServiceRunning("SignalListenerService")) {
                        startSignalService()
                    }
                }
            }, 500)
        }
    }

    /**
     * Binds all view fields as nullable, so the rest of the class works with layouts that lack
     * some of them. Any exception is logged and shown as a toast instead of crashing onCreate.
     */
    private fun initializeUI() {
        try {
            // Bottom Navigation
            bottomNavigationView = findViewById(R.id.bottom_navigation)

            // Buttons
            startButton = findViewById(R.id.start_button)
            symbolsButton = findViewById(R.id.symbols_button)
            licensesButton = findViewById(R.id.delete_button)

            // Info Card
            eaSelectionCard = findViewById(R.id.ea_selection_card)
            addRobotButton = findViewById(R.id.add_robot_button)
            robotAvatar = findViewById(R.id.robot_avatar)
            robotIcon = findViewById(R.id.robot_icon)
            eaNameText = findViewById(R.id.ea_name_text)
            productNameHeader = findViewById(R.id.product_name_header)
            headerCard = findViewById(R.id.header_card)

            // Warning Card
            subscriptionWarningCard = findViewById(R.id.subscription_warning_card)
            subscriptionWarningText = findViewById(R.id.subscription_warning_text)
            subscribeButton = findViewById(R.id.subscribe_now_button)

            // Visual Effects
            glowView = findViewById(R.id.glow_view)
            startOuterRing = findViewById(R.id.start_outer_ring)

            // Custom Bottom Nav
            navTopLine = findViewById(R.id.nav_top_line)
            navHomeItem = findViewById(R.id.nav_home_item)
            navMetatraderItem = findViewById(R.id.nav_metatrader_item)
            navHomeIcon = findViewById(R.id.nav_home_icon)
            navMetatraderIcon = findViewById(R.id.nav_metatrader_icon)

            // Log Button
            logsButton = findViewById(R.id.logs_button)

            // Pulse Lines
            pulseLineLeft = findViewById(R.id.pulse_line_left)
            pulseLineRight = findViewById(R.id.pulse_line_right)

            // The two pulse lines run in opposite directions, toward or away from each other.
            pulseLineLeft?.setDirection(PulseLineView.Direction.LEFT_TO_RIGHT)
            pulseLineRight?.setDirection(PulseLineView.Direction.RIGHT_TO_LEFT)

            // Smoke Glow Overlay
            smokeGlowOverlay = findViewById(R.id.smoke_glow_overlay)

            // This needs robotAvatar to be bound already, otherwise the animation silently does
            // nothing.
            startImagePulseAnimation()

            // Home is passed first as the selected icon. The MetaTrader item's click handler swaps
            // the order to highlight itself.
            if (navHomeIcon != null && navMetatraderIcon != null) {
                ThemeHelper.applyCustomNavSelection(this, navHomeIcon!!, navMetatraderIcon!!)
            }

            // Selecting Home goes through the item listener, which returns true only for Home, so
            // the selection sticks.
            bottomNavigationView?.selectedItemId = R.id.nav_home

        } catch (e: Exception) {
            Log.e(TAG, "Error initializing UI: ${e.message}", e)
            Toast.makeText(this, "Error loading UI: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Any previous animator is cancelled first, so calling this again never stacks two animations
     * on one view.
     */
    private fun startImagePulseAnimation() {
        imagePulseAnimator?.cancel()

        // Without an avatar view, nothing is animated.
        val imageView = robotAvatar ?: return

        // Posting waits until the view is laid out, so width and height are real and the pivot
        // falls at the centre. For example, a 200 px wide view grows by 200 × 0.025 = 5 px at its
        // peak.
        imageView.post {
            imageView.pivotX = imageView.width / 2f
            imageView.pivotY = imageView.height / 2f

            // Goes 1.0 → 1.025 → 1.0 over 3.8 s, then restarts. Because the first and last values
            // match, each restart has no visible jump.
            val scaleAnimator = ValueAnimator.ofFloat(1.0f, 1.025f, 1.0f).apply {
                duration = 3800L
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                interpolator = AccelerateDecelerateInterpolator()

                addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    imageView.scaleX = value
                    imageView.scaleY = value
                }
            }

            scaleAnimator.start()
            imagePulseAnimator = scaleAnimator
        }
    }

    /**
     * Runs in both onCreate and onResume, so theme changes made in other screens show up on
     * return. Each themed view is optional and skipped when absent.
     */
    private fun applyTheme() {
        findViewById<View>(R.id.main).setBackgroundColor(Color.BLACK)
        glowView?.let { ThemeHelper.applyGlowEffect(this, it) }
        licensesButton?.let { ThemeHelper.applyOutlinePillTheme(this, it) }
        symbolsButton?.let { ThemeHelper.applyOutlinePillTheme(this, it) }
        logsButton?.let { ThemeHelper.applyOutlinePillTheme(this, it) }
        findViewById<View?>(R.id.add_robot_button_centered)?.let {
            ThemeHelper.applyOutlinePillTheme(this, it)
        }
        startOuterRing?.let { ThemeHelper.applyStartRingTheme(this, it) }
        startButton?.let { ThemeHelper.applyStartButtonTheme(this, it) }
        addRobotButton?.let { ThemeHelper.applyAddCircleTheme(this, it) }
        navTopLine?.let { ThemeHelper.applyNavTopLine(this, it) }
        productNameHeader?.setTextColor(Color.WHITE)
        eaNameText?.setTextColor(Color.WHITE)
        eaDaysLeftText?.setTextColor(ThemeHelper.getThemeColor(this, "text_secondary"))
        pulseLineLeft?.invalidate()
        pulseLineRight?.invalidate()
    }

    private fun setupClickListeners() {
        // The toggle decides from the live service list rather than a stored flag, so the button
        // acts correctly even if the service was started or stopped elsewhere.
        startButton?.setOnClickListener {
            if (isServiceRunning("SignalListenerService")) {
                stopSignalService()
            } else {
                startSignalService()
            }
        }

        symbolsButton?.setOnClickListener {
            try {
                // PairsActivity receives the current product fields. productImagePath can still be
                // null if the product details have not finished loading.
                val intent = Intent(this, PairsActivity::class.java).apply {
                    putExtra("PRODUCT_ID", productId)
                    putExtra("API_CODE", apiCode)
                    putExtra("LICENSE_KEY", licenseKey)
                    putExtra("PRODUCT_NAME", productName)
                    putExtra("PRODUCT_IMAGE", productImagePath)
                }
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(this, "Pairs activity not available", Toast.LENGTH_SHORT).show()
            }
        }

        // This uses the result launcher instead of startActivity, so a RESULT_OK return triggers
        // the license reload.
        licensesButton?.setOnClickListener {
            manageLicensesActivityLauncher.launch(Intent(this, ManageLicensesActivity::class.java))
        }

        logsButton?.setOnClickListener {
            startActivity(Intent(this, InfoActivity::class.java))
        }

        eaSelectionCard?.setOnClickListener {
            Toast.makeText(this, "EA Selected", Toast.LENGTH_SHORT).show()
        }

        // This centred add button appears in the no-license layout and opens the same license
        // screen through the same launcher.
        findViewById<View?>(R.id.add_robot_button_centered)?.setOnClickListener {
            try {
                manageLicensesActivityLauncher.launch(Intent(this, ManageLicensesActivity::class.java))
            } catch (e: Exception) {
                Toast.makeText(this, "Manage licenses not available", Toast.LENGTH_SHORT).show()
            }
        }

        subscribeButton?.setOnClickListener {
            openSubscriptionActivity()
        }

        // Both AI scanner entry points open the same screen.
        findViewById<View>(R.id.ai_scanner_button_centered).setOnClickListener {
            startActivity(Intent(this, AiChartScanActivity::class.java))
        }

        findViewById<View>(R.id.ai_scanner_card).setOnClickListener {
            startActivity(Intent(this, AiChartScanActivity::class.java))
        }

        initializeCustomNav()
    }


    /**
     * The bottom navigation and the custom nav items are wired separately, and both launch
     * MetaTraderActivity through the same launcher, so returning from either path stamps the
     * accessibility cooldown.
     */
    private fun initializeCustomNav() {
        // Only Home stays selected; the other items open their screens.
        bottomNavigationView?.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_metatrader -> metatraderActivityLauncher.launch(Intent(this, MetaTraderActivity::class.java))
                R.id.nav_help -> startActivity(Intent(this, HelpActivity::class.java))
                R.id.nav_profile -> startActivity(Intent(this, ProfileActivity::class.java))
            }
            // Returning false for every non-Home item keeps those items from being shown as
            // selected after their screen opens.
            item.itemId == R.id.nav_home
        }

        // Clicking Home only restores the icon highlight; it launches nothing.
        navHomeItem?.setOnClickListener {
            if (navHomeIcon != null && navMetatraderIcon != null) {
                ThemeHelper.applyCustomNavSelection(this, navHomeIcon!!, navMetatraderIcon!!)
            }
        }

        // The highlight moves to MetaTrader before launching and is not reset here on return.
        navMetatraderItem?.setOnClickListener {
            // Update UI first
            if (navMetatraderIcon != null && navHomeIcon != null) {
                ThemeHelper.applyCustomNavSelection(this, navMetatraderIcon!!, navHomeIcon!!)
            }

            // Launch MetaTraderActivity with launcher
            try {
                metatraderActivityLauncher.launch(
                    Intent(this, MetaTraderActivity::class.java)
                )
            } catch (e: Exception) {
                Toast.makeText(this, "MetaTrader not available", Toast.LENGTH_SHORT).show()
            }
        }

        addRobotButton?.setOnClickListener {
            try {
                manageLicensesActivityLauncher.launch(
                    Intent(this, ManageLicensesActivity::class.java)
                )
            } catch (e: Exception) {
                Toast.makeText(this, "Manage licenses not available", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /* =====================================================
       ACCESSIBILITY (COOLDOWN PROTECTED)
       ===================================================== */

    private fun checkAccessibilityWithCooldown() {
        // The cooldown compares against the persisted timestamp, so it survives process restarts.
        // For example, a check 4 s after the last stamp gives an elapsed time of 4 000 ms, under
        // the 10 000 ms limit, so the check is skipped.
        val now = System.currentTimeMillis()
        val elapsed = now - lastAccessibilityCheckTime

        Log.d(TAG, "Accessibility check — elapsed: ${elapsed}ms")

        // Ignore if checked recently
        if (elapsed < 10_000) {
            Log.d(TAG, "Skipping accessibility check — in cooldown")
            return
        }

        // It prompts only when the service is off and no prompt has ever been shown. Both the flag
        // and the timestamp are written after the settings screen is opened.
        if (!isAccessibilityServiceEnabled() && !hasPromptedForAccessibility) {
            promptEnableAccessibilityService()
            hasPromptedForAccessibility = true
            lastAccessibilityCheckTime = now
        }
    }

    /**
     * Matches by substring of each enabled service's id, so any enabled service whose id contains
     * that name counts, in this app or another.
     */
    private fun isAccessibilityServiceEnabled(): Boolean {
        val manager = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // FEEDBACK_ALL_MASK includes enabled services of every feedback type in the list.
        return manager.getEnabledAccessibilityServiceList(
            AccessibilityServiceInfo.FEEDBACK_ALL_MASK
        ).any { it.id.contains("TradingAccessibilityService") }
    }

    /**
     * This always opens the global accessibility settings list, not a page for this app's service.
     */
    private fun promptEnableAccessibilityService() {
        Toast.makeText(
            this,
            "Please enable accessibility service for this app",
            Toast.LENGTH_LONG
        ).show()

        startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
    }

    /* =====================================================
       OVERLAY PERMISSION
       ===================================================== */

    private fun updateOverlayPermissionStatus() {
        // Writing the system value into preferences keeps overlayPermissionGranted current for the
        // checks that follow.
        overlayPermissionGranted = Settings.canDrawOverlays(this)
        Log.d(TAG, "Overlay permission: $overlayPermissionGranted")
    }

    /**
     * Uses the request-code form of startActivityForResult, so the result arrives in the
     * deprecated onActivityResult, which matches OVERLAY_PERMISSION_REQUEST_CODE.
     */
    private fun requestOverlayPermission() {
        try {
            // The package: URI opens this app's own overlay toggle. If no activity handles it, the
            // catch tells the user to enable it manually.
            startActivityForResult(
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                ),
                OVERLAY_PERMISSION_REQUEST_CODE
            )
            Toast.makeText(
                this,
                "⚠️ Please enable 'Draw on Top' permission for floating icon to work",
                Toast.LENGTH_LONG
            ).show()
        } catch (e: Exception) {
            Log.e(TAG, "Error requesting overlay permission", e)
            Toast.makeText(
                this,
                "Please enable 'Draw on Top' in app settings manually",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /* =====================================================
       LICENSE / PRODUCT LOADING
       ===================================================== */

    private fun loadLicenseAndProductInfo() {
        // Product name and API code are resolved in this order: the stored license's details map,
        // then the validator's standalone values, then a fixed default name.
        licenseKey = licenseValidator.getActiveLicenseKey()

        if (!licenseKey.isNullOrEmpty()) {
            // If the details map exists but has no apiCode string, apiCode becomes null and does
            // not fall back to getApiCode. The screen still counts as licensed because the key
            // itself is present.
            val details = licenseValidator.getLicenseDetails(licenseKey!!)
            if (details != null) {
                // Safe casts mean an entry of the wrong type yields null instead of throwing.
                apiCode = details["apiCode"] as? String
                productName = details["productName"] as? String ?: "Private Wealth Ghost EA"
            } else {
                apiCode = licenseValidator.getApiCode()
                productName = licenseValidator.getProductName() ?: "Private Wealth Ghost EA"
            }
        } else {
            apiCode = licenseValidator.getApiCode()
            productName = licenseValidator.getProductName() ?: "Private Wealth Ghost EA"
        }

        // Either a license key or an API code alone is enough. For example, no key but a stored
        // API code still shows the licensed layout and loads the product by API code.
        val hasActiveLicense = !licenseKey.isNullOrEmpty() || !apiCode.isNullOrEmpty()
        updateUIVisibility(hasActiveLicense)

        if (hasActiveLicense) {
            eaNameText?.text = productName
            productNameHeader?.text = productName
            eaDaysLeftText?.text = "$daysLeft days left"

            // The license key takes precedence over the API code for fetching product details;
            // only one fetch starts.
            if (!licenseKey.isNullOrEmpty()) {
                loadProductDetailsByLicense(licenseKey!!)
            } else if (!apiCode.isNullOrEmpty()) {
                loadProductDetailsByApiCode(apiCode!!)
            }
            checkLicenseSubscriptionRequirements()
        } else {
            // Without a license, the warning card is hidden and the start button re-enabled, even
            // though the button itself is hidden by updateUIVisibility.
            updateSubscriptionWarningUI(false, false)
        }
    }

    /**
     * The licensed sections and no_license_container are always set to opposite visibility. GONE
     * is used instead of INVISIBLE, so hidden sections take no space.
     */
    private fun updateUIVisibility(hasActiveLicense: Boolean) {
        if (hasActiveLicense) {
            headerCard?.visibility = View.VISIBLE
            findViewById<View?>(R.id.actions_title)?.visibility = View.VISIBLE
            findViewById<LinearLayout?>(R.id.action_buttons_container)?.visibility = View.VISIBLE
            findViewById<View?>(R.id.select_ea_title)?.visibility = View.VISIBLE
            eaSelectionCard?.visibility = View.VISIBLE
            addRobotButton?.visibility = View.VISIBLE
            logsButton?.visibility = View.VISIBLE
            startOuterRing?.visibility = View.VISIBLE
            glowView?.visibility = View.VISIBLE
            findViewById<View?>(R.id.no_license_container)?.visibility = View.GONE
        } else {
            headerCard?.visibility = View.GONE
            findViewById<View?>(R.id.actions_title)?.visibility = View.GONE
            findViewById<LinearLayout?>(R.id.action_buttons_container)?.visibility = View.GONE
            findViewById<View?>(R.id.select_ea_title)?.visibility = View.GONE
            eaSelectionCard?.visibility = View.GONE
            addRobotButton?.visibility = View.GONE
            logsButton?.visibility = View.GONE
            startOuterRing?.visibility = View.GONE
            glowView?.visibility = View.GONE
            findViewById<View?>(R.id.no_license_container)?.visibility = View.VISIBLE
        }
    }

    /**
     * This re-reads the active key instead of using the licenseKey field, so a license changed
     * elsewhere is picked up. It also caches requiresSubscription for the class.
     */
    private fun checkLicenseSubscriptionRequirements() {
        val currentLicenseKey = licenseValidator.getActiveLicenseKey()

        if (!currentLicenseKey.isNullOrEmpty()) {
            val licenseDetails = licenseValidator.getLicenseDetails(currentLicenseKey)
            // A missing details map or a non-Boolean entry counts as not requiring a subscription.
            requiresSubscription = licenseDetails?.get("requiresSubscription") as? Boolean ?: false

            // Only licenses flagged as requiring a subscription consult SubscriptionManager.
            // Passing (false, true) in the other branch still leads to the first, enable-and-hide
            // case in updateSubscriptionWarningUI.
            if (requiresSubscription) {
                val hasActiveSub = subscriptionManager.hasActiveSubscription()
                updateSubscriptionWarningUI(true, hasActiveSub)
            } else {
                updateSubscriptionWarningUI(false, true)
            }
        } else {
            requiresSubscription = false
            updateSubscriptionWarningUI(false, false)
        }
    }

    /**
     * Three outcomes: not required hides the card and enables start; required and active also
     * hides and enables, plus shows a days-remaining toast; required but inactive shows the card
     * and disables start at half opacity.
     */
    private fun updateSubscriptionWarningUI(requiresSub: Boolean, hasActiveSub: Boolean) {
        if (!requiresSub) {
            subscriptionWarningCard?.visibility = View.GONE
            startButton?.isEnabled = true
            startButton?.alpha = 1.0f
        } else if (hasActiveSub) {
            subscriptionWarningCard?.visibility = View.GONE
            startButton?.isEnabled = true
            startButton?.alpha = 1.0f
            // This toast appears every time the check runs with an active subscription, including
            // on each resume.
            val daysRemaining = subscriptionManager.getDaysRemaining()
            Toast.makeText(this, "App subscription active ($daysRemaining days remaining)", Toast.LENGTH_SHORT).show()
        } else {
            // Disabling the card only blocks taps on the button; startSignalService repeats the
            // subscription check itself and shows a dialog.
            subscriptionWarningCard?.visibility = View.VISIBLE
            subscriptionWarningText?.text = "⚠️ This license requires an active app subscription.\nSubscribe to activate this robot."
            startButton?.isEnabled = false
            startButton?.alpha = 0.5f
            // This re-binds the same handler already set in setupClickListeners, so the subscribe
            // button behaves the same either way.
            subscribeButton?.setOnClickListener {
                openSubscriptionActivity()
            }
        }
    }

    /**
     * The active license key is passed along, and can be null when no license is stored.
     */
    private fun openSubscriptionActivity() {
        try {
            val intent = Intent(this, SubscriptionActivity::class.java).apply {
                putExtra("license_key", licenseValidator.getActiveLicenseKey())
                // from_license is always false when opened from this screen.
                putExtra("from_license", false)
            }
            startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Error opening subscription activity", e)
            Toast.makeText(this, "Subscription activity not available", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Runs on the main-dispatcher scope. Success data of any type other than ProductImagesResponse
     * is ignored silently, while errors and exceptions fall back to the default image.
     */
    private fun loadProductDetailsByLicense(licenseKey: String) {
        coroutineScope.launch {
            try {
                // The when has no else branch, so any other ApiResponse subtype would leave the
                // image as it is.
                when (val result = apiHelper.getProductImagesByLicense(licenseKey)) {
                    is ApiResponse.Success -> (result.data as? ProductImagesResponse)?.let { updateProductInfo(it) }
                    is ApiResponse.Error -> {
                        Log.e(TAG, "Error: ${result.message}")
                        loadDefaultProductImage()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception loading by license", e)
                loadDefaultProductImage()
            }
        }
    }

    /**
     * Same flow as the license lookup, but keyed by API code. It is used only when no license key
     * is stored.
     */
    private fun loadProductDetailsByApiCode(apiCode: String) {
        coroutineScope.launch {
            try {
                when (val result = apiHelper.getProductImagesByApiCode(apiCode)) {
                    is ApiResponse.Success -> (result.data as? ProductImagesResponse)?.let { updateProductInfo(it) }
                    is ApiResponse.Error -> {
                        Log.e(TAG, "Error: ${result.message}")
                        loadDefaultProductImage()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception loading by api code", e)
                loadDefaultProductImage()
            }
        }
    }

    // ========== IMAGE PATH HELPER METHOD ==========
    private fun constructImagePath(imagePath: String?): String? {
        // Null or empty gives null; http or https URLs are returned unchanged. For example,
        // /logo.png loses its slash and becomes the base URL plus
        // assets/uploads/products/logo.png, while a path already containing
        // assets/uploads/products is only prefixed with the base URL.
        if (imagePath.isNullOrEmpty()) return null

        // If it's already a full URL, return it directly
        if (imagePath.startsWith("http")) {
            return imagePath
        }

        // Remove leading slash if present
        val cleanPath = if (imagePath.startsWith("/")) {
            imagePath.substring(1)
        } else {
            imagePath
        }

        // Construct full URL based on the server structure
        return if (cleanPath.contains("assets/uploads/products")) {
            "$BASE_URL$cleanPath"
        } else {
            "${BASE_URL}assets/uploads/products/$cleanPath"
        }
    }

    /**
     * Missing response fields fall back: productId to 0, platform to MT5, and the name to the
     * previous name, then to the fixed default. Description and image URLs are copied as they are,
     * even when null.
     */
    private suspend fun updateProductInfo(productImages: ProductImagesResponse) {
        productId = productImages.productId ?: 0
        productName = productImages.productName ?: productName ?: "Private Wealth Ghost EA"
        productDescription = productImages.productDescription
        productImageUrl = productImages.mainImage
        productLogoUrl = productImages.logo
        productPlatform = productImages.platform ?: "MT5"

        // The views are updated on the main dispatcher even when this suspend function is resumed
        // from another context.
        withContext(Dispatchers.Main) {
            eaNameText?.text = productName
            productNameHeader?.text = productName
            eaDaysLeftText?.text = "$daysLeft days left"

            // Build full URLs for image and logo
            productImagePath = constructImagePath(productImages.mainImage)
            productLogoPath = constructImagePath(productImages.logo)

            // The image download starts only after productImagePath has been rebuilt from the new
            // response, so it never loads a stale path.
            loadProductImages()
        }
    }

    /**
     * Glide's submit().get() blocks until the bitmap is ready, so it runs on Dispatchers.IO while
     * the view updates stay on Main.
     */
    private fun loadProductImages() {
        coroutineScope.launch(Dispatchers.Main) {
            // With no image path, the fallback image is used and no download is attempted.
            if (productImagePath.isNullOrEmpty()) {
                loadDefaultProductImage()
                return@launch
            }

            try {
                // Download the product image off the main thread
                productBitmap = withContext(Dispatchers.IO) {
                    // Using the activity as Glide's context ties the request to this activity's
                    // lifecycle. A failed load throws out of get() and lands in the catch.
                    Glide.with(this@MainActivity)
                        .asBitmap()
                        .load(productImagePath)
                        .submit()
                        .get()
                }
                // The same bitmap is used for both the large avatar and the small icon, and it is
                // kept in productBitmap.
                if (productBitmap != null) {
                    robotAvatar?.setImageBitmap(productBitmap)
                    robotIcon?.setImageBitmap(productBitmap)
                } else {
                    loadDefaultProductImage()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading product image", e)
                loadDefaultProductImage()
            }
        }
    }

    /**
     * The avatar tries a remote fallback picture with the local robot drawable as placeholder and
     * on error. The small icon always gets the local drawable, so it never depends on the network.
     */
    private fun loadDefaultProductImage() {
        val imageUrl = "https://neurosciencenews.com/files/2023/10/ai-walking-robot-neurosicnes.jpg"

        robotAvatar?.let {
            Glide.with(this)
                .load(imageUrl)
                .placeholder(R.drawable.robot_icon)
                .error(R.drawable.robot_icon)
                .into(it)
        }

        robotIcon?.let { Glide.with(this).load(R.drawable.robot_icon).into(it) }
    }

    /**
     * The checks run in a fixed order: start already in progress, subscription, already running,
     * accessibility service, overlay permission. The subscription and already-running exits return
     * before isServiceStarting is set, so they need no reset.
     */
    private fun startSignalService() {
        try {
            if (isServiceStarting) return

            // This re-reads the active license instead of the cached field, so the subscription
            // gate uses the same key that is sent to the service.
            val currentLicenseKey = licenseValidator.getActiveLicenseKey()
            if (!currentLicenseKey.isNullOrEmpty()) {
                val licenseDetails = licenseValidator.getLicenseDetails(currentLicenseKey)
                val requiresSub = licenseDetails?.get("requiresSubscription") as? Boolean ?: false

                if (requiresSub) {
                    val hasActiveSub = subscriptionManager.hasActiveSubscription()
                    if (!hasActiveSub) {
                        AlertDialog.Builder(this)
                            .setTitle("Subscription Required")
                            .setMessage("This license requires an active app subscription.\n\nWould you like to subscribe now?")
                            .setPositiveButton("Subscribe") { _, _ ->
                                openSubscriptionActivity()
                            }
                            .setNegativeButton("Cancel", null)
                            .show()
                        return
                    }
                }
            }

            // If the service is already running, only the button label is synced and nothing new
            // is started.
            if (isServiceRunning("SignalListenerService")) {
                updateServiceStatus()
                return
            }

            // From here on, every early exit clears the flag again; otherwise later taps would be
            // ignored permanently.
            isServiceStarting = true

            // Without the accessibility service, this prompts every time, regardless of the
            // once-only flag used by the automatic check.
            if (!isAccessibilityServiceEnabled()) {
                promptEnableAccessibilityService()
                isServiceStarting = false
                return
            }

            // Asks for the overlay permission only while the floating icon is still wanted. The
            // overlay result handler then retries this method after the user returns.
            if (isFloatingIconEnabled && !overlayPermissionGranted) {
                Toast.makeText(
                    this,
                    "⚠️ Please enable 'Draw on Top' permission for floating icon",
                    Toast.LENGTH_LONG
                ).show()
                requestOverlayPermission()
                isServiceStarting = false
                return
            }

            // The API code comes from the license details when present, otherwise from the cached
            // field. The product image falls back to an empty string, while the logo and
            // description may be sent as null.
            val licenseDetails = if (!currentLicenseKey.isNullOrEmpty()) licenseValidator.getLicenseDetails(currentLicenseKey) else null
            val currentApiCode = licenseDetails?.get("apiCode") as? String ?: apiCode
            val currentProductImage = productImagePath ?: ""
            val currentProductName = productName ?: "Private Wealth Ghost EA"

            val serviceIntent = Intent(this, SignalListenerService::class.java).apply {
                putExtra("API_CODE", currentApiCode)
                putExtra("PRODUCT_ID", productId)
                putExtra("PRODUCT_NAME", currentProductName)
                putExtra("PRODUCT_IMAGE", currentProductImage)
                putExtra("PRODUCT_LOGO", productLogoPath)
                putExtra("PRODUCT_DESCRIPTION", productDescription)
                putExtra("PLATFORM", productPlatform)
                putExtra("LICENSE_KEY", currentLicenseKey)
            }

            // Starts as a foreground service, so the service is expected to post its notification
            // promptly after starting.
            startForegroundService(serviceIntent)
            Toast.makeText(this, "Signal listener started", Toast.LENGTH_SHORT).show()

            // The floating icon starts only when both the user-facing flag and the cached
            // permission allow it, right after the signal service is requested.
            if (isFloatingIconEnabled && overlayPermissionGranted) {
                startFloatingIconService()
            }

            // The 1.5 s delay gives the service time to appear in the running list before the
            // label is refreshed and new starts are allowed again.
            handler.postDelayed({
                updateServiceStatus()
                isServiceStarting = false
            }, 1500)

        } catch (e: Exception) {
            Log.e(TAG, "Failed to start service", e)
            Toast.makeText(this, "Failed to start service: ${e.message}", Toast.LENGTH_LONG).show()
            isServiceStarting = false
        }
    }

    /**
     * Both guards return silently, so repeated calls never start a second icon service or request
     * a permission.
     */
    private fun startFloatingIconService() {
        try {
            if (isServiceRunning("FloatingIconService")) return

            if (!overlayPermissionGranted) return

            val intent = Intent(this, FloatingIconService::class.java).apply {
                putExtra("PRODUCT_NAME", productName)
                putExtra("PRODUCT_IMAGE", productImagePath)
                putExtra("PLATFORM", productPlatform)
                putExtra("LAST_SIGNAL", lastSignalInfo)
            }
            startForegroundService(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start FloatingIconService", e)
        }
    }

    /**
     * Both services are stopped together, and stopping one that isn't running has no effect. The
     * guard blocks repeated stops until the delayed refresh clears it.
     */
    private fun stopSignalService() {
        try {
            if (isServiceStopping) return

            isServiceStopping = true
            stopService(Intent(this, SignalListenerService::class.java))
            stopService(Intent(this, FloatingIconService::class.java))
            Toast.makeText(this, "Signal listener stopped", Toast.LENGTH_SHORT).show()

            // After the delay, the label switches back to START and the cached signal text returns
            // to its default.
            handler.postDelayed({
                updateServiceStatus()
                lastSignalInfo = "No signals yet"
                isServiceStopping = false
            }, 1500)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stop service", e)
            Toast.makeText(this, "Failed to stop service: ${e.message}", Toast.LENGTH_LONG).show()
            isServiceStopping = false
        }
    }

    /**
     * The label and icon are located inside the card's first child. If that child is not a
     * LinearLayout, the text and icon updates are skipped, but the card colour still changes.
     */
    private fun updateServiceStatus() {
        val isRunning = isServiceRunning("SignalListenerService")
        Log.d(TAG, "updateServiceStatus — running: $isRunning")

        startButton?.let { button ->
            val buttonContent = button.getChildAt(0) as? LinearLayout
            val buttonText = buttonContent?.findViewById<TextView>(R.id.btnStartText)
            val buttonIcon = buttonContent?.findViewById<ImageView>(R.id.btnStartIcon)

            // While running, the card gets a fixed colour. When stopped, the theme's start style
            // is reapplied, which also resets that colour.
            if (isRunning) {
                buttonText?.text = "STOP"
                buttonIcon?.setImageResource(android.R.drawable.ic_media_pause)
                button.setCardBackgroundColor(Color.parseColor("#1565C0"))
            } else {
                buttonText?.text = "START"
                buttonIcon?.setImageResource(android.R.drawable.ic_media_play)
                ThemeHelper.applyStartButtonTheme(this, button)
            }
        }
    }

    /**
     * Stored for the next icon start. A running icon gets the text from SignalListenerService's
     * own broadcast.
     */
    private fun updateLastSignalInfo(signalInfo: String) {
        lastSignalInfo = signalInfo
    }

    /**
     * Compares by substring of each running service's class name. For example, the name
     * FloatingIconService matches any running class whose name contains it. Any failure counts as
     * not running.
     */
    private fun isServiceRunning(serviceName: String): Boolean {
        return try {
            val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Int.MAX_VALUE removes the limit on how many running services are listed.
            manager.getRunningServices(Int.MAX_VALUE)
                .any { it.service.className.contains(serviceName) }
        } catch (e: Exception) {
            Log.e(TAG, "Error checking service state: ${e.message}")
            false
        }
    }

    private fun registerSignalReceiver() {
        try {
            val filter = IntentFilter("ACTION_SIGNAL_UPDATE")
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver,
            // so only in-app ACTION_SIGNAL_UPDATE sends update the cached text.
            ContextCompat.registerReceiver(
                this,
                signalUpdateReceiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error registering signal receiver: ${e.message}")
        }
    }

    private fun unregisterSignalReceiver() {
        try {
            // Unregistering a receiver that is not registered throws; the catch absorbs that case,
            // for example when registration failed in onResume.
            unregisterReceiver(signalUpdateReceiver)
        } catch (e: Exception) {
            Log.e(TAG, "Error unregistering signal receiver: ${e.message}")
        }
    }

    /**
     * Runs on the main-dispatcher scope. An available update always opens the dialog, while the
     * "no update" and error toasts appear only for forced checks, so the startup check stays
     * quiet.
     */
    private fun checkForAppUpdates(forceCheck: Boolean = false) {
        coroutineScope.launch {
            try {
                // forceCheck is passed through to VersionManager, which decides whether a cached
                // or skipped result may be used.
                val result = versionManager.checkForUpdates(apiService, forceCheck)

                when (result) {
                    is UpdateCheckResult.UpdateAvailable -> {
                        showUpdateDialog(result.versionInfo)
                    }
                    is UpdateCheckResult.NoUpdateNeeded -> {
                        // runOnUiThread runs the toast immediately, because the coroutine is
                        // already on the main thread.
                        if (forceCheck) {
                            runOnUiThread {
                                Toast.makeText(
                                    this@MainActivity,
                                    "You're running the latest version!",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                    is UpdateCheckResult.Error -> {
                        Log.e(TAG, "Update check error: ${result.message}")
                        if (forceCheck) {
                            runOnUiThread {
                                Toast.makeText(
                                    this@MainActivity,
                                    "Couldn't check for updates",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception checking for updates", e)
            }
        }
    }

    /**
     * Of the three callbacks, the first installs the update and the other two only log.
     */
    private fun showUpdateDialog(versionInfo: VersionResponse) {
        runOnUiThread {
            versionManager.showUpdateDialog(
                versionInfo,
                {
                    // A non-empty download URL means the APK is fetched directly; otherwise the
                    // store page is opened.
                    if (!versionInfo.downloadUrl.isNullOrEmpty()) {
                        versionManager.downloadAndInstallApk(versionInfo.downloadUrl)
                    } else {
                        versionManager.openPlayStore()
                    }
                },
                {
                    Log.d(TAG, "User skipped version")
                },
                {
                    Log.d(TAG, "User chose later")
                }
            )
        }
    }

    // Clears any skipped version and checks for updates, reporting the result
    fun manualCheckForUpdates() {
        // The forced check that follows turns the "no update" and error outcomes into visible
        // toasts.
        versionManager.clearSkippedVersion()
        Toast.makeText(this, "Checking for updates...", Toast.LENGTH_SHORT).show()
        checkForAppUpdates(forceCheck = true)
    }
}
