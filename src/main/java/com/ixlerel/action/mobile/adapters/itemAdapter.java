/*
 * Binds itemItem entries to two-text RecyclerView rows, using one inflater made in the constructor
 * from the given context.
 */
package com.ixlerel.action.mobile.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.item.itemItem;

import java.util.List;

public class itemAdapter extends RecyclerView.Adapter<itemAdapter.itemHelper> {

    private LayoutInflater inf;
    private List<itemItem> data;
    private Context cnx;
    public static final String TAG="RECITEMADP";

    public itemAdapter(Context ctx, List<itemItem> data){
        this.cnx=ctx;
        this.data=data;
        this.inf=LayoutInflater.from(this.cnx);
    }

    @Override
    public itemHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params from parent,
        // while RecyclerView adds the view itself.
        View v=inf.inflate(R.layout.rec_item,parent,false);
        return new itemHelper(v);
    }

    @Override
    public void onBindViewHolder(itemHelper holder, int position) {
        // position indexes the list directly and stays below data.size(), which getItemCount
        // reports.
        itemItem item=data.get(position);
        // Items of type "0" show their title and text, others an empty row; a null type throws here.
        if(item.type.equals("0")){

            holder.Title.setText(item.getTitle());
            holder.Text.setText(item.getText());
            if(item.getText().equals("")){
            }
        }
        else{
            // Both texts are cleared because holders are recycled; otherwise a row could keep the
            // text of an earlier type "0" item.
            holder.Title.setText("");
            holder.Text.setText("");
        }


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class itemHelper extends RecyclerView.ViewHolder{

        private TextView Title,Text;
        private View cont;

        public itemHelper(View v){
            super(v);
            this.Title=v.findViewById(R.id.item_rec_title);
            this.Text=v.findViewById(R.id.item_rec_desc);
            this.cont=v.findViewById(R.id.item_rec_root);
        }
    }
}
