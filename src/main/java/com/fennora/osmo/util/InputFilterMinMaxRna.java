/*
 * An input filter that accepts an edit only when the full resulting text parses as an int inside
 * the configured bounds. Returning null keeps the edit, and returning "" drops the inserted
 * characters.
 */
package com.fennora.osmo.util;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMaxRna implements InputFilter {

    private int minValue;
    private int maxValue;

    private boolean isInRange(int min, int max, int value) {
        // The bounds may be given in either order and are inclusive, so (1, 10) and (10, 1) both
        // accept 1 through 10.
        if (max > min) {
            return value >= min && value <= max;
        } else {
            return value >= max && value <= min;
        }
    }

    public InputFilterMinMaxRna(int min, int max) {
        this.minValue = min;
        this.maxValue = max;
    }

    public InputFilterMinMaxRna(String min, String max) {
        this.minValue = Integer.parseInt(min);
        this.maxValue = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        try {
            // Apply the new input to the current text and check the resulting value
            String newVal = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            int input = Integer.parseInt(newVal);
            if (isInRange(minValue, maxValue, input))
                return null;
        } catch (NumberFormatException nfe) {
            // A lone "-" or any non-digit fails to parse and is rejected. Deletions insert
            // nothing, so returning "" never blocks them, even when the remaining text is empty or
            // out of range.
            return "";
        }
        return "";
    }
}
