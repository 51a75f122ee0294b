/*
 * Shows product rows for one tab, each with a shortened title, a struck-through old price, a new
 * price and a Glide-loaded image, and on a tap opens an ItemReviewFragment for that product. The
 * tap reads the product id from subMap at the row's position, so subMap must be keyed by the same
 * positions as data. The context is cast to FragmentActivity to replace the fragment_cont
 * container and push the review onto the back stack.
 */
package com.ixlerel.action.mobile.adapters;

import android.content.Context;
import android.graphics.Paint;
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

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.fragments.ItemReviewFragment;
import com.ixlerel.action.mobile.item.tabsItem;
import com.ixlerel.action.mobile.tools.CustomVolleyRequestQueue;
import com.ixlerel.action.mobile.utils.functions;

import java.util.List;
import java.util.Map;

public class recTabsAdapter extends RecyclerView.Adapter<recTabsAdapter.tabsHelper> {
    public static final String TAG = "RECADP";
    private LayoutInflater inf;
    private Context cnx;
    private List<tabsItem> data;
    /**
     * Keyed by adapter position; element 0 of each entry is parsed as the item id when its row is
     * tapped.
     */
    private Map<Integer, List<String>> subMap;
    private int pos;


    public recTabsAdapter(Context context, List<tabsItem> data,int pos, Map<Integer, List<String>> gridMap ) {
        this.cnx = context;
        this.data = data;
        this.subMap = gridMap;
        try {
            this.inf = LayoutInflater.from(cnx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.pos = pos;

    }

    @Override
    public tabsHelper onCreateViewHolder(ViewGroup parent, int viewType) {

        View v  = inf.inflate(R.layout.tabs_item,parent,false);
        return new tabsHelper(v);
    }

    @Override
    public void onBindViewHolder(tabsHelper holder, int position) {
        tabsItem item=data.get(position);


        // Titles longer than 20 characters become the first 13, two dots and the last 5, so at
        // most 20 characters show; e.g. a 26-character title keeps characters 0 to 12 and 21 to
        // 25.
        if (item.getTitle().length()>20)
        holder.Title.setText(item.getTitle().substring(0,13)+ ".."+ item.getTitle().substring(item.getTitle().length()-5));
        else
            holder.Title.setText(item.getTitle());

        // The last two characters are dropped before the currency is appended, e.g. "1500" shows
        // "15" followed by the currency string; values shorter than two characters are shown as
        // they are, without currency.
        if (item.getOldPrice().length() >= 2) {
            holder.OldPrice.setText(item.getOldPrice().substring(0, item.getOldPrice().length() - 2) + " "
                    + cnx.getString(R.string.grid_price_currency));
        }
        else
        {
            holder.OldPrice.setText(item.getOldPrice());
        }
        // An old price of exactly "0" is hidden but keeps its space, since INVISIBLE does not
        // collapse the layout; the VISIBLE branch is needed because a recycled holder may have
        // been hidden by an earlier bind.
        if (item.getOldPrice().equals("0"))
        {
            holder.OldPrice.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.OldPrice.setVisibility(View.VISIBLE);
        }
        // The flag is ORed into the existing flags, so repeated binds of a recycled view leave it
        // set just once.
        holder.OldPrice.setPaintFlags(holder.OldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        // The new price is shown whole, without the two-character trim applied to the old price.
        holder.NewPrice.setText(item.getNewPrice() +" " + cnx.getString(R.string.grid_price_currency));

        Log.i(TAG, item.getImgURl());
        Glide.with(cnx)
                .load(item.getImgURl())
                .into(holder.netImg);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class tabsHelper extends  RecyclerView.ViewHolder implements View.OnClickListener{
        private View cont;
        private TextView Title;
        private ImageView netImg;
        private TextView OldPrice;
        private TextView NewPrice;
        private ImageLoader mImageLoader = CustomVolleyRequestQueue.getInstance(cnx).getImageLoader();

        public tabsHelper(View itemView) {
            super(itemView);
            Title = itemView.findViewById(R.id.mTabsName);
            OldPrice = itemView.findViewById(R.id.mTabsOldPrice);
            NewPrice = itemView.findViewById(R.id.mTabsNewPrice);
            netImg = itemView.findViewById(R.id.mTabsImgNet);
            cont = itemView.findViewById(R.id.mTabsItemRoot);
            cont.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Any failure here, such as no subMap entry at this position or an id that is not an
            // integer, is printed and the tap does nothing.
            try {
                Bundle args = new Bundle();
                args.putInt("itemId", Integer.parseInt(subMap.get(getAdapterPosition()).get(0)));
                // A failure getting the category id is caught on its own so the review still
                // opens, only without a CatId argument.
                try {
                    args.putString("CatId", functions.getCatId(cnx));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ItemReviewFragment itemRevFrag = new ItemReviewFragment();
                itemRevFrag.setArguments(args);
                // The context must be a FragmentActivity; the review replaces the current fragment
                // and Back returns to this list.
                FragmentTransaction x = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                x.replace(R.id.fragment_cont, itemRevFrag);
                x.addToBackStack("ItemReview2");
                x.commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
