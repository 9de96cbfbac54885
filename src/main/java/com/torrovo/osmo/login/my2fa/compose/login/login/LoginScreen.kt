/*
 * Builds the login form and ties it to LoginScreenViewModel. Saved email, password and cell number
 * fill UserForm, whose submit callback checks the cell number, asks the view model to save the
 * account settings and switches the view model to loading. The screen then follows two state
 * flows. The save state sends a successful save through a permission check, then either opens the
 * login page or logs in directly. The Keycloak state launches auth-page intents through the
 * Activity Result API and calls onLogin when authSuccessFlow emits. fromSignIn picks between these
 * paths and hides the password field, while MDM flags, re-read on preference changes, decide which
 * inputs are editable.
 */
package com.torrovo.osmo.login.my2fa.compose.login.login

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.preference.PreferenceManager
import com.telderen.osmc.activities.base.FragmentHostActivity
import com.fennora.osmo.mdm.MDMManager
import com.fennora.osmo.settings.SecurePrefs
import com.fennora.osmo.ui.MessageBox
import com.torrovo.osmo.R
import com.torrovo.osmo.login.my2fa.compose.login.components.EmailInput
import com.torrovo.osmo.login.my2fa.compose.login.components.ExpandableCellNumberInput
import com.torrovo.osmo.login.my2fa.compose.login.components.PasswordInput
import com.torrovo.osmo.login.my2fa.compose.login.components.ScaffoldWithTopBar
import com.torrovo.osmo.login.my2fa.compose.login.components.SubmitButton
import com.torrovo.osmo.login.my2fa.compose.login.components.isNotCellNumberFormat
import com.torrovo.osmo.login.my2fa.compose.ui.theme.osmoColor
import com.torrovo.osmo.login.my2fa.compose.ui.theme.osmoGreen
import com.torrovo.osmo.ui.permissions.PermissionsFragment
import com.torrovo.osmo.util.permission.PermissionManager
import androidx.core.content.ContextCompat
import java.util.Locale

/**
 * Stateful login content without the top bar; MainLoginScreen wraps it in a scaffold. With
 * fromSignIn true, the form asks only for email and a successful save opens the login page with
 * the stored DN. Otherwise, a successful save calls onLogin and onNavigateToScreen.
 */
@ExperimentalComposeUiApi
@Composable
fun LoginScreen(
    navController: NavController,
    viewModel: LoginScreenViewModel,
    fromSignIn: Boolean? = false,
) {
    val invalidCellNumText = stringResource(id = R.string.invalid_number)
    // Despite its name, this text is passed to MessageBox together with invalidCellNumText when
    // the cell number check fails, and the same resource is the body of the wrong-password dialog.
    val wrongPasswordText = stringResource(id = R.string.settings_cell_compose_login)

    // Controls whether UserForm is shown. It is kept across configuration changes by
    // rememberSaveable.
    val formState = rememberSaveable { mutableStateOf(true) }
    val shouldShowAlertForWrongPassword = rememberSaveable { mutableStateOf(false) }
    // Reads false until loadingFlow emits. The value disables the inputs and shows the spinner in
    // UserForm.
    val isLoading by viewModel.loadingFlow.collectAsState(
        initial = false
    )

    // Grab context
    val context = LocalContext.current

    // Fetch last saved EmailString, PasswordString and phone number, if available
    val settingsData =
        viewModel.retrieveEmailAndPasswordAndCellIpData(context = context)

    // Only an exactly empty string takes the first branch; a whitespace-only saved value is passed
    // through unchanged to the form.
    val lastSavedEmail =
        if (
            settingsData.subscriberString.isBlank() &&
            settingsData.subscriberString == ""
        )
            ""
        else settingsData.subscriberString

    val lastSavedPwd =
        if (
            settingsData.passwordString.isBlank() &&
            settingsData.passwordString == ""
        )
            ""
        else settingsData.passwordString

    val lastSavedCellNumber =
        if (
            settingsData.cellNumberString.isBlank() &&
            settingsData.cellNumberString == ""
        )
            ""
        else settingsData.cellNumberString

    // Activity Result API launcher
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result ->
            if (result.data == null) return@rememberLauncherForActivityResult
            viewModel.handleAuthResponseIntent(result.data!!, viewModel)
        })

    // Observe keycloakState
    val keycloakState by viewModel.keycloakUiState.collectAsState()

    // Branch chosen on each recomposition. The LaunchedEffect blocks inside a branch live only
    // while that branch stays composed, so their collectors stop when the state changes.
    when (keycloakState) {
        is KeycloakUiState.Success -> {
            LaunchedEffect(viewModel.authSuccessFlow) {
                viewModel.authSuccessFlow.collect {
                    Log.d("[LoginScreen]", "Successful login")
                    viewModel.onLogin(
                        context,
                        hasKeycloakSupport = fromSignIn ?: true
                    )
                    viewModel.onFinishScreenKeyCloak()
                }
            }
        }

        is KeycloakUiState.Error -> {
            // Logged with "Unknown error" when the message is null. The reset call runs during
            // composition each time this branch is composed.
            val errorMessage = (keycloakState as KeycloakUiState.Error).message
            Log.d("[LoginScreen]", "Error: ${errorMessage ?: "Unknown error"}")
            // Inform view model that error handling was done
            viewModel.onErrorResetState()
        }

        is KeycloakUiState.Empty ->   // Listen for authentication page event
        {
            Log.d("[LoginScreen]", "Initial state of keycloak")
            // Each intent emitted by openAuthPageFlow is launched for a result. A result with null
            // data is ignored; any other result goes to handleAuthResponseIntent.
            LaunchedEffect(viewModel.openAuthPageFlow) {
                viewModel.openAuthPageFlow.collect { intent ->
                    launcher.launch(
                        intent
                    )
                }
            }
        }

        else -> {}
    }

    // Keyed on the collected flag, so the effect restarts whenever it flips. A true value is
    // copied into the saveable local flag and then cleared in the view model, which shows the
    // dialog once per signal and lets a later true trigger it again.
    LaunchedEffect(viewModel.shouldShowAlertForWrongPassword.collectAsState().value) {
        if (viewModel.shouldShowAlertForWrongPassword.value) {
            shouldShowAlertForWrongPassword.value = true

            // set it to false
            viewModel.setShouldShowAlertForWrongPassword(false)
        }
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = osmoColor
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            
            // OK and dismiss both clear only the local flag. The view-model flag was already reset
            // by the effect above.
            if (shouldShowAlertForWrongPassword.value)
                AlertDialog(
                    onDismissRequest = { shouldShowAlertForWrongPassword.value = false },
                    confirmButton = {
                        Button(
                            onClick = {
                                shouldShowAlertForWrongPassword.value = false
                            },
                            shape = CircleShape,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = osmoGreen,
                                contentColor = Color.White
                            ),
                        ) {
                            Text(text = stringResource(id = android.R.string.ok))
                        }
                    },
                    title = {
                        Text(text = stringResource(id = R.string.app_name))
                    },
                    text = {
                        Text(text = stringResource(id = R.string.settings_cell_compose_login))
                    },
                )
            Spacer(modifier = Modifier.size(20.dp))
            // Display the form if state is true
            if (formState.value) {
                // Positional arguments are loading, isCreateAccount (false) and dnEnabled
                // (fromSignIn, or false when null), followed by the saved values as defaults.
                UserForm(
                    isLoading,
                    false,
                    fromSignIn ?: false,
                    lastSavedEmail,
                    lastSavedPwd,
                    lastSavedCellNumber
                ) { email, pwd, cellNumber, isCellNumberFormat ->

                    Log.d(
                        "[LoginScreen]",
                        "The provided cell number is in GNF format: ${!isNotCellNumberFormat(cellNumber)}"
                    )

                    // Validate cell number if provided
                    if (cellNumber.isNotBlank() && isNotCellNumberFormat(cellNumber)) {
                        // This MutableState is the form's own instance, so clearing it here also
                        // reaches ExpandableCellNumberInput. A blank cell number skips the check
                        // and leaves the flag as it was.
                        isCellNumberFormat.value = false
                    }

                    if (isCellNumberFormat.value) {
                        // The id is passed as null. The outcome comes back through
                        // accountSaveState, not through a return value.
                        viewModel.saveAccountSettings(
                            context,
                            AccountSaveData(
                                null,
                                email,
                                pwd,
                                cellNumber
                            )
                        )

                        viewModel.setProgressToLoading()
                    } else {
                        // Runs in place of saving when the format flag is false; nothing is saved
                        // or set to loading.
                        MessageBox.instance().showAlert(
                            context,
                            wrongPasswordText,
                            invalidCellNumText
                        )
                    }
                }
            }

            // if result is not null, it tells the processing state of saving data
            val saveResult by viewModel.accountSaveState.collectAsState()

            when (saveResult) {
                is AccountSaveState.Idle -> {
                    Log.d("[LoginScreen]", "Idle saving account settings")
                }

                is AccountSaveState.Saving -> {
                    Log.d("[LoginScreen]", "Saving saving account settings")

                }

                is AccountSaveState.SavedSuccessfully -> {
                    // Keyed on Unit, so it runs once each time the SavedSuccessfully branch enters
                    // composition. The follow-up lambda only runs if no permission screen is
                    // needed.
                    LaunchedEffect(Unit) {
                        showDialogFragment(context, viewModel) {
                            Log.d("[LoginScreen]", "SavedSuccessfully saving account settings")
                            if (fromSignIn == true) {
                                // The decrypted DN is read at the moment of use and passed
                                // straight to openLoginPage.
                                val distName = SecurePrefs.getDecryptedDN(context)
                                viewModel.openLoginPage(distName)

                            } else {
                                viewModel.onLogin(context)
                                viewModel.onNavigateToScreen()
                            }
                        }
                    }

                    Log.d("[LoginScreen]", "SavedSuccessfully saving account settings")
                }

                is AccountSaveState.Error -> {
                    Log.e(
                        "[LoginScreen]",
                        "Error saving account settings"
                    )
                }

                is AccountSaveState.Completed -> {
                    Log.d("[LoginScreen]", "Completed saving account settings")
                }

                else -> {}
            }
        }

    }
}


/**
 * Entry composable: back pops the navigation stack, and the settings action starts
 * FragmentHostActivity on the settings fragment.
 */
@ExperimentalComposeUiApi
@Composable
fun MainLoginScreen(
    navController: NavController,
    viewModel: LoginScreenViewModel,
    fromSignIn: Boolean? = false,
) {
    val context = LocalContext.current
    ScaffoldWithTopBar(
        content = {
            LoginScreen(
                navController = navController,
                viewModel = viewModel,
                fromSignIn = fromSignIn
            )
        },
        onBackPressed = { navController.popBackStack() },
        onSettingsPressed = { showSettingsFragment(context) })
}


/**
 * Stateless about saving. It only collects trimmed email, password and cell number and hands them
 * to onDone together with the live format flag, which the caller may change.
 */
@ExperimentalComposeUiApi
@Composable
fun UserForm(
    loading: Boolean = false,
    isCreateAccount: Boolean = false,
    dnEnabled: Boolean = false,
    defaultEmail: String = "",
    defaultPwd: String = "",
    mobileNumber: String,
    defaultIsCellNumberFormat: Boolean = true,
    onDone: (String, String, String, MutableState<Boolean>) -> Unit = { _, _, _, _ -> },
) {
    val email =
        rememberSaveable {
            mutableStateOf(defaultEmail)
        }
    val password =
        rememberSaveable {
            mutableStateOf(defaultPwd)
        }
    // rememberSaveable reads mobileNumber and the other defaults only on first composition; later
    // changes to these parameters do not reset the fields.
    val cellNumber = rememberSaveable { mutableStateOf(mobileNumber) }

    // If it is "GNF" format
    val isCellNumberFormat = rememberSaveable { mutableStateOf(defaultIsCellNumberFormat) }

    val passwordVisibility = rememberSaveable { mutableStateOf(false) }
    // The same requester is attached to both the email and password inputs.
    val passwordFocusRequest = FocusRequester.Default
    val keyboardController = LocalSoftwareKeyboardController.current

    // The form is valid when the email is non-blank and, unless DN is enabled, the password too
    val valid = remember(email.value, password.value) {
        if (dnEnabled) email.value.trim().isNotEmpty()
        else email.value.trim().isNotEmpty() && password.value.trim()
            .isNotEmpty()
    }

    // Grab context
    val context = LocalContext.current

    // Read if emailInput, passwordInput and Cell number input are enabled or not.
    var serverUserNameEnabled by remember {
        // Read once here, then refreshed by the preference listener below. Each field is enabled
        // only when its MDM flag is true and no load is running.
        mutableStateOf(MDMManager.serverUserNameEnabled(context))
    }
    var serverPasswordEnabled by remember {
        mutableStateOf(MDMManager.serverPasswordEnabled(context))
    }
    var cellNumberEnabled by remember {
        mutableStateOf(MDMManager.cellularNumberEnabled(context))
    }

    // Registered once for as long as the form is composed and removed in onDispose. Holding the
    // listener in a local that onDispose captures keeps a strong reference, which matters because
    // SharedPreferences keeps its listeners only weakly.
    DisposableEffect(Unit) {
        val preferenceChangeListener =
            SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                when (key) {
                    "serverUserNameEnabled" -> {
                        serverUserNameEnabled = MDMManager.serverUserNameEnabled(context)
                    }
                    "serverPasswordEnabled" -> {
                        serverPasswordEnabled = MDMManager.serverPasswordEnabled(context)
                    }
                    "cellularNumberEnabled" -> {
                        cellNumberEnabled = MDMManager.cellularNumberEnabled(context)
                    }
                }
            }

        // Only the three keys matched above cause a re-read; changes to any other key are ignored.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
            context
        )
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
        onDispose {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
        }
    }

    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The empty Text keeps a slot at the top when not in create-account mode.
        if (isCreateAccount) Text(
            text = stringResource(id = R.string.app_name),
            modifier = Modifier.padding(4.dp)
        )
        else Text(text = "")


        EmailInput(
            modifier = Modifier.focusRequester(passwordFocusRequest),
            emailState = email,
            enabled = !loading && serverUserNameEnabled,
        )

        Spacer(modifier = Modifier.size(16.dp))

        // Hidden in DN mode, which also removes the keyboard Done path. In that mode, submission
        // goes only through the button.
        if (!dnEnabled) {
            PasswordInput(
                modifier = Modifier
                    .focusRequester(passwordFocusRequest),
                passwordState = password,
                placeholder = stringResource(id = R.string.conf_password),
                enabled = !loading && serverPasswordEnabled,
                passwordVisibility = passwordVisibility,
                onAction = KeyboardActions { // this is the click through the keyboard 'Done' button
                    // The keyboard Done action does nothing while the form is invalid. Otherwise
                    // it submits the same trimmed values as the button.
                    if (!valid) return@KeyboardActions
                    onDone.invoke(
                        email.value.trim(),
                        password.value.trim(),
                        cellNumber.value.trim(),
                        isCellNumberFormat
                    )
                },
            )
        }

        ExpandableCellNumberInput(
            cellNumberState = cellNumber,
            isCellNumberFormat = isCellNumberFormat,
            enabled = !loading && cellNumberEnabled,
        )

        Spacer(modifier = Modifier.size(16.dp))


        // The form's validity is passed as the button's loading parameter. The click lambda calls
        // onDone without checking valid itself, then hides the keyboard.
        SubmitButton(
            textId = stringResource(id = R.string.service_status).uppercase(
                Locale.ROOT
            ),
            loading = valid
        ) {
            onDone.invoke(
                email.value.trim(),
                password.value.trim(),
                cellNumber.value.trim(),
                isCellNumberFormat
            )
            keyboardController?.hide()
        }
        Spacer(modifier = Modifier.size(16.dp))


        // Driven by the loading parameter, which the caller takes from loadingFlow.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(32.dp),
                color = osmoGreen
            )
        }
    }

}

// a helper function that checks that all permissions are in place
fun showDialogFragment(context: Context, viewModel: LoginScreenViewModel, onDone: () -> Unit = {}) {


    // A context that is not a FragmentActivity skips the permission check and goes straight to
    // onDone.
    val activity = context as? FragmentActivity
    if (activity != null && PermissionManager.shouldDisplayPermissionScreen(activity)) {
        Log.d("[LoginScreen]", "userSignInSetTrue: missing permissions")
        val permissions = PermissionsFragment()
        // The extra lets PermissionsFragment tell that it was opened from this Compose flow.
        permissions.arguments = Bundle().apply {
            putString(
                "com.torrovo.osmo.extra.PERMISSIONS_FROM_COMPOSE",
                "Compose"
            )
        }
        val fm =
            (context as FragmentActivity).supportFragmentManager
        permissions.show(fm, "dialog")

        // When the permission dialog is shown, onDone is not called. Instead the view model
        // navigates on and the spinner is dismissed.
        viewModel.onNavigateToScreen()
        // Dismiss spinner
        viewModel.setProgressToDismiss()
    } else {
        onDone()
    }
}

/**
 * Starts FragmentHostActivity with a QR-scanner flag and a fragment id as extras. NO_HISTORY
 * removes the activity from the back stack once the user leaves it, and EXCLUDE_FROM_RECENTS keeps
 * it out of the recents list.
 */
fun showQrFragment(context: Context) {
    val intent = Intent(context, FragmentHostActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        putExtra(
            "com.torrovo.osmo.extra.OPEN_QR_SCANNER_FROM_COMPOSE",
            true
        )
        putExtra("fragment_id", "barcode_scanner_fragment")
    }
    ContextCompat.startActivity(context, intent, null)

}

/**
 * Same launch pattern as showQrFragment, but the extras select the settings fragment.
 * MainLoginScreen's settings action calls it.
 */
fun showSettingsFragment(context: Context) {
    val intent = Intent(context, FragmentHostActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        putExtra(
            "com.torrovo.osmo.extra.OPEN_SETTINGS_FROM_COMPOSE",
            true
        )
        putExtra("fragment_id", "settings_fragment")
    }
    ContextCompat.startActivity(context, intent, null)
}
