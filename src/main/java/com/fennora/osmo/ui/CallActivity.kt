/*
 * Hosts the call screens of a navigation graph and decides from the launching intent whether to
 * open the call fragment or the transfer/move/consult fragment. When a new intent arrives it
 * re-runs the same choice. It tracks the current SIP call state, publishes the call, contact,
 * video mode and action title to a shared view model, and binds or unbinds CallService to match
 * that state. The service is reached through Messenger objects that are held in mService and
 * mMessenger. The activity finishes when the state becomes DISCONNECTED on the call screen, or
 * when a clear broadcast arrives.
 */
package com.fennora.osmo.ui

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.view.View
import android.view.WindowManager
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.telderen.osmc.activities.base.AppActivity
import com.fennora.osmo.Constants
import com.fennora.osmo.cc.Call
import com.fennora.osmo.cc.CallManager
import com.fennora.osmo.cc.CallStateKeeper
import com.fennora.osmo.cc.SipEngine
import com.fennora.osmo.log.Log
import com.fennora.osmo.phone.NotificationHandler
import com.fennora.osmo.phone.ProximitySensor
import com.fennora.osmo.viewmodels.CallCommunicatorViewModel
import com.torrovo.osmo.CallGraphDirections
import com.torrovo.osmo.R
import com.torrovo.osmo.call.service.CallService
import com.torrovo.osmo.extension.viewModelBuilder
import com.torrovo.osmo.util.RegisterReceiverUtil
import net.norrilio.webclient.protobuf.contact.Contact

/**
 * Prefix attached to every log line written from this activity and from IncomingHandler.
 */
private const val TAG = "[CallActivity]"

class CallActivity : AppActivity() {
    private lateinit var navController: NavController

    /**
     * Assigned only in initCallFragmentData, so it stays unset when onCreate starts on the move
     * path; updateServiceBinding checks isInitialized for that case.
     */
    private lateinit var callState: SipEngine.CallState

    /**
     * Set only when the state is not IDLE and CallStateKeeper returns a non-null call; reading it
     * otherwise throws.
     */
    private lateinit var call: Call

    private lateinit var proximitySensor: ProximitySensor

    /**
     * Nullable so that onDestroy can unregister it once and then clear it.
     */
    private var callReceiver: BroadcastReceiver? = null

    // Messenger for communicating with the service.
    var mService: Messenger? = null

    /**
     * Sent as replyTo on register and unregister messages, so replies from the service reach
     * IncomingHandler on the main looper.
     */
    val mMessenger: Messenger = Messenger(IncomingHandler())

    // Flag indicating whether we have called bind on the service.
    private var serviceBound = false

    // Class for interacting with the main interface of the service.
    private val serviceConnection = object : ServiceConnection {
        // Wraps the binder, registers this client, then reports whether OsmoService.sip still has
        // a call; one catch covers both sends.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // This is called when the connection with the service has been
            // established, giving us the object we can use to
            // interact with the service.  We are communicating with the
            // service using a Messenger, so here we get a client-side
            // representation of that from the raw IBinder object.
            mService = Messenger(service)
            Log.d(TAG, "CallService: Attached.")

            try {
                val msg: Message = Message.obtain(null, CallService.MSG_REGISTER_CLIENT)
                msg.replyTo = mMessenger
                mService!!.send(msg)
                // send state
                sendActiveCallState(OsmoService.sip?.call != null)
            } catch (ignored: RemoteException) {
            }
            Log.d(TAG, "CallService: remote_service_connected.")
        }

        // serviceBound stays true here, so the next bindCallService sees mService null and calls
        // bindService again.
        override fun onServiceDisconnected(className: ComponentName) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService = null
            Log.d(TAG, "CallService: remote_service_disconnected.")
        }
    }

    /**
     * serviceBound becomes true at once, before onServiceConnected runs, so a second call in that
     * gap binds again because mService is still null. BIND_AUTO_CREATE starts the service if it is
     * not running.
     */
    private fun bindCallService() {
        if (serviceBound && mService != null) {
            Log.d(TAG, "CallService: already bind update bubble")
        } else {
            Log.d(TAG, "CallService: Binding... ($serviceBound, ${mService == null})")
            val intent = Intent(this, CallService::class.java)
            bindService(
                intent,
                serviceConnection,
                Context.BIND_IMPORTANT or Context.BIND_AUTO_CREATE
            )
            serviceBound = true
        }
    }

    /**
     * The serviceBound guard keeps unbindService from running on a connection that was never
     * bound, which Android rejects with IllegalArgumentException. The unregister message is sent
     * only while the messenger is connected.
     */
    private fun unbindCallService() {
        if (serviceBound) {
            if (mService != null) {
                try {
                    val msg: Message = Message.obtain(null, CallService.MSG_UNREGISTER_CLIENT)
                    msg.replyTo = mMessenger
                    mService!!.send(msg)
                } catch (ignored: RemoteException) {
                }
            }
            // Detach our existing connection.
            unbindService(serviceConnection)
            serviceBound = false
            Log.d(TAG, "CallService: Unbinding...")
        }
    }

    /**
     * Built lazily on first access; onCreate hands it to CallManager.communicatorCallModel so call
     * events reach the fragments.
     */
    private val viewModel by viewModelBuilder {
        CallCommunicatorViewModel(application)
    }

    private fun createClearReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                // The action check ignores case, and a null action makes equals return false.
                if ("com.torrovo.osmo.action.CLEAR_CALL_ACTIVITY".equals(intent.action, ignoreCase = true)) {
                    NotificationHandler.setInCallNotification(context, -1)
                    if (!isFinishing) {
                        Log.d(TAG, "Finish activity from broadcast")
                        finish()
                    }
                }
            }
        }
    }


    /**
     * Lets the screen show over the lock screen and wake the display. It uses the API 27 methods
     * and also adds the older window flags. It then loads the call state, builds a Contact from
     * the extras, posts everything to the view model and updates the service binding. For example,
     * an IDLE state posts no call, posts only IDLE, and unbinds.
     */
    private fun initCallFragmentData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        this.window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )

        callState = CallStateKeeper.getNewCallState()
        Log.d(TAG, "initCallFragmentData $callState")
        val contact = Contact()
        if (intent.hasExtra(CONTACT_ID)) {
            contact.contactId = intent.getStringExtra(CONTACT_ID)
        }
        if (intent.hasExtra(CONTACT_INFO)) {
            contact.businessPhone = intent.getStringExtra(CONTACT_INFO)
        }
        viewModel.setContactMsgCommunicator(contact)
        if (callState != SipEngine.CallState.IDLE) {
            // If VIDEO_MODE is missing, the view model's current mode is used.
            val videoMode: Int = intent.getIntExtra(VIDEO_MODE, viewModel.getCurrentVideoMode())
            val newCall = CallStateKeeper.getNewCall()
            newCall?.let {
                call = it
                call.state = callState
                call.videoMode = videoMode
                viewModel.callMessage.postValue(call)
            }
            viewModel.callVideoState.postValue(videoMode)
        }
        // Posting DISCONNECTED here triggers the observer set up in onCreate, which may finish the
        // activity.
        viewModel.callSipStateMessage.postValue(callState)
        updateServiceBinding()
    }


    /**
     * Maps ccOutgoingAction to a title and also posts it to callActionMsg; onCreate calls it only
     * for that side effect. For example, 2 gives the transfer title, while 0 or an unknown value
     * gives an empty string.
     */
    private fun getOutgoingActionTitle(): String {
        val action = intent?.getIntExtra("ccOutgoingAction", 0) ?: 0

        // 1 = move, 2 = transfer, 3 = deflect, 4 = consult
        val title = when (action) {
            1 -> getString(R.string.ds_move)
            2 -> getString(R.string.transfer_call_title)
            4 -> getString(R.string.consult_call_title)
            3 -> getString(R.string.deflect_call_title)
            else -> ""
        }

        Log.d(TAG, "navigateToTransferFragment for '$title' ($action)")
        viewModel.callActionMsg.postValue(title)
        return title
    }


    /**
     * Each new call intent refreshes the data. Navigation happens only when the call fragment is
     * not already shown, which avoids stacking a second copy.
     */
    private fun navigateToCallFragment() {
        initCallFragmentData()
        if (navController.currentDestination?.id != R.id.nav_call_fragment) {
            val action = CallGraphDirections.actionGlobalNavCallFragment("", "")
            navController.navigate(action)
        }
    }

    /**
     * Sets call component to transfer mode
     */
    private fun navigateToTransferFragment() {
        val title: String = getOutgoingActionTitle()
        // This reads the same extra as getOutgoingActionTitle but defaults to 1, so a missing
        // extra gives an empty title with action 1.
        var action: Int = 1
        var availableTypeKey: Constants.Position = Constants.Position.UNKNOWN
        var isLocal = true
        intent?.extras?.also {
            // Read without a type and kept only if it is a Constants.Position; otherwise it stays
            // UNKNOWN.
            val type = it["callAvailableType"]
            if (type is Constants.Position) {
                availableTypeKey = type
            }
            isLocal = it.getBoolean("localOsmoCall", true)
            action = it.getInt("ccOutgoingAction", 1)
        }
        Log.v(TAG, "Intent data set ($title, $action, $availableTypeKey, $isLocal)")


        val tmpAction = CallGraphDirections.actionGlobalNavTransferMoveConsultFragment(
            title,
            action,
            isLocal
        )
        tmpAction.callAvailableType = availableTypeKey
        navController.navigate(tmpAction)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate $savedInstanceState")
        setContentView(R.layout.call_activity)
        CallManager.communicatorCallModel = viewModel
        val navHostFragment = findViewById<View>(R.id.nav_host_fragment)

        // The isInitialized check makes sure the graph is inflated and set only once per instance.
        if (navHostFragment != null && !::navController.isInitialized) {
            navController = findNavController(R.id.nav_host_fragment)
            val navGraph = navController.navInflater.inflate(R.navigation.call_graph)
            var startDestination = R.id.nav_call_fragment
            // On the move path initCallFragmentData is skipped, so callState stays unset and no
            // service binding happens until a later intent reaches navigateToCallFragment.
            if (intent?.getBooleanExtra("com.torrovo.osmo.extra.MOVE_CALL", false) == true) {
                getOutgoingActionTitle()
                startDestination = R.id.nav_transfer_move_consult_fragment
            } else {
                initCallFragmentData()
            }
            Log.d(TAG, "startDestination: $startDestination")
            navGraph.setStartDestination(startDestination)
            // The intent extras become the arguments of the chosen start destination.
            navController.setGraph(navGraph, intent.extras)
        }

        // A disconnect finishes the activity only on the call fragment, or before navigation
        // exists; the transfer screen stays open.
        viewModel.callSipStateMessage.observe(this) { state ->
            if (state == SipEngine.CallState.DISCONNECTED) {
                // don't exit call from transfer screen
                if ((::navController.isInitialized && navController.currentDestination?.id == R.id.nav_call_fragment) || !::navController.isInitialized) {
                    if (!isFinishing) {
                        Log.d(TAG, "Observer: Request to finish")
                        finish()
                    }
                }
            }
        }
        // The sensor follows this activity's lifecycle through the observer.
        proximitySensor = ProximitySensor(this)
        lifecycle.addObserver(proximitySensor)
        if (callReceiver == null) {
            callReceiver = createClearReceiver()
        }
        RegisterReceiverUtil.registerContextReceiver(this,callReceiver!!,IntentFilter("com.torrovo.osmo.action.CLEAR_CALL_ACTIVITY"))
    }


    /**
     * Unbinding comes first, while mService may still be connected, so the unregister message can
     * still be sent.
     */
    override fun onDestroy() {
        unbindCallService()
        super.onDestroy()
        if (callReceiver != null) {
            unregisterReceiver(callReceiver)
            callReceiver = null
        }
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d(TAG, "onNewIntent $intent")
        // setIntent is required because getOutgoingActionTitle, initCallFragmentData and
        // navigateToTransferFragment all read the activity's intent property.
        setIntent(intent)
        if (intent?.getBooleanExtra("com.torrovo.osmo.extra.MOVE_CALL", false) == true) {
            // handle new move
            navigateToTransferFragment()
        } else {
            navigateToCallFragment()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, the tab activity is started explicitly.
        startActivity(Intent(this, OsmoTabActivity::class.java))
    }

    /**
     * Only logs messages from the service; it is bound to the main looper, so it runs on the UI
     * thread.
     */
    class IncomingHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            Log.d(TAG, "CallService: Message from service $msg")
            super.handleMessage(msg)
        }
    }

    /**
     * Requires a connected mService, because of the !! dereference; it is called only from
     * onServiceConnected after mService is assigned. The flag picks between message codes 3 and 6.
     */
    @Throws(RemoteException::class)
    private fun sendActiveCallState(callStillActive: Boolean) {
        val msg: Message = if (callStillActive) {
            // a call is still active
            Message.obtain(null, 3)
        } else {
            // stop the service
            Message.obtain(null, 6)
        }
        mService!!.send(msg)
    }

    /**
     * For example, RINGING or any other non-idle state binds the service, while IDLE or
     * DISCONNECTED unbinds it.
     */
    private fun updateServiceBinding() {
        if (!::callState.isInitialized) return
        when (callState) {
            SipEngine.CallState.IDLE, SipEngine.CallState.DISCONNECTED -> unbindCallService()
            else -> bindCallService()
        }
    }

    /**
     * Intent extra keys that initCallFragmentData reads.
     */
    companion object {
        const val CONTACT_ID = "CONTACT_ID"
        const val CONTACT_INFO = "CONTACT_INFO"
        const val VIDEO_MODE = "VIDEO_MODE"
    }
}
