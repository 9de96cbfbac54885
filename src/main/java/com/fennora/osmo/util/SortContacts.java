/*
 * Orders contacts by UcContactUtil.getDisplayName using String.compareTo. That comparison is
 * case-sensitive, so "Zoe" sorts before "adam".
 */
package com.fennora.osmo.util;

import com.torrovo.osmo.util.UcContactUtil;

import java.util.Comparator;

import net.norrilio.webclient.protobuf.contact.Contact;

@SuppressWarnings("ComparatorNotAlwaysTransitive")
public class SortContacts implements Comparator<Contact> {

    @Override
    public int compare(Contact item1, Contact item2) {
        int res;
        String extractedName1 = UcContactUtil.getDisplayName(item1);
        String extractedName2 = UcContactUtil.getDisplayName(item2);

        res = extractedName1.compareTo(extractedName2);

        return res;
    }
}
