/*
 * Declares a final class in the audio package that has no members.
 */
package briveren.devices.audio;

public final class AudioConstants {
}
