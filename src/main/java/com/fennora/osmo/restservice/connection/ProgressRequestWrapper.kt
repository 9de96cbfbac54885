package com.fennora.osmo.restservice.connection

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

/** A RequestBody wrapper that reports write progress. */
class ProgressRequestWrapper(
    private val delegate: RequestBody,
    private val listener: ProgressListener
) : RequestBody() {
    private var countingSink: CountingSink? = null

    override fun contentLength(): Long = delegate.contentLength()
    override fun contentType(): MediaType? = delegate.contentType()

    override fun writeTo(sink: BufferedSink) {
        // A new CountingSink per call restarts the count at zero, so a body written again reports
        // progress from the start.
        countingSink = CountingSink(sink)
        val bufferedSink = countingSink!!.buffer()
        delegate.writeTo(bufferedSink)
        // Flushing pushes the last buffered bytes through CountingSink; without it the final
        // progress report may never fire.
        bufferedSink.flush()
    }

    private inner class CountingSink(delegate: Sink) : ForwardingSink(delegate) {
        private var bytesWritten: Long = 0
        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            // Running total, e.g. writes of 8192 then 4000 bytes report 8192, then 12192.
            bytesWritten += byteCount
            listener.onRequestProgress(bytesWritten, contentLength())
        }
    }

    interface ProgressListener {
        /**
         * @param bytesWritten The total number of bytes that have been written to the request body.
         * @param contentLength The total number of bytes that will be written to the request body or -1 if the
         * size is unknown.
         */
        fun onRequestProgress(bytesWritten: Long, contentLength: Long)
    }
}
