package com.torrovo.osmo.util

import android.content.Context
import android.net.Uri
import com.fennora.osmo.log.Log
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.StringWriter
import kotlin.text.Charsets
import kotlin.text.Regex

/**
 * This is a class for handling the management of files in the
 * operating system's storage, it is responsible for centralizing
 * the functions to carry out this type of operation
 */
object FileUtil {

    /**
     * Read a file and return string of this file
     *
     * @param stream input stream file (raw file)
     * @return The string data of the file
     */
    private fun readStream(stream: InputStream?): String {
        val bufferSize = 1024 * 4
        val buffer = CharArray(bufferSize)
        // Decodes as UTF-8. A null stream makes InputStreamReader throw, and that exception is
        // caught in readConfigurationFileFromPath.
        val reader: Reader = InputStreamReader(stream, Charsets.UTF_8.toString())
        val writer = StringWriter()
        var numRead: Int
        // read returns -1 at end of stream. Each chunk of up to 4096 chars is appended.
        while (-1 != reader.read(buffer).also { numRead = it }) {
            writer.write(buffer, 0, numRead)
        }
        return writer.toString()
    }

    /**
     * This function ensures that the configuration file content
     * consists of comma-separated values
     *
     * @param fileContent Data from the configuration file
     * @return true - if the format content is suitable false - vice versa
     */
    fun checkFormatConfigurationFile(fileContent: String?): Boolean {
        if (fileContent == null){
            return false
        }
        // matches needs the whole trimmed text, and '.' does not cross line breaks. "a,b,c1"
        // passes, while "a,b" fails because it has only one comma.
        val regex = Regex("^.*([A-Za-z0-9]+).*,.*,[A-Za-z0-9]+.*")
        return regex.matches(fileContent.trim()) && !fileContent.isBlank()
    }

    /**
     * Read the configuration file in the path.
     *
     * @param context The context
     * @param stringExtra The path of the file
     * @return the content of file
     */
    fun readConfigurationFileFromPath(context: Context, stringExtra: String?): String? {
        var text: String? = null
        try {
            if (stringExtra != null) {
                // openInputStream may return null. readStream then throws, and the catch turns
                // this into a null result.
                context.contentResolver.openInputStream(Uri.parse(stringExtra)).let {
                    try {
                        text = readStream(it)
                    } finally {
                        it?.close()
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("[FileUtil]", "readConfigurationFileFromPath", e)
            text = null
        }
        // Null, unreadable and badly formatted content all end as null.
        if (checkFormatConfigurationFile(text)) {
            Log.i("[FileUtil]", "Read the text file.");
            return text
        }
        return null
    }
}
