package com.velmeza.tradelinkea

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README, "Start"): mvn -B -o -q test -Dtest=StartApp
 * Starts the stand-ins, launches SplashActivity under Robolectric, follows it to the screen it
 * reaches and saves that as target/screenshots/start.png; then opens home directly, which sits
 * behind the licence check, and saves target/screenshots/home.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val standIns = listOf(
            StandIns.start("backend/server.py", "backend_url"),
            StandIns.start("yoco/server.py", "yoco_url", "api/"),
            StandIns.start("vision/server.py", "vision_url")
        )
        // The vision stand-in takes any key; the real service's key is the user's own.
        StandIns.setting("vision_api_key", "local-run")
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            screenshot(splash, "splash")
            idle(2000)
            val next = shadowOf(splash).nextStartedActivity
            val reached = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
                .setup().get()
            idle(1000)
            screenshot(reached, "start")

            val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            idle(1000)
            screenshot(home, "home")
        } finally {
            standIns.forEach { it.close() }
        }
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun screenshot(activity: Activity, name: String) {
        val root = activity.window.decorView
        val w = 480
        val h = 960
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, w, h)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/$name.png")
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("StartApp: ${activity.javaClass.simpleName} -> ${out.path}")
    }
}
