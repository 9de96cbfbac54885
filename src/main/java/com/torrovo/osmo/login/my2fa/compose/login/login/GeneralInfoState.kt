/*
 * Holds one of four states; only Success carries a GeneralInformation and only Error carries a
 * message string.
 */
package com.torrovo.osmo.login.my2fa.compose.login.login

import net.norrilio.webclient.protobuf.general.GeneralInformation

sealed class GeneralInfoState {
    class Success(val info: GeneralInformation) : GeneralInfoState()
    class Error(val message: String) : GeneralInfoState()
    object Empty : GeneralInfoState()
    object Loading : GeneralInfoState()
}
