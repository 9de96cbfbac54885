/*
 * Holds raw bytes that RestRequest sends unchanged through a BytesRequest.
 */
package com.fennora.osmo.restservice.connection;

public class BytesArray {

    byte[] bytes;

    public BytesArray(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
