// Stand-in for country-picker-android's Country (not served by Maven): one row of a CountryPicker,
// which the app also fills with brands, cities and payment methods.
package com.mukesh.countrypicker;

public class Country {

    final String code;
    final String name;
    final String dialCode;
    final int flag;

    public Country(String code, String name, String dialCode, int flag) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
        this.flag = flag;
    }
}
