// Stand-in for country-picker-android's CountryPickerListener (not served by Maven): told which row
// of a CountryPicker was tapped.
package com.mukesh.countrypicker;

public interface CountryPickerListener {

    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
