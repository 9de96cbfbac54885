/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.fennora.osmo.cc;

public final class ReservedStubThree {
}
