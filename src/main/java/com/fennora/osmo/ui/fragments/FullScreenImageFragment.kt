package com.fennora.osmo.ui.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.telderen.osmc.dialogs.base.AppRetainDialogFragment
import com.fennora.osmo.log.Log
import com.fennora.osmo.viewmodels.ChatDetailsViewModel
import com.torrovo.osmo.R
import com.torrovo.osmo.integration.GlideApp
import java.io.File

class FullScreenImageFragment : AppRetainDialogFragment() {
    private lateinit var chatDetailsViewModel: ChatDetailsViewModel
    private var imageView: ImageView? = null

    companion object {
        const val LOG_TAG = "FullScreenImageFragment"
        const val FRAGMENT_ID = "fullscreenimage_fragment"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The model is scoped to the activity, so this dialog reads the image path from the same
        // instance as the activity's other fragments.
        chatDetailsViewModel = ViewModelProvider(requireActivity()).get(
            ChatDetailsViewModel::class.java
        )
        // This is set in onCreateView, which runs before onActivityCreated. If no view was
        // inflated, nothing is loaded.
        if (imageView != null) {
            // A null or empty path loads nothing.
            if (!TextUtils.isEmpty(chatDetailsViewModel.displayImageUrl.value)) {
                // The value is a local file path. The broken-image icon shows while loading, for a
                // null model and on error.
                GlideApp.with(requireContext())
                    .load(File(chatDetailsViewModel.displayImageUrl.value!!))
                    .placeholder(R.drawable.ic_baseline_broken_image_24)
                    .fallback(R.drawable.ic_baseline_broken_image_24)
                    .error(R.drawable.ic_baseline_broken_image_24)
                    .into((imageView)!!)
                Log.v(LOG_TAG, "Displaying image with path " + chatDetailsViewModel.displayImageUrl.value)
                // The path is used once. Clearing it means a later onActivityCreated finds it
                // empty and does not reload it.
                chatDetailsViewModel.displayImageUrl.setValue(null)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View = inflater.inflate(R.layout.fullscreen_image_layout, container, false)
        imageView = view.findViewById(R.id.fullScreenImageView)
        Log.v(LOG_TAG, "onCreateView finished")
        return view
    }
}
