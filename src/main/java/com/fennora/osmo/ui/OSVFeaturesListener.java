package com.fennora.osmo.ui;

import android.content.Intent;

/**
 * Gets the call forwarding data and errors that CfwSettingReceiver receives.
 */
public interface OSVFeaturesListener {
    /**
     * @param cfwType         1 all calls, 2 busy, 3 no reply
     * @param status          0 not provisioned, 1 active, 2 inactive
     * @param destination     forwarding destination, may carry a URI prefix
     * @param ringTimeSeconds ring time before a no-reply forward
     */
    void updateCfwData(int cfwType, int status, String destination, int ringTimeSeconds);

    /**
     * An ERROR broadcast; its extra com.torrovo.osmo.extra.ERROR_STATUS names the error.
     */
    void handleError(Intent intent);
}
