/*
 * Holds one process-wide Resources instance and caches resized images for it. A platform subclass
 * supplies the raw image loading and the resource paths, and getImage(path, w, h) builds on those.
 * setInstance may succeed only once, and getInstance returns null until it has.
 */
package com.jalnoren;

import com.jalnoren.ui.Image;

import java.io.InputStream;
import java.util.Hashtable;

public abstract class Resources {

    public static Resources getInstance() {
        return sharedInstance;
    }

    public static void setInstance(Resources sharedInstance)
            throws Exception {
        // Rejecting a second instance keeps every caller on the same shared object and its cache.
        if (Resources.sharedInstance != null) throw new Exception("Resources instance already initialized.");
        Resources.sharedInstance = sharedInstance;
    }

    public abstract Image getImage(String imageName);

    public abstract String getResourcePath();


    /**
     * Gets the path to the l10n resources
     */
    public abstract String getL10NPath();


    /**
     * Holds resized images from getImage(path, w, h) and any image stored with setImage; both
     * write to the same key space.
     */
    private final Hashtable cache = new Hashtable();
    private static Resources sharedInstance = null;

    public void clearCache() {
        cache.clear();
    }

    public Image getImage(String path, int w, int h) {
        // The resource path is part of the key, so a path of "/res/", "icon.png", 32 and 32 gives
        // "/res/icon.png_32x32".
        final String cacheKey = getResourcePath() + path + "_" + w + "x" + h;
        if (cache.containsKey(cacheKey))
            return (Image) cache.get(cacheKey);
        Image img = getImage(path);
        // Only resized images are cached; an image that already has the requested size is loaded
        // again on every call.
        if (img != null)
            if (img.getWidth() != w || img.getHeight() != h) {
                img = img.getResized(w, h);
                cache.put(cacheKey, img);
            }
        return img;
    }


    public InputStream openInputStream(String fileName) {
        final String resourcePath = getResourcePath();
        // The lookup goes through the class loader of Resources, and a missing file gives null
        // rather than an exception.
        return Resources.class.getResourceAsStream(resourcePath + fileName);
    }

    public void setImage(String aKey, Image anImage) {
        // Any key is accepted, so a key built like the one in getImage replaces that cached
        // resized image.
        cache.put(aKey, anImage);
    }

}
