/*
 * Builds a two-screen Compose navigation graph that opens on the server screen and routes to the
 * login screen. Both screens receive one shared LoginScreenViewModel, so state set on one screen
 * is still there on the other.
 */
package com.torrovo.osmo.login.my2fa.compose.navigation.navigationnew

import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.torrovo.osmo.login.my2fa.compose.login.login.LoginScreenViewModel
import com.torrovo.osmo.login.my2fa.compose.login.login.MainLoginScreen
import com.torrovo.osmo.login.my2fa.compose.login.login.ServerScreen

@ExperimentalComposeUiApi
@Composable
fun ComposeNavigation() {
    val navControl = rememberNavController()
    // The view model is requested here, outside NavHost, from the enclosing
    // LocalViewModelStoreOwner rather than from a back stack entry, so both destinations get the
    // same instance.
    val myViewModel =
        viewModel<LoginScreenViewModel>(
            viewModelStoreOwner =
            checkNotNull(LocalViewModelStoreOwner.current) {
                "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
            },
            extras = if (LocalViewModelStoreOwner.current is HasDefaultViewModelProviderFactory) {
                (LocalViewModelStoreOwner.current as HasDefaultViewModelProviderFactory).defaultViewModelCreationExtras
            } else {
                // Used when the owner offers no default creation extras, so the view model is
                // created without them.
                CreationExtras.Empty
            }
        )
    NavHost(
        navController = navControl,
        startDestination = ComposeScreens.MainServerScreen.name
    ) {
        // The query argument is optional: navigating to "LoginScreen" yields hasKeyCloak false
        // through the default below, while "LoginScreen?hasKeyCloak=true" yields true, which is
        // passed on as fromSignIn.
        composable(
            route = ComposeScreens.LoginScreen.name + "?hasKeyCloak={hasKeyCloak}",
            arguments = listOf(
                navArgument("hasKeyCloak") {
                    type = NavType.BoolType
                    defaultValue = false
                },
            )
        ) { backStackEntry ->
            MainLoginScreen(
                navController = navControl,
                viewModel = myViewModel,
                fromSignIn = backStackEntry.arguments?.getBoolean("hasKeyCloak")
            )
        }
        // This is the startDestination named above, shown first when the graph opens.
        composable(
            route = ComposeScreens.MainServerScreen.name
        ) {
            ServerScreen(
                navController = navControl,
                viewModel = myViewModel,
            )
        }
    }
}
