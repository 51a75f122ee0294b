/*
 * Shows a list of transactions, each row filled with a type, credited amount, end balance, date
 * and detail text from a transItem. Rows are looked up in a SparseArray by adapter position, so
 * the array is expected to hold keys 0 to size minus 1, one for every row counted by getItemCount.
 */
package com.ixlerel.action.mobile.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.item.transItem;

public class transAdapter extends RecyclerView.Adapter<transAdapter.tabsHelper> {
    private LayoutInflater inf;
    private final Context cnx;
    /**
     * Keyed by row position; getItemCount uses its size while binding uses get by key, so a gap in
     * the keys yields a null item for some row.
     */
    private final SparseArray<transItem> data;

    public transAdapter(Context context, SparseArray<transItem> data
                        ) {
        this.cnx = context;
        this.data = data;

        try {
            this.inf = LayoutInflater.from(cnx);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public tabsHelper onCreateViewHolder(ViewGroup parent, int viewType) {

        // If inflation throws, the error is printed and null is returned instead of a holder.
        try {
            View v = inf.inflate(R.layout.trans_item, parent, false);
            return new tabsHelper(v);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    @Override
    public void onBindViewHolder(tabsHelper holder, int position) {
    // Any exception while binding, including a null item for a missing key, is printed and the row
    // keeps whatever text its recycled holder showed before.
    try {
        transItem item = data.get(position);
        // The type is set inside its own try, so a failure there does not stop the remaining
        // fields from being filled.
        try {
            holder.checkOutBy.setText(item.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.transAmmount.setText(item.getAmount_credit());
        holder.transEnd.setText(item.getEnd_balance());
        holder.transDate.setText(item.getData());
        holder.transDetails.setText(item.getDetail());
    }
    catch (Exception e){
        e.printStackTrace();
    }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the text views of one trans_item row, looked up once when the holder is created so
     * binding does no view searches.
     */
    class tabsHelper extends RecyclerView.ViewHolder {

        private TextView  transCheckOu;
        private TextView transDetails;
        private TextView checkOutBy;
        private TextView transAmmount;
        private TextView transEnd;
        private TextView transDate;
        public tabsHelper(View itemView) {
            super(itemView);
            transCheckOu = itemView.findViewById(R.id.transCheckOu);
            transDetails = itemView.findViewById(R.id.transDetails);
            transAmmount = itemView.findViewById(R.id.transAmmount);
            checkOutBy = itemView.findViewById(R.id.transCheckOu);
            transEnd = itemView.findViewById(R.id.transEnd);
            transDate = itemView.findViewById(R.id.transDate);

        }


    }
}
