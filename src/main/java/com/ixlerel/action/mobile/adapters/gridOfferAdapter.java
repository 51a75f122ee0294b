/*
 * Fills a grid of offer cells from a map of string lists keyed by row number. The constructor
 * turns each list into a gridOfferItem with its name cut to 15 characters. getView then inflates a
 * cell, fills its name, prices and image from that item, and starts its countdown from the list's
 * end-date entry. getTime splits the time left until that date into day, hour, minute and second
 * counts, and getView adds them back into milliseconds. The map and the item list must stay in
 * step, because getCount and getItem read the map while getView reads the items at the same
 * position.
 */
package com.ixlerel.action.mobile.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.haozhang.lib.SlantedTextView;
import com.ixlerel.action.mobile.AppController;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.item.gridOfferItem;
import com.ixlerel.action.mobile.utils.DBConHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class gridOfferAdapter extends BaseAdapter {

    /**
     * Rows keyed by position; in each list index 1 is the name, 4, 7 and 10 go to gridOfferItem,
     * and 13 and 14 hold the start and end date strings.
     */
    Map<Integer, List<String>> gridMap;
    Context cnx;
    ArrayList<gridOfferItem> data;
    String TAG = "ADPG";
    String nm;

    public gridOfferAdapter(Context cnx, Map<Integer, List<String>> gridMap) {
        this.cnx = cnx;
        this.gridMap = gridMap;
        data = new ArrayList<>();
        Log.i(TAG, "size  " + this.gridMap.size());
        // Looks up keys 0 through size-1, so a map whose keys are not exactly that range yields a
        // null list and a NullPointerException. A 20-character name keeps its first 15 characters,
        // and every item gets the fixed text "5 days left".
        for (int i = 0; i < this.gridMap.size(); i++) {
            if (this.gridMap.get(i).get(1).length() > 15)
                nm = this.gridMap.get(i).get(1).substring(0, 15);
            else
                nm = this.gridMap.get(i).get(1);
            data.add(new gridOfferItem(nm, this.gridMap.get(i).get(4), this.gridMap.get(i).get(7), "5 days left", this.gridMap.get(i).get(10)));
        }

    }

    @Override
    public int getCount() {
        return gridMap.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return gridMap.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inf = LayoutInflater.from(cnx);
        View v;
        TextView name;
        TextView newPrice, oldPrice;
        ImageLoader img_loader;
        SlantedTextView slanted;
        CountdownView countDown;
        NetworkImageView image;

        // A new cell is inflated on every call; convertView is never reused.
        v = inf.inflate(R.layout.offer_grid_row, parent, false);

        name = v.findViewById(R.id.offer_grid_item_name);
        oldPrice = v.findViewById(R.id.gridOldPrice);
        newPrice = v.findViewById(R.id.gridPrice);
        countDown = v.findViewById(R.id.countDown);
        img_loader = AppController.getInstance().getImageLoader();
        image = v.findViewById(R.id.offer_grid_img);

        slanted = v.findViewById(R.id.slantedOffer);
        slanted.setVisibility(View.VISIBLE);
        // For Arabic the slanted label switches to mode 0; otherwise it keeps the mode from the
        // layout.
        if (new DBConHelper(cnx).getLang().get("lang_name").equals("ar"))
            slanted.setMode(0);

        final gridOfferItem item = data.get(position);

        Log.i(TAG, "start " + String.valueOf(gridMap.get(position).get(13)));
        Log.i(TAG, "end " + String.valueOf(gridMap.get(position).get(14)));

        // The four parts are summed back into milliseconds: 2 days, 3 hours, 4 minutes and 5
        // seconds give 172800000 + 10800000 + 240000 + 5000 = 183845000. An end date in the past
        // gives negative parts and a negative total. If the date fails to parse, the countdown is
        // not started, but the rest of the cell is still filled.
        try {
            List<String> time = getTime(String.valueOf(gridMap.get(position).get(14)));
            Log.i(TAG, time.toString());
            Long milli = TimeUnit.DAYS.toMillis(Long.parseLong(time.get(0))) +
                    TimeUnit.HOURS.toMillis(Long.parseLong(time.get(1))) +
                    TimeUnit.MINUTES.toMillis(Long.parseLong(time.get(2))) +
                    TimeUnit.SECONDS.toMillis(Long.parseLong(time.get(3)));
            Log.i(TAG, String.valueOf(TimeUnit.DAYS.toMillis(Long.parseLong(time.get(0)))));
            Log.i(TAG, String.valueOf(TimeUnit.HOURS.toMillis(Long.parseLong(time.get(1)))));
            Log.i(TAG, String.valueOf(TimeUnit.MINUTES.toMillis(Long.parseLong(time.get(2)))));
            Log.i(TAG, String.valueOf(TimeUnit.SECONDS.toMillis(Long.parseLong(time.get(3)))));
            Log.i(TAG, String.valueOf(milli));

            countDown.start(milli);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        name.setText(item.name);
        oldPrice.setText(item.oldPrice + " " + cnx.getString(R.string.grid_price_currency));
        // OR keeps the existing paint flags and adds strike-through, marking the old price as
        // replaced.
        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        newPrice.setText(item.newPrice + " " + cnx.getString(R.string.grid_price_currency));
        image.setImageUrl(item.img, img_loader);

        return v;
    }

    // Splits the time remaining until the given date into days, hours, minutes and seconds
    List<String> getTime(String end) throws ParseException {
        List<String> result = new ArrayList<>();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date now = new Date();
        Date endDate = format.parse(end);

        Log.i(TAG, now.toString() + " " + endDate.toString());
        // The dates are read in the device's default time zone. Each part is the remainder below
        // the next larger unit, and days are not wrapped, so 183845000 ms yields 2, 3, 4 and 5.
        // Their sum equals diff cut down to whole seconds.
        long diff = endDate.getTime() - now.getTime();
        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        result.add(String.valueOf(diffDays));
        result.add(String.valueOf(diffHours));
        result.add(String.valueOf(diffMinutes));
        result.add(String.valueOf(diffSeconds));
        return result;
    }

}
