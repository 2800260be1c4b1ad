/*
 * Shows a privacy page inside a WebView, loading the URL held in the privacy_app_string resource.
 * onCreate inflates the layout and then calls initViews, which wires the back arrow and configures
 * the WebView. WebViewLoaderClient shows the loader when a page starts and hides it when the page
 * finishes.
 */
package com.fenteno.digital.hud.gps.app.app_activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.fenteno.digital.hud.gps.app.R
import com.tuyenmonkey.mkloader.MKLoader

class AppPrivacyViewerActivity : AppCompatActivity() {

    private fun initViews() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }

        // Any exception while configuring or loading the WebView is caught and ignored, so the
        // screen stays open with no page and no message.
        try {
            findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
            // The client is attached before loadUrl so that the first page's start and finish
            // events reach it and toggle the loader.
            findViewById<WebView>(R.id.webView).webViewClient = WebViewLoaderClient()
            findViewById<WebView>(R.id.webView).loadUrl(getString(R.string.privacy_app_string))
        } catch (e: Exception) {
        }

    }

    /*Shows the loader while the web view is loading a page*/
    inner class WebViewLoaderClient : WebViewClient() {
        /**
         * The client is an inner class so it can call the activity's findViewById to reach the
         * loader view.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            findViewById<MKLoader>(R.id.loaderWeb).visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            findViewById<MKLoader>(R.id.loaderWeb).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_privacy_viewer)
        initViews()
    }
}
