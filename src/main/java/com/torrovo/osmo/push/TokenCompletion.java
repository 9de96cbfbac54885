/*
 * Receives the outcome of the token request made in OsmoFcm.registerForPushNotifications and
 * stores a successful, non-null token through OsmoFcm.saveToken; failures are only logged.
 */
package com.torrovo.osmo.push;

import static com.torrovo.osmo.push.OsmoFcm.LOG_TAG;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fennora.osmo.log.Log;

public class TokenCompletion implements OnCompleteListener<String>{
    private final Context ctx;

    TokenCompletion(Context context){
        ctx = context;
    }

    @Override
    public void onComplete(@NonNull Task<String> task) {
        // A failed task has no usable result, so only its exception is logged.
        if (!task.isSuccessful()) {
            Log.w(LOG_TAG, "getInstanceId failed" + task.getException());
            return;
        }

        // Get new registration token
        final String token = task.getResult();
        if (token != null) {
            Log.d(LOG_TAG, "TOKEN received");
        }
        // A successful task may still yield null; nothing is saved then.
        if(token == null){
            return;
        }

        OsmoFcm.saveToken(ctx, token);
    }
}
