/*
 * Shows user reviews as rows of name, comment and date, and lets a new comment by the current user
 * be put at the top. Rows are built once in the constructor from a position-keyed map; comments
 * added later go only into the internal list.
 */
package com.ixlerel.action.mobile.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.item.userRevItem;
import com.ixlerel.action.mobile.utils.DBConHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class userRevAdapter extends BaseAdapter {

    public static final String TAG="REVIEWADP";
    private Context cnx;
    private Map<Integer,List<String>> dataMap;
    /**
     * Row items; starts from dataMap and grows at the front through setComment.
     */
    private List<userRevItem> data=new ArrayList<>();
    private DBConHelper db;


    public userRevAdapter(Context context, Map<Integer,List<String>> dataMap) {
        this.cnx=context;
        this.dataMap=dataMap;
        db=new DBConHelper(cnx);

        // Reads keys 0 to size-1, so dataMap must be keyed by consecutive positions from 0, or get
        // returns null and the constructor throws; indices 2, 1 and 3 go in the order setComment
        // uses for name, comment and date.
        for (int i=0;i<dataMap.size();++i){
            data.add(new userRevItem(dataMap.get(i).get(2),dataMap.get(i).get(1)
                    ,dataMap.get(i).get(3)));
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads dataMap, which setComment leaves as it is, so once a comment is added this
        // position no longer matches the row getView shows.
        return dataMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on each call; convertView is not reused.
        View v =LayoutInflater.from(this.cnx).inflate(R.layout.user_rev_item,parent,false);
        TextView revName,revComment,revDate;
        revName=v.findViewById(R.id.revName);
        revComment=v.findViewById(R.id.revComment);
        revDate=v.findViewById(R.id.revDate);
        userRevItem x=data.get(position);
        revName.setText(x.getName());
        revComment.setText(x.getComment());
        revDate.setText(x.getDate());

        return v;
    }

    public void setComment(String comment){

        for (int i=data.size();i<0;--i){
          data.add(i+1,data.get(i));
        }
        // Current time formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Inserted at index 0 so the newest comment shows first, under the stored user's username.
        data.add(0,new userRevItem(db.getUser().get("username").toString(),comment,date));
        notifyDataSetChanged();

        Log.i(TAG,data.toString());
    }


}
