package com.torrovo.osmo.util

import net.norrilio.webclient.protobuf.im.IMEvent

object LogUtilKt {
    // Drops the "msg" entries from the error's additional information
    @JvmStatic
    fun removeErrorMsgData(imEvent: IMEvent): IMEvent {
        // apply changes and returns the same event, not a copy. The filtered list replaces the
        // original list.
        return imEvent.apply {
            if (error != null) {
                error.additionalInformationList = error?.additionalInformationList?.filterNot { info -> info.key == "msg" }
            }
        }
    }
}
