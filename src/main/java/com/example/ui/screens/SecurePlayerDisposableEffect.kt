/*
 * Implements a Compose effect result whose dispose step does nothing.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult

class SecurePlayerDisposableEffect : DisposableEffectResult {
    override fun dispose() {
    }
}
