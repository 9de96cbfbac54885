/*
 * Mutable pair of a duplicate-calls flag and a list of cleared connection strings, exposed as
 * public fields.
 */
package com.fennora.osmo.util;

import java.util.ArrayList;

public class ClearedConnectionsBundle {
    public boolean duplicatedCalls = false;
    public ArrayList<String> clearedConnections = new ArrayList<>();
}
