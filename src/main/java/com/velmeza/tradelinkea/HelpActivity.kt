/*
 * HelpActivity is a help screen that fills in contact details and wires each contact row to an
 * email or dialer intent. It also offers two video actions. One toggles an embedded player inside
 * the screen's WebView card, and the isVideoVisible flag decides whether the next tap shows it or
 * hides it. The other hands the same video id to the YouTube app, falling back to the browser.
 * Every tap also plays a short press-scale animation, and onDestroy stops and frees the embedded
 * WebView.
 */
package com.velmeza.tradelinkea

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.velmeza.tradelinkea.utils.ThemeHelper

class HelpActivity : AppCompatActivity() {

    /**
     * Flips as soon as a toggle starts, not after its animation ends, so a quick second tap
     * reverses the direction immediately.
     */
    private var isVideoVisible = false
    /**
     * The same id is used for the embed URL, the app URI and the browser URL.
     */
    private val youtubeVideoId = "dQw4w9WgXcQ"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)

        applyTheme()
        setupBackButton()
        setupContactInfo()
        setupVideoButtons()
    }

    private fun applyTheme() {
        // Apply theme to root view
        val rootView = findViewById<View>(R.id.helpRoot)
        ThemeHelper.applyThemeToActivity(this, rootView)

        // Apply theme to top bar
        val topBar = findViewById<View>(R.id.topBar)
        ThemeHelper.applyThemeToBottomNav(this, topBar)
    }

    private fun setupBackButton() {
        val btnBack = findViewById<ImageView>(R.id.btnBack)
        btnBack.setOnClickListener {
            finish() // Close activity and go back
        }
    }

    private fun setupContactInfo() {
        val email = "support@helpdesk.example"
        val phone = "+1 (555) 010-0100"

        findViewById<TextView>(R.id.tvMentorName).text = "Acme Help Desk"
        findViewById<TextView>(R.id.tvContactEmail).text = email
        findViewById<TextView>(R.id.tvContactPhone).text = phone

        // Email click
        findViewById<View>(R.id.layoutEmail).setOnClickListener {
            sendEmail(email)
            animateClick(it)
        }

        // Phone click
        findViewById<View>(R.id.layoutPhone).setOnClickListener {
            callPhone(phone)
            animateClick(it)
        }
    }

    private fun setupVideoButtons() {
        val btnViewInstallGuide = findViewById<CardView>(R.id.btnViewInstallGuide)
        val btnOpenYouTube = findViewById<CardView>(R.id.btnOpenYouTube)

        // View Install Guide - Toggle YouTube preview
        btnViewInstallGuide.setOnClickListener {
            toggleVideoPreview()
            animateButtonClick(it)
        }

        // Open in YouTube - with FULL SCREEN
        btnOpenYouTube.setOnClickListener {
            openYouTube()
            animateButtonClick(it)
        }
    }

    private fun toggleVideoPreview() {
        val videoCard = findViewById<CardView>(R.id.videoCard)
        val webView = findViewById<WebView>(R.id.webViewVideo)
        val tvButtonText = findViewById<TextView>(R.id.tvButtonText)

        // Showing makes the card visible and reloads the player HTML on every show. It then fades
        // the card in over 300 ms while sliding it from 50 px up to its resting place.
        if (!isVideoVisible) {
            // Show video preview with animation
            videoCard.visibility = View.VISIBLE
            tvButtonText.text = "Hide Video"
            loadYouTubeVideo(webView, youtubeVideoId)

            // Animate the video appearance
            videoCard.alpha = 0f
            videoCard.translationY = -50f
            videoCard.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(300)
                .start()

            isVideoVisible = true
        } else {
            // Hide video preview with animation
            tvButtonText.text = "View How to Install"
            videoCard.animate()
                .alpha(0f)
                .translationY(-50f)
                .setDuration(300)
                .withEndAction {
                    videoCard.visibility = View.GONE
                    webView.loadUrl("about:blank") // Stop video playback
                }
                .start()

            isVideoVisible = false
        }
    }

    private fun loadYouTubeVideo(webView: WebView, videoId: String) {
        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        // These two settings together scale the page to the WebView width, so the 100% iframe
        // fills the card.
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true

        // autoplay=0 leaves playback to the user, and the black, zero-margin body keeps the iframe
        // edge-to-edge.
        val html = """
            <html>
            <body style="margin:0;padding:0;background:#000;">
                <iframe 
                    width="100%" 
                    height="100%" 
                    src="https://www.youtube.com/embed/$videoId?autoplay=0&rel=0&modestbranding=1" 
                    frameborder="0" 
                    allow="accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture" 
                    allowfullscreen>
                </iframe>
            </body>
            </html>
        """.trimIndent()

        // Loaded as HTML with no base URL, so a '#' in it is not read as a URL fragment. The iframe
        // still resolves because its src is absolute.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }

    private fun openYouTube() {
        try {
            // Try to open in YouTube app with fullscreen intent
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$youtubeVideoId"))
            intent.putExtra("force_fullscreen", true) // Force fullscreen mode
            startActivity(intent)
        } catch (e: Exception) {
            // If YouTube app not installed, open in browser
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$youtubeVideoId"))
            startActivity(browserIntent)
        }
    }

    private fun sendEmail(email: String) {
        try {
            // ACTION_SENDTO with a mailto: URI limits the handlers to email apps, and the chooser
            // lets the user pick one of them.
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:$email")
                putExtra(Intent.EXTRA_SUBJECT, "Support Request - Quantum Trade AI")
                putExtra(Intent.EXTRA_TEXT, "Hello,\n\nI need help with...")
            }
            startActivity(Intent.createChooser(intent, "Send Email"))
        } catch (e: Exception) {
            Toast.makeText(this, "No email app found", Toast.LENGTH_SHORT).show()
        }
    }

    private fun callPhone(phoneNumber: String) {
        try {
            // ACTION_DIAL only pre-fills the dialer and does not place the call, so no call
            // permission is needed.
            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse("tel:$phoneNumber")
            }
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "Cannot make phone call", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Buttons shrink to 95% and contact rows to 98%, each over 100 ms, then spring back in another
     * 100 ms, for 200 ms in all.
     */
    private fun animateButtonClick(view: View) {
        view.animate()
            .scaleX(0.95f)
            .scaleY(0.95f)
            .setDuration(100)
            .withEndAction {
                view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(100)
                    .start()
            }
            .start()
    }

    private fun animateClick(view: View) {
        view.animate()
            .scaleX(0.98f)
            .scaleY(0.98f)
            .setDuration(100)
            .withEndAction {
                view.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(100)
                    .start()
            }
            .start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clean up WebView
        val webView = findViewById<WebView>(R.id.webViewVideo)
        webView?.loadUrl("about:blank")
        webView?.destroy()
    }
}
