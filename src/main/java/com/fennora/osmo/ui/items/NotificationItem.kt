package com.fennora.osmo.ui.items

/**
 * Declares an empty class with no properties or behavior.
 */
class NotificationItem
