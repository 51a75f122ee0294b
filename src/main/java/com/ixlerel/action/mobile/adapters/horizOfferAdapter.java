/*
 * Shows horizItem offers as RecyclerView rows and opens ItemReviewFragment for an item when its
 * row is tapped. Each bound row gets a title, a description, both prices with the currency label
 * and an image loaded by Glide. The inflater is made once in the constructor and reused for every
 * row. The context must be a FragmentActivity, because the click handler casts it to reach the
 * fragment manager.
 */
package com.ixlerel.action.mobile.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.haozhang.lib.SlantedTextView;
import com.ixlerel.action.mobile.AppController;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.fragments.ItemReviewFragment;
import com.ixlerel.action.mobile.item.horizItem;
import com.ixlerel.action.mobile.utils.DBConHelper;

import java.util.List;

public class horizOfferAdapter extends RecyclerView.Adapter<horizOfferAdapter.horizHelper> {

    private LayoutInflater inf;
    private List<horizItem> data;
    private Context cnx;

    public horizOfferAdapter(Context cnx, List<horizItem> data) {
        this.cnx = cnx;
        this.data = data;

        // If the inflater can't be created it stays null; onCreateViewHolder then catches the
        // resulting exception and returns null.
        try {
            this.inf = LayoutInflater.from(this.cnx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public horizHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View v = inf.inflate(R.layout.horiz_item, parent, false);
            return new horizHelper(v);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onBindViewHolder(horizHelper holder, int position) {
        horizItem item = data.get(position);
        holder.title.setText(item.getTitle());
        holder.desc.setText(item.getDesc());
        holder.oldPrice.setText(item.getOldPrice() + " " + cnx.getString(R.string.grid_price_currency));
        holder.newPrice.setText(item.getNewPrice() + " " + cnx.getString(R.string.grid_price_currency));
        AppController.getInstance().getImageLoader();
        // Arabic rows switch the slanted label to mode 0; other rows keep the mode from the
        // layout.
        if (new DBConHelper(cnx).getLang().get("lang_name").equals("ar"))
            holder.horizSlanted.setMode(0);
        Glide.with(cnx).load(item.getImg()).into(holder.img);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class horizHelper extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title, desc, oldPrice, newPrice;
        private ImageView img;
        private SlantedTextView horizSlanted;
        private View cont;


        public horizHelper(View v) {
            super(v);

            title = v.findViewById(R.id.horizTitle);
            desc = v.findViewById(R.id.descHoriz);
            oldPrice = v.findViewById(R.id.oldPriceHoriz);
            newPrice = v.findViewById(R.id.newPriceHoriz);
            img = v.findViewById(R.id.horzImage);
            horizSlanted = v.findViewById(R.id.horizSlanted);
            cont = v.findViewById(R.id.horizRootItem);

            // Only the root container takes clicks, and the holder itself handles them.
            cont.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            // The item id is stored as a string and parsed here, so a non-numeric id throws
            // NumberFormatException. getAdapterPosition picks the row's current entry in data, and
            // its time string is passed on unchanged as CountTime.
            args.putInt("itemId", Integer.parseInt(data.get(getAdapterPosition()).getItemId()));
            args.putString("CountTime", data.get(getAdapterPosition()).getTime());
            ItemReviewFragment fr = new ItemReviewFragment();
            fr.setArguments(args);
            FragmentManager fm = ((FragmentActivity) cnx).getSupportFragmentManager();
            FragmentTransaction t = fm.beginTransaction();
            // Replaces whatever is in fragment_cont and records the step under "ItemReview", so
            // Back returns to this list.
            t.replace(R.id.fragment_cont, fr);
            t.addToBackStack("ItemReview");
            t.commit();
        }
    }
}
