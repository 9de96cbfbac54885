/*
 * Bundles type, status and action codes; toString prints all three.
 */
package com.fennora.osmo.ui.items

class ErrorItem(
    val type: Int,
    val status: String,
    val action: Int) {

    override fun toString(): String {

        return "error: ($type, $status, $action)"

    }

}
