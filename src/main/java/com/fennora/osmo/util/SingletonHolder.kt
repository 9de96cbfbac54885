package com.fennora.osmo.util

/**
 * Simple SingletonHolder class to only create an instance of an object once.
 */
open class SingletonHolder<T, in A>(creator: (A) -> T) {
  private var creator: ((A) -> T)? = creator

  @Volatile
  private var instance: T? = null

  fun getInstance(arg: A): T =
    instance ?: synchronized(this) {
      // Checked again under the lock so creator runs only once; later args are ignored.
      instance ?: creator!!(arg).also {
        instance = it
        creator = null
      }
    }
}
