package com.torrovo.osmo.network

import com.fennora.osmo.log.Log

enum class ConnectionState {
  IGNORE,
  CONNECTING,
  UC_LOGGED_IN,
  SIP_REGISTERED,
  SIP_CALLBACK,
  CALLBACK,
  MIXED_MODE_CONNECTED,
  DISCONNECTED,
  OFF;

  fun isOn(): Boolean = this != OFF

  fun isOsmoMode(): Boolean = this == SIP_REGISTERED || this == MIXED_MODE_CONNECTED

  fun isUcMode(): Boolean = this == UC_LOGGED_IN || this == MIXED_MODE_CONNECTED || this == CALLBACK

  /**
   * Merges one path's report into the combined state. IGNORE keeps the current state and GLOBAL
   * replaces it. For example, SIP_REGISTERED updated with UC:UC_LOGGED_IN gives
   * MIXED_MODE_CONNECTED.
   */
  fun updateConnectionState(system: ConnectionPath, state: ConnectionState): ConnectionState {
    Log.v(LOG_TAG, "updateConnectionState $this with $system:$state")

    if (state == IGNORE) {
      return this
    }

    if (system == ConnectionPath.GLOBAL) {
      return state
    }

    if (state == this) {
      return state
    }

    // When UC reconnects, only the UC half is dropped: a SIP registration survives, and CALLBACK
    // falls back to SIP_CALLBACK.
    if (state == CONNECTING && system == ConnectionPath.UC) {
      return when (this) {
        SIP_REGISTERED, MIXED_MODE_CONNECTED -> SIP_REGISTERED
        CALLBACK -> SIP_CALLBACK
        // OFF, IGNORE, DISCONNECTED, UC_LOGGED_IN, CONNECTING, SIP_CALLBACK
        else -> CONNECTING
      }
    } else if (state == CONNECTING && system == ConnectionPath.SIP) {
      return when (this) {
        MIXED_MODE_CONNECTED, CALLBACK, UC_LOGGED_IN -> UC_LOGGED_IN
        // OFF, IGNORE, DISCONNECTED, SIP_CALLBACK, CONNECTING, SIP_REGISTERED
        else -> CONNECTING
      }
    }

    else if (state == UC_LOGGED_IN) {
      return when (this) {
        SIP_REGISTERED, MIXED_MODE_CONNECTED -> MIXED_MODE_CONNECTED
        CALLBACK -> CALLBACK
        // OFF, IGNORE, DISCONNECTED, UC_LOGGED_IN, CONNECTING, SIP_CALLBACK
        else -> UC_LOGGED_IN
      }
    } else if (state == SIP_REGISTERED) {
      return when (this) {
        MIXED_MODE_CONNECTED, CALLBACK, UC_LOGGED_IN -> MIXED_MODE_CONNECTED
        // OFF, IGNORE, DISCONNECTED, SIP_CALLBACK, CONNECTING, SIP_REGISTERED
        else -> SIP_REGISTERED
      }
    } else if (state == SIP_CALLBACK) {
      return when (this) {
        MIXED_MODE_CONNECTED, CALLBACK, UC_LOGGED_IN -> CALLBACK
        // OFF, IGNORE, DISCONNECTED, SIP_CALLBACK, CONNECTING, SIP_REGISTERED
        else -> SIP_CALLBACK
      }
    } else if (state == CALLBACK && system == ConnectionPath.UC) {
      // CALLBACK is rewritten to the reporting path's own up state and merged once more. The
      // second call returns from an earlier branch, so it never recurses again.
      return updateConnectionState(ConnectionPath.UC, UC_LOGGED_IN)
    } else if (state == CALLBACK && system == ConnectionPath.SIP) {
      return updateConnectionState(ConnectionPath.SIP, SIP_CALLBACK)
    }

    // One path went down: keep the state of the other path if it is still up
    if (state == DISCONNECTED || state == OFF) {
      if (system == ConnectionPath.UC) {
        return when (this) {
          SIP_REGISTERED, MIXED_MODE_CONNECTED -> SIP_REGISTERED
          else -> state
        }
      } else if (system == ConnectionPath.SIP) {
        return when (this) {
          MIXED_MODE_CONNECTED, UC_LOGGED_IN -> UC_LOGGED_IN
          else -> state
        }
      }
    }
    // Only a single path reporting MIXED_MODE_CONNECTED gets here, and that value replaces the
    // combined state.
    return state
  }

  companion object {
    const val LOG_TAG = "ConnectionState"

    /**
     * Map the SIP state to OSMO connection state
     */
    @JvmStatic
    fun fromSip(connectionState: Int, previousConnectionState: Int): ConnectionState {
      // Values outside -1..3 give IGNORE, which leaves the combined state unchanged.
      return when {
        // Off
        connectionState == -1 -> OFF

        // Disconnected (may be caused by Callback)
        connectionState == 0 && (previousConnectionState >= 3) -> SIP_CALLBACK
        // Disconnected
        connectionState == 0 -> DISCONNECTED

        // Connecting
        connectionState == 1 -> CONNECTING

        // Disconnecting, also use connecting icon for this
        connectionState == 2 -> CONNECTING

        // Registered
        connectionState == 3 -> SIP_REGISTERED

        // Other states are ignored
        else -> IGNORE
      }
    }
  }
}
