/*
 * Runs a runtime permission request through a headless fragment and exposes its outcome as a Flow.
 * resultFlow adds the fragment, waits for it to resume, then launches the system dialog. The
 * launcher's callback folds the per-permission answers into one Result, sends it, removes the
 * fragment and closes the flow. Lifecycle callbacks are registered before the fragment is added
 * and unregistered when the flow closes.
 */
package com.torrovo.osmo.util.permission

import android.Manifest
import android.os.Build
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fennora.osmo.log.Log
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.isActive

class PermissionRequestFragment : Fragment() {

    /**
     * resultFlow sets this on resume; the default ignores results.
     */
    var callback: (Result) -> Unit = {}

    /**
     * registerForActivityResult runs during construction, since the Activity Result API requires
     * registration before the fragment is created.
     */
    val launcher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {permissionMap ->
        var tag = ""
        var permissionGranted = true
        var permissionAlwaysDenied = false
        var showRationale = false
        var fullFilledPermission = ""
        for (pair in permissionMap) {
            fullFilledPermission = pair.key
            // A single counted denial makes the whole Result not granted.
            if (!pair.value && (pair.key != Manifest.permission.WRITE_EXTERNAL_STORAGE ||
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            ) {
                permissionGranted = false
                // The first denial that calls for a rationale wins and stops the loop; otherwise
                // the last permanent denial sets tag.
                if (shouldShowRequestPermissionRationale(pair.key)) {
                    showRationale = true
                    tag = pair.key
                    break
                } else if (fullFilledPermission != Manifest.permission.WRITE_EXTERNAL_STORAGE ||
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                ) {
                    // Storage write permission is not reported as denied on API 33+
                    permissionAlwaysDenied = true
                    tag = pair.key
                }
            }
        }
        // With nothing denied, perm is the last key iterated, so a single granted camera request
        // reports CAMERA.
        val perm = tag.ifEmpty { fullFilledPermission }
        val result = Result(
            permissionGranted, showRationale,
            permissionAlwaysDenied, perm
        )
        Log.d("PermissionRequestFragment", "Permission ($fullFilledPermission, $tag) callback $result")
        callback(result)
    }

    companion object {

        private fun addFragment(fragmentManager: FragmentManager, fragment: Fragment) {
            // commit() throws once state is saved, so state loss is allowed then; the request starts on resume.
            if (!fragmentManager.isStateSaved)
                fragmentManager.beginTransaction().add(fragment, "permission_request_fragment").commit()
            else
                fragmentManager.beginTransaction().add(fragment, "permission_request_fragment").commitAllowingStateLoss()
        }

        private fun removeFragment(fragmentManager: FragmentManager, fragment: Fragment) {
            fragmentManager.beginTransaction().remove(fragment).commit()
        }

        fun resultFlow(fm: FragmentManager, request: Request): Flow<Result> = callbackFlow {
            val fragment = PermissionRequestFragment()
            val permFragCallBack = object : FragmentManager.FragmentLifecycleCallbacks() {

                override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                    // Closing here ends the flow if the fragment goes away before answering.
                    if (fragment === f) close()
                }

                override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                    if (fragment === f) {
                        // The callback is installed before launch so the answer reaches this
                        // flow's channel.
                        fragment.callback = { result: Result ->
                            trySend(result)
                            removeFragment(fm, fragment)
                            close()
                        }
                        fragment.launcher.launch(request.permissions)
                    }
                }
            }
            // isActive skips all setup if the collector is already cancelled.
            if (isActive) {
                fm.registerFragmentLifecycleCallbacks(permFragCallBack, false)
                addFragment(fm, fragment)
            }
            awaitClose {
                fm.unregisterFragmentLifecycleCallbacks(permFragCallBack)
            }
        }

    }

}
