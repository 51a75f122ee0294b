/*
 * Lists auctions as RecyclerView rows and opens AuctionReviewFragment with the whole myAuctionItem
 * when a row is tapped. Each row shows a price, product name, status, date, bidder and image. One
 * inflater and one Volley ImageLoader from AppController are fetched in the constructor and shared
 * by all rows. The context is cast to FragmentActivity on click, so it must be one.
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
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixlerel.action.mobile.AppController;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.fragments.AuctionReviewFragment;
import com.ixlerel.action.mobile.item.myAuctionItem;

import java.util.List;

public class myAucAdapter extends RecyclerView.Adapter<myAucAdapter.recHelper> {

    private final List<myAuctionItem> data;
    private final Context cnx;
    private LayoutInflater inf;
    /**
     * One loader is passed to every NetworkImageView, so all image requests go through the
     * app-wide Volley loader.
     */
    private ImageLoader imgLoad;
    /**
     * Holds the last bound item and is overwritten on each bind; the click handler reads data by
     * position instead.
     */
    private myAuctionItem item;

    public myAucAdapter(Context cnx, List<myAuctionItem> data) {
        this.cnx = cnx;
        this.data = data;

        this.inf = LayoutInflater.from(cnx);
        imgLoad = AppController.getInstance().getImageLoader();
    }

    @Override
    public recHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inf.inflate(R.layout.my_auctions_item, parent, false);
        return new recHelper(v);
    }

    @Override
    public void onBindViewHolder(recHelper holder, int position) {
        item = data.get(position);

        // append adds after the label, set again on each bind. Name and
        // end time use setText.
        holder.myAuctionPrice.setText(R.string.auclay_price_label);
        holder.myAuctionPrice.append(" " + item.getCurrentPrice() + " " + cnx.getString(R.string.grid_price_currency));
        holder.myAuctionItemName.setText(item.getProduct_name());
        holder.myAuctionStatus.setText(R.string.auclay_status_label);
        holder.myAuctionStatus.append(" " + item.getStatus());
        // The end-time view shows the item's creation date and time joined by a space.
        holder.myAuctionEndTime.setText(item.getCreated_date() + " " + item.getCreated_time());
        holder.myAuctionBidderName.setText(R.string.auclay_bidder_label);
        holder.myAuctionBidderName.append(" " + item.getBidder_name());
        // NetworkImageView loads the URL through imgLoad; when a recycled row is bound again, its
        // new URL takes the old one's place.
        holder.myAuctionImage.setImageUrl(item.getBaseImageUrl(), imgLoad);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class recHelper extends RecyclerView.ViewHolder implements View.OnClickListener {
        private NetworkImageView myAuctionImage;
        private TextView myAuctionPrice, myAuctionItemName, myAuctionStatus, myAuctionEndTime, myAuctionBidderName, myAuctionStore;
        private View cont;

        public recHelper(View v) {
            super(v);

            myAuctionImage = v.findViewById(R.id.myAuctionImage);
            myAuctionPrice = v.findViewById(R.id.myAuctionPrice);
            myAuctionItemName = v.findViewById(R.id.myAuctionItemName);
            myAuctionStatus = v.findViewById(R.id.myAuctionStatus);
            myAuctionEndTime = v.findViewById(R.id.myAuctionEndTime);
            myAuctionBidderName = v.findViewById(R.id.myAuctionBidderName);
            myAuctionStore = v.findViewById(R.id.myAuctionStore);
            cont = v.findViewById(R.id.myAucItem);

            // Clicks are taken on the myAucItem container and handled by the holder itself.
            cont.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();

            // getAdapterPosition picks the row's current entry in data at the moment of the tap.
            args.putParcelable("aucData", data.get(getAdapterPosition()));
            // type 1 tells AuctionReviewFragment that aucData is a myAuctionItem.
            args.putInt("type", 1);
            AuctionReviewFragment auctionReviewFragment = new AuctionReviewFragment();
            auctionReviewFragment.setArguments(args);
            FragmentManager fm = ((FragmentActivity) cnx).getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Replaces fragment_cont and keeps this list on the back stack under "ItemAucReview",
            // so Back returns to it.
            ft.replace(R.id.fragment_cont, auctionReviewFragment);
            ft.addToBackStack("ItemAucReview");
            ft.commit();

        }
    }

}
