/*
 * Exposes the screen sharing URL and status for the UI by reusing LiveData owned by the
 * Conferencing and CallControl singletons. Each action first refreshes the current conference from
 * CallControl, then passes its ID to ScreenShare or Conferencing.
 */
package com.fennora.osmo.viewmodels

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fennora.osmo.restservice.itemdata.DataConference
import com.fennora.osmo.restservice.servlet.CallControl
import com.fennora.osmo.restservice.servlet.Conferencing
import com.fennora.osmo.restservice.servlet.ScreenShare
import com.fennora.osmo.util.GeneralUtils

class ScreenSharingViewModel : ViewModel() {
    var webViewUrl: MutableLiveData<String> = MutableLiveData()
    /**
     * Both fields are replaced in init by the singletons' own LiveData, so observers watch the
     * shared instances.
     */
    var screenShareStatus: LiveData<String> = MutableLiveData()
    /**
     * This is a snapshot taken at construction; each action re-reads it before use.
     */
    var conference: DataConference? = CallControl.getInstance().getExistingConference()


    init {
        webViewUrl = Conferencing.getInstance().getScreenShareUrl()
        screenShareStatus = CallControl.getInstance().getScreenShareStatusString()
    }

    private fun queryActiveScreenShare() {
        ScreenShare.getInstance().getActiveScreenShare()
    }

    private fun refreshConference() {
        conference = CallControl.getInstance().getExistingConference()
    }

    fun addWebRtcAccount() {
        refreshConference()
        // If there is no existing conference, no WebRTC account is created.
        conference?.let {
            ScreenShare.getInstance().createWebRtcAccount(
                GeneralUtils.getUserFirstName(), GeneralUtils.getUserLastName(),
                it.confID
            )
        }
    }

    fun checkActiveScreenShare() {
        // Each call posts its own query, which runs 4000 ms later on the main thread.
        Handler(Looper.getMainLooper()).postDelayed({ queryActiveScreenShare() }, 4000)
    }

    fun showScreenSharing() {
        var conferenceID: String
        refreshConference()
        // Without an existing conference, the ID from ScreenShare's getConfId121 is used instead.
        conference?.let {
            conferenceID = it.confID
        } ?: kotlin.run {
            conferenceID = ScreenShare.getInstance().getConfId121()
        }
        Conferencing.getInstance().getConferenceData(conferenceID, null)
    }

    companion object
}
