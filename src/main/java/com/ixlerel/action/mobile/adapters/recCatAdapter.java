/*
 * Shows a list of categories, each row with a name and a Glide-loaded image, and on a tap opens a
 * TabsFragment in the activity's fragment_cont container. The adapter keeps two position-keyed
 * maps from the caller: gridDataMap holds each category's sub data and gridMap holds each
 * category's own entry. A tap reads the row's position and checks whether that row's sub data is
 * marked by the string "null". It then passes either a one-entry map built from gridMap or the
 * whole gridDataMap, with the position to show and the category name.
 */
package com.ixlerel.action.mobile.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.fragments.TabsFragment;
import com.ixlerel.action.mobile.item.gridCatItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class recCatAdapter extends RecyclerView.Adapter<recCatAdapter.recHelper> {
    public static final String TAG = "RECCATA";
    private LayoutInflater inf;
    private Context cnx;
    private List<gridCatItem> data;
    /**
     * Keyed by adapter position; for each category an inner map whose entry 0, element 0 is
     * compared with the string "null" on a tap to decide whether the category has sub data.
     */
    private Map<Integer, Map<Integer, List<String>>> gridDataMap;
    /**
     * Keyed by adapter position; the first three strings of an entry are copied into the tab built
     * for a category without sub data.
     */
    private Map<Integer, List<String>> gridMap;


    /**
     * The context must be a FragmentActivity, because a tap casts it to one to reach the support
     * fragment manager; the list and both maps are stored as given.
     */
    public recCatAdapter(Context context, List<gridCatItem> data , Map<Integer, Map<Integer, List<String>>> gridDataMap,Map<Integer, List<String>> dataMap) {
        this.cnx = context;
        this.data = data;
        try {
            this.inf = LayoutInflater.from(cnx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.gridDataMap = gridDataMap;
        this.gridMap = dataMap;



    }

    @Override
    public recCatAdapter.recHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inf.inflate(R.layout.cat_main, parent, false);
        return new recHelper(v);
    }

    @Override
    public void onBindViewHolder(recCatAdapter.recHelper holder, int position) {
        // Position indexes data, and the click handler uses the same index into both maps, so all
        // three must line up row for row.
        gridCatItem item = data.get(position);

        holder.name.setText(item.getName());
        Log.i(TAG, "item.getUrl()" + item.getUrl());
        Glide.with(cnx)
                .load(item.getUrl())
                .into(holder.img);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown instead of failing.
        if (data != null)
            return data.size();
        else
            return 0;
    }

    class recHelper extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView img;
        private TextView name;
        private View cont;

        public recHelper(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.mGridCatName);
            img = itemView.findViewById(R.id.mCatImgItem);
            cont = itemView.findViewById(R.id.mCatRootItem);
            // Only the root view listens for taps; the handler reads getAdapterPosition at tap
            // time, so it follows rows that moved after binding.
            cont.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // A category without sub data opens a single tab built from its own grid entry
            if (gridDataMap.get(getAdapterPosition()).get(0).get(0).equals("null")) {
                Log.i(TAG, "grid Data " + gridDataMap.toString());
                Log.i(TAG, "grid Data " + gridDataMap.get(getAdapterPosition()).toString());
                Log.i(TAG, "data map " + gridMap.toString());

                // Wraps the entry in the same nested shape as gridDataMap, key 0 to key 0 to a
                // list; e.g. a gridMap entry [a, b, c, d] at position 3 becomes {0={0=[a, b, c]}}
                // and is sent with pos 0.
                Map<Integer, Map<Integer, List<String>>> gridData = new HashMap<>();
                List<String> f = new ArrayList<>();
                Map<Integer, List<String>> sub = new HashMap<>();

                // The entry must hold at least three strings, otherwise get throws and no tab is
                // opened.
                f.add(gridMap.get(getAdapterPosition()).get(0));
                f.add(gridMap.get(getAdapterPosition()).get(1));
                f.add(gridMap.get(getAdapterPosition()).get(2));

                sub.put(0, f);
                gridData.put(0, sub);
                Log.i(TAG, "n grid data " + gridData.toString());
                Bundle args = new Bundle();
                args.putSerializable("dataMap", (Serializable) gridData);
                args.putInt("pos", 0);
                args.putInt("uniPos", 0);
                args.putString("tabName", data.get(getAdapterPosition()).getName());
                TabsFragment tabs = new TabsFragment();
                tabs.setArguments(args);
                // replace swaps out whatever fragment is in fragment_cont, and the back stack
                // entry lets Back return to this category list.
                FragmentTransaction x = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                x.replace(R.id.fragment_cont, tabs);
                x.addToBackStack("Tabs1");
                x.commit();
            } else {
                // With sub data the whole map is passed and pos tells the fragment which category
                // to use, e.g. a tap on the third row sends pos 2.
                Bundle args = new Bundle();
                args.putSerializable("dataMap", (Serializable) gridDataMap);
                args.putInt("pos", getAdapterPosition());
                args.putInt("uniPos", 0);
                args.putString("tabName", data.get(getAdapterPosition()).getName());
                TabsFragment tabs = new TabsFragment();
                tabs.setArguments(args);
                FragmentTransaction x = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                x.replace(R.id.fragment_cont, tabs);
                x.addToBackStack("Tabs2");
                x.commit();
            }

        }
    }
}
