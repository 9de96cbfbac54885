/*
 * Holds all three tokens together, and none of them may be null.
 */
package com.torrovo.osmo.login.my2fa.data.auth.models

data class TokensModel(val accessToken: String,
                       val refreshToken: String,
                       val idToken: String)
