package com.telderen.osmc;

import android.view.Menu;
import android.view.MenuInflater;

/**
 * Implemented by the base fragments, so the activity hosting one can have it rebuild the options
 * menu.
 */
public interface OptionsMenuInterfaceInflater {
    void inflateOptionsMenu(Menu menu, MenuInflater menuInflater);
}
