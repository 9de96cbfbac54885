/*
 * Backs a login screen through three separate paths. The first starts a login with stored
 * credentials and follows RestService's shared login state. The second runs an OAuth
 * authorization-code flow with AppAuth: a browser intent goes out on a channel, the response is
 * turned into a token exchange, and success is announced on another channel. The third saves
 * account settings by trimming input, resolving the server, writing encrypted preferences, and
 * tearing down and restarting engines when credentials change. The UI reads loading, Keycloak,
 * save-progress and wrong-password state from StateFlows. It collects one-shot intents and events
 * from channel-backed flows.
 */
package com.torrovo.osmo.login.my2fa.compose.login.login

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager

import com.fennora.osmo.ServerAddress
import com.fennora.osmo.cc.UCEngine
import com.fennora.osmo.restservice.connection.RestService
import com.fennora.osmo.securityutils.OsmoCrypto
import com.fennora.osmo.settings.DefaultPrefs
import com.fennora.osmo.settings.SecurePrefs
import com.fennora.osmo.ui.AccountSettingsActivity.PrivateData
import com.fennora.osmo.ui.FailureDetail
import com.fennora.osmo.ui.OsmoService
import com.fennora.osmo.util.UserLoginHandler
import com.torrovo.osmo.R
import com.torrovo.osmo.login.my2fa.data.auth.AuthRepository
import com.torrovo.osmo.login.my2fa.data.auth.TokenStorage

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.Channel.Factory.BUFFERED
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenRequest

/**
 * Most state lives in private mutable flows. Only read-only views are exposed, but
 * keycloakUiState, authRepository and authSuccessChannel stay internal.
 */
@Suppress("DEPRECATION", "TooKotlinAbbreviation", "MagicNumber")
class LoginScreenViewModel(
    application: Application
) : AndroidViewModel(application) {
    /**
     * Holds an AppAuth service tied to the application; onCleared disposes of it, so it must not
     * be used after the view model is cleared.
     */
    internal val authService: AuthorizationService = AuthorizationService(application)

    /**
     * Drives the progress indicator. It is set true by a Loading login state or
     * setProgressToLoading, and false by errors, success, any other login state and
     * setProgressToDismiss.
     */
    private val loadingState = MutableStateFlow(false)
    /**
     * Moves Idle -> Saving -> SavedSuccessfully or Error during saveAccountSettings;
     * onNavigateToScreen puts it back to Idle.
     */
    private val accountSaveFlow = MutableStateFlow<AccountSaveState>(AccountSaveState.Idle)
    /**
     * LiveData from the shared RestService turned into a Flow; getGeneralInfo fills it and
     * onServerError resets it to Empty.
     */
    private val genInfoFlow = RestService.getInstance().genInfoState.asFlow()

    /**
     * Empty until the OAuth flow ends, then Success after a token exchange or Error;
     * onFinishScreenKeyCloak returns it to Empty.
     */
    internal val keycloakUiState = MutableStateFlow<KeycloakUiState>(KeycloakUiState.Empty)
    private val keycloakUiStateFlow: StateFlow<KeycloakUiState> = keycloakUiState
    private val wrongPasswordAlert = MutableStateFlow(false)
    private val wrongPasswordAlertFlow = wrongPasswordAlert.asStateFlow()

    internal val authRepository = AuthRepository(application)
    /**
     * Buffered channels let the non-suspending senders below hand over an intent or event without
     * waiting while no collector is active; receiveAsFlow gives each item to one collector only.
     */
    private val openAuthPageChannel = Channel<Intent>(BUFFERED)
    internal val authSuccessChannel = Channel<Unit>(BUFFERED)
    private val logoutPageChannel = Channel<Intent>(BUFFERED)
    private val logoutCompletedChannel = Channel<Unit>(BUFFERED)

    /**
     * Returns nothing; the answer arrives through genInfoState.
     */
    fun getGeneralInfo() {
        RestService.getInstance().requestServerGeneralInfo()
    }

    /**
     * Writes the preference only when the value differs from the stored one; a null entry is
     * compared and written as it is.
     */
    private fun saveCellOverride(activity: Context, originalCellOverrideNumber: String, cellNumberTemp: String?) {
        if (cellNumberTemp != originalCellOverrideNumber) {
            DefaultPrefs.setStringPreference(activity, "cell_override", cellNumberTemp)
        }
    }

    // The loops below trim characters <= ' ' from both ends.
    @Suppress("EmptyCatchBlock", "LoopWithTooManyJumpStatements")
    private fun trimPassword(accountData: AccountSaveData, data: PrivateData) {
        // When the entered password is blank, the stored password is trimmed instead, so an empty
        // field keeps the saved one.
        if (accountData.passwordString.isNotBlank()) {
            var i = 0
            var len = accountData.passwordString.length - 1
            var stopTrim = false
            val societies = accountData.passwordString
            // Phase one moves i past leading characters; after the first visible one, phase two
            // moves len back past trailing ones. Example "  ab " (len 4): i stops at 2, len drops
            // to 3, result "ab". An all-blank string ends with i = len + 1 and yields "".
            while (i <= len) {
                val ch = if (!stopTrim) societies[i] else societies[len]
                if (!stopTrim) {
                    if (ch.code <= ' '.code) {
                        i++
                    } else {
                        stopTrim = true
                    }
                } else {
                    if (ch.code <= ' '.code) {
                        len--
                    } else {
                        break
                    }
                }
            }
            // The trimmed result goes into oldPassword, which saveAccountSettings then reads as
            // the password to store.
            data.oldPassword = societies.subSequence(i, len + 1).toString()
        } else {
            var i = 0
            var len = data.oldPassword.length - 1
            var stopTrim = false
            val societies = data.oldPassword
            while (i <= len) {
                val ch = if (!stopTrim) societies[i] else societies[len]
                if (!stopTrim) {
                    if (ch.code <= ' '.code) {
                        i++
                    } else {
                        stopTrim = true
                    }
                } else {
                    if (ch.code <= ' '.code) {
                        len--
                    } else {
                        break
                    }
                }
            }
            data.oldPassword = societies.subSequence(i, len + 1).toString()
        }
    }

    @Suppress("LoopWithTooManyJumpStatements")
    private fun prepareServerAddress(accountData: AccountSaveData, data: PrivateData) {
        // A null or blank server entry falls back to the stored server address, so entryString
        // always ends up holding one of the two, trimmed.
        if (accountData.serverString.isNullOrBlank()) {
            var i = 0
            var len = data.oldServerAddr.length - 1
            var stopTrim = false
            val societies = data.oldServerAddr
            while (i <= len) {
                val ch = if (!stopTrim) societies[i] else societies[len]
                if (!stopTrim) {
                    if (ch.code <= ' '.code) {
                        i++
                    } else {
                        stopTrim = true
                    }
                } else {
                    if (ch.code <= ' '.code) {
                        len--
                    } else {
                        break
                    }
                }
            }
            data.entryString = societies.subSequence(i, len + 1).toString()
        } else {
            // Copied into a local so the null check below applies to the value that is trimmed.
            val societies = accountData.serverString
            if (societies != null) {
                var i = 0
                var len = societies.length - 1
                var stopTrim = false
                while (i <= len) {
                    val ch = if (!stopTrim) {
                        societies[i]
                    } else {
                        societies[len]
                    }
                    if (!stopTrim) {
                        if (ch.code <= ' '.code) {
                            i++
                        } else {
                            stopTrim = true
                        }
                    } else {
                        if (ch.code <= ' '.code) {
                            len--
                        } else {
                            break
                        }
                    }
                }
                data.entryString = societies.subSequence(i, len + 1).toString()
            }
        }
        // The resolved address decides the later branches in saveAccountSettings: isUnknown
        // aborts, isHTTP and isSIP reshape the DN and pick the engine.
        data.serverIP = ServerAddress.getServerIP(data.entryString)
    }

    @Suppress("EmptyCatchBlock", "LoopWithTooManyJumpStatements")
    private fun trimSubscriberDn(accountData: AccountSaveData, data: PrivateData) {
        // Same rule as the password: a blank entry keeps and re-trims the stored DN, and the
        // result lands in oldSubDN for use as the deskphone DN.
        if (accountData.subscriberString.isNotBlank()) {
            var i = 0
            var len = accountData.subscriberString.length - 1
            var stopTrim = false
            val societies = accountData.subscriberString
            while (i <= len) {
                val ch = if (!stopTrim) societies[i] else societies[len]
                if (!stopTrim) {
                    if (ch.code <= ' '.code) {
                        i++
                    } else {
                        stopTrim = true
                    }
                } else {
                    if (ch.code <= ' '.code) {
                        len--
                    } else {
                        break
                    }
                }
            }
            data.oldSubDN = societies.subSequence(i, len + 1).toString()
        } else {
            var i = 0
            var len = data.oldSubDN.length - 1
            var stopTrim = false
            val societies = data.oldSubDN
            while (i <= len) {
                val ch = if (!stopTrim) societies[i] else societies[len]
                if (!stopTrim) {
                    if (ch.code <= ' '.code) {
                        i++
                    } else {
                        stopTrim = true
                    }
                } else {
                    if (ch.code <= ' '.code) {
                        len--
                    } else {
                        break
                    }
                }
            }
            data.oldSubDN = societies.subSequence(i, len + 1).toString()
        }
    }

    /**
     * The login state is reset to Empty so the LiveData does not hand ErrorPasswordChange again to
     * a later collector, which first receives the latest value.
     */
    private fun showWrongPasswordAlert() {
        setShouldShowAlertForWrongPassword(true)
        RestService.getInstance().loginState.postValue(LoginState.Empty)
    }

    /**
     * On a failed login the service is restarted and the shared state is cleared, so the next
     * attempt starts from Empty.
     */
    private fun onLoginError(activity: Context) {
        loadingState.value = false
        OsmoService.restartOsmoService(activity)
        RestService.getInstance().loginState.postValue(LoginState.Empty)
    }

    /**
     * Unlike finishLoginSuccess, this leaves the shared login state as it is. The context must be
     * an Activity, or the cast throws.
     */
    private fun finishWithSuccess(activity: Context) {
        Log.d("[LoginScreenViewModel]", "Success and finish")
        loadingState.value = false
        (activity as Activity).finishAffinity()
    }

    /**
     * Suspends for as long as its coroutine lives, mapping each LoginState to a UI action; Empty
     * and any other state only clear the progress flag.
     */
    private suspend fun observeLoginState(activity: Context) {
        RestService.getInstance().loginState.asFlow()
            .collect { state ->
                when (state) {
                    is LoginState.Error -> onLoginError(activity)
                    is LoginState.Success -> finishLoginSuccess(activity)
                    is LoginState.Loading -> loadingState.value = true
                    is LoginState.FakeSipCallback -> finishWithSuccess(activity)
                    is LoginState.ErrorPasswordChange -> showWrongPasswordAlert()
                    else -> loadingState.value = false
                }
            }
    }

    /**
     * Clears the shared state before closing the task, so reopening the screen does not see
     * Success again.
     */
    private fun finishLoginSuccess(activity: Context) {
        Log.d("[LoginScreenViewModel]", "Success and finish")
        loadingState.value = false
        RestService.getInstance().loginState.postValue(LoginState.Empty)
        (activity as Activity).finishAffinity()
    }

    /**
     * At most one login-state collector runs; startLoginFlow cancels the previous one, so repeated
     * taps do not stack handlers that would each act on the same state.
     */
    private var loginStateJob: Job? = null

    /**
     * The login is started first; its outcome comes back only through RestService.loginState,
     * which the launched coroutine watches.
     */
    private fun startLoginFlow(activity: Context, isKeyCloak: Boolean) {
        UserLoginHandler.startLoginProcess(activity)

        loginStateJob?.cancel()
        loginStateJob = viewModelScope.launch {
            observeLoginState(activity)
        }
    }

    private fun postAuthError(ex: AuthorizationException) {
        keycloakUiState.value = KeycloakUiState.Error("auth_canceled+ $ex")
    }

    /**
     * The exchange runs in viewModelScope. Success sets Success and then sends on
     * authSuccessChannel, which suspends only if its buffer is full. Any failure is reported as an
     * Error built from the exception's cause.
     */
    private fun exchangeToken(request: TokenRequest) {
        com.fennora.osmo.log.Log.d("[Oauth]", "3. Received code")
        viewModelScope.launch {
            runCatching {
                Log.d("[Oauth]", "4. Change code to token. Url = ${request.configuration.tokenEndpoint}")
                authRepository.performTokenRequest(authService, request)
            }.onSuccess {
                Log.d("[Oauth]", "successfully")
                keycloakUiState.value = KeycloakUiState.Success
                // The UI learns of success here, collecting authSuccessFlow, besides the state
                // change above.
                authSuccessChannel.send(Unit)
            }.onFailure { ex ->
                Log.d("[Oauth]", "failure")

                keycloakUiState.value = KeycloakUiState.Error("auth_canceled+ ${ex.cause}")
            }
        }
    }

    fun corruptAccessToken() {
        authRepository.corruptAccessToken()
    }

    /**
     * Releases the browser connection held by authService when the view model goes away.
     */
    override fun onCleared() {
        super.onCleared()
        authService.dispose()
    }

    /**
     * Returns the read-only view so callers cannot set the Keycloak state directly.
     */
    fun getKeycloakUiState() = keycloakUiStateFlow

    fun onFinishScreenKeyCloak() {
        keycloakUiState.value = KeycloakUiState.Empty
    }

    /**
     * Clears the progress flag, the save state and the Keycloak state in one call after an error
     * is shown.
     */
    fun onErrorResetState() {
        setProgressToDismiss()
        onNavigateToScreen()
        onFinishScreenKeyCloak()
    }

    /**
     * Without stored credentials the login goes ahead only when Keycloak support is declared;
     * otherwise a toast asks the user to sign in first.
     */
    fun onLogin(context: Context, hasKeycloakSupport: Boolean = false) {
        if (!SecurePrefs.hasCredentials(context) && !hasKeycloakSupport) {
            showSignInToast(context)
        } else {
            startLoginFlow(context, hasKeycloakSupport)
        }
    }

    fun onNavigateToScreen() {
        accountSaveFlow.value = AccountSaveState.Idle
    }

    private fun showSignInToast(context: Context) {
        Toast.makeText(context, R.string.sign_in_and_retry, Toast.LENGTH_SHORT).show()
    }

    /**
     * Step one of the OAuth flow. The repository builds the request for the user, and the
     * resulting intent is queued for the UI, which launches it from openAuthPageFlow. The
     * browser's answer comes back through handleAuthResponseIntent.
     */
    fun openLoginPage(username: String) {
        val customTabsIntent = CustomTabsIntent.Builder().build()
        val authRequest = authRepository.getAuthRequest(username)
        Log.d("[Oauth]", "1. Generated challenge=${authRequest.codeVerifierChallenge}")
        openAuthPageChannel.trySendBlocking(authService.getAuthorizationRequestIntent(authRequest, customTabsIntent))
        Log.d("[Oauth]", "2. Open auth page: ${authRequest.toUri()}")
    }

    /**
     * An exception in the intent wins over a response. If the intent carries neither, nothing
     * happens and the Keycloak state stays as it was. Both calls go to the view model passed in.
     */
    fun handleAuthResponseIntent(intent: Intent, viewModel: LoginScreenViewModel) {
        val ex = AuthorizationException.fromIntent(intent)
        val response = AuthorizationResponse.fromIntent(intent)

        val tokenRequest = response?.createTokenExchangeRequest()

        if (ex != null) {
            viewModel.postAuthError(ex)
        } else {
            tokenRequest?.let {
                viewModel.exchangeToken(it)
            }
        }
    }

    /**
     * Each queued item reaches one collector; items sent while none is collecting wait in the
     * buffer.
     */
    val openAuthPageFlow: Flow<Intent> = openAuthPageChannel.receiveAsFlow()
    val authSuccessFlow: Flow<Unit> = authSuccessChannel.receiveAsFlow()

    /**
     * Upcast so callers see a read-only StateFlow.
     */
    val accountSaveState = accountSaveFlow as StateFlow<AccountSaveState>
    val genInfoState = genInfoFlow

    /**
     * Reads the stored DN, password and cell override, decrypted, to prefill the form.
     */
    fun retrieveEmailAndPasswordAndCellIpData(context: Context): AccountSaveData {
        return AccountSaveData(
            null,
            SecurePrefs.getDecryptedDN(context),
            SecurePrefs.getDecryptedPassword(context),
            DefaultPrefs.getCellNumberOverride(context)
        )
    }


    fun retrieveServerIpData(context: Context): String {
        return SecurePrefs.getDecryptedServer(context)
    }

    @Suppress("LongMethod", "CyclomaticComplexMethod", "LoopWithTooManyJumpStatements")
    fun saveAccountSettings(context: Context, accountData: AccountSaveData) {
        // All work, including preference writes and engine shutdowns, runs in viewModelScope, and
        // every exception is caught below.
        viewModelScope.launch {
            try {
                accountSaveFlow.value = AccountSaveState.Saving
                val data = PrivateData()
                data.oldServerAddr = SecurePrefs.getDecryptedServer(context)
                data.oldSubDN = SecurePrefs.getDecryptedDN(context)
                data.oldPassword = SecurePrefs.getDecryptedPassword(context)
                // The stored values before trimming are kept to detect, further down, whether the
                // user changed any credential.
                val storedSubDN = data.oldSubDN
                val storedPassword = data.oldPassword
                var cellOverride: String? = null
                // The cell override is saved only when no server entry is given at all; an empty
                // string still skips this step.
                if (accountData.serverString == null) {
                    val originalOverride = DefaultPrefs.getCellNumberOverride(context)
                    cellOverride = accountData.cellNumberString
                    saveCellOverride(context, originalOverride, cellOverride)
                }
                // These must run before the checks below, which read serverIP, entryString,
                // oldSubDN and oldPassword from data.
                prepareServerAddress(accountData, data)
                trimSubscriberDn(accountData, data)
                trimPassword(accountData, data)
                var simpleDeskPhone: String = data.oldSubDN
                val simplePassword: String = data.oldPassword
                // An unresolved server stops the save before anything is written, sets failure bit
                // 7 and reports an Error.
                if (data.serverIP != null && data.serverIP!!.isUnknown) {
                    FailureDetail.setBit(7)
                    Log.w("[LoginScreenViewModel]", "Unable to resolve fqdn " + data.serverIP)
                    accountSaveFlow.value = AccountSaveState.Error("Error finding server ip isUnknown ")
                    return@launch
                }
                // On an HTTP server a bare DN gets a system suffix unless it already has @ or a
                // backslash. Example: "1234" becomes "1234@system".
                if (data.serverIP != null) {
                    if (data.serverIP!!.isHTTP && !simpleDeskPhone.contains("@") && !simpleDeskPhone.contains("\\")) {
                        simpleDeskPhone += "@system"
                    }
                }
                // On a SIP server the suffix is removed. Example: "1234@system" becomes "1234".
                if (data.serverIP != null && data.serverIP!!.isSIP) {
                    if (simpleDeskPhone.contains("@system")) {
                        simpleDeskPhone = simpleDeskPhone.substringBefore("@system")
                    }
                }
                val editor = (OsmoCrypto.getInstance(context) as OsmoCrypto).sharedPreferences.edit()
                editor?.putString("deskphone_dn", simpleDeskPhone)
                editor?.putString("server", data.entryString)
                editor?.putString("server_ip", data.serverIP?.ipString?.trim())
                // An empty password is not written, so the encrypted store keeps its old one.
                if (!simplePassword.equals("", ignoreCase = true)) {
                    editor?.putString("password", simplePassword)
                }
                // The flag is added only once, on the first save that finds it missing.
                if (!(OsmoCrypto.getInstance(context) as OsmoCrypto).sharedPreferences.contains("encrypted_data")) {
                    editor?.putBoolean("encrypted_data", true)
                }
                editor?.commit()
                if (data.serverIP != null && data.serverIP!!.isUnknown) {
                    accountSaveFlow.value = AccountSaveState.Error("Unable to resolve fqdn " + data.serverIP!!.ipString)
                    return@launch
                }
                var uceWasOn = false
                var osmoWasOn = false
                // A change to server, DN or password clears SIP settings, osmo_dn and OAuth
                // tokens, then logs out of any engine that was running. uceWasOn and osmoWasOn
                // record what ran so it can be restarted below.
                if ((data.oldServerAddr != data.entryString
                            || storedSubDN != simpleDeskPhone
                            || storedPassword != simplePassword)
                ) {
                    SecurePrefs.clearSipServerSettings(context)
                    (OsmoCrypto.getInstance(context) as OsmoCrypto).sharedPreferences.edit().remove("osmo_dn").commit()
                    // Clear tokens when credentials change
                    TokenStorage.getInstance(context).clearTokens()
                    if (data.serverIP != null && data.serverIP!!.isSIP) {
                        SecurePrefs.moveServerSettingsToSip(context)
                    }
                    if (OsmoService.isUCMode()) {
                        uceWasOn = true
                        UCEngine.instance(context).logout()
                        RestService.getInstance().logout()
                    }
                    OsmoService.initializeMode()
                    if (OsmoService.isOn()) {
                        osmoWasOn = true
                        OsmoService.sip?.shutdown()
                    }
                }

                // Marks that a first save has happened, whether or not credentials changed.
                val editor2 = PreferenceManager.getDefaultSharedPreferences(context).edit()
                editor2.putBoolean("first_login", false)
                editor2.commit()

                // Only the engine matching the new server type is restarted, and only if something
                // was running before. A SIP server restarts the SIP engine; an HTTP server logs
                // UCEngine in.
                if (data.serverIP != null && data.serverIP!!.isSIP) {
                    SecurePrefs.moveServerSettingsToSip(context)
                    if (osmoWasOn) {
                        OsmoService.startupSipEngine(context)
                    }
                } else if (data.serverIP != null && data.serverIP!!.isHTTP) {
                    if (osmoWasOn || uceWasOn) {
                        UCEngine.instance(context).login(context)
                    }
                }
                accountSaveFlow.value = AccountSaveState.SavedSuccessfully
            } catch (e: Exception) {
                com.fennora.osmo.log.Log.e("[LoginScreenViewModel]", "Error saving account settings", e)
                accountSaveFlow.value = AccountSaveState.Error(e.message ?: "Error saving account settings")
            }
        }
    }

    /**
     * Clears the server info and the save state so the screen can return to its idle form.
     */
    fun onServerError() {
        RestService.getInstance().genInfoState.value = GeneralInfoState.Empty
        onNavigateToScreen()
    }

    /**
     * Queues an end-session intent for the UI. When the browser returns, webLogoutComplete clears
     * the repository and signals logoutCompletedFlow.
     */
    fun logout() {
        Log.d("[Oauth]", "logout")
        val customTabsIntent = CustomTabsIntent.Builder().build()
        val intent = authService.getEndSessionRequestIntent(authRepository.getEndSessionRequest(), customTabsIntent)
        Log.d("[Oauth]", "2. logout auth page: ${intent}")
        logoutPageChannel.trySendBlocking(intent)
    }

    val logoutPageFlow: Flow<Intent> = logoutPageChannel.receiveAsFlow()

    /**
     * Local sign-out happens only here, after the web logout, and the completion event is queued
     * for the UI.
     */
    fun webLogoutComplete() {
        authRepository.logout()
        logoutCompletedChannel.trySendBlocking(Unit)
        Log.d("[Oauth]", "2. webLogoutComplete auth page: ")
    }

    val logoutCompletedFlow: Flow<Unit> = logoutCompletedChannel.receiveAsFlow()

    fun setProgressToLoading() {
        loadingState.value = true
    }

    fun setProgressToDismiss() {
        loadingState.value = false
    }

    val loadingFlow: Flow<Boolean> = loadingState.asStateFlow()

    /**
     * Raised by an ErrorPasswordChange login state; the UI clears it through
     * setShouldShowAlertForWrongPassword(false).
     */
    val shouldShowAlertForWrongPassword = wrongPasswordAlertFlow

    fun setShouldShowAlertForWrongPassword(isShouldShowAlert: Boolean) {
        wrongPasswordAlert.value = isShouldShowAlert
    }

    companion object
}
