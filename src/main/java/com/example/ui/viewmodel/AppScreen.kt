/*
 * Enum listing the eight screens the app can show.
 */
package com.example.ui.viewmodel

enum class AppScreen {
    SPLASH,
    LOGIN,
    HOME,
    SECURE_PLAYER,
    PAYMENTS,
    LIVE_SESSION,
    ADMIN_CONSOLE,
    WEB_TEACHER_PORTAL
}
