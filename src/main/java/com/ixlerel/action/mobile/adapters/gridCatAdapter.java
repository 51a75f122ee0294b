/*
 * Fills a grid with category cells, each showing a name and a network image. The constructor
 * builds one gridCatItem per index, taking the name from element 1 and the image URL from element
 * 2 of the map's list for that index. getView inflates a new cell on each call and loads the image
 * through the shared ImageLoader from AppController.
 */
package com.ixlerel.action.mobile.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixlerel.action.mobile.AppController;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.item.gridCatItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class gridCatAdapter extends BaseAdapter{
    String TAG = "ADPC";
    Context cnx;
    Map<Integer,List<String>> gridMap;
    ArrayList<gridCatItem> data;
    ArrayList<Bitmap> imgAar;
    String nm;
    //Class Construction set data
    public gridCatAdapter(Context c,Map<Integer,List<String>> dataMap,ArrayList<Bitmap> imgAr){
        this.cnx = c;
        this.gridMap = dataMap;
        this.imgAar = imgAr;
        data = new ArrayList<>();
        // The number of cells is set by the size of imgAr, of which only the size is read here.
        // gridMap therefore needs keys 0 to that size minus 1, each with at least three elements.
        for(int i = 0; i < imgAar.size(); i++){
            Log.i(TAG,gridMap.get(i).get(1));
            if(!gridMap.get(i).get(1).equals(null)){
                data.add(new gridCatItem(gridMap.get(i).get(1),gridMap.get(i).get(2).toString()));
            }else{
                data.add(new gridCatItem("",gridMap.get(i).get(2).toString()));
            }
        }
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw string list for the position rather than the gridCatItem that is shown.
        return gridMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position
                ;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent){
        // A new cell is inflated on every call and the recycled view passed in is not reused.
        View row = LayoutInflater.from(this.cnx).inflate(R.layout.cat_grid_row,parent,false);
        TextView txt = row.findViewById(R.id.gridCatName);
        NetworkImageView img = row.findViewById(R.id.catImgItem);
        ImageLoader imgLoad = AppController.getInstance().getImageLoader();
        gridCatItem item = data.get(position);
        txt.setText(item.name);
        img.setImageUrl(item.url,imgLoad);
        return row;
    }

}
