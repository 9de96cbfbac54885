/*
 * Keeps one lazily built Picasso whose downloads go through the OkHttp client from Security and
 * whose failed loads are logged. The private constructor stores the new Picasso in the static
 * instance instead of being kept itself, so getInstance builds it on first use. clearAllData shuts
 * it down and drops it, and restart does both steps in turn to get a fresh one.
 */
package com.fennora.osmo.util;

import android.content.Context;
import android.net.Uri;

import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.connection.security.Security;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

/**
 * Single Picasso instance that loads images through the application's secured OkHttp client.
 */
public class PicassoSecure {
    
    private static Picasso instance;

    private static void onImageLoadFailed(final Picasso picasso, final Uri uri, final Exception exception)
    {
        Log.e("[PicassoSecure]", "onImageLoadFailed: " + ((uri == null) ? "uri == null" : uri.toString()), exception);
    }
   
    private PicassoSecure(Context context) {

        // The application context is used so the shared instance holds no reference to an
        // activity.
        Context appContext = context.getApplicationContext();

        OkHttpClient okHttpClient = Security.getOkHttpClient(appContext);

        instance = new Picasso.Builder(appContext)
            .downloader(new OkHttp3Downloader(okHttpClient))
            .listener((picasso, uri, exception) -> PicassoSecure.onImageLoadFailed(picasso, uri, exception))
            .build();
    }

    public static void clearAllData(){
        if (instance != null) {
            // A shut-down Picasso cannot be used again, so the field is cleared and getInstance
            // builds a new one.
            instance.shutdown();
        }
        instance = null;
    }

    public static Picasso getInstance(Context context) {
        if( instance == null)
        {
            new PicassoSecure(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Removes the cached image for that URI; it does nothing for null or when no instance exists
     * yet.
     */
    public static void invalidateImgURI(String imgURI) {
        Uri uri = (imgURI != null) ? Uri.parse(imgURI) : null;

        Picasso picasso = instance;
        if ( (picasso != null) && (uri != null) ) {
            picasso.invalidate(uri);
        }
    }

    public static void restart(Context context) {
        clearAllData();
        getInstance(context.getApplicationContext());
    }
}
