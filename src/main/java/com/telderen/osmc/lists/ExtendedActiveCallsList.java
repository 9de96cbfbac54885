/*
 * Holds the logged-in user's extended active calls, which are fetched asynchronously as soon as an
 * instance is constructed. Both getters return null until the reply arrives. The callback then
 * stores either the call list or the error text and broadcasts an active-call update, which is the
 * signal to read them.
 */
package com.telderen.osmc.lists;

import com.telderen.osmc.OsmoEngine;
import com.telderen.osmc.WebService;
import com.telderen.osmc.WebServiceError;
import com.telderen.osmc.webservice.BComService;
import com.jalnoren.osmc.webservice.bcom.ExtendedActiveCall;

import java.util.Vector;

public class ExtendedActiveCallsList implements WebService.Listener {

    private Vector<ExtendedActiveCall> activeCalls = null;
    private String lastError = null;

    public ExtendedActiveCallsList() {
        BComService.queryExtendedActiveCalls(this);
    }

    public Vector<ExtendedActiveCall> getActiveCalls()			{ return activeCalls; }
    public String getError()									{ return lastError; }


    @Override
    public void onServiceCallFinished(int requestId, Object result, Object tag) {
        if (result instanceof WebServiceError) {
            activeCalls = null;
            lastError = ((WebServiceError) result).getMessage();
        } else {
            // 774 is the id that both active-call queries use; replies with any other id leave the
            // list unchanged.
            if (requestId == 774) {
                Vector<ExtendedActiveCall> vect = new Vector<>();
                // The list is assigned before it is filled, so a non-Vector result gives an empty
                // list, not null.
                activeCalls = vect;
                if (result instanceof Vector) {
                    Vector tmp = (Vector) result;
                    int sz = tmp.size();

                    for (int index = 0; index < sz; index++) {
                        Object obj = tmp.elementAt(index);
                        // Binary entries are decoded with createObject; elements of any other type
                        // are skipped.
                        if (obj instanceof ExtendedActiveCall.Binary)
                            obj = ((ExtendedActiveCall.Binary) obj).createObject();
                        if (obj instanceof ExtendedActiveCall) {
                            ExtendedActiveCall activecall = (ExtendedActiveCall) obj;
                            vect.addElement(activecall);
                        }
                    }
                }
            }
        }
        // The update is broadcast for every reply, including errors and unrecognised ids.
        OsmoEngine.broadcastActiveCallUpdate(null);
    }
}
