/*
 * Holds the chat-attachment state for a screen and routes sends and downloads to the
 * InstantMessaging singleton. A picked Uri is copied into a cache file off the main thread, and
 * the result is posted to attachmentUri for the UI. sendMessage first resolves the chat and its
 * active id through getActiveChatIdAndChat. It then hands a file to the attachment manager, or
 * sends plain text itself. The error and progress LiveData start as the singleton's own objects,
 * so values posted here reach every observer of those objects.
 */
package com.fennora.osmo.viewmodels

import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.itemdata.DataChat
import com.fennora.osmo.restservice.itemdata.DataChatMessage
import com.fennora.osmo.restservice.servlet.InstantMessaging
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UploadAttachmentViewModel: ViewModel()  {

    private val attachmentUri: MutableLiveData<File> = MutableLiveData<File>()
    /**
     * Starts as the singleton's shared uploadError; setError only swaps which object this
     * ViewModel reads and posts to.
     */
    private var error: MutableLiveData<String> = InstantMessaging.getInstance().uploadError
    private var sendInProgressUi: MutableLiveData<Boolean> = InstantMessaging.getInstance().sendInProgressUi

    fun getAttachmentUri(): MutableLiveData<File> {
        return attachmentUri
    }

    fun getError():MutableLiveData<String>{
        return error
    }

    fun getSendInProgressUi():MutableLiveData<Boolean>{
        return sendInProgressUi
    }

    fun setError(error: MutableLiveData<String>){
        this.error =error
    }

    fun setSendInProgressUi(sendInProgressUi: MutableLiveData<Boolean>){
         this.sendInProgressUi = sendInProgressUi
    }
    fun clearAttachment(){
        // postValue applies asynchronously, so observers must accept a null file as the cleared
        // state.
        attachmentUri.postValue(null)
    }

    fun clearErrorState(){
        error.postValue(null)
    }


    /**
     * Passes through whatever UUID startDownload returns, including null.
     */
    fun initiateDownloadProcess(message: DataChatMessage): UUID? {
        Log.i(TAG,"Forwarding and attachment with not downloaded file")
        return InstantMessaging.getInstance().attachmentManager.startDownload(message)
    }

    fun clearSendInProgressUi() {
        sendInProgressUi.postValue(null)
    }

    /**
     * Unlike initiateDownloadProcess, this returns observable WorkInfo so the caller can follow
     * the download's progress.
     */
    fun initiateDownloadProcessLive(message: DataChatMessage): LiveData<WorkInfo> {
        Log.i(TAG,"Download attachment")
        return InstantMessaging.getInstance().attachmentManager.startDownloadLive(message)
    }

    /**
     * Both values are null, or both are set. Group chats keep chatId as their id, and single chats
     * map it through singleChatSessions. For example, a non-group chat "c1" with no session entry
     * gives (null, null), as do an unknown or empty chatId.
     */
    fun getActiveChatIdAndChat(chatId: String): Pair<String?, DataChat?> {
        val chat: DataChat? = InstantMessaging.getInstance().getChatById(chatId)
        if (chat != null && !TextUtils.isEmpty(chatId)) {
            var activeChatId: String? = chatId

            //non-group chats use their mapped session ID
            if (!chat.isGroup) {
                activeChatId = InstantMessaging.getInstance().singleChatSessions[chatId]
            }

            return if (activeChatId != null) {
                Pair(activeChatId, chat)
            } else {
                Pair(null, null)
            }
        }
        return Pair(null, null)
    }
    private fun sendBackgroundAttachmentMessage(
        chat: DataChat,
        uploadFile: File,
        message: String,
        shareAttachmentUri: Uri?,
        activeChatId: String
    ) {

       InstantMessaging.getInstance().attachmentManager.
            sendBackgroundMessageWithAttachment(chat,activeChatId,uploadFile,shareAttachmentUri,message)
    }

    fun sendMessage(
        chatId:String,
        uploadFile: File?,
        shareAttachmentUri: Uri?,
        textMessage: String
    ): String? {
        // The busy flag is posted before the chat is resolved.
        sendInProgressUi.postValue(true)
        val (activeChatId, chat) = getActiveChatIdAndChat(chatId)
        if(activeChatId  == null || chat == null){
            Log.e(TAG, "Early return sendMessage with null values" )
            // Both values are null together here, so this returns null.
            return activeChatId
        }

        Log.v(TAG,"Send message with length ${textMessage.length} and file ${uploadFile?.name} with ${uploadFile?.length()} (length may vary in case of forwarding)")
        // Without a file the progress flag is reset here; with neither file nor text, nothing is
        // sent and the reset gives the input back.
        if (uploadFile != null) {
            // On this path the flag is not reset here.
            sendBackgroundAttachmentMessage(
                chat, uploadFile,  textMessage, shareAttachmentUri,activeChatId
            )
        } else {
            //is always the activeChatId
            if (!TextUtils.isEmpty(textMessage)) InstantMessaging.getInstance().sendMessage(activeChatId, textMessage)
            sendInProgressUi.postValue(false)
        }
        // For single chats this is the mapped session id, which may differ from the chatId passed
        // in.
        return activeChatId
    }
    fun uriAttachmentAvailable(data: Uri?){
        // A null Uri is ignored, and attachmentUri keeps its current value.
        data ?: return

        viewModelScope.launch(Dispatchers.Main) {
            Log.v(TAG, "uriAttachmentAvailable initiated" )
            // The copy runs on the IO dispatcher, and the coroutine scope is passed along. The
            // result may be null.
            val deffered = async(Dispatchers.IO) {
                return@async InstantMessaging.getInstance().attachmentManager.createFutureAttachmentFileInCache(data, this)
            }
            val copiedAttachmentFile = deffered.await()
            Log.v(TAG, "uriAttachmentAvailable update ui for ${copiedAttachmentFile?.name} with ${copiedAttachmentFile?.length()}" )
            attachmentUri.postValue(copiedAttachmentFile)
        }
    }
    companion object{
        private val TAG ="[UploadAttachmentViewModel]"

    }
}
