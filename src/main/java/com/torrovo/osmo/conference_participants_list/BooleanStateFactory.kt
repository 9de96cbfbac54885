/*
 * Supplies a new Compose boolean state that starts as false each time it is invoked.
 */
package com.torrovo.osmo.conference_participants_list

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object  BooleanStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> =  mutableStateOf(false)
}
