/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.fennora.osmo.ui;

public final class PlaceholderMarkerFive {
}
