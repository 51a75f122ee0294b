/*
 * Shows competitions in a RecyclerView grid, each cell with a title and a network image taken from
 * the compCatItem list. Tapping a cell opens QuestionsFragment. It receives the cell's position as
 * "compId", the question map and answer map stored for that position, and the whole competitions
 * map. It then replaces the fragment_cont container and goes on the back stack. The three maps are
 * only passed through, and their lookup relies on their keys matching the adapter positions of the
 * data list.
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
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixlerel.action.mobile.AppController;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.fragments.QuestionsFragment;
import com.ixlerel.action.mobile.item.compCatItem;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class compCatAdapter extends RecyclerView.Adapter<compCatAdapter.compCatHelper> {
    public static final String TAG = "RECADP";
    private LayoutInflater inf;
    private Context cnx;
    private List<compCatItem> data;
    private Map<Integer,List<String>> compMap;
    /**
     * Question data for each competition, keyed by the same position as the cell in data.
     */
    private Map<Integer,Map<Integer,List<String>>> quesMap;
    /**
     * Answer data for each competition, keyed by position and then by the keys of its inner maps.
     */
    private Map<Integer,Map<Integer,Map<Integer,List<String>>>> ansMap;
    class compCatHelper extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView Title;
        private NetworkImageView Img;
        private View cont;
        public compCatHelper(View itemView) {
            super(itemView);
            Title = itemView.findViewById(R.id.compTitle);
            Img = itemView.findViewById(R.id.compImg);
            cont = itemView.findViewById(R.id.compCatRoot);
            cont.setOnClickListener(this);
        }

        /**
         * The position is read at click time. The maps are looked up with it, so an entry that is
         * absent puts null into the bundle.
         */
        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            args.putInt("compId",getAdapterPosition());
            // The casts to Serializable need the map objects to implement it; otherwise they throw
            // ClassCastException, which is not caught here.
            args.putSerializable("compDet",(Serializable) quesMap.get(getAdapterPosition()));
            args.putSerializable("compData",(Serializable)compMap);
            Log.i(TAG,"det q" + String.valueOf(quesMap));
            Log.i(TAG,"ans q" + String.valueOf(ansMap.get(getAdapterPosition())));
            args.putSerializable("compQus",(Serializable) ansMap.get(getAdapterPosition()));
            QuestionsFragment qf = new QuestionsFragment();
            qf.setArguments(args);
            //Transition the Fragment into Fragment place holder
            FragmentTransaction fragmentTransaction = ((android.support.v4.app.FragmentActivity)cnx).getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_cont, qf);
            fragmentTransaction.addToBackStack("Questions");
            fragmentTransaction.commit();
        }
    }

    /**
     * RecyclerView Adapter used to fill Competitions Fragment data grid
     * @param c Context
     * @param data List of competitions
     * @param compMap Competitions info map
     * @param quesMap Ques info map
     * @param ansMap Answer info map
     */
    public compCatAdapter(Context c,List<compCatItem> data,Map<Integer,List<String>> compMap,Map<Integer,Map<Integer,List<String>>> quesMap,Map<Integer,Map<Integer,Map<Integer,List<String>>>> ansMap){
        this.cnx = c;
        this.data = data;
        this.inf = LayoutInflater.from(this.cnx);
        this.compMap = compMap;
        this.quesMap = quesMap;
        this.ansMap = ansMap;
    }

    @Override
    public compCatHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = this.inf.inflate(R.layout.comp_cat_item,parent,false);
        return new compCatHelper(row);
    }

    @Override
    public void onBindViewHolder(compCatHelper holder, int position) {
        compCatItem ite = data.get(position);
        holder.Title.setText(ite.getTitle());
        // The shared ImageLoader is fetched from AppController on each bind and used to load the
        // cell image by URL.
        ImageLoader imgLoad = AppController.getInstance().getImageLoader();
        holder.Img.setImageUrl(ite.getImgUrl(),imgLoad);
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }


}
