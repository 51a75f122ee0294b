/*
 * Supplies pages for a view pager: each page is a new TabsPagerFragment whose arguments carry the
 * shared pos value as "ps", its own index as "pgNum" and the whole urlArr, while titles come from
 * urlArr by index. The page count is the pgSize given to the constructor, not the size of urlArr,
 * so urlArr needs an entry for every index below it.
 */
package com.ixlerel.action.mobile.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.ixlerel.action.mobile.fragments.TabsPagerFragment;
import com.ixlerel.action.mobile.item.UrlItem;
import com.ixlerel.action.mobile.utils.functions;

public class PagerAdapter extends FragmentStatePagerAdapter {
    private final SparseArray<UrlItem> urlArr;
    private final Context cnx;
    private int pgSize;
    private final int isSer;

    /**
     * The same value goes to every page as "ps", whatever its index.
     */
    private int pos;

    public PagerAdapter(FragmentManager fm, int isSer, int pgSize, int pos, SparseArray<UrlItem> urlArr, Context cnx) {
        super(fm);
        this.isSer = isSer;
        this.pgSize = pgSize;
        this.pos = pos;
        this.urlArr = urlArr;
        this.cnx = cnx;
    }

    @Override
    public Fragment getItem(int position) {
        TabsPagerFragment tpFrgIns = TabsPagerFragment.newInstance(position);
        Bundle bun = new Bundle();
        bun.putInt("ps", pos);
        bun.putInt("pgNum", position);
        bun.putSparseParcelableArray("urlArr", urlArr);
        tpFrgIns.setArguments(bun);

        return tpFrgIns;
    }

    @Override
    public int getCount() {
        try{
            return pgSize;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        try {
            // Each title request also saves that title through functions.saveTabTitle, so the
            // saved value is whichever tab was asked for last; a failure there is printed and the
            // title is still returned.
            functions.saveTabTitle(cnx,urlArr.get(position).getTabTitle());
        }catch (Exception e){
            e.printStackTrace();
        }

        return urlArr.get(position).getTabTitle();
    }
}
