/*
 * Turns Volley network responses, exception stack traces, WebSocket close frames, intent extras
 * and bundles into readable text for logging. Each stringOf overload builds a fresh StringBuilder;
 * the intent dump delegates to the bundle formatter and the response dump to the header formatter.
 */
package com.fennora.osmo.log;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class LogUtil {


    private static StringBuilder formatHeaders(Map<String, String> headers) {
        final StringBuilder sb = new StringBuilder();

        // One tab-indented "key: value" line per header, in the map's iteration order.
        for (String key: headers.keySet()) {
            sb.append("\t").append(key).append(": ").append(headers.get(key)).append("\n");
        }

        return sb;
    }

    public static StringBuilder stringOf(NetworkResponse response) {
        final StringBuilder sb = new StringBuilder();
        sb.append("NetworkResponse: ");

        // A null response gives "NetworkResponse: NULL"; otherwise the body bytes are decoded as
        // UTF-8.
        if (response != null) {
            sb.append("\n");
            sb.append("HTTP Error code: ").append("[").append(response.statusCode).append("]");
            sb.append("\n");
            sb.append("notModified: ").append(response.notModified);
            sb.append("\n");
            sb.append("networkTimeMs: ").append(response.networkTimeMs);
            sb.append("\n");
            sb.append("headers:");
            sb.append("\n");
            if (response.headers != null) {
                sb.append(formatHeaders(response.headers));
                sb.append("\n");
            }
            sb.append("data:");
            sb.append("\n");
            sb.append("-----");
            sb.append("\n");
            sb.append(new String(response.data, StandardCharsets.UTF_8));
            sb.append("\n");
        } else {
            sb.append("NULL");
        }

        return sb;
    }

    public static StringBuilder stringOf(Exception e) {
        final StringBuilder sb = new StringBuilder();

        // Only the stack frames are written, one tab-indented frame per line inside brackets; the
        // message and cause are left out.
        sb.append("[");
        for (StackTraceElement ste : e.getStackTrace()) {
            sb.append("\n");
            sb.append("\t");
            sb.append(ste);
        }
        sb.append("\n");
        sb.append("]");

        return sb;
    }

    public static StringBuilder stringOf(WebSocketFrame frame) {
        final StringBuilder sb = new StringBuilder();

        // A null frame gives "null"; otherwise "[code] reason".
        if (frame == null) {
            sb.append("null");
        } else {
            sb.append("[").append(frame.getCloseCode()).append("]");
            sb.append(" ").append(frame.getCloseReason());
        }

        return sb;
    }

    public static StringBuilder stringOf(Intent intent) {
        final StringBuilder sb = new StringBuilder();

        // An intent without extras yields an empty builder; the intent itself is dereferenced, so
        // it must not be null.
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            sb.append("IntentDump\n");
            sb.append("-------------------------------------------------------------\n");
            sb.append(stringOf(bundle));
            sb.append("-------------------------------------------------------------\n");
        }

        return sb;
    }

    public static StringBuilder stringOf(@Nullable Bundle bundle) {
        StringBuilder sb = new StringBuilder();

        if (bundle != null) {
            sb.append("Bundle:[");
            for (String key : bundle.keySet()) {
                final Object value = bundle.get(key);
                // Null values print as "null", and every entry ends with a newline, so the closing
                // bracket sits on its own line.
                sb.append(key).append("=").append((value == null) ? "null" : value.toString() ).append("\n");
            }
            sb.append("]");
        } else {
            sb.append("Bundle:[null]");
        }

        return sb;
    }
}
