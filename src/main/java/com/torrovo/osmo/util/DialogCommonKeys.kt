/*
 * Request and Result name the keys; Confirm and Cancel are the results.
 */
package com.torrovo.osmo.util

enum class DialogCommonKeys {
    Request, Result,
    Confirm, Cancel
}
