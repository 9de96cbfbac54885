/*
 * Callback a forwarding dialog invokes when it is dismissed.
 */
package com.fennora.osmo.ui;

import java.io.Serializable;

public interface CfwDialogCallBackListener extends Serializable {
    void onDismiss();
}
