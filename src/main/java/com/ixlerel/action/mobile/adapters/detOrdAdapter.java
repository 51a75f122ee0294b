/*
 * Lists order or wishlist items, each with a name, a price with currency and a network image.
 * Tapping a row opens ItemReviewFragment using the product id found at index 0 of that row's
 * ordItemMap entry. When type is 1 each row also shows a remove button. It posts a Volley request
 * to remove the product from the customer's wishlist, shows a progress dialog while the request
 * runs, and marks the button removed on success. The progress dialog lives in one field shared by
 * all rows, and the callbacks hide whichever dialog that field holds when they run.
 */
package com.ixlerel.action.mobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.ixlerel.action.mobile.AppController;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.fragments.ItemReviewFragment;
import com.ixlerel.action.mobile.item.detItem;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.DBConHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecycleView Adapter used to fill lists with order items
 * Based on RecyclerView.Adapter Classs
 */
public class detOrdAdapter extends RecyclerView.Adapter<detOrdAdapter.detHelper> {
    /**
     * Holds one row's views. It handles both the row click and the remove button, telling them
     * apart by view id.
     */
    class detHelper extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView Title,Price;
        private NetworkImageView netImg;
        private View cont;
        private ImageButton removeBtn;
        private Drawable removeBg;

        public detHelper(View itemView) {
            super(itemView);
            Title = itemView.findViewById(R.id.detItemName);
            Price = itemView.findViewById(R.id.detItemPrice);
            netImg= itemView.findViewById(R.id.detImgItem);
            removeBtn = itemView.findViewById(R.id.rmvItemOrd);
            // The button's first background is kept so onBindViewHolder can restore it when a
            // recycled row had been switched to the empty drawable.
            removeBg = removeBtn.getBackground();
            removeBtn.setVisibility(View.INVISIBLE);
            cont = itemView.findViewById(R.id.contOrdDet);
            cont.setOnClickListener(this);
            removeBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The remove action works only in mode 1; in other modes the button stays invisible
            // and its clicks do nothing.
            if(v.getId() == removeBtn.getId() && type == 1){
                rmvWish();
            }else if(v.getId() == cont.getId()){
                Bundle args = new Bundle();
                // Index 0 of the row's entry must be a numeric string, or parseInt throws here
                // with no catch.
                args.putInt("itemId",Integer.parseInt(ordItemMap.get(getAdapterPosition()).get(0)));
                ItemReviewFragment fr= new ItemReviewFragment();
                fr.setArguments(args);
                FragmentTransaction fragmentTransaction = ((android.support.v4.app.FragmentActivity)cnx).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_cont, fr);
                fragmentTransaction.addToBackStack("ItemReview");
                fragmentTransaction.commit();
            }
        }
        /**
         * Sends the remove request for the row's current product. The customer id comes from the
         * stored user, and the product id from index 0 of the ordItemMap entry.
         */
        void rmvWish() {
            url = removeWishURL;
            url+="?customer_id="+db.getUser().get("customer_id")+"&product_id="+ordItemMap.get(getAdapterPosition()).get(0);
            // String.replace swaps every "en" in the URL for the stored language name, which sets
            // the language segment of the path.
            rmvReq = new StringRequest(Request.Method.POST, url.replace("en",new DBConHelper(cnx).getLang().get("lang_name").toString()),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            pDialog.hide();
                            try {
                                JSONObject jObj = new JSONObject(response);
                                // Only a "success" of 1 changes the button, disabling it and
                                // showing the empty wish drawable. Any other value, or a reply
                                // that is not JSON, leaves the row as it was.
                                if(jObj.getInt("success") == 1){
                                    pDialog.hide();
                                    removeBtn.setEnabled(false);
                                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                                        removeBtn.setBackgroundDrawable(ResourcesCompat.getDrawable(cnx.getResources(),
                                                R.drawable.wish_no_fill, null));
                                    }else{
                                        removeBtn.setBackground(ResourcesCompat.getDrawable(cnx.getResources(),
                                                R.drawable.wish_no_fill, null));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    pDialog.hide();

                }
            });
            // The dialog is assigned after the request is built but before it is queued, so the
            // callbacks, which run only after a reply, find it already set.
            pDialog = new SweetAlertDialog(cnx,SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(cnx.getString(R.string.loading_msg));
            pDialog.show();
            // Requests are tagged with REQUEST_TAG in the shared queue of AppSingleton.
            AppSingleton.getInstance(cnx).addToRequestQueue(rmvReq, REQUEST_TAG);
        }
    }
    public static final String REQUEST_TAG = "REMOVEWISH";
    public static final String TAG = "READP";
    private LayoutInflater inf;
    private Context cnx;
    private List<detItem> data;
    private SweetAlertDialog pDialog;
    private Map<Integer,List<String>> ordItemMap;
    private String removeWishURL = "https://shop.example/index.php/en/appdata/index/removewishlist";
    /**
     * type 1 selects wishlist mode with its remove button; any other value shows a plain list.
     */
    private int type,pos;
    private TextView wishEmptyTxt;
    private StringRequest rmvReq;
    private String url;
    private DBConHelper db;
    public void setWishEmptyTxt(TextView txt){
        this.wishEmptyTxt = txt;
    }

    /**
     * Constructor of this Class
     * @param c Context
     * @param data order item
     * @param dataMap Map of order item
     * @param type Page type as Reviewing the order or Favourites
     */
    public detOrdAdapter(Context c, List<detItem> data, Map<Integer,List<String>> dataMap,int type){
        this.cnx = c;
        this.data = data;
        this.inf = LayoutInflater.from(this.cnx);
        this.db = new DBConHelper(this.cnx);
        this.type = type;
        this.ordItemMap = dataMap;
    }

    @Override
    public detHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = this.inf.inflate(R.layout.order_det_item,parent,false);
        return new detHelper(row);
    }

    @Override
    public void onBindViewHolder(detHelper holder, int position) {
        detItem ite = data.get(position);
        holder.Title.setText(ite.getName());
        // The price is shown as the label, the raw price text and the currency string, joined by
        // spaces.
        holder.Price.setText(cnx.getString(R.string.order_price)+ " " + ite.getPrice() + " " + cnx.getString(R.string.grid_price_currency));
        ImageLoader imgLoad = AppController.getInstance().getImageLoader();
        holder.netImg.setImageUrl(ite.getImg(),imgLoad);
        // A recycled holder may have been disabled by an earlier removal, so in wishlist mode
        // every bind turns the button back on and restores its first background.
        if(type == 1){
            holder.removeBtn.setVisibility(View.VISIBLE);
            holder.removeBtn.setEnabled(true);
            holder.removeBtn.setBackground(holder.removeBg);
        }
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

}
