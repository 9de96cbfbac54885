/*
 * Builds the upload address from the server base URL, filling in the slot URL and chat id. It then
 * posts the file through a RequestBody that streams it from disk in 8 KiB chunks rather than
 * loading it whole. The call runs synchronously inside doWork on Security's OkHttp client. An
 * unsuccessful response or any exception ends in Result.failure, with a message posted to
 * uploadError.
 */
package com.torrovo.osmo.workers

import android.content.Context
import android.util.Pair
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.fennora.osmo.restservice.RestConstants
import com.fennora.osmo.restservice.connection.RestService
import com.fennora.osmo.restservice.connection.security.Security
import com.fennora.osmo.restservice.servlet.InstantMessaging
import com.fennora.osmo.util.GeneralUtils
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File

/**
 * Uploads a chat attachment to the upload slot the server granted (inputs "url", "chatId" and
 * "file_absolute_path", see Utils.uploadWorkerTaskForChatMessageAttachment). The bytes sent so far
 * go to InstantMessaging's upload progress; when the upload ends, either way, the upload state is
 * reset so the chat screen leaves its sending state.
 */
class UploadAttachmentWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        val instantMessaging = InstantMessaging.getInstance()
        try {
            val slotUrl = inputData.getString("url")
            val chatId = inputData.getString("chatId")
            // A missing path fails at once without posting an error, but the finally block still
            // runs, so the upload state is reset here too.
            val file = File(inputData.getString("file_absolute_path") ?: return Result.failure())

            val uploadUrl = RestConstants.formatUrl(
                RestConstants.getRequestUrlForMethod(
                    RestConstants.MethodId.UC_MethodId_InstantMessaging_UploadFile,
                    RestService.serverBaseUrl(applicationContext)
                ),
                mapOf<String, Any?>("URL" to slotUrl, "chatId" to chatId)
            )
            // The length is read once and serves as both contentLength and the total in every
            // progress pair. For a 20000-byte file whose reads fill the buffer, the pairs are
            // (8192, 20000), (16384, 20000) and (20000, 20000).
            val total = file.length()
            val body = object : RequestBody() {
                override fun contentType(): MediaType? = GeneralUtils.getMimeType(file.path)?.toMediaTypeOrNull()

                override fun contentLength(): Long = total

                // Each call reopens the file and starts the count at zero, so progress starts over
                // if the body is written again.
                override fun writeTo(sink: BufferedSink) {
                    file.inputStream().use { input ->
                        val data = ByteArray(8192)
                        var sent = 0L
                        var count: Int
                        while (input.read(data).also { count = it } != -1) {
                            sink.write(data, 0, count)
                            sent += count
                            instantMessaging.updateUploadByteProgressLiveData(Pair(sent, total))
                        }
                    }
                }
            }
            val request = Request.Builder().url(uploadUrl).post(body).build()
            // use closes the response on every path. A non-2xx status posts its reason phrase and
            // fails without throwing.
            Security.getOkHttpClient(applicationContext).newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    instantMessaging.uploadError.postValue(response.message)
                    return Result.failure()
                }
            }
        } catch (e: Exception) {
            instantMessaging.uploadError.postValue(e.message)
            return Result.failure()
        } finally {
            instantMessaging.resetLiveDataOnUploadFileComplete()
        }
        return Result.success()
    }
}
