package com.velmeza.tradelinkea

import android.content.Context
import android.os.Looper
import androidx.core.content.FileProvider
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * Test helper: starts a python stand-in from stubs/ on a free 127.0.0.1 port and points an
 * "app_settings" key at it. Close it when the test ends.
 *
 * val backend = StandIns.start("backend/server.py", "backend_url")
 * val yoco = StandIns.start("yoco/server.py", "yoco_url", "api/")
 * StandIns.await { shadowOf(activity).nextStartedActivity != null }
 */
class StandIn(private val process: Process, val port: Int, val url: String) : Closeable {
    override fun close() {
        process.destroy()
        process.waitFor()
    }
}

object StandIns {
    const val SETTINGS = "app_settings"

    fun start(script: String, settingKey: String, path: String = "", vararg args: String): StandIn {
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder("python3", File("stubs", script).absolutePath, port.toString(), *args)
            .redirectErrorStream(true)
            .redirectOutput(File("target", script.replace('/', '_') + ".log"))
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            try {
                Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 200) }
                break
            } catch (e: Exception) {
                check(process.isAlive && System.currentTimeMillis() < deadline) { "stand-in $script did not start" }
                Thread.sleep(100)
            }
        }
        val url = "http://127.0.0.1:$port/$path"
        setting(settingKey, url)
        return StandIn(process, port, url)
    }

    /** Runs the main looper until [done] holds: answers of a stand-in arrive there from other threads. */
    fun await(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < deadline) { "timed out waiting for a stand-in's answer" }
            Thread.sleep(50)
        }
    }

    /** FileProvider keeps the roots it resolved in a static cache, and each test has its own cache dir. */
    fun forgetFileProviderRoots() {
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    fun setting(key: String, value: String) {
        RuntimeEnvironment.getApplication().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
            .edit().putString(key, value).commit()
    }
}
