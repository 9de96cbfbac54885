package com.fennora.osmo.securityutils;

import androidkeystore.AndroidKeyStoreProvider;

import com.fennora.osmo.util.SingletonHolder;

import java.lang.reflect.Field;

/**
 * Installs the Android Keystore stand-in and drops OsmoCrypto's instance, which keeps the
 * preferences of the Application it was made with; Robolectric gives each test a new one.
 */
public final class FreshOsmoCrypto {
    private static Object creator;

    private FreshOsmoCrypto() {
    }

    public static void install() throws ReflectiveOperationException {
        AndroidKeyStoreProvider.install();
        Field instanceField = SingletonHolder.class.getDeclaredField("instance");
        Field creatorField = SingletonHolder.class.getDeclaredField("creator");
        instanceField.setAccessible(true);
        creatorField.setAccessible(true);
        if (creator == null) creator = creatorField.get(OsmoCrypto.Companion);
        creatorField.set(OsmoCrypto.Companion, creator);
        instanceField.set(OsmoCrypto.Companion, null);
    }
}
