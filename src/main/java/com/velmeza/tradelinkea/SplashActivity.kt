package com.velmeza.tradelinkea

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.velmeza.tradelinkea.api.ApiService
import com.velmeza.tradelinkea.utils.CredentialsManager

/**
 * Launcher screen. After a short pause it sends a signed-out user to LoginActivity, and a
 * signed-in one to the licence screen, which moves on to home by itself once a licence is active.
 */
class SplashActivity : AppCompatActivity() {

    companion object {
        private const val SPLASH_DELAY_MS = 1500L
    }

    private val handler = Handler(Looper.getMainLooper())
    private val proceed = Runnable { navigateNext() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        handler.postDelayed(proceed, SPLASH_DELAY_MS)
    }

    override fun onDestroy() {
        handler.removeCallbacks(proceed)
        super.onDestroy()
    }

    private fun navigateNext() {
        val credentialsManager = CredentialsManager(this)
        val intent = if (credentialsManager.isLoggedIn()) {
            // The session token lives only in memory; a new start takes it from the stored session.
            credentialsManager.getAuthToken()?.let { ApiService.setAuthToken(it) }
            Intent(this, ManageLicensesActivity::class.java).putExtra("FROM_SPLASH", true)
        } else {
            Intent(this, LoginActivity::class.java)
        }
        startActivity(intent)
        finish()
    }
}
