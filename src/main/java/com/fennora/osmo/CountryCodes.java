/*
 * Builds a fixed lookup table from two-letter lower-case keys to calling-code strings made only of
 * digits, and hands it out through one getter. The constructor fills a new HashMap each time it
 * runs, so every CountryCodes object owns a separate table, and nothing else in the class writes
 * to it. Callers look codes up through the returned map. Map.get is case-sensitive, so an
 * upper-case key such as "DE" gives null, as does any key not listed. Values carry no "+" or "00"
 * prefix and run from one to four digits.
 */
package com.fennora.osmo;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the table as instance state rather than a static constant, so each new CountryCodes()
 * repeats all the insertions below.
 */
public class CountryCodes {

    /**
     * Final only fixes the reference; the HashMap itself stays mutable and keeps no insertion
     * order, so iterating it does not follow the order of the put calls.
     */
    private final Map<String,String> countryCodes;

    /**
     * Fills the table one put at a time. When a key is inserted twice, the later put silently
     * replaces the earlier value, so order matters for any key that repeats.
     */
    public CountryCodes () {
        countryCodes = new HashMap<String,String>();
        // Every key is lower case and every value is a bare digit string, so a caller that formats
        // a number has to add its own "+" or "00".
        countryCodes.put( "af", "93" );
        countryCodes.put( "al", "355" );
        countryCodes.put( "dz", "213" );
        // Values differ in length, here four digits against two or three nearby, so code that
        // strips a code off a dialed number must use the stored value's length rather than a fixed
        // width.
        countryCodes.put( "as", "1684" );
        countryCodes.put( "ad", "376" );
        countryCodes.put( "ao", "244" );
        countryCodes.put( "ai", "1264" );
        countryCodes.put( "aq", "6721" );
        countryCodes.put( "ag", "1268" );
        countryCodes.put( "ar", "54" );
        countryCodes.put( "am", "374" );
        countryCodes.put( "aw", "297" );
        countryCodes.put( "ac", "247" );
        countryCodes.put( "au", "61" );
        countryCodes.put( "at", "43" );
        countryCodes.put( "bs", "1242" );
        countryCodes.put( "bh", "973" );
        countryCodes.put( "bd", "880" );
        countryCodes.put( "bb", "1246" );
        countryCodes.put( "by", "375" );
        // "be" is put again further down with the same "32", so the second insertion changes
        // nothing in the map.
        countryCodes.put( "be", "32" );
        countryCodes.put( "bz", "501" );
        countryCodes.put( "bj", "229" );
        countryCodes.put( "bm", "1441" );
        countryCodes.put( "bt", "975" );
        countryCodes.put( "bo", "591" );
        countryCodes.put( "ba", "387" );
        countryCodes.put( "bw", "267" );
        // Repeats the earlier "be" entry with an equal value; removing either line leaves the
        // map's contents the same.
        countryCodes.put( "be", "32" );
        countryCodes.put( "br", "55" );
        countryCodes.put( "bn", "673" );
        countryCodes.put( "bg", "359" );
        countryCodes.put( "bf", "226" );
        countryCodes.put( "bi", "257" );
        countryCodes.put( "kh", "855" );
        countryCodes.put( "cm", "237" );
        // "ca" and "us" both map to "1", so a reverse lookup from value to key cannot tell them
        // apart and yields whichever entry the HashMap iteration reaches first.
        countryCodes.put( "ca", "1" );
        countryCodes.put( "cv", "238" );
        countryCodes.put( "ky", "1345" );
        countryCodes.put( "cf", "236" );
        countryCodes.put( "td", "235" );
        countryCodes.put( "cl", "56" );
        countryCodes.put( "cn", "86" );
        // "cx" and "cc" share "618", another value that appears under two keys.
        countryCodes.put( "cx", "618" );
        countryCodes.put( "cc", "618" );
        countryCodes.put( "co", "57" );
        countryCodes.put( "km", "269" );
        countryCodes.put( "cg", "242" );
        countryCodes.put( "ck", "682" );
        countryCodes.put( "cr", "506" );
        countryCodes.put( "ci", "225" );
        countryCodes.put( "hr", "385" );
        countryCodes.put( "cu", "53" );
        countryCodes.put( "cy", "357" );
        countryCodes.put( "cz", "420" );
        countryCodes.put( "dk", "45" );
        countryCodes.put( "dg", "246" );
        countryCodes.put( "dj", "253" );
        countryCodes.put( "dm", "1767" );
        countryCodes.put( "do", "1809" );
        countryCodes.put( "tl", "670" );
        countryCodes.put( "ec", "593" );
        countryCodes.put( "eg", "20" );
        countryCodes.put( "sv", "503" );
        countryCodes.put( "gq", "240" );
        countryCodes.put( "er", "291" );
        countryCodes.put( "ee", "372" );
        countryCodes.put( "et", "251" );
        countryCodes.put( "fo", "298" );
        countryCodes.put( "fk", "500" );
        countryCodes.put( "fj", "679" );
        countryCodes.put( "fi", "358" );
        countryCodes.put( "fr", "33" );
        countryCodes.put( "gf", "594" );
        countryCodes.put( "pf", "689" );
        countryCodes.put( "ga", "241" );
        countryCodes.put( "gm", "220" );
        countryCodes.put( "ge", "995" );
        countryCodes.put( "de", "49" );
        countryCodes.put( "gh", "233" );
        countryCodes.put( "gi", "350" );
        countryCodes.put( "gr", "30" );
        countryCodes.put( "gl", "299" );
        countryCodes.put( "gd", "1473" );
        countryCodes.put( "gp", "590" );
        countryCodes.put( "gu", "1671" );
        countryCodes.put( "gt", "502" );
        countryCodes.put( "gn", "224" );
        countryCodes.put( "gw", "245" );
        countryCodes.put( "gy", "592" );
        countryCodes.put( "ht", "509" );
        countryCodes.put( "hn", "504" );
        countryCodes.put( "hk", "852" );
        countryCodes.put( "hu", "36" );
        countryCodes.put( "is", "354" );
        countryCodes.put( "in", "91" );
        countryCodes.put( "id", "62" );
        countryCodes.put( "ir", "98" );
        countryCodes.put( "iq", "964" );
        countryCodes.put( "ie", "353" );
        countryCodes.put( "il", "972" );
        countryCodes.put( "it", "39" );
        countryCodes.put( "jm", "1876" );
        countryCodes.put( "jp", "81" );
        countryCodes.put( "jo", "962" );
        // "kz" holds "77" while "ru" holds "7", so a number such as "77123" starts with both
        // values and a prefix match has to prefer the longer one to pick "kz".
        countryCodes.put( "kz", "77" );
        countryCodes.put( "ke", "254" );
        countryCodes.put( "ki", "686" );
        countryCodes.put( "kp", "850" );
        countryCodes.put( "kr", "82" );
        countryCodes.put( "kw", "965" );
        countryCodes.put( "kg", "996" );
        countryCodes.put( "la", "856" );
        countryCodes.put( "lv", "371" );
        countryCodes.put( "lb", "961" );
        countryCodes.put( "ls", "266" );
        countryCodes.put( "lr", "231" );
        countryCodes.put( "ly", "218" );
        countryCodes.put( "li", "423" );
        countryCodes.put( "lt", "370" );
        countryCodes.put( "lu", "352" );
        countryCodes.put( "mo", "853" );
        countryCodes.put( "mk", "389" );
        countryCodes.put( "mg", "261" );
        countryCodes.put( "mw", "265" );
        countryCodes.put( "my", "60" );
        countryCodes.put( "mv", "960" );
        countryCodes.put( "ml", "223" );
        countryCodes.put( "mt", "356" );
        countryCodes.put( "mh", "692" );
        countryCodes.put( "mq", "596" );
        countryCodes.put( "mr", "222" );
        countryCodes.put( "mu", "230" );
        // "yt" and "re" both map to "262", so that value also points back to two keys.
        countryCodes.put( "yt", "262" );
        countryCodes.put( "mx", "52" );
        countryCodes.put( "fm", "691" );
        countryCodes.put( "md", "373" );
        countryCodes.put( "mc", "377" );
        countryCodes.put( "mn", "976" );
        countryCodes.put( "me", "382" );
        countryCodes.put( "ms", "1664" );
        countryCodes.put( "ma", "212" );
        countryCodes.put( "mz", "258" );
        countryCodes.put( "mm", "95" );
        countryCodes.put( "na", "264" );
        countryCodes.put( "nr", "674" );
        countryCodes.put( "np", "977" );
        countryCodes.put( "nl", "31" );
        countryCodes.put( "an", "599" );
        countryCodes.put( "nc", "687" );
        countryCodes.put( "nz", "64" );
        countryCodes.put( "ni", "505" );
        countryCodes.put( "ne", "227" );
        countryCodes.put( "ng", "234" );
        countryCodes.put( "nu", "683" );
        countryCodes.put( "nf", "6723" );
        countryCodes.put( "mp", "1670" );
        countryCodes.put( "no", "47" );
        countryCodes.put( "om", "968" );
        countryCodes.put( "pk", "92" );
        countryCodes.put( "pw", "680" );
        countryCodes.put( "ps", "970" );
        countryCodes.put( "pa", "507" );
        countryCodes.put( "pg", "675" );
        countryCodes.put( "py", "595" );
        countryCodes.put( "pe", "51" );
        countryCodes.put( "ph", "63" );
        countryCodes.put( "pl", "48" );
        countryCodes.put( "pt", "351" );
        countryCodes.put( "pr", "1787" );
        countryCodes.put( "qa", "974" );
        countryCodes.put( "re", "262" );
        countryCodes.put( "ro", "40" );
        // A single-digit value; together with "1" these are the shortest codes in the table.
        countryCodes.put( "ru", "7" );
        countryCodes.put( "rw", "250" );
        countryCodes.put( "sh", "290" );
        countryCodes.put( "kn", "1869" );
        countryCodes.put( "lc", "1758" );
        countryCodes.put( "pm", "508" );
        countryCodes.put( "vc", "1784" );
        countryCodes.put( "ws", "685" );
        countryCodes.put( "sm", "378" );
        countryCodes.put( "st", "239" );
        countryCodes.put( "sn", "221" );
        countryCodes.put( "rs", "381" );
        countryCodes.put( "sc", "248" );
        countryCodes.put( "sl", "232" );
        countryCodes.put( "sg", "65" );
        countryCodes.put( "sk", "421" );
        countryCodes.put( "si", "386" );
        countryCodes.put( "sb", "677" );
        countryCodes.put( "so", "252" );
        countryCodes.put( "za", "27" );
        countryCodes.put( "es", "34" );
        countryCodes.put( "lk", "94" );
        countryCodes.put( "sd", "249" );
        countryCodes.put( "sr", "597" );
        countryCodes.put( "sz", "268" );
        countryCodes.put( "se", "46" );
        countryCodes.put( "ch", "41" );
        countryCodes.put( "sy", "963" );
        countryCodes.put( "tw", "886" );
        countryCodes.put( "tj", "992" );
        // "tz" is put again below with the same "255", so the map keeps one "tz" entry.
        countryCodes.put( "tz", "255" );
        countryCodes.put( "th", "66" );
        countryCodes.put( "tg", "228" );
        countryCodes.put( "tk", "690" );
        countryCodes.put( "to", "676" );
        countryCodes.put( "tt", "1868" );
        // Repeats the earlier "tz" entry with an equal value, which has no effect on the map.
        countryCodes.put( "tz", "255" );
        countryCodes.put( "tn", "216" );
        countryCodes.put( "tr", "90" );
        countryCodes.put( "tm", "993" );
        countryCodes.put( "tc", "1649" );
        countryCodes.put( "tv", "688" );
        countryCodes.put( "ug", "256" );
        countryCodes.put( "ua", "380" );
        countryCodes.put( "ae", "971" );
        countryCodes.put( "gb", "44" );
        // Shares "1" with "ca"; a lookup by key returns "1" for either one.
        countryCodes.put( "us", "1" );
        countryCodes.put( "uy", "598" );
        countryCodes.put( "vi", "1340" );
        countryCodes.put( "uz", "998" );
        countryCodes.put( "vu", "678" );
        countryCodes.put( "ve", "58" );
        countryCodes.put( "vn", "84" );
        countryCodes.put( "vg", "1284" );
        countryCodes.put( "wk", "808" );
        countryCodes.put( "wf", "681" );
        countryCodes.put( "ye", "967" );
        countryCodes.put( "zm", "260" );
        // Last insertion. After this the constructor returns and nothing in the class adds or
        // removes entries.
        countryCodes.put( "zw", "263" );
    }

    /**
     * Returns the same map object on every call rather than a copy, so a change made by one caller
     * through put or remove is visible to every other caller of this instance.
     */
    public Map<String, String> getCountryCodes() {
        return countryCodes;
    }
}
