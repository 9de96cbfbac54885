/*
 * Drives the in-call screen. After binding views in onViewCreated, it reacts to LiveData from the
 * shared call, audio and screen-sharing view models and from CallControl to switch between
 * ringing, connected, held and disconnected layouts. Button clicks go out through CallManager, the
 * view models or the SIP engine on OsmoService, and their effects mostly come back through the
 * same observers. Per-call UI state such as mute, dialpad, video mode and screen-share visibility
 * lives in CallStateKeeper.callViewState. saveScreenShareUrl writes that state when the view goes
 * away, and refreshCallUi replays it on the next onViewCreated. Transfer, consult, move and
 * deflect first navigate to a separate screen, and the chosen action runs once callActionNumber is
 * set to a non-empty value.
 */
package com.fennora.osmo.ui.fragments

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import android.util.Pair
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.telderen.osmc.fragments.AppFragment
import com.fennora.osmo.Constants
import com.fennora.osmo.cc.Call
import com.fennora.osmo.cc.CallManager
import com.fennora.osmo.cc.CallStateKeeper
import com.fennora.osmo.cc.OsmoStateManager
import com.fennora.osmo.cc.SipEngine.CallState
import com.fennora.osmo.log.Log
import com.fennora.osmo.log.LogService
import com.fennora.osmo.phone.NotificationHandler
import com.fennora.osmo.restservice.itemdata.DataCall
import com.fennora.osmo.restservice.itemdata.DataConference
import com.fennora.osmo.restservice.servlet.CallControl
import com.fennora.osmo.restservice.servlet.Conferencing
import com.fennora.osmo.restservice.servlet.Contacts
import com.fennora.osmo.ui.OsmoService
import com.fennora.osmo.ui.listeners.DialPadListener
import com.fennora.osmo.viewmodels.AudioViewModel
import com.fennora.osmo.viewmodels.CallCommunicatorViewModel
import com.fennora.osmo.viewmodels.ScreenSharingViewModel
import com.torrovo.osmo.CallGraphDirections
import com.torrovo.osmo.R
import com.torrovo.osmo.call.audio.AudioDeviceSelection
import com.torrovo.osmo.conference_participants_list.ConferenceParticipantsListFragment
import com.torrovo.osmo.extension.activityViewModelBuilder
import com.torrovo.osmo.integration.Analytics
import com.torrovo.osmo.integration.GlideApp
import com.torrovo.osmo.phone.HapticFeedback
import com.torrovo.osmo.phone.ToneManager
import com.torrovo.osmo.util.permission.PermissionHandleListener
import com.torrovo.osmo.util.permission.PermissionManager
import com.torrovo.osmo.util.permission.PermissionType
import com.torrovo.osmo.widget.DigitsEditText
import com.torrovo.osmo.widget.LoadingView
import net.norrilio.webclient.protobuf.contact.Contact

class CallFragment : AppFragment() {
    /**
     * Main source of the call, call-state, video-mode and action LiveData observed in
     * onViewCreated. navigateToCallAction also posts the chosen action back into it.
     */
    internal val model: CallCommunicatorViewModel by activityViewModelBuilder {
        CallCommunicatorViewModel(application)
    }

    /**
     * Scoped to the activity through activityViewModels, so its webViewUrl and screenShareStatus
     * values outlive this fragment's view and are seen again when the view is recreated.
     */
    private val screenSharingViewModel: ScreenSharingViewModel by activityViewModels()

    private val audioViewModel: AudioViewModel by activityViewModelBuilder {
        AudioViewModel(application)
    }

    /**
     * init in onResume and deInit in onPause are paired on this shared instance. The
     * DialPadListener built in updateDialpadVisibility receives the same object, so dialpad tones
     * depend on the fragment being resumed.
     */
    private val toneManager = ToneManager.instance

    private val hapticFeedback = HapticFeedback()
    private lateinit var numberText: TextView
    private lateinit var displayName: TextView
    private lateinit var statusText: TextView
    private lateinit var muteButton: ImageView
    private lateinit var speakerButton: ImageView
    private lateinit var videoButton: ImageView
    private lateinit var moveButton: ImageView
    private lateinit var dialpadButton: ImageView
    private lateinit var endCallButton: ImageButton
    private lateinit var holdButton: ImageView
    private lateinit var answerCallButton: ImageButton
    private lateinit var answerVideoCallButton: ImageButton
    private lateinit var deflectButton: ImageButton
    private lateinit var screenShareButton: ImageView
    private lateinit var showScreenSharing: TextView
    private lateinit var elapsedTime: Chronometer
    private lateinit var localVideo: FrameLayout
    private lateinit var remoteVideo: FrameLayout
    private lateinit var switchCameraButton: ImageButton
    private lateinit var actionsLayout: LinearLayout
    /**
     * Set only by the callMessage observer. Many paths check isInitialized first because state and
     * video events can arrive before any Call has been delivered.
     */
    private lateinit var call: Call
    /**
     * Holds the title text of the chosen action, not a menu id. Menu selection, deflect clicks and
     * the callActionMsg observer all write it, and later code compares it against localized
     * strings to decide what to run.
     */
    private lateinit var callAction: String
    private lateinit var callActionNumber: String
    private lateinit var toolbar: Toolbar
    private lateinit var callFragmentLayout: RelativeLayout
    private lateinit var actionsAndButtons: LinearLayout
    private lateinit var callInfo: RelativeLayout
    private lateinit var inCallDialpad: ViewStub
    /**
     * Nullable and looked up only the first time the dialpad opens, because the view sits inside
     * the inCallDialpad ViewStub. It is cleared in onDestroyView.
     */
    private var digits: DigitsEditText? = null
    private var dialPadListener: DialPadListener? = null
    private lateinit var videoContainers: RelativeLayout
    /**
     * A ViewStub: setting it visible inflates it, and the web view inside can only be found after
     * that.
     */
    private lateinit var screenShareContainers: ViewStub
    private lateinit var destination: String
    private lateinit var contactImage: ImageView
    private lateinit var secureLockIcon: ImageView
    private lateinit var loadingView: LoadingView
    private lateinit var confParticipantsList: ImageButton
    /**
     * Stays null until the share is started and shown, because updateScreenShareVisibility looks
     * it up only then. It is destroyed and set to null together with the view.
     */
    private var screenShareWebView: WebView? = null
    /**
     * Last status received from screenSharingViewModel. Only the exact value STARTED makes the
     * screen-share controls visible; any other value hides them.
     */
    private var screenShareStatus: String = ""
    /**
     * Set when the live call is an alerting conference and cleared when an active conference with
     * a state arrives. While it is set, showConnectedState leaves the mute button disabled.
     */
    private var conferenceAlerting: Boolean = false

    companion object {
        const val FRAGMENT_ID = "call_fragment"
        private const val FRAGMENT_CLASS_TAG = "[CallFragment]"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(
            FRAGMENT_CLASS_TAG, "onCreate"
        )
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.call_screen, container, false)
    }

    override fun onCreateContextMenu(
        menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        super.onCreateContextMenu(menu, v, menuInfo)
        menu.setHeaderTitle(R.string.select_option)
        // Each item is offered only when CallStateKeeper allows it for the active call. Consult
        // and alternate are exclusive branches, so at most one of them appears. Item ids repeat
        // and are never read back, because onContextItemSelected dispatches on the title text.
        if (CallStateKeeper.isTransferPossible(CallControl.getInstance().activeCall)) {
            menu.add(0, 2, 0, R.string.transfer_call_title)
        }
        if (CallStateKeeper.isConsultTransferPossible()) {
            menu.add(0, 0, 0, R.string.consult_transfer_title)
        }
        if (CallStateKeeper.isConsultPossible(CallControl.getInstance().activeCall)) {
            menu.add(0, 4, 1, R.string.consult_call_title)
        } else if (CallStateKeeper.isAlternatePossible(CallControl.getInstance().activeCall)) {
            menu.add(0, 0, 1, R.string.alternate_call_title)
        }
        if (CallStateKeeper.isConferencePossible(CallControl.getInstance().activeCall)) {
            menu.add(0, 0, 2, R.string.conference_call_title)
        }
        if (CallStateKeeper.isMovePossible()) {
            menu.add(0, 1, 3, R.string.ds_move)
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        super.onContextItemSelected(item)
        // Stored so that the callActionNumber observer and navigateToCallAction know which action
        // is in progress.
        callAction = item.title.toString()

        Log.d(FRAGMENT_CLASS_TAG, "onContextItemSelected (" + item.itemId + ") - " + callAction)

        // Consult and move need a target number first, so here they only navigate. The
        // callActionNumber observer performs them once a non-empty number is set.
        if (callAction ==  requireContext().getString(R.string.consult_call_title) || callAction == requireContext().getString(R.string.ds_move)) {
            navigateToCallAction()
        } else if (callAction == requireContext().getString(R.string.transfer_call_title)) {
            // Transfer first puts the call on hold through CallManager, then opens the same target
            // screen.
            CallManager.sipHoldBeforeTransfer(requireActivity())
            navigateToCallAction()
        } else if (callAction == requireContext().getString(R.string.consult_transfer_title)) {
            // Consult transfer, alternate and conference need no target number, so they run at
            // once.
            CallManager.ucTransfer("")
        } else if (callAction == requireContext().getString(R.string.alternate_call_title)) {
            CallManager.alternate()
        } else if (callAction == requireContext().getString(R.string.conference_call_title)) {
            CallManager.conference()
        }

        // The item is always reported as handled, even when its title matched none of the
        // branches.
        return true
    }

    override fun onPause() {
        super.onPause()
        // The chronometer is not bound if the view was never created. onResume restarts it from
        // call.base, so stopping it here loses no elapsed time.
        if (this::elapsedTime.isInitialized) {
            elapsedTime.stop()
        }
        // Rotation is unlocked while paused, and onResume locks it back to portrait.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        toneManager.deInit()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onResume() {
        super.onResume()
        // Both checks are needed. The timer is bound in onViewCreated, but call arrives later
        // through callMessage. Taking the base from call.base ties the shown duration to the call,
        // not to when the screen resumed.
        if (this::elapsedTime.isInitialized && this::call.isInitialized) {
            elapsedTime.base = call.base
            elapsedTime.start()
        }

        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        toneManager.init()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        handleConfigurationChange(newConfig)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every lateinit view is bound here before the observers and click handlers below can use
        // it.
        endCallButton = view.findViewById(R.id.end_call)
        numberText = view.findViewById(R.id.number)
        displayName = view.findViewById(R.id.callee)
        muteButton = view.findViewById(R.id.mute)
        speakerButton = view.findViewById(R.id.speaker)
        answerCallButton = view.findViewById(R.id.answer_call)
        answerVideoCallButton = view.findViewById(R.id.answer_video_call)
        deflectButton = view.findViewById(R.id.deflect)
        screenShareButton = view.findViewById(R.id.screenShare)
        elapsedTime = view.findViewById(R.id.elapsed_time)
        videoButton = view.findViewById(R.id.video)
        moveButton = view.findViewById(R.id.move_options)
        dialpadButton = view.findViewById(R.id.keypad)
        statusText = view.findViewById(R.id.calling)
        holdButton = view.findViewById(R.id.hold)
        actionsLayout = view.findViewById(R.id.call_actions)
        callFragmentLayout = view.findViewById(R.id.call_fragment)
        actionsAndButtons = view.findViewById(R.id.actionsButtons)
        inCallDialpad = view.findViewById(R.id.incall_dialpad)
        callInfo = view.findViewById(R.id.callInfo)
        switchCameraButton = view.findViewById(R.id.switchCamera)
        localVideo = view.findViewById(R.id.localVideo)
        remoteVideo = view.findViewById(R.id.remoteVideo)
        videoContainers = view.findViewById(R.id.videoElements)
        screenShareContainers = view.findViewById(R.id.screenShareElements)
        contactImage = view.findViewById(R.id.call_image)
        secureLockIcon = view.findViewById(R.id.secure_lock)
        loadingView = view.findViewById(R.id.loadingView)
        showScreenSharing = view.findViewById(R.id.display_screen_share)
        confParticipantsList = view.findViewById(R.id.conference_participant_list)
        toolbar = view.findViewById(R.id.toolbar)

        // Controls that only apply to a connected call start disabled. enableActionButtons turns
        // them on when the state reaches ACTIVE.
        screenShareButton.isEnabled = false
        videoButton.isEnabled = false
        dialpadButton.isEnabled = false
        moveButton.isEnabled = false
        holdButton.isEnabled = false
        showScreenSharing.isEnabled = false

        videoButton.visibility = if (OsmoStateManager.isVideoSupported()) View.VISIBLE else View.GONE

        // Hidden until observeActiveConference sees a conferenced or muted participant.
        confParticipantsList.visibility = View.GONE

        // Registering moveButton lets its click listener open this fragment's context menu through
        // openContextMenu.
        registerForContextMenu(moveButton)
        observeLiveCall()
        observeActiveConference()

        val smartAudioSelection = audioViewModel.audioDevice()
        // The speaker button mirrors the current audio device selection, not its own clicks. A
        // toggleSpeaker request shows up only when this observer delivers a new selection.
        smartAudioSelection.observe(viewLifecycleOwner) { audioSelection: AudioDeviceSelection ->
            Log.i(FRAGMENT_CLASS_TAG, "AudioDevice is speaker " + audioSelection.isSpeakerOn())

            val isSpeakerOn = audioSelection.isSpeakerOn()
            speakerButton.isSelected = isSpeakerOn
            speakerButton.isActivated = isSpeakerOn
        }
        // A non-null contact replaces the shown number and destination when it has a business
        // phone. Its name is filled in only if no name is shown yet, so a name from the cache or
        // the call data is not overwritten. Its image is always reloaded.
        model.message.observe(viewLifecycleOwner) { contact: Contact? ->
            if (contact != null) {
                Log.d(FRAGMENT_CLASS_TAG,"UC Contacts filtering done")
                val businessPhone = contact.businessPhone
                if (businessPhone != null) {
                    destination = businessPhone
                    numberText.text = destination
                }

                if (displayName.text.isNullOrBlank()) {
                    updateDisplayName(contact)
                }
                loadContactImage(contact)
            }
        }

        /**
         * Updates the UI based on the current call state, with specific handling
         * for actions such as mute, hold, conference alerting, and video mode changes.
         */
        model.callSipStateMessage.observe(viewLifecycleOwner) { callState: CallState? ->
            val callStatus = if (this::call.isInitialized) call.status.toString() else ""
            Log.d(FRAGMENT_CLASS_TAG,
               "CallState observer $callState, $callStatus")
            // Each state selects one layout. After any state, including unmatched ones, the status
            // text, video layout and lock icon are refreshed. Example: HOLDING runs showHoldState,
            // then handleVideoMode with mode 2 or 3 keeps only the local video.
            when (callState) {
                CallState.DISCONNECTED -> finishCallScreen()
                CallState.OUTGOING -> resetIncomingButtons()
                CallState.RINGING -> showOngoingCallControls()
                CallState.ACTIVE -> showConnectedState()
                CallState.HOLDING -> showHoldState()
                CallState.ALERTING -> enableSpeakerAndMute()
                else -> Unit
            }
            updateCallStatusText()
            val videoMode = model.getCurrentVideoMode()
            // The false flag marks this as a call-state event, so a video mode of -1 here does not
            // open the incoming-video dialog.
            handleVideoMode(videoMode, callState!!, false)
            updateSecureLockIcon()
        }

        model.callMessage.observe(viewLifecycleOwner) { call: Call? ->
            if (call != null) {
                // Every Call update refreshes the number, destination and stored call. The timer
                // starts here when the call is already ACTIVE, because showConnectedState skips
                // the timer while call is not yet set.
                numberText.text = call.contactData.phoneNumber
                destination = call.contactData.phoneNumber
                this.call = call

                if (call.state === CallState.ACTIVE) {
                    elapsedTime.base = call.base
                    elapsedTime.start()
                    elapsedTime.visibility = View.VISIBLE
                }

                // Normalizing strips formatting, and only the last ten characters are compared, so
                // the same number with or without a country prefix finds the cached contact.
                // Example: "+1 (555) 123-4567" normalizes to "+15551234567" and is compared as
                // "5551234567". Shorter numbers are compared whole.
                val normalizedNumber = PhoneNumberUtils.normalizeNumber(call.contactData.phoneNumber)
                val compareNumber = normalizedNumber.takeLast(10)
                val ucContact = Contacts.getInstance().getContactFromCacheByNumber(compareNumber)

                // A matching cached contact wins over the call's own display name. The call's name
                // is used only when no cached contact matches.
                if (ucContact != null) {
                    loadContactImage(ucContact)
                    updateDisplayName(ucContact)
                } else if (!TextUtils.isEmpty(call.contactData.displayName)) {
                    displayName.text = call.contactData.displayName
                }

                // When no image URL can be built for the cached contact, including when there is
                // none, a REST lookup by the raw call number is requested from the model.
                if (Contacts.getContactsImgUrl(context, ucContact).isNullOrBlank()) {
                    model.retrieveContactFromRestByNumber(call.contactData.phoneNumber)
                }

                // Mute is read from the call on every update, so the button follows the call's
                // mute flag rather than the last click.
                CallStateKeeper.callViewState.mutePressed = this.call.isMute
                updateMuteState()
                updateCallStatusText()
            }
        }
        // Ignored until a Call is known, because handleVideoMode needs the call's state. The true
        // flag allows the incoming-video dialog for mode -1.
        model.callVideoState.observe(viewLifecycleOwner) { videoMode: Int? ->
            if (this::call.isInitialized) {
                if (videoMode != null) {
                    handleVideoMode(videoMode, call.state, true)
                }
            }
        }
        // Keeps callAction in step with the activity-scoped model, so a pending action is still
        // known after this fragment's view is recreated.
        model.callActionMsg.observe(viewLifecycleOwner) { actionMsg: String ->
            callAction = actionMsg
        }
        model.callActionNumber.observe(viewLifecycleOwner) { actionNumber: String ->
            callActionNumber = actionNumber
            // Runs only when both an action and a non-empty number are present, and it matches the
            // action by title text. Resetting the number to empty afterwards stops the same action
            // from running again when LiveData redelivers its value, for example to a recreated
            // view.
            if (this::callAction.isInitialized && this::callActionNumber.isInitialized && callActionNumber.isNotEmpty()) {
                if (callAction == requireContext().getString(R.string.consult_call_title)) {
                    CallManager.consult(requireActivity(), callActionNumber)
                } else if (callAction == requireContext().getString(R.string.transfer_call_title)) {
                    CallManager.transfer(requireActivity(), callActionNumber)
                } else if (callAction == requireContext().getString(R.string.alternate_call_title)) {
                    CallManager.alternate()
                } else if (callAction == requireContext().getString(R.string.conference_call_title)) {
                    CallManager.conference()
                } else if (callAction == requireContext().getString(R.string.ds_move)) {
                    CallManager.moveTo(requireActivity(), callActionNumber)
                } else if (callAction == requireContext().getString(R.string.deflect_call_title)) {
                    CallManager.deflect(requireActivity(), callActionNumber)
                }
                model.callActionNumber.value = ""
            }
        }

        model.callActionLoading.observe(viewLifecycleOwner) {
            // The loading overlay follows the model's action-loading state, including the reason
            // it shows.
            loadingView.setLoading(it.show, it.reason)
        }

        screenSharingViewModel.webViewUrl.observe(
            viewLifecycleOwner
        ) { url: String? ->
            if (!url.isNullOrEmpty()) {
                // Clears the URL held by Conferencing once it has been received here.
                Conferencing.getInstance().setScreenShareUrl("")
                // The page reloads only when the web view has no URL yet or a different one, so
                // posting the same URL again does not reload it. updateScreenShareVisibility must
                // run before setup, because it is what looks up the web view. While the view is
                // still null, setup and loadUrl do nothing.
                if (screenShareWebView?.url.isNullOrEmpty() || url != screenShareWebView?.url) {
                    updateScreenShareVisibility()
                    setupScreenShareWebView()
                    screenShareWebView?.loadUrl(url)
                }
            }
        }

        screenSharingViewModel.screenShareStatus.observe(
            viewLifecycleOwner
        ) { status: String? ->
            if (!status.isNullOrEmpty()) {
                // Only a change of status triggers a UI update; repeated deliveries of the same
                // status are skipped.
                if (status != screenShareStatus) {
                    screenShareStatus = status
                    updateScreenShareVisibility()
                }
            }
        }

        endCallButton.setOnClickListener(View.OnClickListener { v: View? ->
            endCallButton.setActivated(false)
            Log.i(FRAGMENT_CLASS_TAG,"User pressed endCall")
            endCall()
            endCallButton.setActivated(true)
        })

        muteButton.setOnClickListener(View.OnClickListener { v: View? ->
            val mute = !CallStateKeeper.callViewState.mutePressed
            CallStateKeeper.callViewState.mutePressed = mute
            model.mute(mute)
            val conference: DataConference? = CallControl.getInstance().existingConference

            val connectionId = conference?.connectionId
            if (conference != null && !connectionId.isNullOrBlank()) {
                if (mute) {
                    CallControl.getInstance().muteConferenceParticipant(connectionId)
                } else {
                    CallControl.getInstance().unmuteConferenceParticipant(connectionId)
                }
            }
            updateMuteState()
        })


        speakerButton.setOnClickListener(View.OnClickListener { v: View? ->
            audioViewModel.toggleSpeaker()
        })

        answerCallButton.setOnClickListener(View.OnClickListener { v: View? ->
            Log.i(FRAGMENT_CLASS_TAG,"User pressed answerCall")
            Analytics.logEventOccurrence("answer_voice_call")
            answerCall(false)
        })

        answerVideoCallButton.setOnClickListener(View.OnClickListener { v: View? ->
            Log.i(FRAGMENT_CLASS_TAG,"User pressed answerVideoCall")
            Analytics.logEventOccurrence("answer_video_call")
            answerCall(true)
        })

        holdButton.setOnClickListener(View.OnClickListener { v: View? ->
            context?.let { CallManager.holdCall(it) }
            CallStateKeeper.callViewState.showScreenSharePressed = !CallStateKeeper.callViewState.showScreenSharePressed
            updateScreenShareVisibility()
            screenShareWebView?.stopLoading()
        })

        // Opens the context menu registered for this button in onViewCreated.
        moveButton.setOnClickListener(View.OnClickListener { v: View? -> requireActivity().openContextMenu(v) })

        deflectButton.setOnClickListener(View.OnClickListener {
            // Deflect needs a target, so it only records the action and navigates. The
            // callActionNumber observer deflects once a number is set.
            callAction = requireContext().getString(R.string.deflect_call_title)
            navigateToCallAction()
        })

        dialpadButton.setOnClickListener(View.OnClickListener { v: View? ->
            CallStateKeeper.callViewState.dialpadPressed = !CallStateKeeper.callViewState.dialpadPressed
            updateDialpadVisibility()
        })

        videoButton.setOnClickListener(View.OnClickListener { v: View? ->
            if (PermissionManager.getPermissionsGeneric(
                    PermissionType.CAMERA,
                    requireActivity(),
                    object : PermissionHandleListener {
                        override fun onPermissionGranted() {
                            onVideoButtonPressed()
                        }
                    }
                )
            ) {
                onVideoButtonPressed()
            }
        })

        screenShareButton.setOnClickListener(View.OnClickListener { v: View? -> screenSharingViewModel.addWebRtcAccount() })

        showScreenSharing.setOnClickListener(View.OnClickListener { v: View? ->
            CallStateKeeper.callViewState.showScreenSharePressed = !CallStateKeeper.callViewState.showScreenSharePressed
            if (CallStateKeeper.callViewState.showScreenSharePressed) {
                screenSharingViewModel.showScreenSharing()
            }
            updateScreenShareVisibility()
        })

        switchCameraButton.setOnClickListener(View.OnClickListener { v: View? -> onCameraSwitchPressed() })

        // The participant list opens as a separate bottom sheet on the parent fragment manager.
        confParticipantsList.setOnClickListener(View.OnClickListener { v: View? ->  ConferenceParticipantsListFragment()
            .show(parentFragmentManager, "ConferenceParticipantsModalBottomSheet") })

        toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        // Replays the state kept in CallStateKeeper, then asks the screen-sharing model to check
        // for an active share.
        refreshCallUi()
        screenSharingViewModel.checkActiveScreenShare()
    }

    /**
     * Marks a conference as alerting when the live call is an alerting conference call.
     */
    private fun observeLiveCall() {
        val callLiveData = CallControl.getInstance().liveCall
        callLiveData.observe(
            viewLifecycleOwner
        ) { call: DataCall ->
            if (call.state == "ALERTING" && call.typeDevB == "CONFERENCE") {
                conferenceAlerting = true
            }
        }
    }

    /**
     * Observes the active conference state and adjusts UI elements
     * based on the presence of an active conference and participants.
     */
    private fun observeActiveConference() {
        val activeConference = CallControl.getInstance().activeConference
        activeConference.observe(
            viewLifecycleOwner
        ) { call: Pair<ArrayList<DataConference>, ArrayList<DataConference>> ->
            val previousConference = call.second
            // The pair carries the current conference list first and a history list second. Only
            // the first conference and its first participant are examined.
            val callConference = call.first

            if (!callConference.isNullOrEmpty() && !callConference[0].state.isNullOrBlank()) {
                conferenceAlerting = false

                val conference = callConference[0]
                val shouldHideConfList =
                    (conference.participantsList[0].state != "CONFERENCED" && conference.participantsList[0].state != "MUTED") || OsmoService.isSipOnlyConfigured(requireContext())
                confParticipantsList.visibility = if (shouldHideConfList) View.GONE else View.VISIBLE

                Log.d(FRAGMENT_CLASS_TAG,
                    "Previous state of active conference ${previousConference.map { it.participantsList[0].state }}")
                Log.d(FRAGMENT_CLASS_TAG,
                    "Current state of active conference ${callConference.map { it.participantsList[0].state }}")

                // This only enables mute; other states leave the button's enabled state as it was.
                if (conference.participantsList[0].state == "CONFERENCED" || (conference.participantsList[0].state) == "MUTED") {
                    muteButton.isEnabled = true
                }

                // Compares the second-to-last history entry with the current state, so at least
                // two entries are needed. Example: with three entries, index 1 is read; MUTED
                // there and CONFERENCED now unmutes locally, while the reverse change mutes. Both
                // paths keep the stored flag, the model and the button in step.
                if (previousConference.size > 1) {
                    val previousState =
                        previousConference[previousConference.size - 2].participantsList[0].state
                    if (previousState == "MUTED" && conference.participantsList[0].state == "CONFERENCED") {
                        CallStateKeeper.callViewState.mutePressed = false
                        model.mute(CallStateKeeper.callViewState.mutePressed)
                        updateMuteState()
                    }
                    if (previousState == "CONFERENCED" && conference.participantsList[0].state == "MUTED") {
                        CallStateKeeper.callViewState.mutePressed = true
                        model.mute(CallStateKeeper.callViewState.mutePressed)
                        updateMuteState()
                    }
                }
            }
        }
    }

    /**
     * Handles the camera switch button press and enables camera capture
     * once the camera permission is granted.
     */
    private fun onCameraSwitchPressed() {
        Log.v(FRAGMENT_CLASS_TAG,"Camera switch button pressed")
        LogService.writeLegibleLine(context, "User pressed Camera Switch Button")
        // Capture is switched on directly when getPermissionsGeneric returns true. When the grant
        // comes later through the listener, capture is switched on and a restart dialog is also
        // shown.
        if (PermissionManager.getPermissionsGeneric(
                PermissionType.CAMERA,
                requireActivity(),
                object : PermissionHandleListener {
                    override fun onPermissionGranted() {
                        OsmoService.sip?.setCaptureCamera(true)
                        PermissionManager.showRestartDialog(
                            requireActivity(),
                            R.string.restart_app,
                            R.string.ask_for_restart
                        )
                    }
                }
            )
        ) {
            OsmoService.sip?.setCaptureCamera(true)
        }
    }

    /**
     * Adds or removes video in the call when the video button is pressed.
     */
    private fun onVideoButtonPressed() {
        Log.v(FRAGMENT_CLASS_TAG,"Video button pressed")

        val videoMode = model.getCurrentVideoMode()
        // Modes below 2 (-1, 0 and 1) request mode 3, which handleVideoMode shows as both local
        // and remote video. Mode 3 asks for confirmation before removing video, and mode 2
        // requests mode 0. Any other value does nothing.
        if (videoMode < 2) {
            OsmoService.sip?.updateVideo(3, false)
        } else if (videoMode == 3) {
            activity?.let { CallManager.showRemoveVideoDialog(it) }
        } else if (videoMode == 2) {
            OsmoService.sip?.updateVideo(0, false)
        }
    }

    /**
     * Hides the incoming call buttons for an outgoing call.
     */
    private fun resetIncomingButtons() {
        hideIncomingCallButtons()
    }

    /**
     * Updates and shows relevant UI elements for an ongoing connected call,
     * including status, timer, and mute state.
     */
    private fun showConnectedState() {
        // Order matters: enableActionButtons turns mute on, and the conferenceAlerting check
        // afterwards may turn it off again. The timer starts only when a Call is known; otherwise
        // the callMessage observer starts it.
        resetIncomingButtons()
        enableActionButtons()
        statusText.visibility = View.GONE
        if (this::call.isInitialized) {
            elapsedTime.base = call.base
            elapsedTime.start()
            elapsedTime.visibility = View.VISIBLE
        }
        if (conferenceAlerting) muteButton.isEnabled = false
        showActionsLayout()
    }

    /**
     * Shows incoming call buttons and updates UI based on call parameters.
     */
    private fun showOngoingCallControls() {
        // Used for RINGING: the answer controls are shown and the in-call actions row is hidden.
        updateIncomingCallButtons()
        muteButton.isEnabled = true
        actionsLayout.visibility = View.GONE
    }

    /**
     * Shows the held call state: the hold button is active and the status reads holding.
     */
    private fun showHoldState() {
        // The status text replaces the timer while held. enableActionButtons clears the hold
        // activation once the call becomes active again.
        showActionsLayout()
        resetIncomingButtons()
        screenShareWebView?.stopLoading()
        holdButton.isEnabled = true
        holdButton.isActivated = true
        elapsedTime.visibility = View.GONE
        statusText.setText(R.string.holding)
        statusText.visibility = View.VISIBLE
    }

    /**
     * Enables the speaker and mute buttons while the call is alerting.
     */
    private fun enableSpeakerAndMute() {
        speakerButton.isEnabled = true
        muteButton.isEnabled = true
    }

    /**
     * Toggles dial pad visibility and initializes DigitsEditText if needed.
     */
    private fun updateDialpadVisibility() {
        // Reads the pressed flag instead of a parameter, so refreshCallUi can call it to restore
        // the dialpad.
        dialpadButton.isSelected = CallStateKeeper.callViewState.dialpadPressed
        dialpadButton.isActivated = CallStateKeeper.callViewState.dialpadPressed

        if (CallStateKeeper.callViewState.dialpadPressed) {
            // Showing the stub inflates it, which is why digits can only be found after this line.
            inCallDialpad.visibility = View.VISIBLE
            if (digits == null) {
                view?.let {
                    digits = it.findViewById(R.id.digits)
                    // The listener is built once per view, and onDestroyView sets it to null
                    // together with digits.
                    if (dialPadListener == null) {
                        dialPadListener = DialPadListener(
                            it,
                            toneManager,
                            digits!!,
                            hapticFeedback,
                            activity,
                            true
                        )
                    }
                    // Restores digits saved by saveScreenShareUrl. This runs only on the first
                    // opening after the view is created.
                    digits?.setText(CallStateKeeper.callViewState.dialpadDigits)
                }
            }
            // The dialpad takes the place of the call info, video and screen-share areas. Closing
            // it restores them, and the screen share only if it is marked as shown.
            callInfo.visibility = View.GONE
            videoContainers.visibility = View.GONE
            screenShareContainers.visibility = View.GONE
        } else {
            inCallDialpad.visibility = View.GONE
            callInfo.visibility = View.VISIBLE
            videoContainers.visibility = View.VISIBLE
            if (CallStateKeeper.callViewState.showScreenSharePressed) {
                screenShareContainers.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Handles call state disconnection by stopping the timer, clearing the
     * in-call notification and finishing the activity.
     */
    private fun finishCallScreen() {
        Log.i(FRAGMENT_CLASS_TAG, "call state disconnected clear the screen")
        // finishAndRemoveTask closes the whole activity task, not just this fragment. When
        // detached, only the timer is stopped.
        elapsedTime.stop()
        activity?.let {
            NotificationHandler.setInCallNotification(
                it,
                -1
            )
            it.finishAndRemoveTask()
        }
    }

    /**
     * Ends the call by hiding video views and notifying the model.
     * If the call state becomes IDLE or DISCONNECTED, the call screen is safely finished.
     */
    private fun endCall() {
        // Video is detached before ending the call. If CallStateKeeper already reports IDLE or
        // DISCONNECTED right after model.endCall, the screen closes at once instead of waiting for
        // a DISCONNECTED event.
        hideVideoViews()
        val currentCall = if (this::call.isInitialized) {
            call
        } else {
            Log.w(FRAGMENT_CLASS_TAG, "endCall: Call not initialized")
            null
        }

        model.endCall(currentCall)
        if (CallStateKeeper.getNewCallState() == CallState.IDLE || CallStateKeeper.getNewCallState() == CallState.DISCONNECTED) {
            finishCallScreen()
        }
    }
    /**
     * Clears the chosen video container view.
     */
    private fun clearVideoContainer(videoHolder: FrameLayout?) {
        // Requires a non-null holder; every caller passes one of the bound video layouts.
        videoHolder!!.removeAllViews()
    }

    /**
     * Hides all local and remote video views in case they are visible.
     */
    private fun hideVideoViews() {
        // Emptying both containers also detaches the engine's surfaces, so attachVideoView can add
        // them again later.
        clearVideoContainer(remoteVideo)
        clearVideoContainer(localVideo)
        switchCameraButton.visibility = View.GONE
    }

    /**
     * Displays both local and remote video views along with the switch camera button.
     */
    private fun showRemoteAndLocalVideo() {
        // The surfaces come from OsmoService.sip. When sip or a surface is null, attachVideoView
        // leaves that container empty.
        attachVideoView(remoteVideo, OsmoService.sip?.remoteVideo)
        attachVideoView(localVideo, OsmoService.sip?.localVideo)
        switchCameraButton.visibility = View.VISIBLE
    }

    /**
     * Displays only the local video view and restores the switch camera button.
     */
    private fun showLocalVideoOnly() {
        clearVideoContainer(remoteVideo)
        // Local-only is used for mode 2 and for held calls with mode 2 or 3.
        attachVideoView(localVideo, OsmoService.sip?.localVideo)
        switchCameraButton.visibility = View.VISIBLE
    }

    /**
     * Displays only the remote video view.
     */
    private fun showRemoteVideoOnly() {
        // Remote-only (mode 1) hides the switch-camera button, since no local camera view is
        // shown.
        attachVideoView(remoteVideo, OsmoService.sip?.remoteVideo)
        clearVideoContainer(localVideo)
        switchCameraButton.visibility = View.GONE
    }

    /**
     * Attaches a video surface view to a given frame layout, ensuring that
     * any existing video views are cleared. After adding the new video view,
     * the frame layout is marked for a redraw.
     */
    private fun attachVideoView(videoHolder: FrameLayout?, videoSurface: SurfaceView?) {
        Log.d(FRAGMENT_CLASS_TAG,"Add video view $videoHolder")
        // A view can have only one parent, and addView throws if the surface is still attached
        // elsewhere. So the surface is removed from its current parent, which may be the other
        // container or an old view hierarchy, before it is added here.
        clearVideoContainer(videoHolder)

        if (videoSurface != null) {
            val parent = videoSurface.parent as? ViewGroup
            parent?.removeView(videoSurface)

            videoHolder!!.addView(videoSurface)
            videoHolder.postInvalidate()
        }
    }

    /**
     * Enables the call action buttons and clears the hold highlight.
     */
    private fun enableActionButtons() {
        // Clearing holdButton's activation here is what ends the held look when the call returns
        // to ACTIVE.
        speakerButton.isEnabled = true
        muteButton.isEnabled = true
        screenShareButton.isEnabled = true
        videoButton.isEnabled = true
        dialpadButton.isEnabled = true
        moveButton.isEnabled = true
        holdButton.isEnabled = true
        holdButton.isActivated = false
        showScreenSharing.isEnabled = true
    }

    /**
     * Shows the call actions and sets the background colors of the call screen.
     */
    private fun showActionsLayout() {
        actionsLayout.visibility = View.VISIBLE
        // The background colors switch to the in-call scheme whenever the actions row is shown.
        callFragmentLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.line))
        actionsAndButtons.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.charcoal))
    }

    /**
     * While screen sharing is shown, hides the actions and toolbar in landscape
     * orientation and shows them again in portrait orientation.
     */
    private fun handleConfigurationChange(newConfig: Configuration) {
        // Acts only while screen sharing is shown, which is also when updateScreenShareVisibility
        // unlocks rotation. Other orientations leave the layout unchanged.
        if (CallStateKeeper.callViewState.showScreenSharePressed) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                hideActionsAndToolbar()
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                showActionsAndToolbar()
            }
        }
    }

    /**
     * Hides both the toolbar and actions and buttons.
     */
    private fun hideActionsAndToolbar() {
        actionsAndButtons.visibility = View.GONE
        // The guard keeps this usable before onViewCreated has bound the toolbar.
        if (this::toolbar.isInitialized) {
            toolbar.visibility = View.GONE
        }
    }

    /**
     * Shows both the toolbar and actions and buttons.
     */
    private fun showActionsAndToolbar() {
        actionsAndButtons.visibility = View.VISIBLE
        if (this::toolbar.isInitialized) {
            toolbar.visibility = View.VISIBLE
        }
    }

    /**
     * Answers the ringing call, with video if requested, once the needed
     * permissions are granted.
     */
    private fun answerCall(video: Boolean) {
        // The BASIC permission is needed for any answer. Its listener is empty, so a grant that
        // arrives later does not answer the call from here. For video, a later camera grant turns
        // on capture and shows the restart dialog but does not answer.
        if (PermissionManager.getPermissionsGeneric(
                PermissionType.BASIC,
                requireActivity(),
                PermissionHandleListener { }
            )
        ) {
            if (video) {
                if (PermissionManager.getPermissionsGeneric(
                        PermissionType.CAMERA,
                        requireActivity(),
                        object : PermissionHandleListener {
                            override fun onPermissionGranted() {
                                OsmoService.sip?.setCaptureCamera(true)
                                PermissionManager.showRestartDialog(
                                    requireActivity(),
                                    R.string.restart_app,
                                    R.string.ask_for_restart
                                )
                            }
                        }
                    )
                ) {
                    model.answerCall(video)
                }
            } else {
                model.answerCall(video)
            }
        }
    }

    /**
     * Hides the deflect and answer buttons.
     */
    private fun hideIncomingCallButtons() {
        deflectButton.visibility = View.GONE
        answerCallButton.visibility = View.GONE
        answerVideoCallButton.visibility = View.GONE
    }

    /**
     * Updates the appearance of the video button based on the video mode.
     *
     * This method sets the selected and activated states of the video button according
     * to the provided video mode.
     */
    private fun updateVideoButtonState(videoMode: Int) {
        // Modes 2 and 3, the ones handleVideoMode shows with local video, mark the button as on.
        // Any lower mode marks it off.
        if (videoMode > 1) {
            videoButton.isSelected = true
            videoButton.isActivated = true
        } else {
            videoButton.isSelected = false
            videoButton.isActivated = false
        }
    }

    /**
     * Updates the call visibility buttons shown based on the current video mode.
     *
     * The video mode represents the current state of video streaming.
     */
    private fun updateRingingButtons(newVideoMode: Int) {
        // The voice answer button is always offered. The video answer button appears only when the
        // mode is non-zero and video is supported. Example: mode -1 on a supported device shows
        // both.
        if (newVideoMode == 0 || !OsmoStateManager.isVideoSupported()) {
            answerVideoCallButton.visibility = View.GONE
            answerCallButton.visibility = View.VISIBLE
        } else {
            answerVideoCallButton.visibility = View.VISIBLE
            answerCallButton.visibility = View.VISIBLE
        }
    }

    /**
     * Updates the buttons shown for an incoming call based on the current video mode.
     *
     * The video mode represents the current state of video streaming.
     */
    private fun updateIncomingCallButtons() {
        // When no Call is known yet, the video answer button keeps its previous visibility until
        // handleVideoMode for RINGING calls updateRingingButtons with the current mode.
        if (CallStateKeeper.isDeflectPossible()) {
            deflectButton.visibility = View.VISIBLE
        } else {
            deflectButton.visibility = View.GONE
        }

        answerCallButton.visibility = View.VISIBLE
        if (this::call.isInitialized) {
            updateRingingButtons(call.videoMode)
        }
    }

    /**
     * Displays the screen sharing webview and modifies its appearance when screen sharing starts.
     *
     * This method manages the visibility of the screen sharing view.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun updateScreenShareVisibility() {
        // STARTED is the only status that shows the toggle. Any other status hides the share,
        // resets showScreenSharePressed, locks portrait again and restores the controls that
        // landscape may have hidden.
        if ("STARTED" == screenShareStatus) {
            showScreenSharing.visibility = View.VISIBLE

            if (CallStateKeeper.callViewState.showScreenSharePressed) {
                screenShareContainers.visibility = View.VISIBLE

                // The container was made visible just above, which inflates the stub, so the web
                // view can be found from here on.
                if (screenShareWebView == null) {
                    view?.let {
                        screenShareWebView = it.findViewById(R.id.webViewShare)
                    }
                }

                showScreenSharing.isSelected = true
                showScreenSharing.isActivated = true
                showScreenSharing.text = getString(R.string.hide_incoming_screen_share)
                // An unspecified orientation lets the screen rotate, so handleConfigurationChange
                // can hide the controls in landscape.
                requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                showScreenSharing.isSelected = false
                showScreenSharing.isActivated = false
                showScreenSharing.text = getString(R.string.show_incoming_screen_share)
                screenShareContainers.visibility = View.GONE
            }
        } else {
            showScreenSharing.visibility = View.GONE
            screenShareContainers.visibility = View.GONE
            CallStateKeeper.callViewState.showScreenSharePressed = false
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            showActionsAndToolbar()
        }
    }

    /**
     * Configures zoom, scrolling, JavaScript and the clients of the screen share web view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupScreenShareWebView() {
        // Does nothing while the web view is still null. Setting default WebViewClient and
        // WebChromeClient objects keeps page navigation inside this web view. resumeTimers acts on
        // all web views in the process and pairs with pauseTimers in destroyScreenShareWebView.
        screenShareWebView?.let { webView ->
            webView.settings.apply {
                useWideViewPort = true
                loadWithOverviewMode = true
                setSupportZoom(true)
                builtInZoomControls = true
                displayZoomControls = true
            }
            webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            webView.isScrollbarFadingEnabled = true
            webView.settings.javaScriptEnabled = true
            webView.webChromeClient = object : WebChromeClient() {}
            webView.webViewClient = object : WebViewClient() {}
            webView.resumeTimers()
        }
    }

    /**
     * Updates the UI to reflect the current mute state of the phone.
     * The mute button's selected state is set according to the pressed status.
     */
    private fun updateMuteState() {
        // Only the selected state is set here; enabling the button is handled by the call-state
        // and conference code.
        muteButton.isSelected = CallStateKeeper.callViewState.mutePressed
    }

    /**
     * Updates the call status text to reflect the current state of the call.
     * Sets the text based on the update provided by the model.
     */
    private fun updateCallStatusText() {
        // requireContext would throw while the fragment is detached, so the method returns early
        // instead.
        if (!isAdded) return

        statusText.text = model.getCallStatus(requireContext())
    }

    /**
     * Loads the contact image and assign it in an ImageView.
     */
    private fun loadContactImage(contact: Contact) {
        // Placeholder, fallback and error all use the same avatar, so a null URL or a failed load
        // shows the default picture.
        val imgUrl = Contacts.getContactsImgUrl(requireContext(), contact)

        GlideApp.with(requireContext())
            .load(imgUrl)
            .placeholder(R.drawable.ic_avatar_single)
            .fallback(R.drawable.ic_avatar_single)
            .error(R.drawable.ic_avatar_single)
            .into(contactImage)
    }

    /**
     * Update the display name of the caller. Uses the contact's display, last or
     * first name, else the name of the cached UC contact.
     */
    private fun updateDisplayName(contact: Contact) {
        // Takes the first non-null of display, last and first name. Only when all three are null
        // does it fall back to the cached UC contact, which combines as last then first. Example:
        // last name X and first name Y give "X Y".
        if (contact.displayName != null) {
            displayName.text = contact.displayName
        } else if (contact.lastName != null) {
            displayName.text = contact.lastName
        } else if (contact.firstName != null) {
            displayName.text = contact.firstName
        } else if (!TextUtils.isEmpty(contact.contactId)) {
            // fall back to the UC contact from the cache
            val ucContact = Contacts.getInstance().getUCContactFromCache(contact.contactId)
            if (ucContact != null) {
                // then check for displayName and/or first/last name so full name shows in the UI
                if (!TextUtils.isEmpty(ucContact.displayName)) {
                    displayName.text = ucContact.displayName
                } else {
                    if (!TextUtils.isEmpty(ucContact.lastName)) {
                        displayName.text = ucContact.lastName
                    }
                    if (!TextUtils.isEmpty(ucContact.firstName)) {
                        if (!TextUtils.isEmpty(ucContact.lastName)) {
                            displayName.text = "${displayName.text} ${ucContact.firstName}"
                        } else {
                            displayName.text = ucContact.firstName
                        }
                    }
                }
            }
        }

        // The name view is made visible even when no branch set any text.
        displayName.visibility = View.VISIBLE
    }

    /**
     * Updates the secure calling UI element (lock icon) based on the current call's secure calling status.
     */
    private fun updateSecureLockIcon() {
        if (this::call.isInitialized) {
            // The closed lock shows only when secure calling is enabled and the call is secure. If
            // either is false the open lock shows, and with no Call known the icon is left
            // unchanged.
            if (call.secureCallingEnabled && call.isSecure) {
                secureLockIcon.setImageResource(R.drawable.ic_lock_outline_black)
            } else {
                secureLockIcon.setImageResource(R.drawable.ic_lock_open_black)
            }
        }
    }

    /**
     * Saves the current screen share URL and dialpad digits to the call view state.
     */
    private fun saveScreenShareUrl() {
        if (digits != null) {
            // The digits are saved only when the dialpad has been opened on this view; otherwise
            // the saved digits are reset.
            CallStateKeeper.callViewState.dialpadDigits = digits?.text.toString()
        } else {
            CallStateKeeper.callViewState.dialpadDigits = ""
        }
        // The URL is kept only while the share is shown. A hidden share is saved as empty, and
        // refreshCallUi then posts that empty value, which the webViewUrl observer ignores.
        if (screenShareWebView?.url.isNullOrEmpty().not() && CallStateKeeper.callViewState.showScreenSharePressed) {
            CallStateKeeper.callViewState.screenShareUrl = screenShareWebView?.url ?: ""
        } else {
            CallStateKeeper.callViewState.screenShareUrl = ""
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The state goes to CallStateKeeper rather than into outState.
        saveScreenShareUrl()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Saving must come before destroyScreenShareWebView, which loads about:blank and would
        // replace the URL being saved. The fields are nulled so that the next view looks up fresh
        // instances.
        saveScreenShareUrl()
        destroyScreenShareWebView()
        screenShareWebView = null
        digits = null
        dialPadListener = null
    }

    /**
     * Refreshes the UI for the call fragment based on the current call view state.
     */
    private fun refreshCallUi() {
        updateMuteState()
        // The mode is re-posted only when above 0, so -1 never reopens the incoming-video dialog
        // after recreation. postValue delivers later on the main thread, after this method has
        // returned.
        if (CallStateKeeper.callViewState.videoMode > 0) {
            model.callVideoState.postValue(CallStateKeeper.callViewState.videoMode)
        }
        screenSharingViewModel.webViewUrl.postValue(CallStateKeeper.callViewState.screenShareUrl)
        updateDialpadVisibility()
    }

    /**
     * Handles the video mode for the given call state.
     *
     * It manages the visibility of video elements, updates button states,
     * and logs relevant information during the process.
     **/
    private fun handleVideoMode(videoMode: Int, callState: CallState, isVideoState: Boolean) {
        val stateType = if (isVideoState) "videoState" else "callState"
        Log.d(FRAGMENT_CLASS_TAG, "handleVideoMode $videoMode at state $callState $stateType")

        // The mode is stored before branching so that refreshCallUi can replay it. In the final
        // branch, 0 hides video, 1 shows remote only, 2 local only, 3 both, and -1 from a video
        // event opens the incoming-video dialog. The video button is updated only in that branch.
        CallStateKeeper.callViewState.videoMode = videoMode

        when (callState) {
            CallState.RINGING -> updateRingingButtons(videoMode)
            CallState.OUTGOING, CallState.ALERTING -> hideVideoViews()
            CallState.HOLDING -> {
                // A held call keeps showing local video for modes 2 and 3 but never remote video.
                if (videoMode == 2 || videoMode == 3) {
                    showLocalVideoOnly()
                } else {
                    hideVideoViews()
                }
            }
            else -> {
                when {
                    videoMode == -1 && isVideoState -> activity?.let { CallManager.showIncomingVideoDialog(it) }
                    videoMode == 0 -> hideVideoViews()
                    videoMode == 1 -> showRemoteVideoOnly()
                    videoMode == 2 -> showLocalVideoOnly()
                    videoMode == 3 -> showRemoteAndLocalVideo()
                }
                updateVideoButtonState(videoMode)
            }
        }
    }

    /**
     * Destroys the screen share web view and clears its data.
     */
    private fun destroyScreenShareWebView() {
        screenShareWebView?.let {
            // Loading about:blank stops the current page before destroy. pauseTimers halts timers
            // for every web view in the process. After onDestroyView has nulled the field, the
            // call from onDestroy does nothing.
            it.clearHistory()
            it.clearCache(true)
            it.loadUrl("about:blank")
            it.onPause()
            it.removeAllViews()
            it.pauseTimers()
            it.destroy()
        }
    }

    override fun onDestroy() {
        Log.i(FRAGMENT_CLASS_TAG, "onDestroy")
        destroyScreenShareWebView()
        // Clears CallControl's shared conference events list when this fragment is destroyed.
        CallControl.getInstance().allConferenceEventsList.clear()
        super.onDestroy()
    }

    /**
     * Navigates to the transfer, move or consult screen for the current `callAction`.
     */
    private fun navigateToCallAction() {
        // Posting to the activity-scoped model keeps the action available to the callActionNumber
        // observer when this screen is shown again.
        model.callActionMsg.postValue(callAction)
        // action type: 4 consult, 2 transfer, 1 move, 0 any other action
        val actionType = when {
            callAction == requireContext().getString(R.string.consult_call_title) -> 4
            callAction == requireContext().getString(R.string.transfer_call_title) -> 2
            callAction == requireContext().getString(R.string.ds_move) -> 1
            else -> 0
        }

        // Both values come from the extras of OsmoService.csta's call-available intent. A missing
        // intent or extra gives UNKNOWN and true.
        val callAvailableType = OsmoService.csta?.callAvailableIntent?.extras?.get("callAvailableType") as? Constants.Position
            ?: Constants.Position.UNKNOWN
        val localOsmoCall = OsmoService.csta?.callAvailableIntent?.extras?.getBoolean("localOsmoCall", true) ?: true

        val directions = CallGraphDirections.actionGlobalNavTransferMoveConsultFragment(
            callAction,
            actionType,
            localOsmoCall
        )
        // The call-available type is set on the directions separately from the three constructor
        // arguments before navigating.
        directions.setCallAvailableType(callAvailableType)
        findNavController().navigate(directions)
    }

}
