/*
 * Gson exclusion strategy that leaves message text out of serialized IM and error objects. Fields
 * named message in four IM types and the msg field of KeyValuePair are skipped, and no whole class
 * is skipped.
 */
package com.fennora.osmo.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import net.norrilio.webclient.protobuf.errorcode.KeyValuePair;
import net.norrilio.webclient.protobuf.im.ChatContent;
import net.norrilio.webclient.protobuf.im.ChatHistoryContentsResponse;
import net.norrilio.webclient.protobuf.im.IMEvent;

public class ExcludeMessageFromLogs implements ExclusionStrategy {

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // Matching uses the exact declaring class, so a same-named field declared in any other
        // class, subclasses included, is still serialized.
        return (f.getDeclaringClass() == IMEvent.SynchronizeClients.class && f.getName().equals("message")) ||
                (f.getDeclaringClass() == ChatContent.class && f.getName().equals("message")) ||
                (f.getDeclaringClass() == ChatHistoryContentsResponse.class && f.getName().equals("message")) ||
                (f.getDeclaringClass() == IMEvent.NewMessage.class && f.getName().equals("message")) ||
                (f.getDeclaringClass() == KeyValuePair.class && f.getName().equals("msg"));
    }
}
