/*
 * Computes the receiver class's simple name once and exposes it as a shared, nullable log tag.
 */
package com.fennora.osmo.phone

private val logTag = NotificationsActionReceiver::class.simpleName
val LOG_TAG get() = logTag
