/*
 * Handles taps on chat message attachments by choosing to download the file, show it as an image
 * inside the app, or hand it to another app. onClick checks whether the attachment file exists
 * locally. If it does not, a download starts, and its WorkManager progress updates the adapter row
 * at the given view and position. Downloaded PNG and JPG files go to the view model's
 * displayImageUrl, and other downloaded files open through a FileProvider ACTION_VIEW intent.
 * Download observers are tied to the supplied lifecycle owner.
 */
package com.fennora.osmo.ui.listeners

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.work.WorkInfo
import com.fennora.osmo.restservice.itemdata.DataChatMessage
import com.fennora.osmo.ui.adapters.ChatListAdapter
import com.fennora.osmo.util.GeneralUtils
import com.fennora.osmo.viewmodels.ChatDetailsViewModel
import com.fennora.osmo.viewmodels.UploadAttachmentViewModel
import com.torrovo.osmo.datatypes.ChatAttachmentType
import java.io.File

class ChatItemAttachmentListener(
      private val lifecycle: LifecycleOwner,
      private val adapter: ChatListAdapter,
      private val viewModel: ChatDetailsViewModel,
      private val uploadViewModel: UploadAttachmentViewModel) {

    /**
     * The saved path is posted so observers of displayImageUrl can display it; postValue also
     * works when called off the main thread.
     */
    private fun showImage(path: String?) {

        if (path == null) { return }
        viewModel.displayImageUrl.postValue(path)

    }


    private fun openAttachment(
        path: String?,
        context: Context?) {

        if (path == null || context == null) {
            return
        }

        // The saved path is parsed as a URI string, and only its path part becomes the File passed
        // to FileProvider, while the MIME type comes from the full string. If parsing yields no
        // path, nothing happens.
        Uri.parse(path).path?.let { pathToConvert ->

            val uri = FileProvider.getUriForFile(
                context,
                "com.torrovo.osmo.provider",
                File(pathToConvert))
            val type = GeneralUtils.getMimeType(path)
            val intent = Intent()
            intent.setDataAndType(uri, type)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // NEW_TASK lets the activity start from a context that may not be an Activity, and the
            // read flag lets the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(uri, type)
            // If no installed app can handle the type, the tap is ignored instead of throwing.
            if (intent.resolveActivity(context.packageManager) != null) {
                ContextCompat.startActivity(context, intent, null)
            }

        }



    }

    private fun startDownload(message: DataChatMessage, view: View?, position: Int) {

        // Each call attaches a new observer, which stays active until the lifecycle owner is
        // destroyed.
        uploadViewModel.initiateDownloadProcessLive(message).observe(lifecycle) {
            if (it?.state == WorkInfo.State.RUNNING) {
                // Progress is read as a byte count under the key progress and defaults to 0 until
                // the worker reports one.
                val progress = it.progress.getLong("progress", 0)
                adapter.setDownloadSizeProgress(
                    view,
                    GeneralUtils.getBytesToHumanReadSizeString(
                        progress.toDouble()
                    ),
                    position
                )
                adapter.showDownloadProgress(view, true)
            } else if (it?.state?.isFinished == true) {
                adapter.setDownloadSizeProgress(view, null, position)
                adapter.showDownloadProgress(view, false)
                // Finished states are SUCCEEDED (marked done), FAILED (error shown) and CANCELLED,
                // which falls to else and is shown as not done.
                when (it.state) {
                    WorkInfo.State.SUCCEEDED -> {
                        adapter.showDownloadDone(
                            view,
                            true,
                            message.attachment)
                    }
                    WorkInfo.State.FAILED -> {
                        adapter.showDownloadError(view)
                    }
                    else -> {
                        adapter.showDownloadDone(
                            view,
                            false,
                            message.attachment)
                    }

                }

            }
        }

    }

    fun onClick(view: View?, message: DataChatMessage, position: Int) {

        // nothing to do for a message without an attachment
        message.attachment ?: return

        val documentPath = message.getAttachmentSavedPath(view?.context, message.attachment)

        // A missing file starts a download. A file that exists but is not fully downloaded fails
        // both checks below, so the tap does nothing.
        if (!message.isFileCreated(view?.context, message.attachment)) {

            startDownload(message, view, position)

        } else {

            if (message.isFileDownloaded(view?.context, message.attachment)) {

                // Only PNG and JPG attachments are shown inside the app, and each returns early;
                // other downloaded types reach the intent below.
                if (ChatAttachmentType.isPNGContentType(message.attachment.contentType)) {

                    showImage(documentPath)
                    return

                } else if (ChatAttachmentType.isJPGContentType(message.attachment.contentType)) {

                    showImage(documentPath)
                    return

                }

            }

            if (message.isFileDownloaded(view?.context, message.attachment)) {

                openAttachment(documentPath, view?.context)

            }

        }

    }

}
