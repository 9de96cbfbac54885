/*
 * Five argument-free callbacks that an implementing class must all provide.
 */
package com.torrovo.osmo.call.audio

interface BluetoothEvents {
    fun bluetoothConnected()
    fun bluetoothDisconnected()
    fun onAudioConnectedStateOff()
    fun onPlayOrPause()
    fun onNextOrPrevious()
}
