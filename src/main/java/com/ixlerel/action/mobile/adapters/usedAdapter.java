/*
 * Binds a list of used-item listings into RecyclerView rows and handles taps on each row. The row
 * content comes from parallel collections indexed by adapter position. `data` gives the title,
 * price and image, `isFave` the heart icon, `usedData` the counts, place and phone number, and
 * `itemId` or `sMap` the item id passed on. Tapping the heart posts a wishlist request through the
 * shared Volley queue and shows the server's message in a dialog. Tapping comments or the row
 * replaces `fragment_cont` with a review fragment on the back stack, and tapping call dials the
 * bound number or shows a not-available dialog.
 */
package com.ixlerel.action.mobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.ixlerel.action.mobile.AppController;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.fragments.ItemReviewFragment;
import com.ixlerel.action.mobile.fragments.UserReviewFragment;
import com.ixlerel.action.mobile.item.tabsItem;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class usedAdapter extends RecyclerView.Adapter<usedAdapter.Helper> {

    public static final String TAG="RECADP";
    private Context cnx;
    private List<tabsItem> data;
    /**
     * Keyed by adapter position; entry 0 of each list is parsed as the item id when a row is
     * opened.
     */
    private Map<Integer,List<String>> sMap;
    private int pos;
    private LayoutInflater inf;
    private ImageLoader imgLoad;
    /**
     * Product ids by position as decimal strings, used in the wishlist request and parsed to int
     * for the comments page.
     */
    private List<String> itemId;
    /**
     * "1" marks a position as already in the wishlist; any other value shows the empty heart.
     */
    private List<String> isFave;
    private String tabTitle;
    /**
     * Per-position string lists: index 0 comment count, 1 image count, 2 phone number, 3 place, 4
     * text appended to the place after a separator.
     */
    private SparseArray<ArrayList<String>> usedData;
    /**
     * "0" hides the not-responsible notice in every row; any other value shows it, and the value
     * is passed to the item page.
     */
    private String catId="0";


    public usedAdapter(Context cnx, List<tabsItem> data, Map<Integer,List<String>> sMap
            , int pos, List<String> itemId, List<String> isFave,
                       String tabTitle, SparseArray<ArrayList<String>> usedData,
                       String catId) {
        this.cnx = cnx;
        this.data = data;
        this.sMap=sMap;
        this.itemId = itemId;
        this.isFave=isFave;
        this.tabTitle=tabTitle;
        this.usedData=usedData;
        this.catId=catId;
        try {
            inf= LayoutInflater.from(this.cnx);
        }catch (Exception e){
            e.printStackTrace();
        }
        imgLoad= AppController.getInstance().getImageLoader();
        this.pos=pos;
    }

    @Override
    public Helper onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View v = inf.inflate(R.layout.used_item, parent, false);
            return new Helper(v);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(Helper holder, int position) {
        // Each field is set in its own try block, so a short or missing entry in one collection
        // leaves only that one view unchanged; with recycled holders it keeps whatever the
        // previous row put there.
        try {
            Log.i(TAG,"sDataMap="+sMap.toString());
            tabsItem item = data.get(position);
            // Re-arms the heart-tap guard so a recycled holder accepts a tap again for its new
            // item.
            holder.isHart = true;
            try {

                // Titles over 20 characters are cut to 20: the first 13, two dots, then the last
                // 5; a 25-character title keeps characters 0–12 and 20–24.
                if (item.getTitle().length() > 20) {
                    holder.usedTitle.setText(item.getTitle().substring(0, 13)+".."+item.getTitle().substring(item.getTitle().length()-5));
                } else {
                    holder.usedTitle.setText(item.getTitle());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                holder.usedPrice.setText(item.getNewPrice() + " " + cnx.getString(R.string.grid_price_currency));
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                if(isFave.get(position).equals("1")){
                    holder.usedHart.setImageResource(R.drawable.filled_hart);
                }else{
                    holder.usedHart.setImageResource(R.drawable.heart_ico);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                Log.i("IMAGEUR", item.getImgURl());
                Glide.with(cnx).load(item.getImgURl()).into(holder.usedImg);
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                holder.usedSube.setText(tabTitle);
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // Index 3 is the place; the literal string "null" coming from the data shows as
                // empty text.
                if(usedData.get(position).get(3).equals(null)||usedData.get(position).get(3).equals("null")){
                    holder.usedPlace.setText("");
                }else {
                    holder.usedPlace.setText(usedData.get(position).get(3));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                if(catId.equals("0")){
                    holder.not_responsible.setVisibility(View.GONE);
                }else {
                    holder.not_responsible.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // Appended after the place is set, so the row reads "place | value", or " | value"
                // when the place was "null".
                holder.usedPlace.append(" | " + usedData.get(position).get(4));
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                holder.usedImgCount.setText(usedData.get(position).get(1));
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // Index 0 fills both comment-count views.
                holder.usedImgCmntCount.setText(usedData.get(position).get(0));
                holder.usedCmntCount.setText(usedData.get(position).get(0));
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // Kept on the holder so the call button and the item page use the number of the
                // row last bound; a row with no seller data has none ("null").
                holder.mobNum = "null";
                holder.mobNum = usedData.get(position).get(2);
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        try {
            return data.size();
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Holds one row's views plus the phone number and heart flag of the item it was last bound to;
     * one listener serves all four clickable views and dispatches on view id.
     */
    class Helper extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView usedTitle,usedSube,usedPlace,usedPrice,usedImgCmntCount,usedCmntCount,usedImgCount,not_responsible;
        private LinearLayout usedCall,usedComment;
        private ImageView usedImg,usedHart;
        private View usedRootItem;
        private String mobNum;
        private boolean isHart;

        public Helper(View itemView) {
            super(itemView);
            usedTitle=itemView.findViewById(R.id.usedTitle);
            usedSube=itemView.findViewById(R.id.usedSube);
            usedPlace=itemView.findViewById(R.id.usedPlace);
            not_responsible=itemView.findViewById(R.id.not_responsible);
            usedPrice=itemView.findViewById(R.id.usedPrice);
            usedImgCmntCount=itemView.findViewById(R.id.usedImgCmntCount);
            usedCmntCount=itemView.findViewById(R.id.usedCmntCount);
            usedImgCount=itemView.findViewById(R.id.usedImgCount);
            usedCall=itemView.findViewById(R.id.usedCall);
            usedComment=itemView.findViewById(R.id.usedComment);
            usedImg=itemView.findViewById(R.id.usedImg);
            usedHart=itemView.findViewById(R.id.usedHart);
            usedRootItem=itemView.findViewById(R.id.usedRootItem);
            usedHart.setOnClickListener(this);
            usedRootItem.setOnClickListener(this);
            usedComment.setOnClickListener(this);
            usedCall.setOnClickListener(this);
            // The flag belongs to the holder, and binding sets it again for the row's item. After
            // the first heart tap on a row, further taps on it do nothing.
            isHart=true;
        }

        @Override
        public void onClick(View v) {

            if( v.getId()==usedHart.getId() ){
                if (isHart) {
                    try {
                        isHart = false;
                        // The filled icon is shown at once, before the server answers; on a
                        // network error addFave rebinds the row, which restores the icon from
                        // isFave.
                        usedHart.setImageResource(R.drawable.filled_hart);
                        addFave(getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else if(v.getId()==usedComment.getId()){

                try{
                    Bundle args = new Bundle();
                    // The comments page takes the id from itemId, while the item page below takes
                    // it from sMap; a non-numeric id throws NumberFormatException, which is
                    // caught, and nothing opens.
                    args.putInt("itemId", Integer.parseInt(itemId.get(getAdapterPosition())));
                    UserReviewFragment mFrag = new UserReviewFragment();
                    mFrag.setArguments(args);
                    // cnx must be a FragmentActivity whose layout contains fragment_cont;
                    // otherwise the cast or replace throws inside the try.
                    FragmentTransaction transaction = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_cont, mFrag);
                    transaction.addToBackStack("UserReview4asd");
                    transaction.commit();

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            // A separate if rather than else-if, so after a heart or comment tap these checks
            // still run but match neither id.
            if(v.getId()==usedCall.getId()){
                try {

                    // mobNum comes from usedData index 2 at bind time; the string "null" means no
                    // number, so the dialog is shown instead of dialing.
                    if(!mobNum.equals(null) && !mobNum.equals("null")) {

                        functions.sendCall(cnx, mobNum);
                    }else{
                        // no number available
                        new MaterialDialog.Builder(cnx)
                                .title(R.string.alert)
                                .content(R.string.sorr_notav)
                                .contentColor(ContextCompat.getColor(cnx, R.color.black))
                                .buttonRippleColor(ContextCompat.getColor(cnx, R.color.white))
                                .backgroundColor(ContextCompat.getColor(cnx, R.color.white))
                                .cancelable(true)
                                .positiveText(R.string.dialog_ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {

                                    }
                                })
                                .show();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if(v.getId()== usedRootItem.getId()){

                try {

                    Bundle args = new Bundle();
                    Log.i("catIdcatId",catId);
                    args.putString("CatId_notResp", catId);
                    // The item page gets the category id, the item id from sMap entry 0 and the
                    // row's phone number, so it can offer the same call action.
                    args.putInt("itemId", Integer.parseInt(sMap.get(getAdapterPosition()).get(0)));
                    args.putString("mobNum", mobNum);

                    ItemReviewFragment mFrag = new ItemReviewFragment();
                    mFrag.setArguments(args);
                    FragmentTransaction transaction = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_cont, mFrag);
                    transaction.addToBackStack("ItemReview423");
                    transaction.commit();

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        }

    }


    /**
     * Shows a progress dialog, then POSTs a wishlist add for the product at pos on behalf of the
     * stored customer; the pos parameter, not the pos field, selects the product.
     */
    public void addFave(int pos){
        try {
            DBConHelper db = new DBConHelper(cnx);
            final SweetAlertDialog pDialog = new SweetAlertDialog(cnx, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(cnx.getString(R.string.loading_msg));
            try{
                pDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
            // customer_id comes from the locally stored user record and product_id from itemId at
            // pos.
            String url="https://shop.example/index.php/en/appdata/index/addwishlist?customer_id="+db.getUser().get("customer_id")+"&product_id="+itemId.get(pos);
            // Each occurrence of "en" in the URL is replaced with the stored lang_name, which sets
            // the path's language segment before sending.
            StringRequest req1 = new StringRequest(Request.Method.POST,
                    url.replace("en", new DBConHelper(cnx).getLang().get("lang_name").toString()),
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // If the reply is not JSON or lacks a message field, the progress
                                // dialog has already been hidden and the exception is only logged.
                                pDialog.hide();
                                new MaterialDialog.Builder(cnx)
                                        .title(R.string.alert)
                                        .content(new JSONObject(response).getString("message"))
                                        .contentColor(ContextCompat.getColor(cnx, R.color.black))
                                        .buttonRippleColor(ContextCompat.getColor(cnx, R.color.white))
                                        .backgroundColor(ContextCompat.getColor(cnx, R.color.white))
                                        .cancelable(true)
                                        .positiveText(R.string.dialog_ok)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                            }
                                        })
                                        .show();


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.hide();
                    // Rebinding the row resets the heart icon from isFave and re-arms the tap
                    // guard so the user can retry.
                    notifyItemChanged(pos);
                    new MaterialDialog.Builder(cnx)
                            .title(R.string.alert)
                            .content(R.string.neterr_msg)
                            .contentColor(ContextCompat.getColor(cnx, R.color.black))
                            .buttonRippleColor(ContextCompat.getColor(cnx, R.color.white))
                            .backgroundColor(ContextCompat.getColor(cnx, R.color.white))
                            .cancelable(true)
                            .positiveText(R.string.dialog_ok)
                            .show();
                }
            });

            // Adding request to request queue
            AppSingleton.getInstance(cnx).addToRequestQueue(req1,
                    "REQDFAS");

        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
