package com.torrovo.osmo.integration;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.fennora.osmo.restservice.connection.security.Security;

import java.io.InputStream;

/**
 * The app's Glide module, from which Glide's processor generates GlideApp and GlideRequests.
 * Images (contact pictures, chat attachments) load through the REST client's OkHttp client, so
 * they carry its session cookie, token and SSL settings. RestService tears Glide down on logout
 * and Security clears it when the SSL setting changes, so the next load builds a fresh client.
 */
@GlideModule
public final class OsmoGlideModule extends AppGlideModule {

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    registry.replace(GlideUrl.class, InputStream.class,
        new OkHttpUrlLoader.Factory(Security.getOkHttpClient(context)));
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return false;
  }
}
