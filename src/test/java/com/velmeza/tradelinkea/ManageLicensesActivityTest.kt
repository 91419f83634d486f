package com.velmeza.tradelinkea

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.velmeza.tradelinkea.utils.LicenseValidator
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ManageLicensesActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Sixteen characters, so the listing shows its first four and last four: ABCD1234EFGH5678
     * appears as ABCD-****-5678.
     */
    private val key = "ABCD1234EFGH5678"

    /** Stores a license the way LicenseValidator stores one the server accepted (behind the check). */
    private fun seedLicense(requiresSubscription: Boolean, expiryDate: String = "2099-12-31") {
        val details = JSONObject().put("requiresSubscription", requiresSubscription)
            .put("subscriptionActive", false).put("expiryDate", expiryDate)
            .put("productName", "Gold Scalper").put("apiCode", "GS01")
        // commit puts the key list and the per-key details on disk before the activity is built;
        // the details are stored as license_details_ plus the key. The expiry 2099-12-31 later
        // shows as Dec 31, 2099.
        app.getSharedPreferences("license_prefs", Context.MODE_PRIVATE).edit()
            .putString("license_keys", JSONArray(listOf(key)).toString())
            .putString("license_details_$key", details.toString())
            .commit()
    }

    /**
     * FROM_SPLASH is passed on every launch, false by default, and setup() takes the activity
     * through create, start and resume before it is returned.
     */
    private fun open(fromSplash: Boolean = false): ManageLicensesActivity =
        Robolectric.buildActivity(ManageLicensesActivity::class.java,
            Intent(app, ManageLicensesActivity::class.java).putExtra("FROM_SPLASH", fromSplash)).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun firstRow(activity: Activity): View {
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.licenses_recycler_view)
        // A RecyclerView binds view holders only while laying out, so the list is measured at an
        // exact 480 px width with unbounded height and then laid out. Without this,
        // findViewHolderForAdapterPosition(0) returns null and the !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        list.layout(0, 0, 480, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The next toast, shown once the background validation or the server's answer is back. */
    private fun awaitToast(): String {
        // Polls for up to 20 seconds, idling the main looper every 50 ms so results posted from
        // background threads are delivered. It returns the latest toast text, which is the first
        // toast as long as nothing toasted earlier in the test, and fails with "no toast" on
        // timeout.
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            idle()
            ShadowToast.getTextOfLatestToast()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("no toast")
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun addedKeyIsRefusedByTheLicenseServerAndNothingIsStored() {
        StandIns.start("backend/server.py", "backend_url").use {
            val activity = open()
            activity.findViewById<TextInputEditText>(R.id.license_key_input).setText(key)
            activity.findViewById<View>(R.id.add_license_button).performClick()

            // The refusal must leave storage untouched: a fresh LicenseValidator reads the
            // preferences and finds no license, no active key and no valid license.
            assertEquals("Invalid license key", awaitToast())
            val validator = LicenseValidator(activity)
            assertTrue(validator.getAllLicenses().isEmpty())
            assertNull(validator.getActiveLicenseKey())
            assertFalse(validator.isLicenseValid())
        }
    }

    @Test
    fun storedLicenseListsActivatesAndIsRemoved() {
        seedLicense(requiresSubscription = false)
        val activity = open()
        assertEquals("No active subscription", text(activity.window.decorView, R.id.subscription_status_text))

        var row = firstRow(activity)
        assertEquals("Gold Scalper", text(row, R.id.product_name))
        assertEquals("ABCD-****-5678", text(row, R.id.license_key))
        assertEquals("Dec 31, 2099", text(row, R.id.expiry_date))
        assertEquals("Inactive", text(row, R.id.status))

        row.findViewById<View>(R.id.activate_button).performClick()
        assertEquals(key, LicenseValidator(activity).getActiveLicenseKey())
        // The row is fetched again after activation instead of reusing the old reference, since
        // the list may have rebound it; the activate button must then be gone.
        row = firstRow(activity)
        assertEquals("Active", text(row, R.id.status))
        assertEquals(View.GONE, row.findViewById<View>(R.id.activate_button).visibility)

        // Deletion asks first, and only the dialog's positive button removes the license; removing
        // the active one also clears the active key and shows the empty-state text.
        row.findViewById<View>(R.id.delete_button).performClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val validator = LicenseValidator(activity)
        assertTrue(validator.getAllLicenses().isEmpty())
        assertNull(validator.getActiveLicenseKey())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_state_text).visibility)
    }

    @Test
    fun expiredLicenseCannotBeActivated() {
        seedLicense(requiresSubscription = false, expiryDate = "2020-01-01")
        val activity = open()
        // With the 2020-01-01 expiry, the click only toasts, read at once without waiting, and no
        // key becomes active.
        firstRow(activity).findViewById<View>(R.id.activate_button).performClick()

        assertEquals("Cannot activate this license", ShadowToast.getTextOfLatestToast())
        assertNull(LicenseValidator(activity).getActiveLicenseKey())
    }

    @Test
    fun refreshReportsTheServersRefusal() {
        seedLicense(requiresSubscription = true)
        StandIns.start("backend/server.py", "backend_url").use {
            val activity = open()
            firstRow(activity).findViewById<View>(R.id.refresh_button).performClick()
            assertEquals("License key is not valid", awaitToast())
        }
    }

    @Test
    fun profileAndSubscriptionButtonsOpenTheirScreens() {
        val activity = open()
        activity.findViewById<View>(R.id.btn_profile).performClick()
        // Moves the main looper clock 200 ms ahead so a start posted with a delay has run before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(ProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        activity.findViewById<View>(R.id.manage_subscription_button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val subscription = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(SubscriptionActivity::class.java.name, subscription.component?.className)
        assertTrue(subscription.getBooleanExtra("from_license", false))
    }

    @Test
    fun fromSplashWithoutValidLicenseBackAsksBeforeLeaving() {
        val activity = open(fromSplash = true)
        // Opened from the splash with no license stored, back does not close the screen but asks
        // first; the negative button keeps it open.
        activity.onBackPressed()
        idle()

        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Exit Without License", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertFalse(activity.isFinishing)

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(activity.isFinishing)
    }

    @Test
    fun fromSplashOneActivationMovesOnOnce() {
        seedLicense(requiresSubscription = false)
        val activity = open(fromSplash = true)
        firstRow(activity).findViewById<View>(R.id.activate_button).performClick()
        idle()

        // Exactly one activity is started: the first poll returns its intent and the second finds
        // none, so one activation moves on only once, and the screen then finishes.
        assertNotNull(shadowOf(activity).nextStartedActivity)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }
}
