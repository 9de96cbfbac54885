/*
 * Provides one shared java.net CookieManager that uses the default in-memory store and accepts all
 * cookies. RestRequest installs it as the default CookieHandler for login calls.
 */
package com.fennora.osmo.restservice.connection;

import java.net.CookieManager;
import java.net.CookiePolicy;

public class OsmoCookieManager extends CookieManager {

    private CookieManager cookieManager = null;
    private static OsmoCookieManager instance;

    private OsmoCookieManager() {
        super(null, CookiePolicy.ACCEPT_ALL);
    }

    public static synchronized OsmoCookieManager getInstance() {
        if (instance == null) {
            instance = new OsmoCookieManager();
        }
        return instance;
    }
}
