/*
 * Builds the ongoing call notification from the current call in OsmoService.sip and from the sound
 * manager's speaker and Bluetooth state. Each build first makes sure the channel exists, then
 * derives an audio route, status text, icon, title and timestamp. It adds speaker, mute and hangup
 * actions that broadcast to NotificationsActionReceiver, and a full-screen intent that opens the
 * call screen. createIncomingCallNotification returns the notification for a foreground service,
 * while showIncomingCallNotification posts it under the same id. Nothing is cached; every build
 * rereads the live call state.
 */
package com.torrovo.osmo.call.service

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.fennora.osmo.cc.CallStateKeeper
import com.fennora.osmo.cc.SipEngine
import com.fennora.osmo.log.Log
import com.fennora.osmo.phone.NotificationsActionReceiver
import com.fennora.osmo.ui.OsmoService
import com.torrovo.osmo.R
import com.torrovo.osmo.call.audio.SoundManager
import com.torrovo.osmo.ui.base.viewmodel.BaseViewModel
import com.torrovo.osmo.util.IntentUtil

class CallNotification {

    fun createIncomingCallNotification(context: Context): Notification {
        return buildNotification(context, getPhoneNumber(), getVideoMode())
    }

    fun showIncomingCallNotification(context: Context) {
        // Posting under CALL_NOTIFICATION_ID replaces a notification already shown under that id,
        // including the foreground one started by CallService.
        postNotification(context, getPhoneNumber(), getVideoMode())
    }

    private fun buildNotification(context: Context, info: String, videoMode: Int?): Notification {
        // Runs before the builder so that on API 26 and later the channel exists before a
        // notification targets it; calling it again with the same id does not fail.
        createNotificationChannel2(context)

        val state = getAudioRoute(context)
        val callPendingIntent = createCallPendingIntent(context, info, videoMode)

        val statusText = getCallStatusText(context, state)
        val routeIcon = getRouteIcon(state)
        val speakerAction = createSpeakerAction(context)
        val muteAction = createMuteAction(context)
        val hangupAction = createHangupAction(context)
        val contactName = getContactName(context)
        val callDate = getCallDate()
        // A call with no date, or a date of 0, gets the current time, so the chronometer counts
        // from now.
        val notificationTime = resolveWhen(callDate)

        // setUsesChronometer turns the when value into the start of an elapsed-time counter, and
        // setOnlyAlertOnce keeps repeated updates from alerting again.
        val notification = NotificationCompat.Builder(context, CALL_CHANNEL_ID)
            .setContentText(statusText)
            .setContentTitle(contactName)
            .setSmallIcon(routeIcon)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setWhen(notificationTime)
            .setUsesChronometer(true)
            .setColorized(true)
            .setColor(ContextCompat.getColor(context, R.color.accent))
            .setLights(ContextCompat.getColor(context, R.color.accent), 300, 1000)
            .addAction(speakerAction)
            .addAction(muteAction)
            .addAction(hangupAction)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .setContentIntent(callPendingIntent)
            .setFullScreenIntent(callPendingIntent, true)
            .build()

        return notification
    }

    private fun postNotification(context: Context, info: String, videoMode: Int?) {
        val notification = buildNotification(context, info, videoMode)
        Log.i("CallNotification", "Incoming call notification for $info")

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(CALL_NOTIFICATION_ID, notification)
    }

    /**
     * Checks run in order, so hold wins over speaker, speaker over Bluetooth, and Bluetooth over
     * mute alone. For example, speaker on and muted gives the speaker and muted strings joined by
     * a comma, while no special route or mute falls back to the call title.
     */
    private fun getCallStatusText(context: Context, audioRoute: Int): String {
        return when {
            audioRoute == ROUTE_HOLD -> context.getString(R.string.on_hold)
            getSoundManager2(context).isSpeakerphoneOn() && isMuted() ->
                "${context.getString(R.string.speaker)}, ${context.getString(R.string.call_muted)}"
            getSoundManager2(context).isSpeakerphoneOn() && !isMuted() ->
                context.getString(R.string.speaker)
            getSoundManager2(context).isBluetoothScoOn() -> context.getString(R.string.bluetooth)
            isMuted() -> context.getString(R.string.call_muted)
            else -> getCallTitle(context)
        }
    }

    /**
     * Unknown routes fall back to the phone icon, the same as earpiece.
     */
    private fun getRouteIcon(audioRoute: Int): Int {
        return when (audioRoute) {
            ROUTE_EARPIECE -> R.drawable.ic_general_phone
            ROUTE_SPEAKER -> R.drawable.ic_general_loud
            ROUTE_HOLD -> R.drawable.ic_phone_paused
            ROUTE_BLUETOOTH -> R.drawable.ic_phone_bluetooth
            ROUTE_MUTED -> R.drawable.ic_general_mic_off
            else -> R.drawable.ic_general_phone
        }
    }

    private fun getCallTitle(context: Context): String {
        // Only a ringing call reads as incoming; any other state, or no call at all, reads as in
        // progress.
        return when (OsmoService.sip?.call?.state) {
            SipEngine.CallState.RINGING -> context.getString(R.string.incoming_call)
            else -> context.getString(R.string.call_in_progress)
        }
    }

    private fun getContactName(context: Context): String {
        // An empty display name is turned into null so that it falls back to the in-progress
        // string, just as a missing one does.
        return OsmoService.sip?.call?.contactData?.displayName?.ifEmpty { null }
            ?: context.getString(R.string.call_in_progress)
    }

    private fun getCallDate(): Long? {
        return OsmoService.sip?.call?.date
    }

    private fun resolveWhen(date: Long?): Long {
        return when {
            date == null || date == 0L -> System.currentTimeMillis()
            else -> date
        }
    }

    private fun getPhoneNumber(): String {
        // Empty when there is no call or no number; this value goes into the call-screen intent
        // and the log line.
        return OsmoService.sip?.call?.contactData?.phoneNumber ?: ""
    }

    /**
     * Hold takes priority over mute, and mute over speaker. A muted call on speaker therefore gets
     * the mute icon, while its status text still mentions the speaker.
     */
    private fun getAudioRoute(context: Context): Int {
        return when {
            isOnHold() -> ROUTE_HOLD
            isMuted() -> ROUTE_MUTED
            getSoundManager2(context).isSpeakerphoneOn() -> ROUTE_SPEAKER
            else -> ROUTE_EARPIECE
        }
    }

    private fun isOnHold(): Boolean {
        return OsmoService.sip?.call?.state == SipEngine.CallState.HOLDING
    }

    private fun isMuted(): Boolean {
        return OsmoService.sip?.call?.isMute() ?: false
    }

    private fun getVideoMode(): Int {
        return OsmoService.sip?.call?.videoMode ?: 0
    }

    private fun createCallPendingIntent(context: Context, info: String, videoMode: Int?): PendingIntent {
        val intent = CallStateKeeper.launchCallScreenIntent(context, info, "", videoMode)
        Log.d("[CallNotification]", "callPendingIntent")
        // The millisecond clock cut down to an Int is used as the request code, so builds made in
        // different milliseconds get separate PendingIntents.
        val uniqueCode = System.currentTimeMillis().toInt()
        return PendingIntent.getActivity(context, uniqueCode, intent, IntentUtil.oneShotFlag())
    }

    private fun createSpeakerAction(context: Context): NotificationCompat.Action {
        val pendingIntent = createBroadcastPendingIntent(
            context,
            "com.torrovo.osmo.action.HANDLE_SPEAKER_NOTIFICATION",
            REQUEST_CODE_SPEAKER
        )
        return NotificationCompat.Action.Builder(
            R.drawable.ic_general_loud,
            context.getString(R.string.speaker_notification_button),
            pendingIntent,
        ).setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_NONE).build()
    }

    private fun createMuteAction(context: Context): NotificationCompat.Action {
        // Read once to choose the label, icon and semantic action; the broadcast action and
        // request code are the same in both branches.
        val isCallMuted = OsmoService.sip?.call?.isMute() == true
        val pendingIntent = createBroadcastPendingIntent(
            context,
            "com.torrovo.osmo.action.HANDLE_MUTE_NOTIFICATION",
            REQUEST_CODE_MUTE
        )

        return if (isCallMuted) {
            NotificationCompat.Action.Builder(
                R.drawable.ic_general_mic_on,
                context.getString(R.string.unmute),
                pendingIntent,
            ).setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_UNMUTE).build()
        } else {
            NotificationCompat.Action.Builder(
                R.drawable.ic_general_mic_off,
                context.getString(R.string.mute),
                pendingIntent,
            ).setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_MUTE).build()
        }
    }

    private fun createHangupAction(context: Context): NotificationCompat.Action {
        val pendingIntent = createBroadcastPendingIntent(
            context,
            "com.torrovo.osmo.action.HANDLE_END_NOTIFICATION",
            REQUEST_CODE_END
        )
        return NotificationCompat.Action.Builder(
            R.drawable.ic_general_hangup,
            context.getString(R.string.endCall),
            pendingIntent,
        ).setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_NONE).build()
    }

    /**
     * The explicit component and the action string identify the button, and each button's own
     * request code keeps its PendingIntent separate.
     */
    private fun createBroadcastPendingIntent(
        context: Context,
        callAction: String,
        requestCode: Int
    ): PendingIntent {
        val intent = Intent(context, NotificationsActionReceiver::class.java).apply {
            action = callAction
        }

        return PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            IntentUtil.updateCurrentFlag()
        )
    }

    private fun createNotificationChannel2(context: Context) {
        // Notification channels exist only from API 26, so older versions skip this step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val channel = NotificationChannel(
            CALL_CHANNEL_ID,
            context.getString(R.string.voip_call),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            // Public lock screen visibility lets the call details appear over the lock screen.
            lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
        }

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    private fun getSoundManager2(context: Context): SoundManager {
        // A new BaseViewModel is built from the application context on every call, only to reach
        // the sound manager through its repository. One notification build can call this up to
        // four times.
        val viewModel = BaseViewModel((context.applicationContext as Application))
        return viewModel.repository.callStateManager.soundManager
    }

    companion object {
        const val CALL_CHANNEL_ID = "com.torrovo.osmo.call"
        /**
         * CallService uses the same id for startForeground, so posts here update the foreground
         * notification.
         */
        const val CALL_NOTIFICATION_ID = 1

        // Audio route states used to pick the status text and the small icon
        private const val ROUTE_EARPIECE = 0
        private const val ROUTE_SPEAKER = 1
        private const val ROUTE_HOLD = 2
        private const val ROUTE_BLUETOOTH = 3
        private const val ROUTE_MUTED = 4

        /**
         * Request codes for the three action broadcasts, one per button.
         */
        private const val REQUEST_CODE_SPEAKER = 1
        private const val REQUEST_CODE_MUTE = 2
        private const val REQUEST_CODE_END = 3
    }
}
