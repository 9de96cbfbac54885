package com.torrovo.osmo.ui.base.viewmodel

/**
 * A default implementation of the DispatcherProvider interface.
 * This class provides specific CoroutineDispatcher instances for different types of threads.
 * It's useful for applications that need to perform operations on different threads based on their nature (e.g., CPU-intensive, IO).
 */
class DefaultDispatcherProvider : DispatcherProvider
