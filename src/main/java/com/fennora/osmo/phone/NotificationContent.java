package com.fennora.osmo.phone;

/**
 * Pairs a notification text with a type value.
 */
public class NotificationContent {

    /**
     * Text which will be shown in notification
     */
    String text;

    /**
     * Type of notification
     */
    int type;

    public NotificationContent(String text, int type)
    {
        this.text = text;
        this.type = type;
    }

}
