/*
 * Feeds a ViewPager one cropped ImageView per bitmap in the shared list. instantiateItem builds
 * the page for a position and attaches it to the container. destroyItem detaches it again.
 * isViewFromObject lets the pager match its views to the keys it was handed.
 */
package com.ixlerel.action.mobile.adapters;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages of a banner pager, one picture each. The list is the caller's and grows as pictures
 * arrive; notifyDataSetChanged shows the new ones.
 */
public class bannerAdapter extends PagerAdapter {
    private final FragmentActivity cnx;
    /**
     * Only the caller's reference is stored, so getCount follows every picture the caller adds
     * later.
     */
    private final ArrayList<Bitmap> imgs;

    public bannerAdapter(FragmentActivity cnx, ArrayList<Bitmap> imgs) {
        this.cnx = cnx;
        this.imgs = imgs;
    }

    @Override
    public int getCount() {
        return imgs.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView img = new ImageView(cnx);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setImageBitmap(imgs.get(position));
        container.addView(img);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity is enough because instantiateItem returns the ImageView itself as the page key.
        return view == object;
    }
}
