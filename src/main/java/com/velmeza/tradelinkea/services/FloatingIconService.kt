/*
 * Keeps a draggable overlay icon on screen from a foreground service and, on a tap, shows a themed
 * popup card with a robot name and the latest signal text. The companion's start passes the name
 * and signal as extras. onCreate goes foreground at once with a placeholder notification.
 * onStartCommand then builds both overlay views, starts the icon's frame animation, registers the
 * signal receiver and swaps in the full notification. Signal broadcasts write lastSignalInfo,
 * which feeds both the popup text and the notification. Showing the popup reapplies the saved
 * theme and restarts three animators, and hiding it or destroying the service cancels them.
 */
package com.velmeza.tradelinkea.services

import android.animation.ValueAnimator
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.velmeza.tradelinkea.MainActivity
import com.velmeza.tradelinkea.R
import com.velmeza.tradelinkea.utils.ThemeHelper

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds all overlay state in mutable fields. The create methods fill them once, and later calls
 * reuse them, so views and layout params survive every hide and show of the popup.
 */
class FloatingIconService : Service() {

    private val TAG = "FloatingIconService"

    /**
     * Assigned on every onStartCommand. It stays null until the first start command, and the show
     * and hide guards check for that.
     */
    private var windowManager: WindowManager? = null
    /**
     * Non-null once created. createFloatingView returns early while it is set, so repeated start
     * commands add the icon to the window only once.
     */
    private var floatingView: View? = null
    /**
     * Inflated once and kept while hidden. hidePopup only detaches it from the window, so
     * showPopup re-adds the same instance.
     */
    private var popupView: View? = null
    /**
     * The drag handler changes x and y on this same object in place and hands it back to
     * updateViewLayout.
     */
    private var params: WindowManager.LayoutParams? = null
    private var popupParams: WindowManager.LayoutParams? = null

    private var moneyIcon: ImageView? = null

    private var popupCard: CardView? = null
    private var popupHeaderArea: LinearLayout? = null
    private var popupRobotName: TextView? = null
    private var popupStatus: TextView? = null
    private var popupLastSignal: TextView? = null
    private var viewButton: Button? = null

    private var statusBadgeContainer: View? = null
    private var nameGlowUnderline: View? = null
    private var topAccentStrip: View? = null
    private var bottomAccentStrip: View? = null
    private var iconGlowRing: View? = null
    private var popupContentArea: LinearLayout? = null

    /**
     * Dispatches on the main thread, so its coroutines touch views the same way the listeners do.
     * onDestroy cancels it, which also drops any isScaling reset still waiting in onScaleEnd.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + Job())

    /**
     * The placeholder and the full notification share this id, so notify replaces the foreground
     * notification instead of posting a second one.
     */
    private val NOTIFICATION_ID = 2001
    private val CHANNEL_ID = "floating_icon_channel"

    /**
     * Icon window position and raw touch point, captured on ACTION_DOWN. Each ACTION_MOVE offsets
     * from these, not from the previous move.
     */
    private var initialX = 0
    private var initialY = 0
    private var initialTouchX = 0f
    private var initialTouchY = 0f

    /**
     * The same kind of drag origin for the popup header, kept apart from the icon's values so
     * neither drag disturbs the other.
     */
    private var initialPopupX = 0
    private var initialPopupY = 0
    private var initialPopupTouchX = 0f
    private var initialPopupTouchY = 0f
    /**
     * Turns true only after a header touch moves past the 15px slop.
     */
    private var isDraggingHeader = false

    private var colorAnimation: AnimationDrawable? = null
    /**
     * Tracks whether popupView is attached to the window. removeView is only called while this is
     * true.
     */
    private var isPopupShowing = false
    /**
     * Defaults used until a start intent supplies extras.
     */
    private var robotName: String = "Trading Robot"
    private var lastSignalInfo: String = "No signals yet"

    private var scaleDetector: ScaleGestureDetector? = null
    /**
     * Cumulative card scale. It is reset to 1.0 on every showPopup and clamped to [MIN_SCALE,
     * MAX_SCALE] in onScale.
     */
    private var scaleFactor = 1.0f
    /**
     * True for the length of a pinch and cleared 50 ms after it ends. hidePopup also clears it.
     */
    var isScaling = false
    /**
     * Milliseconds since the epoch of the latest scale callback. This class only writes it.
     */
    private var lastScaleTime = 0L

    // ===== Animation Tracking =====
    private var glowAnimator: ValueAnimator? = null
    private var pulseAnimator: ValueAnimator? = null
    private var stripAnimator: ValueAnimator? = null

    /**
     * Prevents double registration, and prevents unregistering a receiver that was never
     * registered, which throws.
     */
    private var isReceiverRegistered = false

    /**
     * Registered without a handler, so onReceive runs on the main thread alongside the view code.
     */
    private val signalUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.velmeza.aimobile.SIGNAL_UPDATE") {
                // A missing extra gives a placeholder string instead of null.
                lastSignalInfo = intent.getStringExtra("signal_info") ?: "No signal info"

                // A hidden popup is not refreshed here. showPopup calls updatePopupInfo, so the
                // new text appears on the next show.
                if (isPopupShowing) {
                    updatePopupInfo()
                }
                updateNotification()
            }
        }
    }

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy. isRunning reads only this.
         */
        private var instance: FloatingIconService? = null

        /**
         * Bounds for the pinch scale. For example, a cumulative 2.0 times a pinch factor of 1.5
         * gives 3.0, which is clamped to 2.5.
         */
        private const val MIN_SCALE = 0.5f
        private const val MAX_SCALE = 2.5f

        /**
         * Passes the display name and last signal as extras, which onStartCommand reads. From
         * Android 8 it starts a foreground service, which obliges the service to call
         * startForeground promptly; onCreate does that. Any failure is logged and the user gets a
         * short toast.
         */
        @JvmStatic
        fun start(context: Context, productName: String, lastSignal: String = "No signals yet") {
            try {
                val intent = Intent(context, FloatingIconService::class.java)
                intent.putExtra("PRODUCT_NAME", productName)
                intent.putExtra("LAST_SIGNAL", lastSignal)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            } catch (e: Exception) {
                Log.e("FloatingIconService", "Error starting service", e)
                Toast.makeText(context, "Could not display floating icon", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Stopping leads to onDestroy, which removes the overlay windows, unregisters the receiver
         * and cancels the animators.
         */
        @JvmStatic
        fun stop(context: Context) {
            try {
                context.stopService(Intent(context, FloatingIconService::class.java))
            } catch (e: Exception) {
                Log.e("FloatingIconService", "Error stopping service", e)
            }
        }

        /**
         * True from onCreate until onDestroy of the current instance.
         */
        fun isRunning(): Boolean = instance != null
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Goes foreground before any view work, using a placeholder notification, because the slower
     * overlay setup happens later in onStartCommand. If going foreground fails, the service stops
     * itself.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        // The popup card's touch listener feeds this detector, and only with multi-pointer events.
        scaleDetector = ScaleGestureDetector(this, ScaleListener())

        try {
            createMinimalNotificationChannel()
            val notification = createMinimalNotification()
            // From Android 10 the overload with an explicit foreground service type is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Critical error in onCreate", e)
            stopSelf()
        }
    }

    /**
     * Runs on each start call. Views, channel and receiver made by an earlier call are reused
     * because each step guards itself, while the extras overwrite the name and signal.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Fetched before the coroutine because both view builders and the show and hide paths
        // depend on it.
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager

        // With START_STICKY the system may restart the service with a null intent. The name and
        // signal already held, or the defaults, are then kept.
        intent?.let {
            robotName = it.getStringExtra("PRODUCT_NAME") ?: "Trading Robot"
            lastSignalInfo = it.getStringExtra("LAST_SIGNAL") ?: "No signals yet"
        }

        // Posted to the main dispatcher, so the views are built after onStartCommand returns.
        // Order matters: updatePopupInfo needs the popup views from createPopupView, and any
        // exception stops the service.
        serviceScope.launch {
            try {
                createNotificationChannel()
                createFloatingView()
                createPopupView()
                startColorAnimation()
                registerSignalReceiver()
                updatePopupInfo()
                updateNotification()
            } catch (e: Exception) {
                Log.e(TAG, "Error in onStartCommand async", e)
                stopSelf()
            }
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    /**
     * Detaches the icon, and detaches the popup only while it is attached, because removing an
     * unattached view throws. It then unregisters the receiver and stops coroutines and
     * animations. All steps share one try, so an exception skips the steps after it.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            floatingView?.let {
                windowManager?.removeView(it)
                floatingView = null
            }
            if (isPopupShowing) {
                popupView?.let {
                    windowManager?.removeView(it)
                    popupView = null
                }
                isPopupShowing = false
            }
            unregisterSignalReceiver()
            serviceScope.cancel()
            colorAnimation?.stop()
            colorAnimation = null

            // Cancel all running animators
            glowAnimator?.cancel(); glowAnimator = null
            pulseAnimator?.cancel(); pulseAnimator = null
            stripAnimator?.cancel(); stripAnimator = null

            scaleDetector = null
            // Clearing this makes isRunning return false.
            instance = null
        } catch (e: Exception) {
            Log.e(TAG, "Error during cleanup", e)
        }
    }

    // ===== Notifications =====

    private fun createMinimalNotificationChannel() {
        // Notification channels exist only from Android 8. Below that, NotificationCompat ignores
        // the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "Floating Icon", NotificationManager.IMPORTANCE_LOW)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
    }

    /**
     * Registers the same CHANNEL_ID that onCreate created, this time with a description and a
     * badge setting.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Floating Icon",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Notification for the floating trading icon"
                setShowBadge(false)
            }
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
    }

    /**
     * Shown from onCreate until updateNotification replaces it under the same id.
     */
    private fun createMinimalNotification(): Notification {
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Trading Robot")
            .setContentText("Initializing floating icon...")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .build()
    }

    private fun createNotification(): Notification {
        // Android 12 requires an explicit mutability flag. FLAG_UPDATE_CURRENT keeps request code
        // 0 bound to the latest intent.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The title is the robot name and the text carries the latest signal, so each broadcast
        // changes what the notification shows.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(robotName)
            .setContentText("Floating icon active · $lastSignalInfo")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .build()
    }

    /**
     * Called after setup and on each signal broadcast. Errors are only logged, so a failed notify
     * never stops the caller.
     */
    private fun updateNotification() {
        try {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.notify(NOTIFICATION_ID, createNotification())
        } catch (e: Exception) {
            Log.e(TAG, "Error updating notification", e)
        }
    }

    // ===== BroadcastReceiver =====

    private fun registerSignalReceiver() {
        if (isReceiverRegistered) return
        try {
            val filter = IntentFilter("com.velmeza.aimobile.SIGNAL_UPDATE")
            // From Android 13 a receiver must declare whether it is exported.
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ContextCompat.registerReceiver(this, signalUpdateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(signalUpdateReceiver, filter)
            }
            // Set only after registration succeeds, so a failed attempt is retried by the next
            // start command.
            isReceiverRegistered = true
        } catch (e: Exception) {
            Log.e(TAG, "Error registering signal receiver: ${e.message}")
        }
    }

    private fun unregisterSignalReceiver() {
        if (!isReceiverRegistered) return
        try {
            unregisterReceiver(signalUpdateReceiver)
        } catch (e: Exception) {
            Log.w(TAG, "Receiver unregister: ${e.message}")
        } finally {
            // Cleared even when unregistering throws, so a later registration is not blocked.
            isReceiverRegistered = false
        }
    }

    // ===== Floating Icon View =====

    private fun createFloatingView() {
        // Already created by an earlier start command.
        if (floatingView != null) return

        // Without overlay permission the service shows a toast, stops itself and adds no window.
        if (!Settings.canDrawOverlays(this)) {
            Toast.makeText(this, "Overlay permission required", Toast.LENGTH_SHORT).show()
            stopSelf()
            return
        }

        // The themed context lets theme attributes in the icon layout resolve when inflating from
        // a service.
        val contextThemeWrapper = ContextThemeWrapper(this, R.style.Theme_Tradelinkea)
        val inflater = LayoutInflater.from(contextThemeWrapper)

        floatingView = inflater.inflate(R.layout.layout_floating_icon, null)
        moneyIcon = floatingView?.findViewById(R.id.floating_money_icon)

        // From Android 8, overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_PHONE

        // WRAP_CONTENT sizes the window to the icon. FLAG_NOT_FOCUSABLE leaves key input to the
        // app underneath.
        params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            // With TOP|START gravity, x and y are pixel offsets from the top-left corner, so the
            // icon starts at the left edge, 100px down.
            gravity = Gravity.TOP or Gravity.START
            x = 0
            y = 100
        }

        val service = this
        moneyIcon?.setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    service.params?.let { curr ->
                        service.initialX = curr.x
                        service.initialY = curr.y
                    }
                    service.initialTouchX = event.rawX
                    service.initialTouchY = event.rawY
                    true
                }
                // The new position is the down position plus the total finger travel. For example,
                // a window at (0,100) and a touch down at (50,400), followed by a move to
                // (170,520), gives (120,220).
                MotionEvent.ACTION_MOVE -> {
                    service.params?.let { curr ->
                        curr.x = service.initialX + (event.rawX - service.initialTouchX).toInt()
                        curr.y = service.initialY + (event.rawY - service.initialTouchY).toInt()
                        service.floatingView?.let { service.windowManager?.updateViewLayout(it, curr) }
                    }
                    true
                }
                // Counts as a tap only when total travel stays within 10px on both axes. For
                // example, ending 6px right and 4px down toggles the popup. A drag that ends
                // within 10px of its start also counts as a tap.
                MotionEvent.ACTION_UP -> {
                    val diffX = abs(event.rawX - service.initialTouchX)
                    val diffY = abs(event.rawY - service.initialTouchY)
                    if (diffX <= 10f && diffY <= 10f) {
                        service.togglePopup()
                    }
                    true
                }
                else -> false
            }
        }

        // The window is added only after the touch listener is in place.
        floatingView?.let { windowManager?.addView(it, params) }
    }

    // ===== Popup View =====

    private fun createPopupView() {
        // Already inflated; the same view is reused for every show.
        if (popupView != null) return

        if (!Settings.canDrawOverlays(this)) {
            Toast.makeText(this, "Overlay permission required", Toast.LENGTH_SHORT).show()
            stopSelf()
            return
        }

        // Inflated with a different theme from the icon's.
        val contextThemeWrapper = ContextThemeWrapper(this, R.style.Base_Theme_Tradelinkea)
        val inflater = LayoutInflater.from(contextThemeWrapper)

        popupView = inflater.inflate(R.layout.layout_floating_popup, null)

        popupView?.let { pv ->
            popupCard = pv.findViewById(R.id.popup_card)
            popupHeaderArea = pv.findViewById(R.id.popup_header)
            popupRobotName = pv.findViewById(R.id.popup_robot_name)
            popupStatus = pv.findViewById(R.id.popup_status)
            popupLastSignal = pv.findViewById(R.id.popup_last_signal)
            viewButton = pv.findViewById(R.id.popup_view_button)

            // Theme-aware views
            statusBadgeContainer = pv.findViewById(R.id.status_badge_container)
            nameGlowUnderline = pv.findViewById(R.id.name_glow_underline)
            topAccentStrip = pv.findViewById(R.id.top_accent_strip)
            bottomAccentStrip = pv.findViewById(R.id.bottom_accent_strip)
            iconGlowRing = pv.findViewById(R.id.icon_glow_ring)
            popupContentArea = pv.findViewById(R.id.popup_content_area)

            // Tapping the overlay outside the card closes the popup; clicks on the card are consumed.
            val service = this
            // A tap on the full-width root, outside the card, hides the popup.
            pv.setOnClickListener { service.hidePopup() }
            popupCard?.setOnClickListener { }

            // The screen size in pixels drives the popup's width and starting position.
            val displayMetrics = DisplayMetrics()
            windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            val screenWidth = displayMetrics.widthPixels

            val overlayType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else WindowManager.LayoutParams.TYPE_PHONE

            // For a 1080x2400 screen: width = 950 (1080 × 0.88 = 950.4, truncated), x = 540 − 475
            // = 65 and y = 800, so the card is centred horizontally a third of the way down.
            val popupWidth = (screenWidth * 0.88).toInt()
            popupParams = WindowManager.LayoutParams(
                popupWidth,
                WindowManager.LayoutParams.WRAP_CONTENT,
                overlayType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            ).apply {
                gravity = Gravity.TOP or Gravity.START
                x = (screenWidth / 2) - (popupWidth / 2)
                y = displayMetrics.heightPixels / 3
            }

            // Initial text. updatePopupInfo rewrites it on every show.
            popupRobotName?.text = robotName
            popupStatus?.text = "Online"
            popupLastSignal?.text = lastSignalInfo
            // TextView marquee scrolling only runs while the view is selected.
            popupLastSignal?.isSelected = true

            // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP closes
            // activities above an existing MainActivity in its task, and the action tells
            // MainActivity what to show.
            viewButton?.setOnClickListener {
                val intent = Intent(service, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    action = "com.velmeza.aimobile.SHOW_DETAILS"
                }
                service.startActivity(intent)
                service.hidePopup()
            }

            // The popup is dragged by its header area only.
            // isDraggingHeader is reset on ACTION_DOWN and ACTION_UP.
            popupHeaderArea?.setOnTouchListener { _, event ->
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        service.isDraggingHeader = false
                        service.popupParams?.let {
                            service.initialPopupX = it.x
                            service.initialPopupY = it.y
                        }
                        service.initialPopupTouchX = event.rawX
                        service.initialPopupTouchY = event.rawY
                        true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val diffX = abs(event.rawX - service.initialPopupTouchX)
                        val diffY = abs(event.rawY - service.initialPopupTouchY)
                        // 15px slop. For example, after a down at rawY 500, a move to 510 does
                        // nothing, while a move to 520 starts the drag and sets y to initialPopupY
                        // + 20, so the popup follows the finger without skipping the slop.
                        if (!service.isDraggingHeader && (diffX > 15 || diffY > 15)) {
                            service.isDraggingHeader = true
                        }
                        if (service.isDraggingHeader) {
                            // The event is still consumed when the params are missing.
                            val pp = service.popupParams ?: return@setOnTouchListener true
                            pp.x = service.initialPopupX + (event.rawX - service.initialPopupTouchX).toInt()
                            pp.y = service.initialPopupY + (event.rawY - service.initialPopupTouchY).toInt()
                            service.popupView?.let {
                                service.windowManager?.updateViewLayout(it, pp)
                            }
                        }
                        true
                    }
                    MotionEvent.ACTION_UP -> {
                        service.isDraggingHeader = false
                        true
                    }
                    else -> false
                }
            }

            // Returns true for every event, so touches on the card never reach the root's
            // hide-on-click. Only multi-pointer events go to the scale detector; single-finger
            // touches are dropped.
            popupCard?.setOnTouchListener { _, event ->
                if (event.pointerCount > 1) {
                    service.scaleDetector?.onTouchEvent(event)
                }
                true
            }
        }
    }

    // ===== Theme Application =====

    /**
     * Reads the current theme from ThemeHelper and applies colors to all
     * popup elements: card background, accent strips, glow ring, name
     * underline, and status badge.
     */
    private fun applyThemeToPopup() {
        try {
            val theme = ThemeHelper.getSavedTheme(this)

            // Color.parseColor throws on a malformed string. The catch then skips every styling
            // step after it, and the views keep their previous colours.
            val primary = Color.parseColor(theme.primaryColor)
            val accent = Color.parseColor(theme.accentColor)
            val secondary = Color.parseColor(theme.secondaryColor)
            val cardColor = Color.parseColor(theme.cardBackgroundColor)
            val bgEnd = Color.parseColor(theme.backgroundGradientEnd)

            // Strip CardView's built-in background so only our custom GradientDrawable shows.
            popupCard?.setCardBackgroundColor(Color.TRANSPARENT)

            // Card/content background — blend card color with gradient end for depth
            val blendedBg = blendColors(cardColor, bgEnd, 0.7f)
            popupContentArea?.let { area ->
                val bgDrawable = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(cardColor, blendedBg)
                ).apply {
                    cornerRadius = 56f
                }
                area.background = bgDrawable
            }

            // Top accent strip — horizontal gradient shimmer
            val accentGradient = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                    Color.TRANSPARENT,
                    primary,
                    accent,
                    ThemeHelper.adjustColorBrightness(accent, 1.3f),
                    accent,
                    primary,
                    Color.TRANSPARENT
                )
            )
            // This static gradient is replaced on the first frame of startStripPulse.
            topAccentStrip?.background = accentGradient

            // Bottom accent strip
            val bottomGradient = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                    Color.TRANSPARENT,
                    accent,
                    Color.TRANSPARENT
                )
            )
            // Only the strip's animator keeps changing it; the bottom strip stays static.
            bottomAccentStrip?.background = bottomGradient

            // Start strip animation
            startStripPulse(primary, accent)

            // Icon glow ring — outlined circle with accent stroke
            iconGlowRing?.let { ring ->
                val ringDrawable = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setStroke(3, accent)
                    setColor(adjustAlpha(accent, 0.15f))
                    cornerRadius = 100f
                }
                // The static ring set here is replaced on each frame of startIconPulse.
                ring.background = ringDrawable
            }

            // Start icon glow ring pulse animation
            startIconPulse(accent)

            // Robot name text color — matches theme text primary
            popupRobotName?.setTextColor(Color.parseColor(theme.textPrimaryColor))

            // Last signal text color — matches theme secondary text
            popupLastSignal?.setTextColor(Color.parseColor(theme.textSecondaryColor))

            // Status text color — white for contrast against badge gradient
            popupStatus?.setTextColor(Color.WHITE)

            // Status badge — primary to accent gradient pill
            statusBadgeContainer?.let { badge ->
                val badgeDrawable = GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(primary, accent)
                ).apply {
                    cornerRadius = 24f
                }
                // Badge, button and underline colours all derive from the same parsed primary and
                // accent values.
                badge.background = badgeDrawable
            }

            // View button — primary colored tint
            viewButton?.backgroundTintList = ColorStateList.valueOf(primary)

            // Name glow underline — primary → accent → secondary color cycle.
            //     Each call cancels the previous animator before starting a new one.
            nameGlowUnderline?.let { underline ->
                startNameGlowAnimation(underline, primary, accent, secondary)
            }

            // Logged only when every step above succeeded.
            Log.d(TAG, "Belt theme applied: ${theme.name}")
        } catch (e: Exception) {
            Log.e(TAG, "Error applying theme to popup", e)
        }
    }

    // ===== Animation Methods =====

    /**
     * Starts a perpetual color-shift animation on the top accent strip.
     * The gradient shifts back and forth between primary and accent,
     * with a brightened center stop.
     */
    private fun startStripPulse(primary: Int, accent: Int) {
        // Cancelling first keeps a single strip animator, even though the theme is reapplied on
        // every show.
        stripAnimator?.cancel()

        // Runs 0 to 1 over 2200 ms, then back, forever. At fraction 0.5 the strip colour is the
        // midpoint of primary and accent.
        stripAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2200
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE

            addUpdateListener { animator ->
                val fraction = animator.animatedValue as Float
                val blendedAccent = blendColors(primary, accent, fraction)
                val brightAccent = ThemeHelper.adjustColorBrightness(blendedAccent, 1.4f)

                // A new drawable is built and set as the background on every frame.
                val pulsedGradient = GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(
                        Color.TRANSPARENT,
                        blendedAccent,
                        brightAccent,
                        blendedAccent,
                        Color.TRANSPARENT
                    )
                )

                // Only the top strip is updated.
                topAccentStrip?.background = pulsedGradient
            }

            start()
        }
    }

    /**
     * Pulses the alpha of the icon glow ring back and forth between 0.4 and 1.0.
     */
    private fun startIconPulse(accent: Int) {
        pulseAnimator?.cancel()

        // Alpha factor 0.4 to 1.0. For a fully opaque accent, the stroke alpha runs 102 to 255 and
        // the fill alpha runs 20 to 51.
        pulseAnimator = ValueAnimator.ofFloat(0.4f, 1.0f).apply {
            duration = 1800
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            interpolator = AccelerateDecelerateInterpolator()

            addUpdateListener { animator ->
                val alphaFraction = animator.animatedValue as Float

                iconGlowRing?.let { ring ->
                    val pulsedDrawable = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        // Stroke width stays constant — only alpha changes
                        setStroke(3, adjustAlpha(accent, alphaFraction))
                        // Inner fill uses a much lower alpha than the stroke
                        setColor(adjustAlpha(accent, alphaFraction * 0.2f))
                        cornerRadius = 100f
                    }
                    ring.background = pulsedDrawable
                }
            }

            start()
        }
    }

    /**
     * Runs a repeating color cycle on the name underline:
     * primary (bright) → accent (bright) → secondary (bright) → back to primary.
     */
    private fun startNameGlowAnimation(
        target: View,
        primary: Int,
        accent: Int,
        secondary: Int
    ) {
        // Cancel previous animator to prevent stacking when theme changes
        glowAnimator?.cancel()

        // Seven stops give six equal segments of 500 ms across the 3000 ms cycle. Because the list
        // starts and ends on primary, RESTART loops without a jump. The interpolator eases the
        // whole cycle, not each segment.
        glowAnimator = ValueAnimator.ofArgb(
            primary,
            ThemeHelper.adjustColorBrightness(primary, 1.5f),
            accent,
            ThemeHelper.adjustColorBrightness(accent, 1.4f),
            secondary,
            ThemeHelper.adjustColorBrightness(secondary, 1.3f),
            primary
        ).apply {
            duration = 3000
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART

            addUpdateListener { animator ->
                val color = animator.animatedValue as Int
                val gradientDrawable = GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    intArrayOf(
                        Color.TRANSPARENT,
                        color,
                        ThemeHelper.adjustColorBrightness(color, 1.2f),
                        color,
                        Color.TRANSPARENT
                    )
                ).apply {
                    cornerRadius = 4f
                }
                target.background = gradientDrawable
            }

            start()
        }
    }

    // ===== Popup Show / Hide =====

    private fun togglePopup() {
        // Tapping the icon alternates between the two states.
        if (isPopupShowing) hidePopup() else showPopup()
    }

    private fun showPopup() {
        // Does nothing while already shown, or while the popup view or window manager is missing.
        if (!isPopupShowing && popupView != null && windowManager != null) {
            try {
                updatePopupInfo()
                // Reapplies the saved theme, so a theme chosen while the popup was hidden appears
                // here. This also restarts the three animators that hidePopup cancelled.
                applyThemeToPopup()
                // Each show starts at normal size, whatever the last pinch left.
                scaleFactor = 1.0f
                popupCard?.scaleX = 1.0f
                popupCard?.scaleY = 1.0f
                windowManager?.addView(popupView, popupParams)
                // Set only after addView, so a failed add leaves the flag false.
                isPopupShowing = true
            } catch (e: Exception) {
                Log.e(TAG, "Error showing popup", e)
            }
        }
    }

    private fun hidePopup() {
        // Does nothing unless the popup is attached, which keeps removeView from throwing.
        if (isPopupShowing && popupView != null && windowManager != null) {
            try {
                // Stop animations before removing the popup
                glowAnimator?.cancel()
                pulseAnimator?.cancel()
                stripAnimator?.cancel()

                // The view object is kept for the next showPopup.
                windowManager?.removeView(popupView)
                isPopupShowing = false
                // Reset so a gesture cut off by the hide does not carry into the next show.
                isDraggingHeader = false
                isScaling = false
            } catch (e: Exception) {
                Log.e(TAG, "Error hiding popup", e)
            }
        }
    }

    /**
     * Sets only text. Colours and animations come from applyThemeToPopup.
     */
    private fun updatePopupInfo() {
        popupRobotName?.text = robotName
        popupLastSignal?.text = lastSignalInfo
        popupLastSignal?.isSelected = true
    }

    /**
     * Inner so it can update the service's scaleFactor, popupCard and timing fields.
     */
    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            isScaling = true
            lastScaleTime = System.currentTimeMillis()
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Clamp the scale to [MIN_SCALE, MAX_SCALE].
            val previousScale = scaleFactor
            // detector.scaleFactor is the change since the previous event, so multiplying
            // accumulates it.
            scaleFactor *= detector.scaleFactor
            scaleFactor = scaleFactor.coerceIn(MIN_SCALE, MAX_SCALE)

            // Skips the view update when clamping left the value unchanged, for example when
            // pinching further out at 2.5.
            if (scaleFactor != previousScale) {
                popupCard?.scaleX = scaleFactor
                popupCard?.scaleY = scaleFactor
            }
            lastScaleTime = System.currentTimeMillis()
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            lastScaleTime = System.currentTimeMillis()
            // Keeps isScaling true for 50 ms after the pinch. The coroutine is dropped if the
            // scope is cancelled first.
            serviceScope.launch {
                delay(50)
                isScaling = false
            }
        }
    }

    /**
     * Sets the icon background from the resource. If that resource is not an AnimationDrawable,
     * the safe cast gives null and no animation starts.
     */
    private fun startColorAnimation() {
        try {
            moneyIcon?.setBackgroundResource(R.drawable.color_animation)
            colorAnimation = moneyIcon?.background as? AnimationDrawable
            colorAnimation?.start()
        } catch (e: Exception) {
            Log.e(TAG, "Error starting color animation", e)
        }
    }

    /**
     * Linear interpolation between the RGB channels of two colors; the result is opaque.
     * factor=0.0 → RGB of c1, factor=1.0 → RGB of c2.
     */
    private fun blendColors(c1: Int, c2: Int, factor: Float): Int {
        // Example: red channels 200 and 100 at factor 0.25 give 200 × 0.75 + 100 × 0.25 = 175.
        // Fractions are truncated toward zero, and the input alphas are ignored.
        val f = 1f - factor
        val r = (Color.red(c1) * f + Color.red(c2) * factor).toInt()
        val g = (Color.green(c1) * f + Color.green(c2) * factor).toInt()
        val b = (Color.blue(c1) * f + Color.blue(c2) * factor).toInt()
        return Color.rgb(r, g, b)
    }

    /**
     * Returns the same RGB color but with alpha scaled by [factor], clamped to 0–255.
     * Used for creating fading glow effects.
     */
    private fun adjustAlpha(color: Int, factor: Float): Int {
        // The clamp matters when factor exceeds 1. For example, alpha 200 × 1.5 = 300 becomes 255,
        // while 200 × 0.2 gives 40.
        val alpha = (Color.alpha(color) * factor).toInt().coerceIn(0, 255)
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
    }
}
