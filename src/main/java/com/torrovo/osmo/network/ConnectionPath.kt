/*
 * Names the path that a connection state update in ConnectionState comes from.
 */
package com.torrovo.osmo.network

enum class ConnectionPath {
  /**
   * A GLOBAL update replaces the combined state outright.
   */
  GLOBAL,
  SIP,
  UC
}
