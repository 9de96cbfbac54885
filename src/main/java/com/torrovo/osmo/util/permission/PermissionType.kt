/*
 * Lists permission groups as plain enum constants carrying no data of their own.
 */
package com.torrovo.osmo.util.permission

enum class PermissionType {
    EMPTY,
    LOCATION_BLUETOOTH,
    CAMERA,
    BASIC,
    REQUIRED,
    CONTACTS,
    STORAGE,
    SYSTEM_ALERT_WINDOW,
    QR_CAMERA,
    PHONE,
    LOCATION,
    MICROPHONE,
    BLUETOOTH,
    NOTIFICATIONS
}
