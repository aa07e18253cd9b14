/*
 * Reports a WebView's page-load state through two shared Compose states: isVideoLoading is true
 * from page start until finish or renderer loss, and hasRenderError is set when the render process
 * dies.
 */
package com.example.ui.screens

import android.graphics.Bitmap
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.MutableState

open class SecurePlayerWebViewClient(
    private val isVideoLoading: MutableState<Boolean>,
    private val hasRenderError: MutableState<Boolean>
) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        isVideoLoading.value = true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        isVideoLoading.value = false
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Block all navigation away from the loaded page.
        return true
    }

    /**
     * Returning true tells the system the crash is handled, so the app process is not killed; the
     * dead WebView cannot be reused, so it is detached from its parent and destroyed.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        isVideoLoading.value = false
        hasRenderError.value = true
        try {
            if (view != null) {
                val parent = view.parent
                if (parent is ViewGroup) {
                    parent.removeView(view)
                }
                view.destroy()
            }
        } catch (_: Throwable) {}
        return true 
    }
}
