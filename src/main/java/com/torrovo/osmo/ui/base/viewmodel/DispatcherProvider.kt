package com.torrovo.osmo.ui.base.viewmodel

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Interface for dispatching coroutines across different threads.
 * This interface separates the concerns of dispatchers from their actual implementation details.
 * It's useful for abstracting dispatcher references in various parts of an application.
 */
interface DispatcherProvider {

    /** Returns a dispatcher for CPU-bound work on a shared background thread pool. */
    fun default_(): CoroutineDispatcher = Dispatchers.Default

    /** Returns a dispatcher for blocking IO work on a shared thread pool. */
    fun io(): CoroutineDispatcher = Dispatchers.IO

    /** Returns a dispatcher for tasks that need to run on the main (UI) thread. */
    fun main(): CoroutineDispatcher = Dispatchers.Main

    /**
     * Returns a dispatcher (Unconfined) not confined to any particular thread.
     * Use with caution, as the thread a coroutine resumes on is not predictable.
     */
    fun unconfined(): CoroutineDispatcher = Dispatchers.Unconfined
}
