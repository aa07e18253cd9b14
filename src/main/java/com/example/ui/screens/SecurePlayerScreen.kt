/*
 * Shows the selected lecture in an embedded YouTube player hosted by a WebView, with the lecture
 * details, a status card and an optional notes link below it. The composable collects the student,
 * lecture, session token and admin flag from the view model, and keeps two remembered flags,
 * loading and render error, whose holders it also hands to the WebView client so both sides read
 * and write the same state. While it stays in composition the host window carries FLAG_SECURE. The
 * player page is generated as an HTML string with the escaped student name and id written into a
 * drifting watermark, and a Compose overlay draws a second watermark over it. A main-frame load
 * error swaps the WebView for a retry panel, whose button brings back a freshly created WebView.
 */
package com.example.ui.screens

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.ui.components.DynamicWatermarkOverlay
import com.example.ui.theme.CrimsonPrimaryLight
import com.example.ui.theme.ScienceAccentRed
import com.example.ui.theme.ScienceGreen
import com.example.ui.viewmodel.AppScreen
import com.example.ui.viewmodel.EScienceViewModel
import org.json.JSONObject

/**
 * Expects to be composed inside an Activity context, because the secure flag is set through the
 * activity's window; the JavaScript lint warning is suppressed because the generated player page
 * does nothing without script.
 */
@OptIn(ExperimentalMaterial3Api::class)
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun SecurePlayerScreen(
    viewModel: EScienceViewModel,
    modifier: Modifier = Modifier
) {
    // The context is cast to Activity below with as?, which yields null for any context that is
    // not itself an Activity, such as a wrapper around one; the window steps are then skipped
    // while the rest of the screen still renders normally.
    val context = LocalContext.current
    // Each collectAsState subscribes for the life of this composition and recomposes on every
    // emission. A null student is allowed: the watermarks and the WhatsApp field fall back to
    // fixed text.
    val student by viewModel.loggedInStudent.collectAsState()
    // A null lecture replaces the whole player box with a placeholder and leaves the detail texts
    // empty or zeroed, since every later read of it goes through ?.
    val lecture by viewModel.selectedLecture.collectAsState()
    // The token is read in two places with different fallbacks: the overlay receives a fixed
    // placeholder string, while the status card shows N/A.
    val sessionToken by viewModel.activeSessionToken.collectAsState()

    // The MutableState holder itself is kept, not only its value, so the same object can be passed
    // to the WebView client. It starts true so the spinner covers the player from the first frame.
    // remember has no key, so the value carries over if the lecture changes while this screen
    // stays composed.
    val isVideoLoadingState = remember { mutableStateOf(true) }
    // Delegated var over that holder; a write here, whether from composition or from a WebView
    // callback, changes the same object the client holds.
    var isVideoLoading by isVideoLoadingState
    // Stays false until a main-frame load error; while true, the WebView is removed from
    // composition and the retry panel is shown in its place.
    val hasRenderErrorState = remember { mutableStateOf(false) }
    var hasRenderError by hasRenderErrorState
    // Only decides which screen the back arrow leads to.
    val isAdmin by viewModel.isAdminLoggedIn.collectAsState()

    val activity = context as? Activity

    // Keyed on the activity, so a change of activity first runs onDispose for the old one and then
    // sets the flag on the new one. A null activity turns both steps into no-ops.
    DisposableEffect(activity) {
        // Passing the same bit as value and as mask sets FLAG_SECURE and leaves every other window
        // flag as it was; the window then blocks screenshots and is not shown on non-secure
        // displays.
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        onDispose {
            // Clears the bit outright when this screen leaves composition, so the window becomes
            // capturable again for whatever is shown next.
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    // The content column scrolls and applies innerPadding, so the player starts below the top bar
    // instead of under it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // Falls back to a generic title when no lecture is selected; a single line
                        // keeps the bar height fixed for long titles.
                        Text(
                            text = lecture?.title ?: "Secure Class Player",
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1
                        )
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                imageVector = Icons.Default.Shield,
                                contentDescription = null,
                                modifier = Modifier.size(12.dp),
                                tint = ScienceGreen
                            )
                            Spacer(Modifier.width(4.dp))
                            Text(
                                text = "Encrypted eScience Stream • Screen Protected",
                                fontSize = 11.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = { viewModel.navigateTo(if (isAdmin) AppScreen.ADMIN_CONSOLE else AppScreen.HOME) }) {
                        // The target is chosen from isAdmin as read at tap time: the admin console
                        // when an admin is logged in, otherwise home.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        }
    ) { innerPadding ->
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
        ) {
            // Video player area
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .background(Color.Black),
                contentAlignment = Alignment.TopStart
            ) {
                // With a lecture, the box stacks the WebView or retry panel, then the spinner,
                // then the Compose watermark; later children draw over earlier ones, so the
                // spinner and overlay sit above the page. The run branch covers only a null
                // lecture.
                lecture?.let { lec ->
                    val url = lec.youtubeVideoId
                    // The stored value may be a full link or a bare id. The first marker found
                    // wins, and each branch keeps the text after it and cuts at the first ? or &;
                    // substringBefore returns the whole string when that delimiter is absent. For
                    // example watch?v=abc123&t=30 gives abc123 and youtu.be/abc123?si=x gives
                    // abc123, while a bare id with spaces around it is only trimmed.
                    val cleanVideoId = when {
                        // Checked first, so a live link such as live/abc123?feature=share yields
                        // abc123 before any later marker is tested.
                        url.contains("live/") -> url.substringAfter("live/").substringBefore("?").substringBefore("&")
                        // Cuts only at &, since in a watch link the id comes right after the ?
                        // that precedes v=.
                        url.contains("v=") -> url.substringAfter("v=").substringBefore("&")
                        // Tested after v=, so a short link that also carries a v= parameter takes
                        // the v= branch instead of this one.
                        url.contains("youtu.be/") -> url.substringAfter("youtu.be/").substringBefore("?").substringBefore("&")
                        url.contains("embed/") -> url.substringAfter("embed/").substringBefore("?").substringBefore("&")
                        url.contains("shorts/") -> url.substringAfter("shorts/").substringBefore("?").substringBefore("&")
                        else -> url.trim()
                    }

                    // Escape student details before embedding them in the page
                    val watermarkName = (student?.fullName ?: "eScience Student")
                        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                        .replace("'", "&#39;")
                    // Falls back in steps: a blank WhatsApp number is replaced by the student id,
                    // and a missing number, missing student or missing id gives SECURE. Both
                    // watermark values replace & first so the entities added by the later
                    // replacements are not escaped again: Tom & <Jo> becomes Tom &amp; &lt;Jo&gt;,
                    // whereas replacing & last would turn &lt; into &amp;lt;.
                    val watermarkId = (student?.whatsappNumber?.ifBlank { student?.studentId } ?: "SECURE")
                        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                        .replace("'", "&#39;")

                    // Builds the whole player page as one string; the template inserts only the
                    // two escaped watermark values and the video id, the latter through
                    // JSONObject.quote so it lands as a quoted, escaped JavaScript string. Layers,
                    // bottom to top: ytMask holds the YouTube frame at 114% by 128%, shifted left
                    // 7% and up 14%, so 7% of each side and 14% of top and bottom fall outside the
                    // clipped wrapper; the transparent click shield at z-index 10 takes every tap
                    // on the video; the watermark and badge at 15 ignore touches; the controls bar
                    // sits at 20.
                    val playerHtml = """
                        <!DOCTYPE html>
                        <html>
                        <head>
                            <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
                            <style>
                                * { margin: 0; padding: 0; box-sizing: border-box; -webkit-tap-highlight-color: transparent; }
                                html, body {
                                    width: 100%; height: 100%;
                                    background: #000;
                                    overflow: hidden;
                                    user-select: none;
                                    -webkit-user-select: none;
                                    -webkit-touch-callout: none;
                                    font-family: -apple-system, BlinkMacSystemFont, "Segoe UI", Roboto, sans-serif;
                                }
                                #playerWrapper {
                                    position: relative;
                                    width: 100%; height: 100%;
                                    background: #000;
                                    overflow: hidden;
                                    display: flex;
                                    align-items: center;
                                    justify-content: center;
                                }

                                /* 1. MASKED YOUTUBE IFRAME (Cropped bounds + Zero touch delivery to block link copying) */
                                #ytMask {
                                    position: absolute;
                                    top: -14%;
                                    left: -7%;
                                    width: 114%;
                                    height: 128%;
                                    pointer-events: none !important;
                                    overflow: hidden;
                                    background: #000;
                                }
                                #ytMask iframe, #ytPlayerTarget {
                                    width: 100% !important;
                                    height: 100% !important;
                                    border: none !important;
                                    pointer-events: none !important;
                                }

                                /* 2. TRANSPARENT TOUCH SHIELD (Intercepts taps, prevents touching YouTube) */
                                #clickShield {
                                    position: absolute;
                                    inset: 0;
                                    z-index: 10;
                                    cursor: pointer;
                                    background: transparent;
                                    display: flex;
                                    align-items: center;
                                    justify-content: center;
                                }

                                /* 3. CENTER ANIMATED PLAY/PAUSE ICON */
                                #playIndicator {
                                    width: 60px;
                                    height: 60px;
                                    border-radius: 50%;
                                    background: rgba(0, 0, 0, 0.7);
                                    border: 1px solid rgba(255, 255, 255, 0.3);
                                    display: flex;
                                    align-items: center;
                                    justify-content: center;
                                    color: #fff;
                                    opacity: 0;
                                    transform: scale(0.6);
                                    transition: opacity 0.22s ease, transform 0.22s ease;
                                    pointer-events: none;
                                }
                                #playIndicator.active {
                                    opacity: 1;
                                    transform: scale(1);
                                }

                                /* 4. DYNAMIC STUDENT WATERMARK (Anti-Leak Protection) */
                                .watermark-pill {
                                    position: absolute;
                                    top: 12%; left: 10%;
                                    display: inline-flex; align-items: center; gap: 6px;
                                    padding: 4px 10px; border-radius: 20px;
                                    background: rgba(0, 0, 0, 0.6);
                                    border: 1px solid rgba(255, 255, 255, 0.2);
                                    color: rgba(255, 255, 255, 0.75);
                                    font-size: 11px; font-weight: bold;
                                    text-shadow: 0 1px 2px #000;
                                    pointer-events: none !important;
                                    z-index: 15;
                                    animation: drift 22s infinite alternate ease-in-out;
                                }
                                @keyframes drift {
                                    0% { top: 8%; left: 6%; opacity: 0.55; }
                                    50% { top: 58%; left: 35%; opacity: 0.8; }
                                    100% { top: 22%; left: 48%; opacity: 0.5; }
                                }

                                .top-badge {
                                    position: absolute;
                                    top: 8px; left: 10px;
                                    display: inline-flex; align-items: center; gap: 5px;
                                    font-size: 10px; font-weight: 700;
                                    color: rgba(255, 255, 255, 0.8);
                                    background: rgba(0, 0, 0, 0.65);
                                    padding: 2px 8px; border-radius: 6px;
                                    border: 1px solid rgba(255, 255, 255, 0.2);
                                    pointer-events: none;
                                    z-index: 15;
                                }

                                /* 5. CUSTOM PLAYER CONTROLS BAR */
                                #controlsBar {
                                    position: absolute;
                                    bottom: 0; left: 0; right: 0;
                                    z-index: 20;
                                    padding: 8px 12px 10px 12px;
                                    background: linear-gradient(to top, rgba(0, 0, 0, 0.9), rgba(0, 0, 0, 0.4) 70%, transparent);
                                    transition: opacity 0.3s ease, transform 0.3s ease;
                                    display: flex;
                                    flex-direction: column;
                                    gap: 6px;
                                }
                                #controlsBar.hidden {
                                    opacity: 0;
                                    transform: translateY(12px);
                                    pointer-events: none;
                                }

                                /* Seekbar */
                                .timeline-box {
                                    position: relative;
                                    width: 100%;
                                    height: 18px;
                                    display: flex;
                                    align-items: center;
                                    cursor: pointer;
                                    touch-action: none;
                                }
                                .timeline-rail {
                                    position: relative;
                                    width: 100%;
                                    height: 4px;
                                    background: rgba(255, 255, 255, 0.28);
                                    border-radius: 2px;
                                    overflow: hidden;
                                    transition: height 0.15s ease;
                                }
                                .timeline-box:active .timeline-rail {
                                    height: 6px;
                                }
                                .timeline-buffered {
                                    position: absolute;
                                    top: 0; left: 0; height: 100%;
                                    width: 0%;
                                    background: rgba(255, 255, 255, 0.45);
                                }
                                .timeline-played {
                                    position: absolute;
                                    top: 0; left: 0; height: 100%;
                                    width: 0%;
                                    background: #E53935;
                                }
                                .timeline-thumb {
                                    position: absolute;
                                    top: 50%;
                                    left: 0%;
                                    width: 12px; height: 12px;
                                    border-radius: 50%;
                                    background: #E53935;
                                    box-shadow: 0 0 6px rgba(229, 57, 53, 0.85);
                                    transform: translate(-50%, -50%) scale(0);
                                    transition: transform 0.15s ease;
                                    pointer-events: none;
                                }
                                .timeline-box:active .timeline-thumb {
                                    transform: translate(-50%, -50%) scale(1.25);
                                }

                                /* Buttons Row */
                                .controls-row {
                                    display: flex;
                                    align-items: center;
                                    justify-content: space-between;
                                    color: #fff;
                                    gap: 8px;
                                }
                                .controls-left, .controls-right {
                                    display: flex;
                                    align-items: center;
                                    gap: 8px;
                                }
                                .btn-ctrl {
                                    background: none;
                                    border: none;
                                    color: #fff;
                                    font-size: 16px;
                                    cursor: pointer;
                                    padding: 4px 6px;
                                    border-radius: 6px;
                                    display: flex;
                                    align-items: center;
                                    justify-content: center;
                                    outline: none;
                                }
                                .btn-ctrl:active {
                                    background: rgba(255, 255, 255, 0.2);
                                }
                                .time-label {
                                    font-size: 11px;
                                    font-weight: 600;
                                    color: rgba(255, 255, 255, 0.9);
                                    letter-spacing: 0.5px;
                                    font-variant-numeric: tabular-nums;
                                }
                                .btn-speed {
                                    font-size: 11px;
                                    font-weight: 700;
                                    padding: 3px 6px;
                                    border-radius: 4px;
                                    background: rgba(255, 255, 255, 0.18);
                                    color: #fff;
                                    border: none;
                                }
                            </style>
                        </head>
                        <body oncontextmenu="return false;">
                            <div id="playerWrapper">
                                <!-- 1. Masked YouTube Frame (cropper) -->
                                <div id="ytMask">
                                    <div id="ytPlayerTarget"></div>
                                </div>

                                <!-- 2. Transparent Touch Shield (blocks touches to YouTube) -->
                                <div id="clickShield">
                                    <div id="playIndicator">
                                        <svg id="indIcon" width="28" height="28" viewBox="0 0 24 24" fill="currentColor">
                                            <polygon points="5 3 19 12 5 21 5 3"></polygon>
                                        </svg>
                                    </div>
                                </div>

                                <!-- 3. Floating Dynamic Watermark & Protection Badge -->
                                <div class="watermark-pill">
                                    <span>🛡️ $watermarkName • $watermarkId</span>
                                </div>
                                <div class="top-badge">
                                    <span>🔒 eScience Protected Stream</span>
                                </div>

                                <!-- 4. Custom Video Controls -->
                                <div id="controlsBar">
                                    <div class="timeline-box" id="timelineBox">
                                        <div class="timeline-rail">
                                            <div class="timeline-buffered" id="timelineBuffered"></div>
                                            <div class="timeline-played" id="timelinePlayed"></div>
                                        </div>
                                        <div class="timeline-thumb" id="timelineThumb"></div>
                                    </div>

                                    <div class="controls-row">
                                        <div class="controls-left">
                                            <button class="btn-ctrl" id="btnPlayPause" title="Play/Pause">
                                                <svg id="playPauseIcon" width="20" height="20" viewBox="0 0 24 24" fill="currentColor">
                                                    <polygon points="5 3 19 12 5 21 5 3"></polygon>
                                                </svg>
                                            </button>
                                            <button class="btn-ctrl" id="btnRewind" title="Rewind 10s">
                                                <span style="font-size: 11px; font-weight: bold;">-10s</span>
                                            </button>
                                            <button class="btn-ctrl" id="btnForward" title="Forward 10s">
                                                <span style="font-size: 11px; font-weight: bold;">+10s</span>
                                            </button>
                                            <span class="time-label">
                                                <span id="txtCurrent">00:00</span> / <span id="txtDuration">00:00</span>
                                            </span>
                                        </div>

                                        <div class="controls-right">
                                            <button class="btn-speed" id="btnSpeed">1x</button>
                                        </div>
                                    </div>
                                </div>
                            </div>

                            <!-- YouTube IFrame API -->
                            <script>
                                var player = null;
                                var isPlaying = false;
                                var duration = 0;
                                var autohideTimer = null;
                                var speeds = [1, 1.25, 1.5, 2, 0.75];
                                var speedIdx = 0;

                                function formatTime(s) {
                                    if (isNaN(s) || s < 0) return '00:00';
                                    var sec = Math.floor(s);
                                    var m = Math.floor(sec / 60);
                                    var h = Math.floor(m / 60);
                                    m = m % 60;
                                    var r = sec % 60;
                                    var pad = function(n) { return (n < 10 ? '0' : '') + n; };
                                    if (h > 0) return h + ':' + pad(m) + ':' + pad(r);
                                    return pad(m) + ':' + pad(r);
                                }

                                var tag = document.createElement('script');
                                tag.src = 'https://www.youtube.com/iframe_api';
                                var firstScriptTag = document.getElementsByTagName('script')[0];
                                firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);

                                function onYouTubeIframeAPIReady() {
                                    player = new YT.Player('ytPlayerTarget', {
                                        videoId: ${JSONObject.quote(cleanVideoId)},
                                        playerVars: {
                                            autoplay: 1,
                                            controls: 0,
                                            modestbranding: 1,
                                            rel: 0,
                                            showinfo: 0,
                                            fs: 0,
                                            disablekb: 1,
                                            iv_load_policy: 3,
                                            playsinline: 1,
                                            origin: 'https://secure-player.example'
                                        },
                                        events: {
                                            onReady: onPlayerReady,
                                            onStateChange: onPlayerStateChange
                                        }
                                    });
                                }

                                function onPlayerReady(event) {
                                    duration = player.getDuration() || 0;
                                    document.getElementById('txtDuration').innerText = formatTime(duration);
                                    player.playVideo();
                                    startTracker();
                                }

                                function onPlayerStateChange(event) {
                                    var icon = document.getElementById('playPauseIcon');
                                    var indIcon = document.getElementById('indIcon');
                                    if (event.data === YT.PlayerState.PLAYING) {
                                        isPlaying = true;
                                        icon.innerHTML = '<rect x="6" y="4" width="4" height="16"></rect><rect x="14" y="4" width="4" height="16"></rect>';
                                        indIcon.innerHTML = '<rect x="6" y="4" width="4" height="16"></rect><rect x="14" y="4" width="4" height="16"></rect>';
                                        duration = player.getDuration() || duration;
                                        document.getElementById('txtDuration').innerText = formatTime(duration);
                                        resetAutohide();
                                    } else {
                                        isPlaying = false;
                                        icon.innerHTML = '<polygon points="5 3 19 12 5 21 5 3"></polygon>';
                                        indIcon.innerHTML = '<polygon points="5 3 19 12 5 21 5 3"></polygon>';
                                        showControls();
                                    }
                                }

                                function togglePlay() {
                                    if (!player) return;
                                    if (isPlaying) {
                                        player.pauseVideo();
                                    } else {
                                        player.playVideo();
                                    }
                                    triggerIndicator();
                                }

                                function triggerIndicator() {
                                    var ind = document.getElementById('playIndicator');
                                    ind.classList.add('active');
                                    setTimeout(function() {
                                        ind.classList.remove('active');
                                    }, 450);
                                }

                                function showControls() {
                                    var bar = document.getElementById('controlsBar');
                                    bar.classList.remove('hidden');
                                    clearTimeout(autohideTimer);
                                }

                                function resetAutohide() {
                                    showControls();
                                    clearTimeout(autohideTimer);
                                    if (isPlaying) {
                                        autohideTimer = setTimeout(function() {
                                            document.getElementById('controlsBar').classList.add('hidden');
                                        }, 3500);
                                    }
                                }

                                document.getElementById('clickShield').addEventListener('click', function(e) {
                                    var bar = document.getElementById('controlsBar');
                                    if (bar.classList.contains('hidden')) {
                                        showControls();
                                        resetAutohide();
                                    } else {
                                        togglePlay();
                                        resetAutohide();
                                    }
                                });

                                document.getElementById('btnPlayPause').addEventListener('click', function(e) {
                                    e.stopPropagation();
                                    togglePlay();
                                    resetAutohide();
                                });

                                document.getElementById('btnRewind').addEventListener('click', function(e) {
                                    e.stopPropagation();
                                    if (player) player.seekTo(Math.max(0, player.getCurrentTime() - 10), true);
                                    resetAutohide();
                                });

                                document.getElementById('btnForward').addEventListener('click', function(e) {
                                    e.stopPropagation();
                                    if (player) player.seekTo(Math.min(duration, player.getCurrentTime() + 10), true);
                                    resetAutohide();
                                });

                                document.getElementById('btnSpeed').addEventListener('click', function(e) {
                                    e.stopPropagation();
                                    speedIdx = (speedIdx + 1) % speeds.length;
                                    var spd = speeds[speedIdx];
                                    this.innerText = spd + 'x';
                                    if (player) player.setPlaybackRate(spd);
                                    resetAutohide();
                                });

                                var timelineBox = document.getElementById('timelineBox');
                                function seekFromEvent(e) {
                                    if (!player || !duration) return;
                                    var rect = timelineBox.getBoundingClientRect();
                                    var clientX = e.clientX || (e.touches && e.touches[0].clientX) || 0;
                                    var pos = (clientX - rect.left) / rect.width;
                                    pos = Math.max(0, Math.min(1, pos));
                                    player.seekTo(pos * duration, true);
                                    updateTimelineUI(pos * duration, duration);
                                }

                                timelineBox.addEventListener('click', function(e) {
                                    e.stopPropagation();
                                    seekFromEvent(e);
                                    resetAutohide();
                                });

                                function updateTimelineUI(curr, dur) {
                                    if (!dur || dur <= 0) return;
                                    var pct = (curr / dur) * 100;
                                    document.getElementById('timelinePlayed').style.width = pct + '%';
                                    document.getElementById('timelineThumb').style.left = pct + '%';
                                    document.getElementById('txtCurrent').innerText = formatTime(curr);
                                }

                                function startTracker() {
                                    setInterval(function() {
                                        if (player && isPlaying) {
                                            var curr = player.getCurrentTime() || 0;
                                            var dur = player.getDuration() || duration;
                                            duration = dur;
                                            updateTimelineUI(curr, dur);

                                            var loadedFraction = player.getVideoLoadedFraction() || 0;
                                            document.getElementById('timelineBuffered').style.width = (loadedFraction * 100) + '%';
                                        }
                                    }, 250);
                                }
                            </script>
                        </body>
                        </html>
                        """.trimIndent()

                    // Because this branch reads hasRenderError, a change recomposes it: true
                    // removes the AndroidView, which runs onRelease, and shows the retry panel;
                    // false again composes a new AndroidView, whose factory builds a new WebView
                    // and loads the page from scratch.
                    if (!hasRenderError) {
                        // factory runs once each time this AndroidView enters composition, and
                        // there is no update block, so the page text, including the watermark
                        // values and the video id, is loaded only when the WebView is created; a
                        // later recomposition with a different lecture or student leaves the
                        // loaded page unchanged.
                        AndroidView(
                            factory = { ctx ->
                                WebView(ctx).apply {
                                    // Fills the 16:9 black box that the Compose modifier already
                                    // sizes.
                                    layoutParams = ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                    )
                                    setLayerType(View.LAYER_TYPE_HARDWARE, null)
                                    // The page needs script for all of its behaviour. It inserts
                                    // the iframe API script tag, which calls the global
                                    // onYouTubeIframeAPIReady once loaded; that builds the player
                                    // with YouTube's own controls, keyboard and fullscreen turned
                                    // off, and onPlayerReady then reads the duration, starts
                                    // playback and starts a 250 ms tracker that moves the timeline
                                    // and buffer bar only while isPlaying is true. isPlaying
                                    // changes only in onPlayerStateChange, which also swaps both
                                    // icons, arms the 3.5 s auto-hide of the controls when playing
                                    // and shows them otherwise.
                                    settings.javaScriptEnabled = true
                                    settings.domStorageEnabled = true
                                    settings.databaseEnabled = true
                                    // Lets playback start without a tap: the autoplay player
                                    // variable and the playVideo call in onPlayerReady would
                                    // otherwise wait for a user gesture.
                                    settings.mediaPlaybackRequiresUserGesture = false
                                    settings.allowContentAccess = true
                                    settings.allowFileAccess = true
                                    // Sends a fixed mobile browser user agent in place of the
                                    // WebView default, so every request the page and its embedded
                                    // frame make carries it.
                                    settings.userAgentString = "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Mobile Safari/537.36"
                                    settings.loadWithOverviewMode = true
                                    // The viewport meta fixes the page at device width with zoom
                                    // off, so the page's percent widths follow the view. Seeking
                                    // maps the touch position along the timeline to a fraction
                                    // clamped to 0..1: with the box at left 20 and width 200,
                                    // clientX 120 gives 0.5, or 300 s of a 600 s video; it does
                                    // nothing until a duration is known. formatTime shows 75 as
                                    // 01:15 and 3725 as 1:02:05, and NaN or negatives as 00:00.
                                    settings.useWideViewPort = true
                                    // With multiple windows off, the page never asks the chrome
                                    // client to create a new window.
                                    settings.setSupportMultipleWindows(false)

                                    // Swallow long presses
                                    setOnLongClickListener { true }
                                    // Long presses are consumed by the listener above and give no
                                    // haptic buzz. Taps still reach the page: on the shield, a tap
                                    // while the controls are hidden only reveals them, and a later
                                    // one toggles play and flashes the indicator for 450 ms. The
                                    // buttons stop propagation so a tap on them never also reaches
                                    // the shield; rewind seeks to max(0, t−10), forward to
                                    // min(duration, t+10), which is 0 while the duration is
                                    // unknown, and speed cycles 1, 1.25, 1.5, 2, 0.75 and back to
                                    // 1.
                                    isHapticFeedbackEnabled = false

                                    webChromeClient = SecurePlayerWebChromeClient()

                                    // The anonymous subclass hands both state holders to the base
                                    // client and adds the error handling below on top of it. In
                                    // this file isVideoLoading becomes false only in that error
                                    // branch; nothing here clears it on a successful load.
                                    webViewClient = object : SecurePlayerWebViewClient(isVideoLoadingState, hasRenderErrorState) {
                                        override fun onReceivedError(
                                            view: WebView?,
                                            request: WebResourceRequest?,
                                            error: WebResourceError?
                                        ) {
                                            // The base client's handling runs first, before the
                                            // flags change.
                                            super.onReceivedError(view, request, error)
                                            // Only a failure of the top-level page switches to the
                                            // retry panel; failed subresources, including any
                                            // request made inside the YouTube frame, leave the
                                            // player as it is.
                                            if (request?.isForMainFrame == true) {
                                                // These writes go to the remembered holders, so the
                                                // composable recomposes and the branch above swaps
                                                // the WebView for the retry panel; clearing loading
                                                // at the same time keeps the spinner off that panel.
                                                hasRenderError = true
                                                isVideoLoading = false
                                            }
                                        }
                                    }

                                    // Loads the generated page under a fixed base URL, which
                                    // becomes the page's origin; it is the same value passed as
                                    // origin in the player variables, which the iframe API uses to
                                    // address messages between its frame and this page.
                                    loadDataWithBaseURL(
                                        "https://secure-player.example",
                                        playerHtml,
                                        "text/html",
                                        "UTF-8",
                                        null
                                    )
                                }
                            },
                            modifier = Modifier.fillMaxSize(),
                            onRelease = { webView ->
                                runCatching {
                                    // Runs when the AndroidView leaves composition, including when
                                    // the error branch takes over. Loading is stopped before
                                    // destroy, since a destroyed WebView must not be called again,
                                    // and runCatching keeps an exception from either call from
                                    // escaping the disposal.
                                    webView.stopLoading()
                                    webView.destroy()
                                }
                            }
                        )
                    } else {
                        // Retry panel, shown only after a main-frame error; it reads the title
                        // from lec, which is non-null inside this let.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color(0xFF1B1B1B))
                                .padding(16.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Shield,
                                    contentDescription = null,
                                    modifier = Modifier.size(40.dp),
                                    tint = ScienceAccentRed
                                )
                                Spacer(modifier = Modifier.height(8.dp))
                                Text(
                                    text = lec.title,
                                    color = Color.White,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(
                                    text = "Protected eScience Stream",
                                    color = Color.LightGray,
                                    fontSize = 12.sp
                                )
                                Spacer(modifier = Modifier.height(12.dp))
                                // Clearing the error brings the AndroidView branch back, so a new
                                // WebView is created and the page reloads; setting loading again
                                // puts the spinner back over it.
                                Button(
                                    onClick = {
                                        hasRenderError = false
                                        isVideoLoading = true
                                    },
                                    colors = ButtonDefaults.buttonColors(containerColor = CrimsonPrimaryLight)
                                ) {
                                    Text("Reload Secure Stream")
                                }
                            }
                        }
                    }

                    // Drawn after the player so it covers it; the error branch clears this flag
                    // together with setting the error, so that path does not leave the spinner
                    // over the retry panel.
                    if (isVideoLoading) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = ScienceAccentRed)
                        }
                    }

                    // Extra watermark overlay on top of the player
                    DynamicWatermarkOverlay(
                        student = student,
                        sessionToken = sessionToken?.token ?: "ESC-TOKEN-ACTIVE",
                        modifier = Modifier.fillMaxSize()
                    )
                } ?: run {
                    // Reached only when no lecture is selected; the player page and the Compose
                    // watermark are then not composed at all.
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("No Lecture Selected", color = Color.White)
                    }
                }
            }

            // Lecture Description and Secure Details below video
            Column(modifier = Modifier.padding(16.dp)) {
                // Every lecture read in this column goes through ?., so with no lecture it renders
                // a blank title and description, an empty subject and week, and 0 minutes.
                Text(
                    text = lecture?.title ?: "",
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface
                )

                Spacer(modifier = Modifier.height(4.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Week numbers are padded to two digits: week 3 shows 03, week 12 stays 12,
                    // and a missing week leaves the text after Week empty.
                    Text(
                        text = "Subject: ${lecture?.subject.orEmpty()} • Week ${lecture?.weekNumber?.toString()?.padStart(2, '0').orEmpty()}",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.primary
                    )
                    // Zero minutes is shown when there is no lecture or no duration.
                    Text(
                        text = "• ${lecture?.durationMinutes ?: 0} Minutes",
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }

                Spacer(modifier = Modifier.height(14.dp))

                // Security ID Card
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                    )
                ) {
                    // Apart from the WhatsApp number, the access line and the token, every value
                    // in this card is literal text.
                    Column(modifier = Modifier.padding(14.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                imageVector = Icons.Default.VerifiedUser,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = ScienceGreen
                            )
                            Spacer(Modifier.width(6.dp))
                            Text(
                                text = "eScience Security Clearance Passed",
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                color = ScienceGreen
                            )
                        }

                        Spacer(modifier = Modifier.height(8.dp))
                        Row(
                            horizontalArrangement = Arrangement.SpaceBetween,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Column {
                                Text(
                                    text = "Student WhatsApp:",
                                    fontSize = 11.sp,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                                // A null number or student shows ADMIN; a blank number shows blank
                                // here, unlike the watermark id, which swaps a blank number for
                                // the student id.
                                Text(
                                    text = student?.whatsappNumber ?: "ADMIN",
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = FontFamily.Monospace,
                                    color = MaterialTheme.colorScheme.onSurface
                                )
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                Text(
                                    text = "Watermark Mode:",
                                    fontSize = 11.sp,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                                Text(
                                    text = "SECURE-FLAG",
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = ScienceGreen
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(6.dp))
                        Row(
                            horizontalArrangement = Arrangement.SpaceBetween,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Column {
                                Text(
                                    text = "Access Mode:",
                                    fontSize = 11.sp,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                                // Text and colour test the same condition: only week 1 reads as
                                // free access in green; any other week, a null week or no lecture
                                // reads as the payment pass in the primary colour.
                                Text(
                                    text = if (lecture?.weekNumber == 1) "Week 1 FREE ACCESS" else "Verified Payment Pass",
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    color = if (lecture?.weekNumber == 1) ScienceGreen else MaterialTheme.colorScheme.primary
                                )
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                Text(
                                    text = "Screen Capture Protection:",
                                    fontSize = 11.sp,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                                Text(
                                    text = "FLAG_SECURE ENFORCED",
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = ScienceGreen
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(6.dp))
                        // Prints the full token, or N/A when there is none.
                        Text(
                            text = "Auth Token: ${sessionToken?.token ?: "N/A"}",
                            fontSize = 10.sp,
                            fontFamily = FontFamily.Monospace,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = "Lesson Synopsis",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface
                )
                Spacer(modifier = Modifier.height(6.dp))
                // Empty when there is no lecture or no description.
                Text(
                    text = lecture?.description ?: "",
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    lineHeight = 18.sp
                )

                Spacer(modifier = Modifier.height(16.dp))
                // The card appears for any non-null link, including an empty or blank one.
                if (lecture?.pdfNotesUrl != null) {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surface
                        ),
                        border = BorderStroke(
                            width = 1.dp,
                            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                        )
                    ) {
                        // Composition locals can only be read during composition, so the context
                        // and URI handler are captured here for use inside the non-composable
                        // click lambda.
                        val cardContext = LocalContext.current
                        val uriHandler = LocalUriHandler.current
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(12.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f) gives the icon and texts whatever width the Open button
                            // leaves, so long labels wrap instead of pushing the button out of the
                            // card.
                            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.weight(1f)) {
                                Icon(
                                    imageVector = Icons.Default.Description,
                                    contentDescription = null,
                                    tint = MaterialTheme.colorScheme.primary,
                                    modifier = Modifier.size(24.dp)
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Column {
                                    Text(
                                        "Lecture Notes PDF (Encrypted/Watermarked)",
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 12.sp
                                    )
                                    Text(
                                        text = "eScience Box Protected Document",
                                        fontSize = 10.sp,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                            }
                            // The toast always shows first, whatever happens next. The link is
                            // re-read from lecture at tap time and trimmed; any exception from
                            // openUri, such as when no app can handle the link, is swallowed by
                            // runCatching, so the toast is then the only feedback.
                            Button(
                                onClick = {
                                    android.widget.Toast.makeText(
                                        cardContext,
                                        "Watermarked PDF viewer opening...",
                                        android.widget.Toast.LENGTH_SHORT
                                    ).show()
                                    lecture?.pdfNotesUrl?.let { url -> runCatching { uriHandler.openUri(url.trim()) } }
                                },
                                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                                shape = RoundedCornerShape(10.dp)
                            ) {
                                Text("Open", fontSize = 11.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}
