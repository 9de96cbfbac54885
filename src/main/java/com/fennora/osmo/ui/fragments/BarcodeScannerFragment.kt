/*
 * Runs a camera screen that scans QR codes and turns a recognised code into stored account and
 * phone settings. Once the view exists, startCamera binds a back-camera preview and an image
 * analyzer. Each decoded frame is either parsed into a settings map that applySettingsAndFinish
 * writes before closing the task, or shown as an error through showErrorDialog. The counter in
 * startCamera lets only the first frame that holds codes take either path. The afterMeasured
 * extension delays the initial centre autofocus until the preview has a real size.
 */
package com.fennora.osmo.ui.fragments

import android.app.Activity
import android.annotation.SuppressLint
import android.os.Bundle
import android.net.Uri
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.annotation.OptIn
import com.telderen.osmc.dialogs.base.AppRetainDialogFragment
import com.google.mlkit.vision.barcode.common.Barcode
import com.fennora.osmo.securityutils.OsmoCrypto
import com.fennora.osmo.settings.DefaultPrefs
import com.fennora.osmo.util.QrCodeAnalyzer
import com.torrovo.osmo.R
import java.util.concurrent.TimeUnit
import android.view.ViewTreeObserver

class BarcodeScannerFragment: AppRetainDialogFragment() {

    companion object {
        const val FRAGMENT_ID = "barcode_scanner_fragment"
    }

    private lateinit var textureView: PreviewView
    private lateinit var closeButton: Button
    private var errorDialog: AlertDialog? = null

    /**
     * Copies whichever of the four labelled entries are present into preferences, then finishes
     * the task. If context is null, the editor is null, so the three editor-backed values are
     * skipped; the cell value is still passed on. In the scan path all four keys are always
     * present, so an absent query parameter is stored as an empty string. The synchronous commit
     * completes before the task is removed.
     */
    private fun applySettingsAndFinish(settingsMap: Map<String, String>) {
        val editor = context?.let { OsmoCrypto.getInstance(it).sharedPreferences.edit() }
        if (settingsMap.containsKey("Username: ") && editor != null) {
            editor.putString("deskphone_dn", settingsMap["Username: "])
        }
        if (settingsMap.containsKey("Server URL: ") && editor != null) {
            editor.putString("server", settingsMap["Server URL: "])
        }
        if (settingsMap.containsKey("Password: ") && editor != null) {
            editor.putString("password", settingsMap["Password: "])
        }

        if (settingsMap.containsKey("Cell: ")) {
            DefaultPrefs.setStringPreference(context, "cell_override", settingsMap["Cell: "])
        }

        editor?.commit()

        activity?.finishAndRemoveTask()
    }

    /**
     * The OK button closes the task, queues a fresh scanner fragment into R.id.settings, and
     * dismisses the dialog. The dialog is kept in errorDialog so onDestroyView can dismiss it.
     */
    fun showErrorDialog(context: Activity) {
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle(R.string.error_qr)
        dialogBuilder.setPositiveButton(R.string.ok) { dialogInterface, i ->
            activity?.finishAndRemoveTask()
            activity?.supportFragmentManager?.beginTransaction()
                ?.add(R.id.settings, BarcodeScannerFragment(), BarcodeScannerFragment.FRAGMENT_ID)
                ?.commit()
            dialogInterface.dismiss()
        }

        val dialog = dialogBuilder.create()
        errorDialog = dialog
        dialog.show()
    }

    @SuppressLint("RestrictedApi", "ClickableViewAccessibility")
    @OptIn(ExperimentalGetImage::class)
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .build()

        // Asks for a 400 by 400 preview; the camera may pick the nearest size it supports.
        val preview = Preview.Builder().setTargetResolution(Size(400, 400)).build()
        preview.setSurfaceProvider(textureView.surfaceProvider)

        var barcode: Barcode? = null
        val analysisUseCase = ImageAnalysis.Builder().build()

        val mainExecutor = ContextCompat.getMainExecutor(requireContext())

        // Shared across analyzer callbacks and emptied after a successful apply.
        var settingsMap = mutableMapOf<String, String>()

        // Counts analyzed frames that contained at least one code, across the whole camera
        // session.
        var canReadCode = 0

        // The analyzer runs on the main executor, so these callbacks never overlap with each other
        // or with the UI.
        analysisUseCase.setAnalyzer(mainExecutor, QrCodeAnalyzer { qrCodes ->
            if (!qrCodes.isEmpty()) {
                canReadCode +=1

                // When a frame holds several codes, only the last one in the list is used.
                barcode = qrCodes.takeLast(1)[0]

                // The first six characters of the raw text choose the branch; any other prefix, or
                // a null raw value, counts as an unreadable code.
                val uri = barcode?.rawValue?.take(6)

                when (uri) {
                    "oscmob" -> {
                        val username = Uri.parse(barcode!!.rawValue).getQueryParameter("username")
                        val server = Uri.parse(barcode!!.rawValue).getQueryParameter("server_url")
                        val password = Uri.parse(barcode!!.rawValue).getQueryParameter("pw")
                        // Whitespace is removed first, and stripSeparators then drops any
                        // remaining separator characters, so "555 12-34" ends as "5551234".
                        val cell = Uri.parse(barcode!!.rawValue).getQueryParameter("cell")?.filter {
                            !it.isWhitespace()
                        }

                        settingsMap["Username: "] = username ?: ""
                        settingsMap["Server URL: "] = server ?: ""
                        settingsMap["Password: "] = password ?: ""

                        if (cell != null) {
                            settingsMap["Cell: "] = PhoneNumberUtils.stripSeparators(cell)
                        } else {
                            settingsMap["Cell: "] = ""
                        }

                        preview.camera?.close()
                        Log.d("BarcodeScannerFragment","QR Captured data: $username, $server, $cell")
                        // Only the first captured code is applied
                        if (canReadCode < 2 && dialog == null && activity != null) {
                            applySettingsAndFinish(settingsMap)
                            settingsMap.clear()
                        }

                    }

                    else -> {
                        // Uses the same first-frame gate, so a bad code shows at most one error
                        // dialog per camera session.
                        if (canReadCode < 2 && dialog == null) {
                            activity?.let { showErrorDialog(it) }
                        }
                    }
                }
            }
        })

        cameraProviderFuture.addListener(
            {
                val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()
                // Clears any earlier bindings so that only this preview and analyzer stay bound to
                // the camera.
                cameraProvider.unbindAll()
                // Binding to the view lifecycle stops the camera when the fragment's view is
                // destroyed.
                val camera = cameraProvider.bindToLifecycle(viewLifecycleOwner, cameraSelector, preview, analysisUseCase)

                textureView.afterMeasured {
                    // A 1 by 1 surface makes the point (.5, .5) the centre of the frame, which is
                    // focused once.
                    val factory = SurfaceOrientedMeteringPointFactory(1f, 1f)

                    val point = factory.createPoint(.5f, .5f)

                    try {
                        camera.cameraControl
                            .startFocusAndMetering(
                                FocusMeteringAction.Builder(
                                    point,
                                    FocusMeteringAction.FLAG_AF
                                ).apply {
                                    // The centre focus is released after two seconds, so the
                                    // camera can return to continuous focus.
                                    setAutoCancelDuration(2, TimeUnit.SECONDS)
                                }.build()
                            )
                    } catch (e: CameraInfoUnavailableException) {
                        Log.d("ERROR", "cannot access camera", e)
                    }
                }

                // Down is consumed so that the matching up event arrives; focus starts on up.
                textureView.setOnTouchListener { _, event ->
                    return@setOnTouchListener when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            true
                        }
                        MotionEvent.ACTION_UP -> {
                            // The factory uses the view's pixel size, so the raw touch coordinates
                            // map straight to a metering point; a tap at (200, 300) on a 400 by
                            // 600 view lands at the centre.
                            val factory = SurfaceOrientedMeteringPointFactory(
                                textureView.width.toFloat(),
                                textureView.height.toFloat()
                            )

                            val autoFocusPoint = factory.createPoint(event.x, event.y)

                            try {
                                camera.cameraControl.startFocusAndMetering(
                                    FocusMeteringAction.Builder(
                                        autoFocusPoint,
                                        FocusMeteringAction.FLAG_AF
                                    ).apply {
                                        // A tap-to-focus point stays locked until the next tap or
                                        // focus request.
                                        disableAutoCancel()
                                    }.build()
                                )
                            } catch (e: CameraInfoUnavailableException) {
                                Log.d("ERROR", "cannot access camera", e)
                            }
                            true
                        }
                        else -> false
                    }
                }

            },
            mainExecutor
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.barcode_scanner, container, false)

        textureView = view.findViewById(R.id.texture_view)

        closeButton = view.findViewById(R.id.qr_close)

        // Posting defers camera setup until the view is attached, so textureView and
        // viewLifecycleOwner are ready when startCamera reads them.
        textureView.post { startCamera() }

        closeButton.setOnClickListener {
            activity?.finishAndRemoveTask()
        }

        return view

    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
    }

    /**
     * Dismissing and dropping errorDialog here keeps it from outliving the view it was shown over.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        errorDialog?.dismiss()
        errorDialog = null
    }
}

/**
 * Runs the block at once if the view already has a non-zero size. Otherwise it waits for the first
 * layout pass that gives one, then removes the listener so the block runs once only.
 */
inline fun View.afterMeasured(crossinline block: () -> Unit) {
    if (measuredWidth > 0 && measuredHeight > 0) {
        block()
    } else {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (measuredWidth > 0 && measuredHeight > 0) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    block()
                }
            }
        })
    }
}
