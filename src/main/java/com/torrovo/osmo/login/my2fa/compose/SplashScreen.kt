/*
 * Shows a full-screen splash that plays a raw Lottie animation on the osmoColor background and
 * then moves to "MainServerScreen". The composition loads from a raw resource, its playback
 * progress is animated as state, and an effect keyed on the end condition starts the navigation.
 */
package com.torrovo.osmo.login.my2fa.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieAnimationState
import com.airbnb.lottie.compose.LottieCompositionResult
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.torrovo.osmo.R
import com.torrovo.osmo.login.my2fa.compose.ui.theme.osmoColor

/**
 * The controller must have a "MainServerScreen" route registered, or navigate throws when the
 * animation ends.
 */
@Composable
fun SplashScreen(
    navController: NavHostController
) {

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = osmoColor
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(osmoColor),
            contentAlignment = Alignment.Center
        ) {
            // Loading is asynchronous, so value stays null, and nothing is drawn, until the
            // resource is parsed.
            val compositionResult: LottieCompositionResult = rememberLottieComposition(
                LottieCompositionSpec.RawRes(R.raw.splashlottie)
            )

            // With the default of one iteration, progress runs from 0 to 1 once and then stops at
            // 1.
            val progress: LottieAnimationState = animateLottieCompositionAsState(compositionResult.value)

            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The 50dp box is drawn at twice its size, about 100dp, without changing the space
                // it takes in layout.
                LottieAnimation(
                    composition = compositionResult.value,
                    progress = { progress.progress },
                    modifier = Modifier
                        .requiredHeight(50.dp)
                        .requiredWidth(50.dp)
                        .scale(2f,2f)
                )
            }
            // isAtEnd is already true before the composition has loaded, so navigation waits for
            // a loaded composition that has played to its last frame, and runs once.
            val atEnd = compositionResult.value != null && progress.isAtEnd
            // Keying on atEnd restarts the effect only when the flag changes, so the false-to-true
            // flip navigates.
            LaunchedEffect(atEnd) {
                if(atEnd) {
                    navController.navigate("MainServerScreen")
                }
            }
        }
    }
}
