/*
 * Declares an empty final class with no fields, methods or constructors of its own.
 */
package com.telderen.osmc.activities;

public final class EmptyHolder
{
}
