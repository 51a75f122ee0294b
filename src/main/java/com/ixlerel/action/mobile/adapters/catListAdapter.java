/*
 * Fills a list view with category names taken from a map of string lists keyed by row index. The
 * constructor copies element 1 of each list into a listCatItem. getView builds a fresh row for
 * each position and mirrors the arrow image when the stored language is "ar".
 */
package com.ixlerel.action.mobile.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.item.listCatItem;
import com.ixlerel.action.mobile.utils.DBConHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class catListAdapter extends BaseAdapter {
    String TAG = "ADPCAT";
    Context cnx;
    Map<Integer,List<String>> gridMap;
    ArrayList<listCatItem> data;
    DBConHelper db;
    String nm;
    //Class Construction set data
    public catListAdapter(Context c, Map<Integer,List<String>> dataMap){
        this.cnx = c;
        this.gridMap = dataMap;
        this.db = new DBConHelper(this.cnx);
        data = new ArrayList<>();
        // The keys must run 0 to size-1 with no gaps. A missing key returns null, and the get(1)
        // on it throws.
        for(int i = 0; i < gridMap.size(); i++){
            Log.i(TAG,gridMap.get(i).get(1));
            if(!gridMap.get(i).get(1).equals(null)){
                data.add(new listCatItem(gridMap.get(i).get(1)));
            }else{
                data.add(new listCatItem(""));
            }
        }
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the raw string list from the map, not the listCatItem that getView shows.
        return gridMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position
                ;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent){
        // A new row is inflated on every call and the recycled view passed in is ignored.
        View row = LayoutInflater.from(this.cnx).inflate(R.layout.cat_list_row,parent,false);
        TextView txt = row.findViewById(R.id.listCatName);
        ImageView img = row.findViewById(R.id.arrowCatData);
        // The language is read from DBConHelper each time a row is built.
        if(db.getLang().get("lang_name").equals("ar")){
            img.setRotation(180);
        }
        listCatItem item = data.get(position);
        txt.setText(item.name);
        return row;
    }

}
