/*
 * Mutable account fields to be saved, of which only the server string may be null.
 */
package com.torrovo.osmo.login.my2fa.compose.login.login

data class AccountSaveData(
    var serverString: String? = "0.0.0.0", var subscriberString: String = "",
    var passwordString: String = "", var cellNumberString: String = ""
)
