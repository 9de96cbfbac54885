/*
 * Declares an empty final class with no fields or methods.
 */
package com.torrovo.osmo.homescreen;

public final class HomescreenPlaceholder {}
