package com.torrovo.osmo.login.my2fa

import androidx.activity.compose.setContent

/**
 * Hosts the compose login flow.
 * While disposing the effect the stored user settings are cleared, unless the service
 * is running or the user chose to be remembered.
 */
class ComposeLoginActivity : androidx.fragment.app.FragmentActivity(){
    /**
     * The [onCreate] method is the first method called when creating the `Activity` and only executed once.
     * In it you set the necessary settings and initialize the user interface.
     */
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val ctx = androidx.compose.ui.platform.LocalContext.current
            val owner = androidx.compose.ui.platform.LocalLifecycleOwner.current
            // isAtLeast(DESTROYED) is true for every lifecycle state, so only the service and
            // remember-me checks decide the clear.
            androidx.compose.runtime.DisposableEffect(owner) {
                onDispose {
                    if(owner.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.DESTROYED) &&
                        !com.fennora.osmo.ui.OsmoService.isOn() &&
                        !com.fennora.osmo.settings.DefaultPrefs.getRememberMe(ctx)) {
                        // Stored user settings are wiped only when the service is off and remember-me
                        // is unset.
                        com.fennora.osmo.settings.SecurePrefs.clearUserSettings(ctx)
                    }
                }
            }
            com.torrovo.osmo.login.my2fa.compose.ui.theme.AnimatedSplashScreenTheme {
                com.torrovo.osmo.login.my2fa.compose.navigation.navigationnew.ComposeNavigation()
            }
        }
    }
}
