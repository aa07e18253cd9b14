/*
 * Gives the WebView a blank 1x1 bitmap as its default video poster.
 */
package com.example.ui.screens

import android.graphics.Bitmap
import android.webkit.WebChromeClient

class SecurePlayerWebChromeClient() : WebChromeClient() {
    override fun getDefaultVideoPoster(): Bitmap {
        // ARGB_8888 keeps an alpha channel, so the new bitmap starts fully transparent.
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }
}
