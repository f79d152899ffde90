/*
 * Shows the trailer in a WebView with JavaScript on and with autoplay allowed without a tap; the
 * back button only finishes the activity.
 */
package com.ralvozo.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ralvozo.app.databinding.ActivityTrailerBinding

/**
 * Plays the YouTube trailer whose key DetailsActivity passes as "trailerKey".
 */
class TrailerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityTrailerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.backBtn.setOnClickListener { finish() }
        binding.trailerWebView.settings.javaScriptEnabled = true
        // Without this, the WebView waits for a user gesture before starting the playback that
        // autoplay=1 asks for.
        binding.trailerWebView.settings.mediaPlaybackRequiresUserGesture = false
        val key = intent.getStringExtra("trailerKey") ?: ""
        binding.trailerWebView.loadUrl("https://www.youtube.com/embed/$key?autoplay=1")
    }
}
