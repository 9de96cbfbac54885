package com.torrovo.osmo.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * A plain Worker, so doWork runs synchronously on a WorkManager background thread.
 */
class ChatWorker (appContext: Context, workerParams: WorkerParameters)
    : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        //Do the background work here, return the
        //status of the operation using the Result

        TODO("Not yet implemented")
    }
}
