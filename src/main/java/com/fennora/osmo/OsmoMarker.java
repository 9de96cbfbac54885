/*
 * Declares an empty final class with no fields or methods.
 */
package com.fennora.osmo;

public final class OsmoMarker {}
