/*
 * Shows a single image file full screen in a retained dialog, with its path handed over through
 * displayImageUrl in the activity-scoped ChatDetailsViewModel. onCreateView inflates the layout
 * and keeps the ImageView. onActivityCreated then takes any path the model holds and loads the
 * file with Glide, using one broken-image drawable as placeholder, fallback and error. After
 * loading it clears the model's value. The path is also kept in a field, so the image can be shown
 * again when the view is rebuilt.
 */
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
    /**
     * Set in onCreateView. While it is null, onActivityCreated loads nothing.
     */
    private var imageView: ImageView? = null
    private var imagePath: String? = null

    companion object {
        const val LOG_TAG = "FullScreenImageFragment"
        const val FRAGMENT_ID = "fullscreenimage_fragment"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so this is the same model instance that other fragments of that
        // activity use to set the path.
        chatDetailsViewModel = ViewModelProvider(requireActivity()).get(
            ChatDetailsViewModel::class.java
        )
        if (imageView != null) {
            // A new path in the model replaces the one this retained dialog already holds.
            if (!TextUtils.isEmpty(chatDetailsViewModel.displayImageUrl.value)) {
                imagePath = chatDetailsViewModel.displayImageUrl.value
            }
            // If neither the model nor the field holds a path, nothing is loaded and the model's
            // value is left as it is.
            if (!TextUtils.isEmpty(imagePath)) {
                GlideApp.with(requireContext())
                    .load(File(imagePath!!))
                    .placeholder(R.drawable.ic_baseline_broken_image_24)
                    .fallback(R.drawable.ic_baseline_broken_image_24)
                    .error(R.drawable.ic_baseline_broken_image_24)
                    .into((imageView)!!)
                Log.v(LOG_TAG, "Displaying image with path " + imagePath)
                // The model's path is used once. This dialog keeps its own copy, so a recreated
                // view loads the same image again.
                chatDetailsViewModel.displayImageUrl.setValue(null)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view returned by the superclass is discarded, and this layout is used instead.
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View = inflater.inflate(R.layout.fullscreen_image_layout, container, false)
        imageView = view.findViewById(R.id.fullScreenImageView)
        Log.v(LOG_TAG, "onCreateView finished")
        return view
    }
}
