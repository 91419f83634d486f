/*
 * The activity lets a user type a broker symbol, take or pick a chart image, shrink it to a Base64
 * JPEG, and send both to GeminiVisionApi once ScanManager allows the scan. Camera and gallery
 * results both go through handleImageUri, which fills selectedBase64 in the background and then
 * enables the scan button. startScan reads that string and the symbol, checks canScan, calls
 * scanChart, charges the scan with consumeScan, and opens AiResultActivity. selectedBase64 and
 * tempPhotoUri are the state shared across these steps, and both are kept across recreation
 * through the instance-state bundle. refreshScanCounter redraws the quota header on create, on
 * resume and after each successful scan.
 */
package com.velmeza.tradelinkea

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.os.BundleCompat
import androidx.lifecycle.lifecycleScope
import com.velmeza.tradelinkea.ai.AiHistoryActivity
import com.velmeza.tradelinkea.ai.AiResultActivity
import com.velmeza.tradelinkea.ai.AiSubscriptionActivity
import com.velmeza.tradelinkea.ai.GeminiVisionApi
import com.velmeza.tradelinkea.ai.ScanManager
import com.velmeza.tradelinkea.ai.ScanPermission
import com.velmeza.tradelinkea.ai.ScanTier
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AiChartScanActivity : androidx.appcompat.app.AppCompatActivity() {

    companion object {
        /**
         * Cap on the longest side of the image before encoding, applied by resizeBitmap; for
         * example, a 1200×800 photo is sent as 600×400.
         */
        private const val IMAGE_MAX_PX          = 600
        /**
         * Request code passed to requestPermissions and matched again in
         * onRequestPermissionsResult.
         */
        private const val CAMERA_PERMISSION_REQUEST = 1001
        private const val USE_GEMINI = true
        private const val USE_CLAUDE = false
    }

    // ── Views — all wired directly to activity_ai_chart_scan.xml IDs ─────────
    private lateinit var tvFreeScansLabel  : TextView
    private lateinit var tvFreeScansCount  : TextView
    private lateinit var tvScansSubtitle   : TextView
    private lateinit var etPairInput       : EditText
    private lateinit var imgPreview        : ImageView
    private lateinit var layoutPlaceholder : LinearLayout
    private lateinit var btnCamera         : LinearLayout
    private lateinit var btnGallery        : LinearLayout
    private lateinit var btnScan           : LinearLayout
    private lateinit var tvScanBtnLabel    : TextView
    private lateinit var loadingOverlay    : View
    private lateinit var progressBar       : ProgressBar
    private lateinit var tvLoading         : TextView

    /**
     * Stays null until an image has been decoded and encoded; a non-null value is what lets
     * startScan proceed and what enables the scan button.
     */
    private var selectedBase64 : String? = null
    /**
     * Points at the temp file the camera writes into; the camera callback reads it after the other
     * app returns, so it must outlive a recreation of this screen.
     */
    private var tempPhotoUri   : Uri?    = null
    private lateinit var scanManager: ScanManager

    // ── Activity result launchers ─────────────────────────────────────────────
    private val cameraLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success -> if (success) tempPhotoUri?.let { handleImageUri(it) } }

    /**
     * A null uri means the picker was closed without a choice, and it is ignored so the current
     * selection is kept.
     */
    private val galleryLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri -> uri?.let { handleImageUri(it) } }

    // ── Lifecycle ─────────────────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_chart_scan)
        // Set before the listeners are attached, since startScan uses this field.
        scanManager = ScanManager(this)
        // Must run before refreshScanCounter and the restore block below, which both write to the
        // bound views.
        bindViews()
        setupClickListeners()
        refreshScanCounter()
        // A recreated screen keeps the photo the camera is taking and the chart already chosen.
        savedInstanceState?.let { state ->
            tempPhotoUri = BundleCompat.getParcelable(state, "tempPhotoUri", Uri::class.java)
            // The saved JPEG is decoded back into the preview, so the restored screen looks as it
            // did and can scan at once.
            selectedBase64 = state.getString("selectedBase64")?.also {
                val jpeg = Base64.decode(it, Base64.NO_WRAP)
                imgPreview.setImageBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size))
                layoutPlaceholder.visibility = View.GONE
                imgPreview.visibility        = View.VISIBLE
                setScanButtonReady(true)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The URI is saved even while the camera is still open, because the camera result may
        // arrive after recreation.
        outState.putParcelable("tempPhotoUri", tempPhotoUri)
        outState.putString("selectedBase64", selectedBase64)
    }

    override fun onResume() {
        super.onResume()
        // ScanManager is read again each time the screen comes to the front, so the header is not
        // left showing old counts.
        refreshScanCounter()
    }

    // ── Bind views ────────────────────────────────────────────────────────────
    private fun bindViews() {
        tvFreeScansLabel  = findViewById(R.id.tvFreeScansLabel)
        tvFreeScansCount  = findViewById(R.id.tvFreeScansCount)
        tvScansSubtitle   = findViewById(R.id.tvScansSubtitle)
        etPairInput       = findViewById(R.id.etPairInput)
        imgPreview        = findViewById(R.id.imgChartPreview)
        layoutPlaceholder = findViewById(R.id.layoutImagePlaceholder)
        btnCamera         = findViewById(R.id.btnTakePhoto)
        btnGallery        = findViewById(R.id.btnChooseGallery)
        btnScan           = findViewById(R.id.btnScanChart)
        tvScanBtnLabel    = findViewById(R.id.tvScanBtnLabel)
        loadingOverlay    = findViewById(R.id.loadingOverlay)
        progressBar       = findViewById(R.id.progressBarScan)
        tvLoading         = findViewById(R.id.tvLoadingMessage)
    }

    // ── Click listeners ───────────────────────────────────────────────────────
    private fun setupClickListeners() {
        // Camera and gallery require a typed symbol first.
        btnCamera.setOnClickListener { if (ensurePairProvided()) checkCameraPermissionAndLaunch() }
        // The scan button has no check here; startScan checks the symbol and the image itself.
        btnGallery.setOnClickListener { if (ensurePairProvided()) launchGallery() }
        btnScan.setOnClickListener    { startScan() }
        findViewById<View>(R.id.btnBack).setOnClickListener    { finish() }
        findViewById<View>(R.id.btnHistory).setOnClickListener {
            startActivity(Intent(this, AiHistoryActivity::class.java))
        }
    }

    // ── Pair input helpers ────────────────────────────────────────────────────
    /** User-typed symbol, trimmed + upper-cased. Returns null if blank. */
    private fun cleanedPair(): String? =
        etPairInput.text?.toString()?.trim()?.uppercase().takeIf { !it.isNullOrEmpty() }

    /**
     * Highlights the pair input and returns false when the user hasn't typed a symbol.
     */
    private fun ensurePairProvided(): Boolean {
        // cleanedPair turns " eurusd.m " into "EURUSD.M", so only empty or whitespace-only input
        // fails here.
        if (cleanedPair() != null) return true
        etPairInput.requestFocus()
        // The error is shown both on the field and in a toast, and focus moves to the field so the
        // user can type at once.
        etPairInput.error = "Enter your broker symbol first"
        toast("Type your broker symbol first (e.g. XAUUSD, EURUSD.m)")
        return false
    }

    // ── Camera permission + launch ───────────────────────────────────────────
    private fun checkCameraPermissionAndLaunch() {
        // Branches in order: launch when already granted; show a rationale toast and then ask when
        // Android says to explain; otherwise ask directly. Both asking branches use the same
        // request code.
        when {
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED -> launchCamera()

            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) -> {
                android.widget.Toast.makeText(this,
                    "Camera permission needed to take chart photos.",
                    android.widget.Toast.LENGTH_LONG).show()
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST)
            }

            else -> ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // grantResults can be empty when the permission dialog is interrupted, so its size is
            // checked before index 0 is read.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                launchCamera()
            else
                android.widget.Toast.makeText(this,
                    "Camera denied. Use Gallery instead.",
                    android.widget.Toast.LENGTH_LONG).show()
        }
    }

    private fun launchCamera() {
        try {
            // Each launch makes a new uniquely named file in cacheDir for the camera to fill.
            val photoFile = File.createTempFile("ai_chart_", ".jpg", cacheDir)
            tempPhotoUri  = FileProvider.getUriForFile(this, "${packageName}.provider", photoFile)
            // The URI is stored before launch so cameraLauncher's callback and onSaveInstanceState
            // can find it.
            cameraLauncher.launch(tempPhotoUri!!)
        } catch (e: Exception) {
            // Covers failures in making the temp file or building the content URI; nothing is
            // launched in that case.
            toast("Could not open camera: ${e.message}")
        }
    }

    private fun launchGallery() {
        galleryLauncher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }

    // ── Handle selected image ─────────────────────────────────────────────────
    private fun handleImageUri(uri: Uri) {
        // The preview shows the raw URI at once while decoding and encoding run in the background.
        layoutPlaceholder.visibility = View.GONE
        imgPreview.visibility        = View.VISIBLE
        imgPreview.setImageURI(uri)
        // The previous chart is not scanned in place of this one, even if this one fails to load.
        selectedBase64 = null
        setScanButtonReady(false)

        // Decoding and compressing run on the IO dispatcher; only the UI updates switch back to
        // Main.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // ImageDecoder is used on API 28 and above; older devices fall back to the
                // MediaStore decoder.
                val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ImageDecoder.decodeBitmap(
                        ImageDecoder.createSource(contentResolver, uri))
                } else {
                    @Suppress("DEPRECATION")
                    MediaStore.Images.Media.getBitmap(contentResolver, uri)
                }
                val resized = resizeBitmap(bitmap, IMAGE_MAX_PX)
                val baos    = ByteArrayOutputStream()
                // JPEG quality 80 on the resized bitmap; the bytes are Base64-encoded without line
                // breaks.
                resized.compress(Bitmap.CompressFormat.JPEG, 80, baos)
                selectedBase64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
                withContext(Dispatchers.Main) { setScanButtonReady(true) }
            } catch (e: Exception) {
                // On failure selectedBase64 stays null and the button stays disabled, though the
                // preview still shows the image from the URI.
                withContext(Dispatchers.Main) { toast("Failed to load image: ${e.message}") }
            }
        }
    }

    /**
     * Scales so the longer side equals maxSide and keeps the aspect ratio: 1200×800 becomes
     * 600×400, and 800×1600 becomes 300×600. Images already within the limit come back as the same
     * bitmap.
     */
    private fun resizeBitmap(src: Bitmap, maxSide: Int): Bitmap {
        val w = src.width; val h = src.height
        if (w <= maxSide && h <= maxSide) return src
        return if (w >= h) Bitmap.createScaledBitmap(src, maxSide, (h.toFloat() * maxSide / w).toInt(), true)
        else               Bitmap.createScaledBitmap(src, (w.toFloat() * maxSide / h).toInt(), maxSide, true)
    }

    // ── Scan ──────────────────────────────────────────────────────────────────
    private fun startScan() {
        // The symbol is checked before the image, so a missing symbol is reported even when no
        // chart has been chosen.
        val symbol = cleanedPair() ?: run { ensurePairProvided(); return }
        val base64 = selectedBase64 ?: run { toast("Please select a chart image first"); return }

        lifecycleScope.launch {
            // Gate the scan through ScanManager
            val permission = scanManager.canScan()
            // Only the subscription-required and daily-limit results stop here; every other
            // permission goes on to the scan.
            when (permission) {
                ScanPermission.REQUIRES_SUBSCRIPTION -> {
                    startActivity(Intent(this@AiChartScanActivity, AiSubscriptionActivity::class.java))
                    return@launch
                }
                ScanPermission.PREMIUM_DAILY_LIMIT_REACHED -> {
                    // The limit in the message is read live from ScanManager.
                    toast("Daily limit reached (${scanManager.getPremiumDailyLimit()} / day). Try again tomorrow.")
                    return@launch
                }
                else -> Unit
            }

            showLoading(true, "Analysing $symbol with Gemini…")
            try {
                val result = GeminiVisionApi.scanChart(base64, symbol)   // always Gemini
                // The allowance is charged only after scanChart returns without throwing, and with
                // the same permission value that opened the gate, so a failed scan costs nothing.
                scanManager.consumeScan(permission)
                refreshScanCounter()

                // The result screen gets the raw result, a flag asking it to save, and the cleaned
                // symbol.
                startActivity(
                    Intent(this@AiChartScanActivity, AiResultActivity::class.java)
                        .putExtra("scan_result", result)
                        .putExtra("save_to_db", true)
                        .putExtra("scan_symbol", symbol)      // broker symbol for storing
                )
            } catch (e: Exception) {
                toast("Gemini scan failed: ${e.message}")
            } finally {
                // The overlay is hidden whether the scan succeeded or threw.
                showLoading(false)
            }
        }
    }

    // ── Scan counter display — handles all tiers ─────────────────────────────
    private fun refreshScanCounter() {
        // Uses a new ScanManager instance rather than the scanManager field.
        val sm = ScanManager(this)
        val tier       = sm.getCurrentTier()
        val subscribed = sm.isSubscribed()

        // The click listener is cleared on every refresh so only the exhausted state, set further
        // down, makes the count tappable.
        tvFreeScansCount.setOnClickListener(null)
        tvScansSubtitle.visibility = View.VISIBLE

        // Checked in order: subscribed, then starter tier, then free scans left, else exhausted.
        // For example, an unsubscribed non-starter user with 0 free scans left ends in the last
        // branch.
        if (subscribed) {
            // ── PREMIUM: show daily usage ──────────────────────────────────
            val limit     = sm.getPremiumDailyLimit()
            val used      = sm.getPremiumScansUsedToday()
            val remaining = sm.getRemainingPremiumScansToday()
            val label     = sm.getPremiumTierLabel()

            tvFreeScansLabel.text = "✦ PREMIUM  •  $label"
            // Shows remaining over the daily limit, for example "3 / 10  today" when 7 scans have
            // been used out of 10.
            tvFreeScansCount.text = "$remaining / $limit  today"
            tvScansSubtitle.text  = "$used used today  •  resets at midnight"
            tvFreeScansCount.setTextColor(getColor(R.color.ai_accent_cyan))

        } else if (tier == ScanTier.STARTER) {
            // ── STARTER: show starter scans ───────────────────────────────
            val left     = sm.getStarterScansLeft()
            val used     = sm.getStarterScansUsed()

            tvFreeScansLabel.text = "AI SCAN LICENCE  •  STARTER"
            tvFreeScansCount.text = "$left scans left"
            // The denominator is the fixed pack size STARTER_PACK_COUNT, not a value read from the
            // user's record.
            tvScansSubtitle.text  = "$used of ${ScanManager.STARTER_PACK_COUNT} used  •  no expiry"
            tvFreeScansCount.setTextColor(getColor(R.color.ai_ranging))

        } else if (sm.getRemainingFreeScans() > 0) {
            // ── FREE: show free scan counter ──────────────────────────────
            val left = sm.getRemainingFreeScans()
            val used = sm.getFreeScansUsed()

            tvFreeScansLabel.text = "FREE SCANS REMAINING"
            // Shows remaining over FREE_SCAN_LIMIT.
            tvFreeScansCount.text = "$left / ${ScanManager.FREE_SCAN_LIMIT}"
            tvScansSubtitle.text  = "$used used so far"
            tvFreeScansCount.setTextColor(getColor(R.color.ai_accent_cyan))

        } else {
            // ── FREE SCANS EXHAUSTED ──────────────────────────────────────
            tvFreeScansLabel.text = "FREE SCANS USED UP"
            tvFreeScansCount.text = "UPGRADE →"
            tvScansSubtitle.text  = "2 / 2 used  •  get a licence to keep scanning"
            tvFreeScansCount.setTextColor(getColor(R.color.ai_bearish))

            // Make it tappable to go to subscription screen
            tvFreeScansCount.setOnClickListener {
                startActivity(Intent(this, AiSubscriptionActivity::class.java))
            }
        }
    }

    /**
     * Public; a disabled button is drawn at 40% alpha and its label asks for a chart instead.
     */
    fun setScanButtonReady(ready: Boolean) {
        btnScan.alpha     = if (ready) 1f else 0.4f
        btnScan.isEnabled = ready
        tvScanBtnLabel.text = if (ready) "⬡  SCAN CHART" else "⬡  SELECT A CHART FIRST"
    }

    /**
     * Hiding passes no message, so the loading text is cleared.
     */
    private fun showLoading(show: Boolean, msg: String = "") {
        loadingOverlay.visibility = if (show) View.VISIBLE else View.GONE
        tvLoading.text            = msg
    }

    /**
     * Every toast from this screen uses the long duration.
     */
    fun toast(msg: String) = android.widget.Toast
        .makeText(this, msg, android.widget.Toast.LENGTH_LONG).show()
}
