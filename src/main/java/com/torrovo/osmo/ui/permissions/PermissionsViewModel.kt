/*
 * Keeps the list of permission items that the permissions screen shows, rebuilding it from the
 * current grant states on request. permissionData is the only backing list, and
 * livePermissionsData wraps that same list object, so every post delivers the same instance after
 * it has been mutated in place. updateData saves the ids of items marked always denied, clears the
 * list, reloads it through loadPermissions with those ids and then posts it.
 * setAlwaysDeniedValueOnItemData changes one item's flag and posts the list again. Because
 * postValue is used, updates reach observers asynchronously on the main thread.
 */
package com.torrovo.osmo.ui.permissions

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.fennora.osmo.log.Log
import com.torrovo.osmo.R
import com.torrovo.osmo.util.permission.PermissionManager
import com.torrovo.osmo.util.permission.PermissionType

class PermissionsViewModel(private val application: Application): AndroidViewModel(application) {

    companion object {
        const val LOG_TAG = "[PermissionsViewModel]"
    }

    private val permissionData: ArrayList<PermissionItem> = arrayListOf()
    /**
     * Starts out holding the same empty list instance, so observers see in-place mutations made
     * before a post arrives.
     */
    val livePermissionsData = MutableLiveData<ArrayList<PermissionItem>>(permissionData)

    /**
     * Returns the backing list itself, not a copy, so callers see later reloads and can mutate the
     * view model's state.
     */
    fun getPermissionData():  ArrayList<PermissionItem>
           = this.permissionData


    fun setAlwaysDeniedValueOnItemData(item: PermissionItem, alwaysDenied: Boolean) {

        // Matching is by id because the clicked item may be an older instance from before a
        // reload; an unknown id changes nothing, but the list is still posted.
        permissionData.firstOrNull { it.id ==item.id }?.let {
            it.isAlwaysDenied = alwaysDenied
        }
        Log.d(LOG_TAG,"setAlwaysDeniedValueOnItemData $item")
        livePermissionsData.postValue(permissionData)
    }

    /**
     * Appends without clearing, so callers must empty permissionData first or every entry appears
     * twice. Only the always-denied flag comes from the argument; each grant flag is queried fresh
     * from PermissionManager.
     */
    private fun loadPermissions(alwaysDeniedPermissions: List<PermissionType>) {
        with(application) {
            // Entries are added in a fixed order: phone, microphone, notifications, location,
            // camera, Bluetooth, contacts and overlay. That gives six items below API 31, seven on
            // API 31–32 and eight from API 33.
            permissionData.add(PermissionItem(PermissionType.PHONE, R.string.PhoneStatePermissionDescriptionAndRationale, R.string.permissionPhone, R.drawable.ic_general_phone, PermissionManager.hasPhonePermission(this), true, isAlwaysDenied = alwaysDeniedPermissions.contains(
                PermissionType.PHONE)))

            permissionData.add(
                PermissionItem(
                    PermissionType.MICROPHONE,
                    R.string.MicrophonePermissionDescriptionAndRationale,
                    R.string.permissionMicrophone,
                    R.drawable.ic_general_mic_on,
                    PermissionManager.hasMicrophonePermission(this),
                    true,
                    isAlwaysDenied = alwaysDeniedPermissions.contains(PermissionType.MICROPHONE)
                )
            )
            // The runtime notification permission exists only from API 33, so older devices get no
            // row for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                permissionData.add(
                    PermissionItem(
                        PermissionType.NOTIFICATIONS,
                        R.string.NotificationsPermissionDescriptionAndRationale,
                        R.string.permissionNotifications,
                        R.drawable.baseline_notifications_24,
                        PermissionManager.hasNotificationsPermission(this),
                        true,
                        isAlwaysDenied = alwaysDeniedPermissions.contains(PermissionType.NOTIFICATIONS)
                    )
                )
            }
            permissionData.add(
                PermissionItem(
                    PermissionType.LOCATION,
                    R.string.LocationPermissionDescriptionAndRationale,
                    R.string.permissionLocation,
                    R.drawable.ic_location,
                    PermissionManager.hasLocationPermissions(this),
                    isAlwaysDenied = alwaysDeniedPermissions.contains(PermissionType.LOCATION)

                )
            )

            permissionData.add(
                PermissionItem(
                    PermissionType.CAMERA,
                    R.string.CameraPermissionDescriptionAndRationale,
                    R.string.permissionCamera,
                    R.drawable.ic_camera,
                    PermissionManager.hasCameraPermissions(this),
                    isAlwaysDenied = alwaysDeniedPermissions.contains(PermissionType.CAMERA))
            )

            // The runtime Bluetooth permissions exist only from API 31, so older devices get no
            // row for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                permissionData.add(
                    PermissionItem(
                        PermissionType.BLUETOOTH,
                        R.string.BluetoothPermissionDescriptionAndRationale,
                        R.string.permissionBluetooth,
                        R.drawable.ic_bluetooth,
                        PermissionManager.hasBluetoothPermission(this),
                        isAlwaysDenied = alwaysDeniedPermissions.contains(PermissionType.BLUETOOTH)
                    )
                )
            }

            permissionData.add(
                PermissionItem(
                    PermissionType.CONTACTS,
                    R.string.ContactsPermissionDescriptionAndRationale,
                    R.string.permissionContacts,
                    R.drawable.contacts_header,
                    PermissionManager.hasContactPermissions(this),
                    isAlwaysDenied = alwaysDeniedPermissions.contains(PermissionType.CONTACTS)
                )
            )
            // The overlay entry is special-cased by the fragment, which opens the overlay settings
            // screen for it instead of the generic app settings.
            permissionData.add(
                PermissionItem(
                    PermissionType.SYSTEM_ALERT_WINDOW,
                    R.string.DrawOverOtherAppsPermissionDescription,
                    R.string.overlay_permission,
                    R.drawable.ic_layers,
                    PermissionManager.hasOverlayPermission(this),
                    isAlwaysDenied = alwaysDeniedPermissions.contains(PermissionType.SYSTEM_ALERT_WINDOW)
                )
            )
        }
    }

    /**
     * The always-denied state is not re-derived from the system here, only carried across reloads.
     * For example, if CAMERA was marked always denied, it stays marked after the reload while its
     * grant flag is queried again.
     */
    fun updateData() {
        // remember always-denied permissions before reloading the list
        val deniedPermissions = mutableListOf<PermissionType>()
        permissionData.forEach {
            if(it.isAlwaysDenied) {
                deniedPermissions.add(it.id)
            }
        }
        // Clearing has to come after the denied ids are collected, or the flags would be lost; it
        // also has to come before loadPermissions, which only appends.
        permissionData.clear()
        loadPermissions(deniedPermissions)
        Log.d(LOG_TAG,"post updateData!")
        livePermissionsData.postValue(permissionData)

    }
}
