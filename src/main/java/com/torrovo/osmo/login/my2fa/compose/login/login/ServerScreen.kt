/*
 * Shows the server-address step of login and routes to the login screen once the address is saved.
 * ServerScreen draws a top bar with a QR action and a settings action above ServerScreenUi. The QR
 * action needs three MDM flags and the camera permission. ServerScreenUi sends the form's trimmed
 * text to saveAccountSettings and watches accountSaveState: SIP addresses go straight to
 * "LoginScreen?hasKeyCloak=false", while other addresses go through MoveLoginWithUC, which fetches
 * general info and picks the hasKeyCloak flag from it. Preference listeners, registered once per
 * composable, keep the MDM flags and the address field in step with later preference changes.
 */
package com.torrovo.osmo.login.my2fa.compose.login.login

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.preference.PreferenceManager
import com.fennora.osmo.ServerAddress
import com.fennora.osmo.mdm.MDMManager
import com.fennora.osmo.securityutils.OsmoCrypto
import com.torrovo.osmo.R
import com.torrovo.osmo.login.my2fa.compose.login.components.ServerAddressInput
import com.torrovo.osmo.login.my2fa.compose.login.components.SubmitButton
import com.torrovo.osmo.login.my2fa.compose.ui.theme.osmoColor
import com.torrovo.osmo.login.my2fa.data.auth.AppAuth
import com.torrovo.osmo.util.permission.PermissionHandleListener
import com.torrovo.osmo.util.permission.PermissionManager
import com.torrovo.osmo.util.permission.PermissionType
import kotlinx.coroutines.flow.collect

@ExperimentalComposeUiApi
@Composable
fun ServerScreen(navController: NavController, viewModel: LoginScreenViewModel) {

    val context = LocalContext.current
    // Null when the composition's context is not an Activity, in which case the back handler only
    // sends the broadcast.
    val activity = context as? Activity

    // Each MDM flag is read once on first composition; after that it changes only through the
    // preference listener registered below.
    val serverUrlEnabled = remember {
        mutableStateOf(
            MDMManager.serverUrlEnabled(
                context
            )
        )
    }
    val serverUserNameEnabled = remember {
        mutableStateOf(
            MDMManager.serverUserNameEnabled(
                context
            )
        )
    }
    val cellularNumberEnabled = remember {
        mutableStateOf(
            MDMManager.cellularNumberEnabled(
                context
            )
        )
    }
    // Handle back press
    BackHandler(true)
    {
        // Any local receiver for this action gets a chance to finish before finishAffinity closes
        // this activity and the ones below it in the same task.
        val intent = Intent("com.torrovo.osmo.action.FINISH_ACTIVITY")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

        activity?.finishAffinity()
    }

    // Register OnSharedPreferenceChangeListener
    LaunchedEffect(Unit)
    {
        // Each watched key re-reads only its own flag from MDMManager, and any other key is
        // ignored; LaunchedEffect(Unit) registers this listener once, not on every recomposition.
        val listener =
            SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                if (key == "serverUrlEnabled") serverUrlEnabled.value =
                    MDMManager.serverUrlEnabled(context) else if (key == "serverUserNameEnabled") serverUserNameEnabled.value =
                    MDMManager.serverUserNameEnabled(context) else if (key == "cellularNumberEnabled") cellularNumberEnabled.value =
                    MDMManager.cellularNumberEnabled(context)
            }
        PreferenceManager.getDefaultSharedPreferences(context)
            .registerOnSharedPreferenceChangeListener(listener)
    }

    Surface(
        modifier = Modifier.fillMaxSize(), color = osmoColor
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TopAppBar(title = {}, actions = {

                IconButton(onClick = {
                    if (serverUrlEnabled.value && serverUserNameEnabled.value && cellularNumberEnabled.value) {
                        // If the camera permission is granted, the QR step opens at once;
                        // otherwise PermissionManager asks for it, and showQrFragment runs only
                        // from onPermissionGranted, because no denial branch is given here.
                        if (ContextCompat.checkSelfPermission(
                                context, Manifest.permission.CAMERA
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            showQrFragment(context)
                        } else {
                            PermissionManager.getPermissionsGeneric(
                                PermissionType.QR_CAMERA,
                                activity as FragmentActivity,
                                object : PermissionHandleListener {
                                    override fun onPermissionGranted() {
                                        showQrFragment(context)
                                    }
                                })
                        }

                    } else {
                        Toast.makeText(
                            context, R.string.no_qr_function_toast, Toast.LENGTH_LONG
                        ).show()
                    }
                }) {
                    Icon(
                        painter = painterResource(R.drawable.ic_fe_qr),
                        contentDescription = "QR",
                        modifier = Modifier.height(30.dp)
                    )
                }

                IconButton(onClick = {
                    showSettingsFragment(context)
                }) {
                    // Color.Unspecified keeps the drawable's own colours instead of tinting it
                    // with the bar's white content colour.
                    Icon(
                        painter = painterResource(R.drawable.osmo_otp_settings),
                        contentDescription = "Settings",
                        tint = Color.Unspecified,
                        modifier = Modifier.height(35.dp)
                    )
                }
            }, backgroundColor = osmoColor, contentColor = Color.White, elevation = 0.dp
            )
            ServerScreenUi(navController, viewModel)
        }
    }
}

@ExperimentalComposeUiApi
@Composable
fun ServerScreenUi(
    navController: NavController, viewModel: LoginScreenViewModel,
) {
    val showUserServerForm = rememberSaveable { mutableStateOf(true) }
    val context = LocalContext.current
    // The stored server is read once and a null result becomes an empty string.
    val server by remember { mutableStateOf(viewModel.retrieveServerIpData(context) ?: "") }
    val plainServerText =
        if (server.isBlank() || server == "0.0.0.0") "" else server

    Surface(
        modifier = Modifier
            .fillMaxSize()
            .imePadding(),
        color = osmoColor
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(top = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.size(20.dp))
            if (showUserServerForm.value) {
                // Submitted text is wrapped in AccountSaveData and saved through the view model;
                // the outcome comes back through accountSaveState below instead of from this call.
                UserServerForm(
                    plainServerText,
                    viewModel
                ) { newServerText ->
                    viewModel.saveAccountSettings(
                        context,
                        AccountSaveData(
                            newServerText
                        )
                    )

                }
            }
            // collectAsState recomposes this block on each new save state, which drives the
            // branches below.
            val accountSaveState = viewModel.accountSaveState.collectAsState()
            // These branches run during composition, so their logs repeat on every recomposition
            // in the same state.
            when (accountSaveState.value) {
                is AccountSaveState.Idle -> {
                    Log.d("[ServerScreen]", "Idle saving account settings")
                }

                is AccountSaveState.Saving -> {
                    Log.d("[ServerScreen]", "Saving saving account settings")
                }

                is AccountSaveState.SavedSuccessfully -> {
                    // The address is re-read from storage rather than taken from the submitted
                    // text, and ServerAddress.getServerIP decides whether it is a SIP address.
                    val mServerIP =
                        ServerAddress.getServerIP(viewModel.retrieveServerIpData(context))
                    if (mServerIP.isSIP) {
                        //Case solo sip
                        LaunchedEffect(accountSaveState.value) {
                            // Keyed on the state value, so navigation runs once for each
                            // SavedSuccessfully value rather than on every recomposition;
                            // onServerError is called right after navigating.
                            navController.navigate("LoginScreen?hasKeyCloak=false")
                            viewModel.onServerError()
                        }
                    } else {
                        //Case UC
                        MoveLoginWithUC(context, viewModel, navController)
                    }
                    Log.d(
                        "[ServerScreen]",
                        "SavedSuccessfully saving account settings and proceed"
                    )
                }

                is AccountSaveState.Error -> {
                    Log.e("[ServerScreen]", "Error saving account settings")
                    // Keyed on the Error value, so the toast appears once per distinct error
                    // instead of on each recomposition.
                    LaunchedEffect(accountSaveState.value) {
                        Toast.makeText(context, context.getString(R.string.fail_fqdn), Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                is AccountSaveState.Completed -> {
                    Log.d("[ServerScreen]", "Completed saving account settings")
                }
            }
        }
    }
}

@ExperimentalComposeUiApi
@Composable
fun UserServerForm(
    serverPref: String,
    viewModel: LoginScreenViewModel,
    onSubmit: (String) -> Unit = {}
) {
    val context = LocalContext.current
    // Seeded from serverPref only on first composition; later changes to serverPref do not reset
    // the text, but the listener below does.
    val server = remember { mutableStateOf(serverPref) }
    var serverUrlEnabled by remember { mutableStateOf(MDMManager.serverUrlEnabled(context)) }

    val keyboardController = LocalSoftwareKeyboardController.current
    // Recomputed only when the text changes; whitespace-only text such as "  " counts as not
    // valid.
    val valid = remember(server.value) { server.value.trim().isNotEmpty() }

    LaunchedEffect(Unit) {
        // Register OnSharedPreferenceChangeListener for server change
        val listener =
            SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                if (key == "server") {
                    val retrieveServerIp = viewModel.retrieveServerIpData(context) ?: ""
                    server.value =
                        if (retrieveServerIp.isBlank() || retrieveServerIp == "0.0.0.0") "" else retrieveServerIp
                    Log.d("[ServerScreen]", "Server from preference is $server")
                }
            }
        // The server key is watched on OsmoCrypto's sharedPreferences, while serverUrlEnabled is
        // watched on the default preferences, so the two listeners are attached to different
        // stores.
        OsmoCrypto.getInstance(context).sharedPreferences
            .registerOnSharedPreferenceChangeListener(listener)

        // Register OnSharedPreferenceChangeListener for serverUrlEnabled change
        val listener2 =
            SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                if (key == "serverUrlEnabled") serverUrlEnabled =
                    MDMManager.serverUrlEnabled(context)
            }
        PreferenceManager.getDefaultSharedPreferences(context)
            .registerOnSharedPreferenceChangeListener(listener2)
    }

    Column(
        modifier = Modifier.verticalScroll(
            rememberScrollState()
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ServerAddressInput(
            plainText = server,
            enabled = serverUrlEnabled, keyboardActions = KeyboardActions {
                // The keyboard action ignores invalid text; on valid text it submits but, unlike
                // the button, leaves the keyboard open.
                if (!valid) {
                    return@KeyboardActions
                }
                onSubmit(server.value.trim())
            }
        )
        Spacer(Modifier.size(16.dp))
        // valid is passed as isLoginButton, and the click handler itself submits the trimmed text
        // whether or not valid is true.
        SubmitButton(text = stringResource(id = R.string.server_connect), isLoginButton = valid, onClick = {
            onSubmit(server.value.trim())
            keyboardController?.hide()
        })
    }
}

/**
 * Called only from the non-SIP SavedSuccessfully branch; it asks the view model for general info
 * and navigates according to the keycloak flag.
 */
@Composable
private fun MoveLoginWithUC(
    context: Context, viewModel: LoginScreenViewModel,
    navController: NavController
) {
    Log.d("[ServerScreen]", "AUTH_URI is ${AppAuth.getInstance(context).AUTH_URI}")
    // Runs during composition, so it is called again on each recomposition of this branch, unlike
    // the collection below, which starts once.
    viewModel.getGeneralInfo()
    // Collection starts once for this call site and is cancelled when the branch leaves
    // composition, for example after the save state changes.
    LaunchedEffect(key1 = Unit) {
        viewModel.genInfoState.collect { state ->
            when (state) {
                is GeneralInfoState.Loading -> {
                    Log.d("[ServerScreen]", "GeneralInfoState.Loading")
                }

                is GeneralInfoState.Success -> {
                    // The explicit comparison with false means a null keycloakEnabled falls into
                    // the else branch and navigates with hasKeyCloak=true.
                    if (state.info.keycloakEnabled == false) {
                        Log.d("[ServerScreen]", "GeneralInfoState.Success ")
                        navController.navigate("LoginScreen?hasKeyCloak=false")
                        viewModel.onServerError()
                    } else {
                        Log.d("[ServerScreen]", "GeneralInfoState.Success with keycloak")
                        navController.navigate("LoginScreen?hasKeyCloak=true")
                        viewModel.onServerError()
                    }
                }

                is GeneralInfoState.Error -> {
                    // On error only onServerError is called; nothing navigates, so the user stays
                    // on this screen.
                    Log.d("[ServerScreen]", "GeneralInfoState.Error")
                    viewModel.onServerError()
                }

                is GeneralInfoState.Empty -> {
                    // Empty is only logged and leaves the screen as it is.
                    Log.d("[ServerScreen]", "GeneralInfoState.Empty")
                }
            }
        }
    }
}
