/*
 * Shows news entries as RecyclerView rows and opens NewsDetailsFragment with a newsItem when its
 * row is tapped. Each row gets a title and an image loaded by Glide, and its arrow is turned for
 * Arabic. Rows are read from a SparseArray with the adapter position used as the key, so the keys
 * are expected to run from 0 to size-1.
 */
package com.ixlerel.action.mobile.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.fragments.NewsDetailsFragment;
import com.ixlerel.action.mobile.item.newsItem;
import com.ixlerel.action.mobile.utils.DBConHelper;

public class newsAdapter extends RecyclerView.Adapter<newsAdapter.recHelper> {

    /**
     * get looks up by key, not by index, while size counts entries, and a missing key returns
     * null.
     */
    private SparseArray<newsItem> data;
    private LayoutInflater inf;
    private Context cnx;


    public newsAdapter(Context ctx, SparseArray<newsItem> data) {
        cnx = ctx;
        this.data = data;
        try {
            this.inf = LayoutInflater.from(cnx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public recHelper onCreateViewHolder(ViewGroup parent, int viewType) {

        try {
            View v = inf.inflate(R.layout.news_item, parent, false);
            return new recHelper(v);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null holder is returned only when inflation or the holder's lookups throw.
        return null;
    }

    @Override
    public void onBindViewHolder(recHelper holder, int position) {
        // Any failure, such as a null item for a missing key or a missing language entry, is
        // caught and printed, and the row then keeps whatever it showed before.
        try {
            newsItem item = data.get(position);
            holder.newsTitle.setText(item.getTitle());
            if(new DBConHelper(cnx).getLang().get("lang_name").equals("ar"))
                holder.arrowImage.setRotation(180);
            Glide.with(cnx).load(item.getImage()).into(holder.newsImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class recHelper extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView newsImage,arrowImage;
        private TextView newsTitle;
        private View newsRoot;

        public recHelper(View v) {
            super(v);

            newsImage = v.findViewById(R.id.newsImage);
            arrowImage = v.findViewById(R.id.arrowImage);
            newsTitle = v.findViewById(R.id.newsTitle);
            newsRoot = v.findViewById(R.id.newsRoot);

            newsRoot.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            // Looks the entry up by key with the current adapter position, the same way
            // onBindViewHolder does.
            args.putParcelable("newsData", data.get(getAdapterPosition()));
            NewsDetailsFragment newsDetailsFragment = new NewsDetailsFragment();
            newsDetailsFragment.setArguments(args);
            FragmentTransaction ft = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_cont, newsDetailsFragment);
            // Back returns to the news list; this entry is recorded under the name
            // "ItemAucReview".
            ft.addToBackStack("ItemAucReview");
            ft.commit();


        }
    }


}
