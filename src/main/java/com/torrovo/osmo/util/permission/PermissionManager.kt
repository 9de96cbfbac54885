/*
 * Handles Android runtime permissions by grouping permission strings per PermissionType, checking
 * them with ContextCompat.checkSelfPermission, and running request flows whose outcome comes back
 * through callbacks. Both getPermissionsGeneric overloads look up a group and answer at once when
 * it is fully held. Otherwise they launch a coroutine on the activity's lifecycleScope that calls
 * requestPermission and branches on its granted, rationale and always-denied flags. A confirmed
 * rationale dialog re-runs the same overload, and a permanently denied group leads toward the app
 * details screen. Overlay rights take a separate path through the system overlay settings screen,
 * and contact checks publish their result through a LiveData.
 */
package com.torrovo.osmo.util.permission

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.fennora.osmo.log.Log
import com.torrovo.osmo.R
import com.torrovo.osmo.ui.permissions.PermissionItem
import com.torrovo.osmo.util.DialogCommon
import kotlinx.coroutines.launch

object PermissionManager {
    private val CONTACTS_PERMISSIONS = arrayOf(
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS
    )
    /**
     * Written only by hasContactPermissions and exposed read-only through contactsGranted and
     * isContactsPermissionGranted, so it holds no value until that check first runs.
     */
    private val mutableContactsGranted = MutableLiveData<Boolean>()
    private val contactsGranted: LiveData<Boolean> = mutableContactsGranted
    /**
     * From Android 12 (API 31, S), BLUETOOTH_CONNECT is a runtime permission and joins the
     * location pair; on older releases this group holds just the two location permissions.
     */
    private val locationBluetoothPermissions: Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        else arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

    private val locationPermissions: Array<String> = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )
    /**
     * Empty below Android 12; because hasAllPermissions treats an empty list as fully granted, a
     * BLUETOOTH request on those releases reports granted at once without asking the user.
     */
    private val bluetoothPermissions: Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            arrayOf(Manifest.permission.BLUETOOTH_CONNECT )
        else arrayOf()

    private val storagePermissions: Array<String> = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    private val cameraPermissions: Array<String> = arrayOf(Manifest.permission.CAMERA)
    /**
     * Holds the same permission as cameraPermissions; the QR_CAMERA type differs only in its
     * dialog strings and in showing a toast instead of a settings dialog when permanently denied.
     */
    private val qrCameraPermissions: Array<String> = arrayOf(Manifest.permission.CAMERA)
    /**
     * SYSTEM_ALERT_WINDOW is granted from the overlay settings screen rather than a runtime
     * dialog, which is why hasOverlayPermission asks Settings.canDrawOverlays instead of checking
     * this array.
     */
    private val overlayPermissions: Array<String> = arrayOf(Manifest.permission.SYSTEM_ALERT_WINDOW)
    /**
     * Used as the startActivityForResult code for the overlay settings screen. Results come back
     * through onActivityResult.
     */
    const val REQUEST_OVERLAY_PERMISSION = 9

    @JvmStatic
    fun allGranted(grantResults: IntArray): Boolean {
        // An empty result array, which Android delivers when a request is interrupted, counts as
        // not granted; otherwise a single PERMISSION_DENIED entry, as in [GRANTED, DENIED], makes
        // the answer false.
        if (grantResults.isNotEmpty()) {
            for (result in grantResults)
                if (result == PackageManager.PERMISSION_DENIED) return false
            return true
        }
        return false
    }

    private val notificationsPermissions: Array<String> =
            arrayOf(Manifest.permission.POST_NOTIFICATIONS)

    private val basicPermissions: Array<String> =
        arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO
        )
    private val phonePermissions: Array<String> =
        arrayOf(
            Manifest.permission.READ_PHONE_STATE
        )

    private val microphonePermissions: Array<String> = arrayOf(Manifest.permission.RECORD_AUDIO)


    /**
     * Kept in step with hasRequiredPermissions, which checks the same list with the same API 33
     * split; shouldDisplayPermissionScreen reads it through the REQUIRED entry of
     * permissionsByType.
     */
    private val requiredPermissions: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.POST_NOTIFICATIONS
    ) else arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.RECORD_AUDIO,
    )


    /**
     * Both getPermissionsGeneric overloads resolve a type to its permission strings here, once for
     * the granted check and again inside the coroutine for the request.
     */
    private val permissionsByType = mutableMapOf(
        PermissionType.STORAGE to storagePermissions,
        PermissionType.BASIC to basicPermissions,
        PermissionType.REQUIRED to requiredPermissions,
        PermissionType.CONTACTS to CONTACTS_PERMISSIONS,
        PermissionType.LOCATION_BLUETOOTH to locationBluetoothPermissions,
        PermissionType.CAMERA to cameraPermissions,
        PermissionType.SYSTEM_ALERT_WINDOW to overlayPermissions,
        PermissionType.QR_CAMERA to qrCameraPermissions,
        PermissionType.LOCATION to locationPermissions,
        PermissionType.BLUETOOTH to bluetoothPermissions,
        PermissionType.PHONE to phonePermissions,
        PermissionType.MICROPHONE to microphonePermissions,
        PermissionType.NOTIFICATIONS to notificationsPermissions
    )

    @JvmStatic
    fun checkPermissionsForOverlay(activity: Activity) {
        // When overlay rights are already held, nothing is shown and nothing is requested.
        if (!hasOverlayPermission(activity)) {
            // The dialog cannot be dismissed with back and offers only the yes button, which sends
            // the user to the overlay settings screen through requestOverlayPermission.
            createAlertBuilder(
                    activity,
                    activity.getString(R.string.overlay_permission),
                    R.string.overlay_permission_rational
            ).apply {
                setPositiveButton(R.string.yes) {
                    dialog, which -> onOverlayRequestConfirmed(activity, dialog, which)
                }
                create().show()
            }
        }
    }


    private fun onOverlayRequestConfirmed(activity: Activity, dialog: DialogInterface, i: Int) {
        requestOverlayPermission(activity)
    }

    /**
     * Returns title, rationale message and settings-message resource ids for the types that have
     * request dialogs; every other type yields three nulls, which makes the PermissionType
     * overload of getPermissionsGeneric return false without checking or requesting anything.
     */
    private fun getPermissionDialogStrings(state: PermissionType): Triple<Int?, Int?, Int?>{
        val titleId: Int?
        val messageId: Int?
        val settingMessageId: Int?
        when (state) {
            PermissionType.LOCATION_BLUETOOTH -> {
                titleId = R.string.locPermissionTitle
                messageId = R.string.LocationPermissionDescriptionAndRationale
                settingMessageId = R.string.enablePermissionsForLocation
            }
            PermissionType.STORAGE -> {
                titleId = R.string.storagePermissionTitle
                messageId = R.string.StoragePermissionDescriptionAndRationale
                settingMessageId = R.string.enablePermissionsForStorage
            }
            PermissionType.BASIC -> {
                titleId = R.string.callPermissionTitle
                messageId = R.string.PhoneStatePermissionDescriptionAndRationale
                settingMessageId = R.string.enablePermissionsForCall
            }
            PermissionType.CAMERA -> {
                titleId = R.string.cameraPermissionTitle
                messageId = R.string.CameraPermissionDescriptionAndRationale
                settingMessageId = R.string.enablePermissionsForCamera
            }
            PermissionType.NOTIFICATIONS -> {
                titleId = R.string.notificationsPermissionTitle
                messageId = R.string.NotificationsPermissionDescriptionAndRationale
                settingMessageId = R.string.enablePermissionsForNotifications
            }
            PermissionType.CONTACTS -> {
                titleId = R.string.contactsPermissionTitle
                messageId = R.string.ContactsPermissionDescriptionAndRationale
                settingMessageId = R.string.enablePermissionsForContacts
            }
            PermissionType.QR_CAMERA -> {
                titleId = R.string.cameraPermissionTitle
                messageId = R.string.qr_rationaleMessageCamera
                // QR_CAMERA reuses its rationale text as its settings message.
                settingMessageId = R.string.qr_rationaleMessageCamera
            }
            else -> {
                titleId = null
                messageId = null
                settingMessageId = null
            }
        }

      return Triple(titleId, messageId, settingMessageId)
    }

    /**
     * Resolves the message resource and the settings label and passes both to
     * DialogCommon.newInstance; confirming opens this app's details screen and then dismisses the
     * dialog.
     */
    private fun showSettingsDialog(context: Context, message: Int) {
        val title = context.getString(message)
        val settings = context.getString(R.string.settings)

        val dialog = DialogCommon.newInstance(
            null,
            title,
            settings,
            null,
            true,
            false,
            false
        )

        dialog.onConfirmCallback = {
            startApplicationSettings(context)
            dialog.dismiss()
        }

        // The context must be an AppCompatActivity, because this cast throws ClassCastException
        // for any other context.
        dialog.show((context as AppCompatActivity).supportFragmentManager, null)
    }

    /**
     * Returns true only when each permission is PERMISSION_GRANTED; with no permissions at all,
     * all() returns true, so an empty group counts as granted.
     */
    private fun hasAllPermissions(context: Context, vararg permissions: String): Boolean {
        return permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }


    /**
     * Driven by a PermissionItem: its id selects the permission group, and its title and
     * description feed the rationale dialog. Unlike the PermissionType overload it returns nothing
     * and reports through permissionResponse, including a synchronous onPermissionGranted when the
     * group is already held.
     */
    @JvmStatic
    fun getPermissionsGeneric(item: PermissionItem,
                              activity: FragmentActivity,
                              permissionResponse: PermissionResponse) {

        // get permission type
        val permissionType = item.id

        // The third slot stays null because this path never shows a settings dialog; only the
        // title and description are read.
        val permissionRes = Triple(item.title, item.description, null)
        val (titleId, messageId, _) = permissionRes
        val permissions: Array<String> = permissionsByType[permissionType] ?: arrayOf("")
        if (hasAllPermissions(activity, *permissions)) {
            Log.d("[PermissionManager]", "PermissionsGeneric: hasPermissions = true ${permissionsByType[permissionType]}")
            permissionResponse.onPermissionGranted()
            return
        }

        // The coroutine is tied to the activity's lifecycle and is cancelled when the activity is
        // destroyed.
        activity.lifecycleScope.launch {

            val permissionStr = permissionsByType[permissionType] ?: arrayOf("")
            val permissionResult = requestPermission(activity, permissionStr)

            if (permissionResult.isGranted) {
                permissionResponse.onPermissionGranted()
            } else if (permissionResult.shouldShowRational) {
                // Confirming the rationale re-enters this overload from the start, so the group is
                // checked again before a second request; cancelling reports onPermissionDenied.
                val dialog = DialogCommon.newInstance(
                    activity.getString(titleId),
                    activity.getString(messageId),
                    null,
                    null,
                    true,
                    false,
                    false
                )

                dialog.onConfirmCallback = {
                    getPermissionsGeneric(item, activity, permissionResponse)
                    dialog.dismiss()
                }

                dialog.onCancelCallback = {
                    permissionResponse.onPermissionDenied()
                    dialog.dismiss()
                }

                dialog.show(activity.supportFragmentManager, null)
            } else if (permissionResult.alwaysDenied) {
                permissionResponse.onPermissionAlwaysDenied(permissionResult)
            }
        }

    }

    /**
     * The builder is non-cancelable, so each dialog built from it is closed only through its
     * buttons; both overlay dialogs start from it.
     */
    private fun createAlertBuilder(context: Context, title: String, message: Int): AlertDialog.Builder {
        return AlertDialog.Builder(context).apply {
            setCancelable(false)
            setTitle(title)
            setMessage(message)
        }
    }

    @JvmStatic
    fun hasCameraPermissions(context: Context) =
        hasAllPermissions(context, Manifest.permission.CAMERA)

    @JvmStatic
    fun hasContactPermissions(context: Context): Boolean {
        val hasPermissions = hasAllPermissions(
            context,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
        )
        // postValue delivers on the main thread, so this check may run on any thread; several
        // posts before the main thread runs collapse into the last value for observers of
        // isContactsPermissionGranted.
        mutableContactsGranted.postValue(hasPermissions)
        return hasPermissions
    }

    @JvmStatic
    fun hasLocationPermissions(context: Context) = hasAllPermissions(
        context,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )


    @JvmStatic
    fun hasPhonePermission(context: Context) =
            hasAllPermissions(
                    context,
                    Manifest.permission.READ_PHONE_STATE
            )

    /**
     * Mirrors requiredPermissions: POST_NOTIFICATIONS is only checked on Android 13 (API 33) and
     * later.
     */
    @JvmStatic
    fun hasRequiredPermissions(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) hasAllPermissions(
            context,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.POST_NOTIFICATIONS
        ) else hasAllPermissions(
            context,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
        )
    }

    /**
     * Sends the same intent as requestOverlayPermission for a non-null activity; the dialog and
     * button index are ignored, which lets it serve as a DialogInterface click listener.
     */
    private fun openOverlaySettings(activity: Activity, dialog: DialogInterface, i: Int) {
        val uri: Uri = Uri.parse("package:" + activity.getPackageName())
        val settingsIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
        activity.startActivityForResult(settingsIntent, REQUEST_OVERLAY_PERMISSION)
    }

    @JvmStatic
    val isContactsPermissionGranted: LiveData<Boolean>
        get() = contactsGranted

    /**
     * cancel() also triggers any cancel listener on the dialog, not just its dismissal.
     */
    private fun cancelDialog(dialog: DialogInterface, i: Int) {
        dialog.cancel()
    }

    @JvmStatic
    fun requestOverlayPermission(activity: Activity?) {
        Log.i("[PermissionManager]", "Requesting SYSTEM_ALERT_WINDOW permission...")
        // A null activity leaves only the log line and starts nothing.
        activity?.let {
            val uri: Uri = Uri.parse("package:" + it.packageName)
            val settingsIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri)
            it.startActivityForResult(settingsIntent, REQUEST_OVERLAY_PERMISSION)
        }
    }

    @JvmStatic
    fun shouldDisplayPermissionScreen(activity: Activity): Boolean {
        // Walks the REQUIRED group and returns true at the first permission that needs a rationale
        // or is currently denied; the return inside forEach exits the whole function. Example:
        // with READ_PHONE_STATE granted and RECORD_AUDIO denied, one element passes the filter and
        // the result is true.
        permissionsByType[PermissionType.REQUIRED]
                ?.filter {
                    activity.shouldShowRequestPermissionRationale(it) ||
                            (
                                requiredPermissions.contains(it)
                                && PackageManager.PERMISSION_DENIED ==
                                           ContextCompat.checkSelfPermission(activity, it))
                }
            ?.forEach { return true }
        // Reached when every required permission is granted and none asks for a rationale.
        return false
    }

    @JvmStatic
    fun showExplanationForOverlayDenied(activity: Activity) {
        // Unlike checkPermissionsForOverlay, this dialog has a cancel button next to a settings
        // button that opens the overlay screen under REQUEST_OVERLAY_PERMISSION.
        createAlertBuilder(activity, activity.getString(R.string.overlay_permission),
            R.string.overlay_permission_denied
        ).apply {
            setPositiveButton(R.string.settings) {
                dialog, which -> openOverlaySettings(activity, dialog, which)
            }
            setNegativeButton(R.string.cancel) {
                dialog, which -> cancelDialog(dialog, which)
            }
            create().show()
        }
    }

    @JvmStatic
    fun showRestartDialog(context: Context, title: Int, message: Int) {
        // The dialog has no buttons, so setCancelable(true) is what lets the user close it with
        // back.
        AlertDialog.Builder(context).apply {
            setCancelable(true)
            setTitle(title)
            setMessage(message)
            create().show()
        }
    }

    fun hasBluetoothPermission(context: Context): Boolean {
        // Below Android 12 the check uses the legacy BLUETOOTH permission, which is granted at
        // install time, instead of BLUETOOTH_CONNECT.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            hasAllPermissions(context, Manifest.permission.BLUETOOTH_CONNECT)
        else hasAllPermissions(context, Manifest.permission.BLUETOOTH)
    }

    fun hasMicrophonePermission(context: Context): Boolean {
        return hasAllPermissions(context, Manifest.permission.RECORD_AUDIO)
    }

    @SuppressLint("InlinedApi")
    fun hasNotificationsPermission(context: Context): Boolean {
            // Before Android 13 notifications need no runtime grant, so the answer is true; the
            // short-circuit limits the POST_NOTIFICATIONS check, which the lint suppression
            // covers, to API 33 and later.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                hasAllPermissions(context, Manifest.permission.POST_NOTIFICATIONS)
    }


    fun hasOverlayPermission(context: Context): Boolean =
        Settings.canDrawOverlays(context)

    /**
     * Start application settings.
     */
    fun startApplicationSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", context.packageName, null)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // NEW_TASK lets this start from a non-activity context; NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the recents list
        // once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        context.startActivity(intent)
    }


    /**
     * Returns true only when the whole group is already granted; otherwise it returns false at
     * once and a later grant arrives through permissionHandleListener.onPermissionGranted. Types
     * without dialog strings return false with no request made.
     */
    @JvmStatic
    fun getPermissionsGeneric(state: PermissionType,
                              activity: FragmentActivity,
                              permissionHandleListener: PermissionHandleListener) : Boolean {
        val permissionRes = getPermissionDialogStrings(state)
        val (titleId, messageId, settingMessageId) = permissionRes

        if (titleId != null && messageId != null && settingMessageId != null) {
            val permissions = permissionsByType[state] ?: arrayOf("")
            if (hasAllPermissions(activity, *permissions)) {
                return true
            }

            activity.lifecycleScope.launch {

                val permissionStr = permissionsByType[state] ?: arrayOf("")

                val permissionResult = requestPermission(activity, permissionStr)
                Log.d("[PermissionManager]", "getPermissionsGeneric: permissions request result $permissionResult")

                if (permissionResult.isGranted) {
                    permissionHandleListener.onPermissionGranted()
                    // Returning here skips the always-denied handling below for a granted result.
                    return@launch
                } else if (permissionResult.shouldShowRational) {

                    val dialog = DialogCommon.newInstance(
                        activity.getString(titleId),
                        activity.getString(messageId),
                        null,
                        null,
                        true,
                        false,
                        false
                    )

                    dialog.onConfirmCallback = {
                        getPermissionsGeneric(state, activity, permissionHandleListener)
                        dialog.dismiss()
                    }
                    // Cancelling the rationale only closes the dialog; the listener is not told
                    // about the denial.
                    dialog.onCancelCallback = {
                        dialog.dismiss()
                    }
                    dialog.show(activity.supportFragmentManager, null)
                }

                // This is a separate if, not an else branch, so it also runs after the rationale
                // branch when a result sets both flags. QR_CAMERA shows a short toast, CONTACTS
                // jumps straight to the app details screen, and other types show the settings
                // dialog built from settingMessageId.
                if (permissionResult.alwaysDenied) {
                    if (state == PermissionType.QR_CAMERA) {
                        Toast.makeText(activity, activity.getString(R.string.qr_permission_denied), Toast.LENGTH_SHORT).show()
                    } else if (state == PermissionType.CONTACTS) {
                        startApplicationSettings(activity)
                    } else {
                        showSettingsDialog(activity, settingMessageId)
                    }
                }
            }

        }
        // Reached both after launching a request and for types without dialog strings, so false
        // means not granted yet rather than denied.
        return false
    }
}
