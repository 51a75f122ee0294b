/*
 * Builds a fixed list of twelve phone brands in the constructor, carrying each brand's display
 * string and logo in the country picker's Country type. getBrandList hands out that list and
 * setBrandList replaces it.
 */
package com.ixlerel.action.mobile.utils;

import android.content.Context;

import com.mukesh.countrypicker.Country;
import com.ixlerel.action.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class Brands
{
    /**
     * Used only in the constructor to resolve the brand string resources.
     */
    private Context cnx;

    /**
     * Keeps the brands in the order they were added. getBrandList returns this same list object,
     * so a caller that changes it also changes what later calls see.
     */
    List<Country> brandList;

    public Brands(Context context)
    {
        cnx = context;
        brandList = new ArrayList<>();

        // Each entry passes one localized brand string as all three text arguments, with the
        // brand's drawable resource as its image.
        brandList.add(new Country(cnx.getString(R.string.apple),cnx.getString(R.string.apple),cnx.getString(R.string.apple), R.drawable.apple));
        brandList.add(new Country(cnx.getString(R.string.bl_lg),cnx.getString(R.string.bl_lg),cnx.getString(R.string.bl_lg), R.drawable.blu_logo));
        brandList.add(new Country(cnx.getString(R.string.htc),cnx.getString(R.string.htc),cnx.getString(R.string.htc), R.drawable.htc));
        brandList.add(new Country(cnx.getString(R.string.huawei),cnx.getString(R.string.huawei),cnx.getString(R.string.huawei), R.drawable.huawei));
        brandList.add(new Country(cnx.getString(R.string.lenovo),cnx.getString(R.string.lenovo),cnx.getString(R.string.lenovo), R.drawable.lenovo));
        brandList.add(new Country(cnx.getString(R.string.lg),cnx.getString(R.string.lg),cnx.getString(R.string.lg), R.drawable.lg));
        brandList.add(new Country(cnx.getString(R.string.motorola),cnx.getString(R.string.motorola),cnx.getString(R.string.motorola), R.drawable.motorola));
        brandList.add(new Country(cnx.getString(R.string.oppo),cnx.getString(R.string.oppo),cnx.getString(R.string.oppo), R.drawable.oppo));
        brandList.add(new Country(cnx.getString(R.string.posh),cnx.getString(R.string.posh),cnx.getString(R.string.posh), R.drawable.posh));
        brandList.add(new Country(cnx.getString(R.string.samsung),cnx.getString(R.string.samsung),cnx.getString(R.string.samsung), R.drawable.samsung));
        brandList.add(new Country(cnx.getString(R.string.sony),cnx.getString(R.string.sony),cnx.getString(R.string.sony), R.drawable.sony));
        brandList.add(new Country(cnx.getString(R.string.xiaomi),cnx.getString(R.string.xiaomi),cnx.getString(R.string.xiaomi), R.drawable.xiaomi));
    }

    public List<Country> getBrandList()
    {
        return brandList;
    }

    public void setBrandList(List<Country> bList)
    {
        // Replaces the list outright, with no copy. A null passed here is what getBrandList will
        // return.
        brandList = bList;
    }
}
