/*
 * Downloads a chat attachment and saves it in the app's public folder, reporting progress as it
 * goes. The input data gives the url, the filename and a timestamp. The url is resolved through
 * InstantMessaging and fetched with the client from Security. The body is streamed into a new
 * file, and any rejected step or exception returns failure.
 */
package com.torrovo.osmo.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import com.fennora.osmo.restservice.connection.security.Security
import com.fennora.osmo.restservice.servlet.InstantMessaging
import com.fennora.osmo.util.GeneralUtils
import com.torrovo.osmo.datatypes.ChatAttachmentType
import okhttp3.Request
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL

class DownloadAttachmentWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        // Data passed from caller
        try {
            val attachmentFileUrl = inputData.getString("url")
            val filename = inputData.getString("filename")
            // A missing timestamp becomes 0 in the saved name.
            val timestamp = inputData.getLong("timestamp", 0)

            var attachmentFileName = filename?.substringBeforeLast(".")
            // With no dot in the name, both the base name and the extension are the whole
            // filename.
            val nameExtension = filename?.substringAfterLast(".")
            val fileType = nameExtension?.let {
                ChatAttachmentType.getFileTypeForChatAttachment(it)
            }

            val attachmentUrl = URL(InstantMessaging.getInstance().getChatAttachmentURL(applicationContext, attachmentFileUrl))
            val client = Security.getOkHttpClient(applicationContext)
            val request = Request.Builder().url(attachmentUrl).build()

            val response = client.newCall(request).execute()
            // A non-2xx reply closes the response and fails at once.
            if (!response.isSuccessful) {
                response.close()
                return Result.failure()
            }
            val inputStream = BufferedInputStream(response.body?.byteStream(), 8192)

            val attachmentPath = GeneralUtils.getOsmoPublicPath(applicationContext)
            val file = File(attachmentPath)

            if (!file.exists()) {
                file.mkdirs()
            }

            // For example, "report.pdf" is saved as report_<hash of "report">_<timestamp>.<type>,
            // where the type comes from getFileTypeForChatAttachment.
            val attachmentFilePath = "${file.absolutePath}/${attachmentFileName}_${attachmentFileName.hashCode()}_${timestamp}.${fileType}"
            val attachmentFile = File(attachmentFilePath)
            // The resolved path must lie inside the folder, so a name whose ".." segments lead
            // outside it is refused.
            if (!attachmentFile.canonicalPath.startsWith(file.canonicalPath + File.separator)) {
                inputStream.close()
                return Result.failure()
            }
            // If the file can't be opened, the input stream is closed before the rethrow, and the
            // outer catch turns it into failure.
            val fileOutputStream = try {
                FileOutputStream(attachmentFile)
            } catch (e: Exception) {
                inputStream.close()
                throw e
            }

            try {
                val data = ByteArray(1024)
                var count: Int

                while (inputStream.read(data).also { count = it } != -1) {
                    fileOutputStream.write(data, 0, count)
                    // The channel size is the number of bytes written so far.
                    val outputData = Data.Builder().putLong("progress", fileOutputStream.channel.size()).build()
                    setProgress(outputData)
                }

                // flushing output
                fileOutputStream.flush()
            } finally {
                // closing streams
                fileOutputStream.close()
                inputStream.close()
            }
        } catch (e: Exception) {
            return Result.failure()
        }

        // Return the success result
        return Result.success()
    }
}
