/*
 * Gives the UI a thin layer over the current call's sound manager. It exposes the selected audio
 * device as LiveData, reads the speakerphone state, and sends device choices to the sound manager.
 * Speaker toggling instead goes through the call state manager.
 */
package com.fennora.osmo.viewmodels

import android.app.Application
import androidx.lifecycle.LiveData
import com.fennora.osmo.log.Log
import com.torrovo.osmo.call.audio.AudioDevice
import com.torrovo.osmo.call.audio.AudioDeviceSelection
import com.torrovo.osmo.ui.base.viewmodel.BaseViewModel
import com.torrovo.osmo.ui.base.viewmodel.ViewModelProvider

class AudioViewModel(
    application: Application,
    viewModelProvider: ViewModelProvider = ViewModelProvider()

) : BaseViewModel(application, viewModelProvider) {

    fun audioDevice(): LiveData<AudioDeviceSelection> = repository.callStateManager.soundManager.audioDevice


    fun isSpeakerOn(): Boolean {
        return repository.callStateManager.soundManager.isSpeakerphoneOn()
    }

    fun setAudioTo(audioDevice: AudioDevice) {
        repository.callStateManager.soundManager.selectAudioDevice(audioDevice)
    }

    fun toggleSpeaker() {
        // The state is read fresh on every press, so the toggle flips whatever the sound manager
        // reports now.
        val speakerOn = isSpeakerOn()
        Log.d("AudioViewModel", "User pressed speaker, was $speakerOn")
        repository.callStateManager.setSpeakerphoneOn(!speakerOn)
    }

    companion object

}
