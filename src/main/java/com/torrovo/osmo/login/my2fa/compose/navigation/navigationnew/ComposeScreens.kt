/*
 * Lists the screen identifiers whose names serve as navigation routes, and maps a route string
 * back to its screen.
 */
package com.torrovo.osmo.login.my2fa.compose.navigation.navigationnew

enum class ComposeScreens {
    LoginScreen,
    MainServerScreen,
    ;

    companion object {
        fun fromRoute(route: String?): ComposeScreens {
            // Only the text before the first "/" is compared, so "LoginScreen/x" gives
            // LoginScreen; a null or unknown route throws.
            return when (route?.substringBefore("/")) {
                LoginScreen.name -> LoginScreen
                MainServerScreen.name -> MainServerScreen
                else -> throw IllegalArgumentException("Route $route is not recognized")
            }
        }
    }
}
