package com.fennora.osmo.ui.items;

/**
 * More information about a contact item.
 */
public class ContactItemDetails {

}
