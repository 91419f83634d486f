package com.velmeza.tradelinkea

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.velmeza.tradelinkea.ai.AiResultActivity
import com.velmeza.tradelinkea.ai.AiSubscriptionActivity
import com.velmeza.tradelinkea.ai.ScanManager
import com.velmeza.tradelinkea.ai.ScanResult
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiChartScanActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val vision = StandIns.start("vision/server.py", "vision_url")
    private val controller = Robolectric.buildActivity(AiChartScanActivity::class.java).setup()
    private var activity = controller.get()

    @After
    fun stop() = vision.close()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun chartPng(): ByteArray {
        val bitmap = Bitmap.createBitmap(900, 450, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawLine(0f, 450f, 900f, 0f, Paint().apply { color = Color.GREEN; strokeWidth = 8f })
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    private fun waitForTheChart() = waitFor("the image to load") {
        activity.findViewById<TextView>(R.id.tvScanBtnLabel).text.endsWith("SCAN CHART")
    }

    /** Types the symbol and answers the photo picker with a chart image. */
    private fun pickChart(symbol: String) {
        activity.findViewById<EditText>(R.id.etPairInput).setText(symbol)
        activity.findViewById<View>(R.id.btnChooseGallery).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        val file = File(app.cacheDir, "chart.png").apply { writeBytes(chartPng()) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        shadowOf(activity).clearNextStartedActivities()
        waitForTheChart()
    }

    private fun scan(): Intent {
        activity.findViewById<View>(R.id.btnScanChart).performClick()
        var started: Intent? = null
        waitFor("a screen to open") { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    @Test
    fun twoFreeScansOpenTheirResultThenThePaywall() {
        StandIns.setting("vision_api_key", "test-key")
        pickChart("xauusd")

        val first = scan()
        assertEquals(AiResultActivity::class.java.name, first.component?.className)
        assertEquals("XAUUSD", first.getStringExtra("scan_symbol"))
        assertTrue(first.getBooleanExtra("save_to_db", false))
        val result = first.getSerializableExtra("scan_result") as ScanResult
        assertTrue(result.trend in listOf("BULLISH", "BEARISH", "RANGING"))
        assertTrue(result.strategy!!.contains("XAUUSD"))
        assertEquals(1, ScanManager(app).getFreeScansUsed())
        assertEquals("1 / 2", activity.findViewById<TextView>(R.id.tvFreeScansCount).text.toString())

        assertEquals(AiResultActivity::class.java.name, scan().component?.className)
        assertEquals(AiSubscriptionActivity::class.java.name, scan().component?.className)
        assertEquals(2, ScanManager(app).getFreeScansUsed())
        assertEquals("UPGRADE →", activity.findViewById<TextView>(R.id.tvFreeScansCount).text.toString())
    }

    @Test
    fun aFailedScanChargesNothing() {
        // No API key: the service refuses the call
        pickChart("EURUSD.m")
        activity.findViewById<View>(R.id.btnScanChart).performClick()
        waitFor("the failure toast") { ShadowToast.getTextOfLatestToast()?.startsWith("Gemini scan failed") == true }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("403"))
        assertEquals(0, ScanManager(app).getFreeScansUsed())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingOverlay).visibility)
    }

    @Test
    fun aPhotoTakenWhileTheScreenIsRecreatedIsKeptAcrossTheNextRecreation() {
        StandIns.forgetFileProviderRoots()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.findViewById<EditText>(R.id.etPairInput).setText("XAUUSD")
        activity.findViewById<View>(R.id.btnTakePhoto).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult
        // the camera app writes the photo to the file it was handed, while the screen is recreated
        app.cacheDir.listFiles { file -> file.name.startsWith("ai_chart_") }!!.single().writeBytes(chartPng())
        activity = controller.recreate().get()
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        waitForTheChart()

        activity = controller.recreate().get()
        assertTrue(activity.findViewById<TextView>(R.id.tvScanBtnLabel).text.endsWith("SCAN CHART"))
        assertTrue(activity.findViewById<ImageView>(R.id.imgChartPreview).drawable != null)
    }

    @Test
    fun anEmptySymbolIsRefused() {
        val input = activity.findViewById<EditText>(R.id.etPairInput)
        input.setText("   ")
        activity.findViewById<View>(R.id.btnChooseGallery).performClick()
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertEquals("Enter your broker symbol first", input.error.toString())
        activity.findViewById<View>(R.id.btnScanChart).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(0, ScanManager(app).getFreeScansUsed())
    }
}
