/*
 * Manages chat attachments as a single shared instance. It copies content uris into the external
 * cache, enqueues WorkManager downloads keyed by each attachment's future uri, and sends a message
 * with an attachment in two steps: it requests an upload slot, then enqueues an upload worker. A
 * uri-to-work-id map lets repeated download requests reuse one worker, and the sending path
 * watches that worker's state before uploading. Sending runs on two IO scopes that share the file
 * to upload: one scope settles the file and requests the slot, and the other waits for
 * InstantMessaging's upload info or error.
 */
package com.fennora.osmo.restservice.servlet

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.FileUtils
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkRequest
import com.google.android.gms.common.util.IOUtils
import com.fennora.osmo.OsmoApplication
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.itemdata.DataChat
import com.fennora.osmo.restservice.itemdata.DataChatMessage
import com.fennora.osmo.util.GeneralUtils
import com.fennora.osmo.util.Utils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Handles files and attachments */
class AttachmentManager private constructor() {
    companion object {
        private val logTag = "[AttachmentManager]"
        @Volatile
        private var instance: AttachmentManager? = null

        @JvmStatic
        fun getInstance(): AttachmentManager {
            // Double-checked locking. The volatile read skips the lock once the instance is set,
            // and the second check inside the lock stops a racing thread from building a second
            // instance.
            return instance ?: synchronized(this) {
                Log.i(logTag, "Initialize AttachmentManager")
                instance ?: AttachmentManager().also { instance = it }
            }
        }

        @VisibleForTesting
        internal fun setInstance(instance: AttachmentManager?) {
            // Lets tests replace or clear the singleton. After null, the next getInstance builds a
            // fresh instance.
            Companion.instance = instance
        }
    }

    private fun appContext(): Context = OsmoApplication.getOsmoAppContext()

    /**
     * Resolved once at construction, so the application context must exist when getInstance is
     * first called.
     */
    internal val workManager: WorkManager = WorkManager.getInstance(appContext())

    // worker state, exposed as a mutable and a read-only flow
    val workerStateFlow : MutableStateFlow<WorkerState> = MutableStateFlow(WorkerState.Empty(null))
    /**
     * The underscored property is a read-only view of the same flow, so both always show the same
     * state.
     */
    val _workerStateFlow: StateFlow<WorkerState> = workerStateFlow

    /**
     * Maps attachment uris to the ids of their download work requests */
    private val downloadTasks = HashMap<Uri, UUID>()

    /**
     * States of an attachment worker */
    sealed class WorkerState {
        class Empty(val data:Uri?):WorkerState()
        class Loading(val data:Uri?):WorkerState()
        class Success(val data: File,val chatId:String?,val textToBeSent:String?) :WorkerState()
        class Failure(val msg: Throwable): WorkerState()
    }

    /**
     * Copies given file uri to cache directory, and returns file */
    private suspend fun copyUriToCache(context: Context, uri: Uri) : File? = withContext(Dispatchers.IO) {
        // The cache file takes the name resolved from the uri. Without a name nothing is copied
        // and the result is null.
        val cacheUri = GeneralUtils.getFileName(context,uri)?:return@withContext null

        val cacheDir = context.externalCacheDir
        val cacheFile = File(
            cacheDir,
            cacheUri)
        try {
            // If externalCacheDir is null, the base becomes the canonical path of an empty File,
            // which is the working directory.
            val basePath = (cacheDir ?: File("")).canonicalPath
            // Canonical paths resolve any ".." segments. Requiring the base plus a separator
            // rejects names that land outside the cache directory, including sibling directories
            // whose names merely start with the base path.
            if (!cacheFile.canonicalPath.startsWith(basePath + File.separator)) {
                Log.d(logTag,"File name outside of cache directory: $cacheUri")
                return@withContext null
            }
            // A null input stream hits the !! below and throws, and the catch turns that into a
            // null result.
            FileOutputStream(cacheFile).use { outputStream ->
                context.contentResolver.openInputStream(uri).use { iStream: InputStream? ->
                    if (Build.VERSION.SDK_INT >= 29) {
                        FileUtils.copy(iStream!!,outputStream)
                    }else{
                        outputStream.write(
                            IOUtils.readInputStreamFully(
                                iStream!!))
                    }
                    outputStream.flush()
                }
            }
            return@withContext cacheFile
        }
        catch (e: Throwable) {
            // Any failure lands here, not only size problems, and the method then returns null.
            Log.d(logTag,"File buffer size exceeded $e")
        }
        return@withContext null

    }

    // copies the uri into the cache within the context of the given scope
    suspend fun createFutureAttachmentFileInCache(uri: Uri, coroutineScope: CoroutineScope) : File? {
        // The copy runs in the caller's scope context and then switches to IO, so cancelling that
        // scope cancels the copy.
        return withContext(coroutineScope.coroutineContext) {
            copyUriToCache(appContext(),uri)
        }
    }

    fun sendBackgroundMessageWithAttachment(
        chat: DataChat,
        activeChatId: String,
        uploadFile: File?,
        attachmentDataUri: Uri?,
        message: String?) {
        // The slot-response listeners run in s1; s2 decides which file to upload. Cancelling s1
        // stops both of its listeners at once.
        val s1 = CoroutineScope(Dispatchers.IO)
        // Written by s2 after a successful download and read by s1 when the upload info arrives.
        // It starts as uploadFile, so a direct upload needs no write.
        var attachmentFile: File? = uploadFile
        val s2 = CoroutineScope(Dispatchers.IO)
        s2.launch {
            // A pending download of the attachment uri is awaited and its cached copy uploaded,
            // otherwise an existing upload file is uploaded directly
            val attachmentWorkFlow = if(attachmentDataUri != null) getWorkInfoFlow(attachmentDataUri!!) else null
            // A uri with a recorded download takes the download path even when uploadFile is set.
            // Only a uri with no recorded download falls back to uploading uploadFile directly.
            if (attachmentWorkFlow == null && uploadFile != null) {
                // no pending download for this uri, so the file is uploaded right away
                Log.d(logTag,"sendBackgroundMessageWithAttachment: upload file exist, go to upload")
                requestUpload(chat, uploadFile, message)
                // Ends this coroutine after the slot request while s1 keeps listening.
                s2.cancel()
            }else if (attachmentWorkFlow != null){
                Log.d(logTag,"sendBackgroundMessageWithAttachment: launched")

                attachmentWorkFlow.catch{
                    Log.e(
                        logTag,
                        "sendBackgroundMessageWithAttachment:catch",it)
                }.collectLatest {
                    val file = when (it.state) {
                        WorkInfo.State.SUCCEEDED -> {
                            Log.d(logTag,"sendBackgroundMessageWithAttachment: succeed ${it.state}")
                            // The cached copy is made from the uri only after the download
                            // succeeds. A null copy means no slot is requested.
                            createFutureAttachmentFileInCache(attachmentDataUri!!,this)
                        }
                        WorkInfo.State.RUNNING,WorkInfo.State.ENQUEUED -> {
                            // A queued or running download ends only this emission, so collection
                            // goes on until a later state arrives.
                            return@collectLatest
                        }
                        // For failed states the work is cancelled and
                        // the in-progress indicator is cleared without uploading.
                        WorkInfo.State.FAILED,WorkInfo.State.CANCELLED -> {
                            Log.d(logTag,"sendBackgroundMessageWithAttachment: canceled ${it.state}")
                            workManager.cancelWorkById(it.id)
                            // No slot will be requested, so the in-progress indicator is cleared
                            // and s1's listeners are dropped.
                            InstantMessaging.getInstance().sendInProgressUi.postValue(false)
                            s1.cancel()
                            s2.cancel()
                            return@collectLatest
                        }
                        else -> {
                            Log.d(logTag,"sendBackgroundMessageWithAttachment: else state ${it.state}")
                            // The only state left here is BLOCKED. It is handled like a failure,
                            // but the in-progress indicator is not cleared.
                            workManager.cancelWorkById(it.id)
                            s1.cancel()
                            s2.cancel()
                            return@collectLatest
                        }

                    }
                    if (file != null) {
                        attachmentFile = file
                        requestUpload(chat, file, message)
                    }

                    // Reached only after SUCCEEDED, and ends collection even when the copy
                    // returned null.
                    s2.cancel()
                }
            }else{
                // Neither a recorded download nor an upload file exists, so nothing is sent.
                Log.d(logTag,"sendBackgroundMessageWithAttachment: else ?")
                s2.cancel()
            }
        }

        s1.launch {
            // The first non-null value is taken as the slot info for this send. It enqueues the
            // upload and cancels s1, which also stops the error listener.
            InstantMessaging.getInstance().uploadFile.asFlow()
                .catch {
                    Log
                        .e(
                            logTag,
                            "sendBackgroundMessageWithAttachment:uploadFile crash handled",it)
                    s1.cancel()
                }
                .collect {
                    if (it != null) {
                        Log.d(logTag,"sendBackgroundMessageWithAttachment:uploadFile upload file request $uploadFile")
                        val fileToUpload = attachmentFile
                        // Null while neither an upload file nor a downloaded copy is set. In that
                        // case no worker is enqueued, but s1 still ends below.
                        if (fileToUpload != null) {
                            val workerTask: WorkRequest = Utils.uploadWorkerTaskForChatMessageAttachment(
                                it , activeChatId,fileToUpload.absolutePath)
                            workManager.enqueue(workerTask)
                        }
                        s1.cancel()
                    }
                }
        }

        s1.launch {
            // A non-null upload error ends both s1 listeners without enqueuing an upload.
            InstantMessaging.getInstance().uploadError.asFlow()
                .catch { e ->
                    Log
                        .e(logTag,
                            "sendBackgroundMessageWithAttachment: error handled",e)
                    s1.cancel()
                }
                .collect {
                    if (it != null){
                        Log.i(logTag,"sendBackgroundMessageWithAttachment: uploadError $it")
                        s1.cancel()
                    }
                }
        }

    }
    // requests an upload slot for the file

    internal fun requestUpload(chat: DataChat, uploadFile: File?, message: String?) {
        // A null file gives a request with a null name and size 0. The length is narrowed to Int,
        // which keeps only the low 32 bits for files over Int.MAX_VALUE bytes.
        val mimeType = GeneralUtils.getMimeType(uploadFile?.path)
        InstantMessaging.getInstance().requestUploadSlot(
            chat,
            uploadFile?.name,
            uploadFile?.length()?.toInt() ?: 0,
            mimeType,
            message,)
    }


    /**
     * Looks up the work id queued for @param fileUri and returns the flow of its work info */
     internal fun getWorkInfoFlow(fileUri: Uri) : Flow<WorkInfo>? {
        // Reads under the same lock as startDownload. The result is null only for uris that never
        // had a download started, since entries are never removed from the map here.
        val uuid = synchronized(downloadTasks) { if (downloadTasks.containsKey(fileUri)) downloadTasks[fileUri] else null } ?: return null
         return workManager.getWorkInfoByIdLiveData(uuid).asFlow()
    }

    /**
     *
     * Enqueues a download of the message attachment unless one is already queued
     * Returns the id of the download work request */

    fun startDownload(message: DataChatMessage?) : UUID?{

        if (message == null)
            return null

        // The future uri is the dedupe key for downloads.
        val futureFileUri = message.getAttachmentFutureUri(appContext(),message.attachment)
        if (futureFileUri != null){
            var downloadWorkId: UUID? = null
            // Check and enqueue happen under one lock, so two calls for the same uri enqueue one
            // worker. The second call gets the first call's id.
            synchronized(downloadTasks) {
            if (downloadTasks.containsKey(futureFileUri)){
                downloadWorkId = downloadTasks[futureFileUri]
                Log.d(logTag,"Already $downloadWorkId in download queue")
            }else {
                val workerTask = Utils.downloadWorkerTaskForChatMessageAttachment(message)
                workManager.enqueue(workerTask)
                downloadWorkId = workerTask.id
                downloadTasks[futureFileUri] = downloadWorkId
                Log.d(logTag, "Enqueue $downloadWorkId for file download")
            }
            }
            return downloadWorkId
        }
        // Null when the message has no future uri.
        return null
    }


    /**
     *
     * Starts the download, returning the live data of its work info */
    fun startDownloadLive(message: DataChatMessage) : LiveData<WorkInfo> {
        val uuid = startDownload(message)
        if (uuid != null) {
            return workManager.getWorkInfoByIdLiveData(uuid)
        }
        // When no work id exists, the caller gets LiveData holding null rather than a null
        // reference.
        return MutableLiveData(null)

    }

}
