/*
 * Builds the country picker's list from a fixed table of letter code, name and dial code, keeping
 * the table's order.
 */
package com.ixlerel.action.mobile.constant;

import com.mukesh.countrypicker.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * The dial codes offered by the phone number's country picker, Jordan (+962) first as the
 * screens' default code.
 */
public class countryCode {
    private static final String[][] CODES = {
            {"JO", "Jordan", "+962"},
            {"SA", "Saudi Arabia", "+966"},
            {"AE", "United Arab Emirates", "+971"},
            {"KW", "Kuwait", "+965"},
            {"QA", "Qatar", "+974"},
            {"BH", "Bahrain", "+973"},
            {"OM", "Oman", "+968"},
            {"IQ", "Iraq", "+964"},
            {"PS", "Palestine", "+970"},
            {"LB", "Lebanon", "+961"},
            {"EG", "Egypt", "+20"}
    };

    public List<Country> getCnt() {
        List<Country> cnt = new ArrayList<>();
        for (String[] c : CODES) {
            // Each call makes a fresh list of new Country objects, so a caller may change its copy
            // freely; the last argument is 0 for every entry.
            cnt.add(new Country(c[0], c[1], c[2], 0));
        }
        return cnt;
    }
}
