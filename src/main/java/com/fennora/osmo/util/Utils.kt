/*
 * Utils gathers stateless helpers plus one piece of shared state: a RestServiceObserverState held
 * in a MutableStateFlow that starts as Default and is read and written through the
 * restServiceObserverState property. Error handling runs in a chain: a Volley response body is
 * decoded as UTF-8 text, parsed by Gson into an ErrorCodesList, and extractErrorId takes the id of
 * the first entry. Other helpers classify search strings, probe ringtone URIs, look up
 * configuration entries, build network-constrained WorkManager requests for attachment transfer,
 * and measure URI content, with -1 meaning the size could not be found.
 */
package com.fennora.osmo.util

import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkRequest
import com.android.volley.NetworkResponse
import com.google.gson.GsonBuilder
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.connection.error.ErrorCodesList
import com.fennora.osmo.restservice.itemdata.DataChatMessage
import com.torrovo.osmo.login.my2fa.compose.login.login.RestServiceObserverState
import com.torrovo.osmo.workers.DownloadAttachmentWorker
import com.torrovo.osmo.workers.UploadAttachmentWorker
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import net.norrilio.webclient.protobuf.user.ExtendedConfiguration

object Utils {
  const val LOG_TAG = "[Utils]"

  /**
   * Private mutable holder; outside code changes it only through the restServiceObserverState
   * setter.
   */
  private val observerStateFlow: MutableStateFlow<RestServiceObserverState> =
    MutableStateFlow(value = RestServiceObserverState.Default)

  private val observerState: StateFlow<RestServiceObserverState> =
    observerStateFlow.asStateFlow()

  fun deleteLocalCache(context: Context) {
    // The whole external cache directory is removed, itself included; nothing happens when the
    // directory is null.
    context.applicationContext.externalCacheDir?.deleteRecursively()
  }

  /**
   * Any Gson parsing exception yields an empty ErrorCodesList instead of propagating.
   */
  private fun parseErrorCodeList(errorDescription: String): ErrorCodesList? {
    return try {
      val gson = GsonBuilder().create()
      gson.fromJson(errorDescription, ErrorCodesList::class.java)
    } catch (e: Throwable) {
      ErrorCodesList(errorCodes = ArrayList())
    }
  }

  /**
   * The body bytes are decoded as UTF-8 before parsing; a failure during decoding also gives an
   * empty list.
   */
  fun extractCodeListFromNetworkResponse(networkResponse: NetworkResponse): ErrorCodesList? {
    return try {
      val data: ByteArray = networkResponse.data
      parseErrorCodeList(String(data, StandardCharsets.UTF_8))
    } catch (e: Throwable) {
      ErrorCodesList(errorCodes = ArrayList())
    }
  }

  /**
   * Returns the id of the first error code, or an empty string when the list is null or empty or
   * that id is null.
   */
  fun extractErrorId(errorCodeListString: String) : String {
    val errorCodeList = parseErrorCodeList(errorCodeListString)
    if (errorCodeList != null) {
      val errorCodes = errorCodeList.errorCodes
      if ((errorCodes?.size ?: 0) > 0) {
        val errorCode = errorCodes?.get(0)
        val errorId = errorCode?.id
        return errorId ?: ""
      }
    }
    return ""
  }

  /**
   * Returns true on the first character found in the list, so "alice" is true at 'a' while "12345"
   * is false.
   */
  fun isSipUri(string: String): Boolean {
    for (c in string) {
      val sipUriChar = listOf('.', '@', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'q', 'r', 's', 't', 'u', 'v', 'x', 'y', 'z')
      if (c in sipUriChar) {
        return true
      }
    }
    return false
  }

  fun isContactSearchQueryPhoneNumberOrName(
    filter: String
  ): Boolean {
    // The whole filter must match: "+49 123" matches, with "+49 " as the leading run, "1" as the
    // single non-dot character and "23" as the trailing digits, while "Anna" fails at its first
    // letter. At least three characters are needed.
    val phoneNumberPattern = """(^[0-9()+ -]+[^.])(w|;)*([0-9#*]+)"""
    val regex = phoneNumberPattern.toRegex()
    val isPhoneNumber = filter.matches(regex)
    return isPhoneNumber
  }

  fun isRingtoneAvailable(context: Context, uri: Uri): Boolean {
    return try {
      // A missing stream is still treated as available
      val inputStream = context.contentResolver.openInputStream(uri)
        ?: return true
      inputStream.use { it.close() }
      true
    } catch (e: Throwable) {
      false
    }
  }

  /**
   * Every entry is scanned without stopping, so when a key repeats, the last matching entry's
   * value is returned; null means no entry has the key.
   */
  fun extractConfigValueForKey(list: List<ExtendedConfiguration.ConfigEntry>, key: String): String? {
    var value: String? = null
    for(config in list){
      if(config.key == key){
        value = config.value
      }
    }
    return value
  }


  /**
   * The getter reads the read-only view of the flow and the setter replaces the flow's value, so
   * both see the same latest state.
   */
  var restServiceObserverState: RestServiceObserverState
    get() = observerState.value
    set(value) {
      observerStateFlow.value = value
    }

  /**
   * The request runs only while a network connection exists; the attachment's url, date, file name
   * and content type travel to the worker as Data under these keys.
   */
  fun downloadWorkerTaskForChatMessageAttachment(message: DataChatMessage): WorkRequest {
    val networkConstraints = Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .build()
    val url = message.attachment.url
    val timestamp = message.attachment.date.toLong()
    val filename = message.attachment.fileName
    val type = message.attachment.contentType
    val inputData = Data.Builder()
      .putString("url", url)
      .putLong("timestamp", timestamp)
      .putString("filename", filename)
      .putString("type", type)
      .build()
    return OneTimeWorkRequestBuilder<DownloadAttachmentWorker>()
      .setInputData(inputData)
      .setConstraints(networkConstraints)
      .build()
  }

  /**
   * Same connected-network constraint as the download request; the local file path is stored under
   * "file_absolute_path".
   */
  fun uploadWorkerTaskForChatMessageAttachment(
    url: String,
    chatId: String,
    path: String
  ): WorkRequest {
    val networkConstraints = Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .build()

    val inputData = Data.Builder()
      .putString("url", url)
      .putString("chatId", chatId)
      .putString("file_absolute_path", path)
      .build()
    return OneTimeWorkRequestBuilder<UploadAttachmentWorker>()
      .setInputData(inputData)
      .setConstraints(networkConstraints)
      .build()
  }

  fun Uri.length(context: Context): Long {
    fun getContentLength(): Long {
      var cursor: Cursor? = null
      var contentLength = -1L
      try {
        cursor = context.contentResolver
          .query(
            this, arrayOf(OpenableColumns.SIZE),
            null, null, null
          )
        // Turning a null cursor into an exception sends it through the same logging path, leaving
        // the result at -1.
        if (cursor == null) throw Exception("Content provider returned null or crashed")
        val index = cursor.getColumnIndex(OpenableColumns.SIZE)
        // The size is read only when the column exists and a row is present; otherwise -1 stays.
        if (index != -1 && cursor.count > 0) {
          cursor.moveToFirst()
          contentLength = cursor.getLong(index)
        }
      } catch (e: Exception) {
        Log.d(LOG_TAG, e.message ?: e.javaClass.simpleName)
      } finally {
        cursor?.close()
      }
      return contentLength
    }

    fun getFileLength(): Long {
      var parcelFileDescriptor: ParcelFileDescriptor? = null
      var contentLength = -1L
      try {
        parcelFileDescriptor = context.contentResolver.openFileDescriptor(this, "r")
        contentLength = parcelFileDescriptor?.statSize
          ?: throw Exception("Content provider recently crashed")
      } catch (e: Exception) {
        Log.d(LOG_TAG, e.message ?: e.javaClass.simpleName)
      } finally {
        parcelFileDescriptor?.close()
      }
      return contentLength
    }

    fun getAssetFileLength(): Long {
      var assetFileDescriptor: AssetFileDescriptor? = null
      var contentLength = -1L
      try {
        assetFileDescriptor = context.contentResolver.openAssetFileDescriptor(this, "r")
        contentLength = assetFileDescriptor?.length
          ?: throw Exception("Content provider recently crashed")
      } catch (e: Exception) {
        Log.d(LOG_TAG, e.message ?: e.javaClass.simpleName)
      } finally {
        assetFileDescriptor?.close()
      }
      return contentLength
    }

    // Content URIs fall back to the file descriptor size when no size column is available
    return when (this.scheme) {
      ContentResolver.SCHEME_CONTENT -> {
        // A negative size column result, e.g. -1 when no row exists, falls through to the
        // descriptor's statSize.
        getContentLength().takeIf { it >= 0 }
          ?: getFileLength()
      }
      ContentResolver.SCHEME_FILE -> getFileLength()
      ContentResolver.SCHEME_ANDROID_RESOURCE -> getAssetFileLength()
      else -> -1L
    }
  }

  /**
   * Non-extension entry point for callers that do not import the Uri.length extension.
   */
  fun lengthOfUri(context: Context, uri: Uri): Long {
    return uri.length(context)
  }
}
