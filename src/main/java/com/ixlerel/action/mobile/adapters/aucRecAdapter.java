/*
 * Shows one auction per RecyclerView row, with its price, name, image, a live countdown to its end
 * and the current bidder or winner. onBindViewHolder fills each row from the AuctionItem list
 * handed to the constructor and starts the countdown from the time left, which getTime works out.
 * Tapping a row opens AuctionReviewFragment for that auction. When a countdown runs out, a new
 * AuctionFragment replaces the list. Both screen changes go through cnx, which must be a support
 * FragmentActivity.
 */
package com.ixlerel.action.mobile.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixlerel.action.mobile.AppController;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.fragments.AuctionFragment;
import com.ixlerel.action.mobile.fragments.AuctionReviewFragment;
import com.ixlerel.action.mobile.item.AuctionItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * RecycleView Adapter used to fill the AuctionFragment with data of auction
 * Based on RecyclerView.Adapter Classs
 */
public class aucRecAdapter extends RecyclerView.Adapter<aucRecAdapter.recHelper> {
    private Context cnx;
    private LayoutInflater inf;
    private List<AuctionItem> data;
    private ImageLoader imgLoad;
    /**
     * item, timeList and mils are scratch values that every onBindViewHolder call overwrites. They
     * only ever hold the row bound last and are read nowhere else.
     */
    private AuctionItem item;
    private List<String> timeList;
    private Long mils;
    /**
     * Holds the views of one auction row. It makes the title texts bold once, and its click opens
     * the review screen for the row's current position.
     */
    class recHelper extends RecyclerView.ViewHolder implements View.OnClickListener{
        private NetworkImageView img;
        private TextView auctionPrice,auctionItemName,bidderName,timerText;
        private View view;
        private CountdownView countDownAuction;
        private LinearLayout counterLinear;
        public recHelper(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.auctionImage);
            auctionPrice = itemView.findViewById(R.id.auctionPrice);
            auctionItemName = itemView.findViewById(R.id.auctionItemName);
            bidderName = itemView.findViewById(R.id.bidderName);
            timerText = itemView.findViewById(R.id.timerText);
            countDownAuction = itemView.findViewById(R.id.countDownAuction);
            counterLinear = itemView.findViewById(R.id.counterLinear);
            view = itemView.findViewById(R.id.auctionItem);
                //Set text titles bold
            auctionPrice.setTypeface(auctionPrice.getTypeface(),Typeface.BOLD);
            auctionItemName.setTypeface(auctionItemName.getTypeface(),Typeface.BOLD);
            bidderName.setTypeface(bidderName.getTypeface(),Typeface.BOLD);
            timerText.setTypeface(timerText.getTypeface(),Typeface.BOLD);

            // Clicks are caught on the auctionItem view inside the row, not on the whole itemView.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try{
                Bundle args = new Bundle();
                // The position is read at click time, so the row opens whatever item is there now.
                // A position of -1 makes get throw; that is caught below and the click is ignored.
                args.putParcelable("aucData",data.get(getAdapterPosition()));
                // The "aucData" item is passed together with type 0 and its status under "stData"
                // for the review fragment to read.
                args.putInt("type",0);
                args.putString("stData",data.get(getAdapterPosition()).getStatus());
                AuctionReviewFragment fr= new AuctionReviewFragment();
                fr.setArguments(args);

                // The cast needs cnx to be a support FragmentActivity; if it is not, the
                // ClassCastException falls into the catch and nothing opens. The review is added
                // to the back stack so Back returns to this list.
                FragmentTransaction fragmentTransaction = ((android.support.v4.app.FragmentActivity)cnx).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_cont, fr);
                fragmentTransaction.addToBackStack("ItemAucReview");
                fragmentTransaction.commit();
            }catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * Constructor of this Class
     * @param c Context
     * @param data Data to fill the fragment as List of Auction item
     */
    public aucRecAdapter(Context c,List<AuctionItem> data){
        this.cnx = c;
        this.data = data;
        this.inf = LayoutInflater.from(c);
        // One shared ImageLoader from AppController serves the images of every row.
        this.imgLoad = AppController.getInstance().getImageLoader();
    }

    @Override
    public recHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = this.inf.inflate(R.layout.auction_item,parent,false);
        return new recHelper(row);
    }

    @Override
    public void onBindViewHolder(recHelper holder, int position) {
        item = data.get(position);
        // Appends to the label, set again on each bind. Drops the last two characters of the price,
        // e.g. "99.5000" becomes "99.50". This runs outside the try, so a price shorter than two
        // characters throws.
        holder.auctionPrice.setText(R.string.auclay_price_label);
        holder.auctionPrice.append(" " + item.getCurrentPrice().substring(0,item.getCurrentPrice().length() - 2) + " " + cnx.getString(R.string.grid_price_currency));
        holder.auctionItemName.setText(item.getProduct_name());
        holder.img.setImageUrl(item.getBaseImageUrl(),imgLoad);
        try{
            // The end date and time are joined with a space to match the "yyyy-MM-dd HH:mm:ss"
            // pattern in getTime. A value that fails to parse throws before start, so this row's
            // countdown is neither started nor given a new end listener.
            timeList = getTime(item.getEnd_date() + " " + item.getEnd_time());
            // The four parts are summed back into milliseconds. For example, 1 d 2 h 3 m 4 s gives
            // 86,400,000 + 7,200,000 + 180,000 + 4,000 = 93,784,000 ms, which is the time left cut
            // to whole seconds.
            mils = TimeUnit.DAYS.toMillis(Long.parseLong(timeList.get(0)))
                    + TimeUnit.HOURS.toMillis(Long.parseLong(timeList.get(1)))
                    + TimeUnit.MINUTES.toMillis(Long.parseLong(timeList.get(2)))
                    + TimeUnit.SECONDS.toMillis(Long.parseLong(timeList.get(3)));
            holder.countDownAuction.start(mils);
            // When a row's countdown ends, the whole container is replaced by a new
            // AuctionFragment with no back-stack entry, so Back does not return to the old list.
            holder.countDownAuction.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView cv) {
                    AuctionFragment af = new AuctionFragment();
                    FragmentTransaction fragmentTransaction = ((android.support.v4.app.FragmentActivity)cnx).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_cont, af);
                    fragmentTransaction.commit();
                }
            });
        }catch (Exception e){e.printStackTrace();}

        // Status "5" is handled apart from all others: the counter is hidden and the bidder line
        // becomes the winner line.
        if(!item.getStatus().equals("5")){
            holder.counterLinear.setVisibility(View.VISIBLE);
            holder.bidderName.setText(R.string.auclay_bidder_label);
            // A missing bidder arrives as the literal text "null"; in that case only the label and
            // a space are shown.
            if(!item.getBidderName().equals("null")){
                holder.bidderName.append(" "+item.getBidderName());
            }else{
                holder.bidderName.append(" ");
            }
        }else{
            // INVISIBLE rather than GONE keeps the counter's space in the layout, so finished and
            // running rows keep the same height.
            holder.counterLinear.setVisibility(View.INVISIBLE);
            if(!item.getBidderName().equals("null")){
                holder.bidderName.setText(cnx.getString(R.string.cng_winner)+ " "+item.getBidderName());
            }else{
                holder.bidderName.setText(" ");
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    /**
     * Get the time left until the auction ends
     * @param endTime Time in string
     * @return list as {Days,Hours,Minutes,Seconds}
     * @throws ParseException
     */
    List<String>getTime(String endTime)throws ParseException {
        List<String> timeL = new ArrayList<>();
        // The date is parsed in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        Date end = format.parse(endTime);
        // If the end is already past this is negative, and because Java's / and % truncate toward
        // zero, all four parts come out zero or negative.
        long timeDiff = end.getTime() - now.getTime();
        long seconds = timeDiff / 1000 % 60;
        long minutes = timeDiff / (60 * 1000) % 60;
        long hours   = timeDiff / (60 * 60 * 1000) % 24;
        // For example, a timeDiff of 93,784,000 gives seconds 93,784 % 60 = 4, minutes 1,563 % 60
        // = 3, hours 26 % 24 = 2 and days 1.
        long days    = timeDiff / (24 * 60 * 60 * 1000);
        timeL.add(String.valueOf(days));
        timeL.add(String.valueOf(hours));
        timeL.add(String.valueOf(minutes));
        timeL.add(String.valueOf(seconds));
        return timeL;
    }


}
