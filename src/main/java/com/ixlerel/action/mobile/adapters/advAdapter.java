/*
 * Lists advItem entries in a RecyclerView and lets the seller act on each row: a row tap opens
 * ItemReviewFragment, the edit button opens EditAdvFragment with the item, and the delete button
 * asks for confirmation before posting the deletion. Items are looked up with data.get(position),
 * so the SparseArray keys must run from 0 to size minus one without gaps; after a successful
 * deletion the entries above the removed one are shifted down to keep that layout. Both fragment
 * transitions cast the context to FragmentActivity and replace the fragment_cont container, so the
 * adapter must be built with such an activity.
 */
package com.ixlerel.action.mobile.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.ixlerel.action.mobile.AppController;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.fragments.EditAdvFragment;
import com.ixlerel.action.mobile.fragments.ItemReviewFragment;
import com.ixlerel.action.mobile.item.advItem;
import com.ixlerel.action.mobile.tools.CustomVolleyRequestQueue;
import com.ixlerel.action.mobile.utils.DBConHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class advAdapter extends RecyclerView.Adapter<advAdapter.recHelper> {


    /**
     * Shared with the caller, not copied: a successful delete rewrites this same array.
     */
    private final SparseArray<advItem> data;

    private final Context cnx;
    private LayoutInflater inf;
    /**
     * Image loader from AppController, used when binding each row's picture.
     */
    private ImageLoader imgLoad;

    public advAdapter(Context cnx, SparseArray<advItem> data) {
        this.cnx = cnx;
        this.data = data;
        try {
            this.inf = LayoutInflater.from(cnx);
        }catch (Exception e){
            e.printStackTrace();
        }
            // Sits outside the try, so this runs even if creating the inflater failed.
            imgLoad = AppController.getInstance().getImageLoader();

    }

    @Override
    public recHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // If inflation fails the exception is printed and null is returned to the
            // RecyclerView.
            View v = inf.inflate(R.layout.tabs_rec_item,parent,false);
            return new recHelper(v);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  null;
    }

    @Override
    public void onBindViewHolder(recHelper holder, int position) {
        // Any failure while binding is printed, leaving the recycled views with whatever they
        // showed before.
        try {
            advItem advItm = data.get(position);

            holder.Title.setText(advItm.getProduct_name());
            // INVISIBLE hides the old price but keeps its space in the layout.
            holder.OldPrice.setVisibility(View.INVISIBLE);


            try {
                // The last two characters of the price are dropped before the currency string is
                // appended, so "1234" becomes "12" plus a space and the currency; a price shorter
                // than two characters throws and the text is left unchanged.
                holder.NewPrice.setText(
                        advItm.getPrice().substring(0, advItm.getPrice().length() - 2) + " " +
                                cnx.getString(R.string.grid_price_currency)
                );
            }catch (Exception e){
                e.printStackTrace();
            }




            holder.netImg.setImageUrl(advItm.getImage(), imgLoad);

            // Makes the edit and delete buttons visible on every row.
            holder.editLay.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * One holder listens on the row root and both buttons, and onClick dispatches on the view id.
     */
    class  recHelper extends  RecyclerView.ViewHolder implements  View.OnClickListener{

        private TextView Title,OldPrice,NewPrice;
        private NetworkImageView netImg;
        private View cont;
        private CountdownView countDownAuctionCnt;
        private Button EditMyBtn,DeleteMyBtn;
        private LinearLayout editLay;

        private ImageLoader mImageLoader;

        public recHelper(View itemView){
            super(itemView);

            mImageLoader = CustomVolleyRequestQueue.getInstance(cnx).getImageLoader();
            Title = itemView.findViewById(R.id.tabsName);

            OldPrice = itemView.findViewById(R.id.tabsOldPrice);

            NewPrice = itemView.findViewById(R.id.tabsNewPrice);

            netImg = itemView.findViewById(R.id.tabsImgNet);

            cont = itemView.findViewById(R.id.tabsItemRoot);


            EditMyBtn = itemView.findViewById(R.id.EditMyBtn);
            DeleteMyBtn = itemView.findViewById(R.id.DeleteMyBtn);


            editLay = itemView.findViewById(R.id.editLay);






            cont.setOnClickListener(this);
            DeleteMyBtn.setOnClickListener(this);

            EditMyBtn.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            try {
                // getAdapterPosition is read at click time, so the item matches the row's current
                // place in the list.
                if (v.getId() == R.id.EditMyBtn) {

                    try {
                        Bundle bu = new Bundle();
                        bu.putParcelable("advData", data.get(getAdapterPosition()));
                        EditAdvFragment editFragment = new EditAdvFragment();
                        editFragment.setArguments(bu);

                        // Added to the back stack so Back returns to this list.
                        FragmentTransaction editTransaction = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                        editTransaction.replace(R.id.fragment_cont, editFragment);
                        editTransaction.addToBackStack("EditAdvFragmentEd");
                        editTransaction.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == R.id.DeleteMyBtn) {
                    // The same listener is attached to both buttons; only the positive one acts,
                    // and No just closes the dialog.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    DeleteApi();
                                    break;

                            }
                        }
                    };


                    AlertDialog.Builder builder = new AlertDialog.Builder(cnx);
                    builder.setMessage(R.string.are_you_sure).setPositiveButton(R.string.yes, dialogClickListener)
                            .setNegativeButton(R.string.no, dialogClickListener).show();

                } else {
                    // Reached from the row root, the only other view given this listener.
                    Bundle bu = new Bundle();
                    advItem advItm = data.get(getAdapterPosition());


                    // The product id is parsed as an int; a non-numeric id throws, the outer catch
                    // prints it and no fragment opens.
                    bu.putInt("itemId", Integer.parseInt(advItm.getProduct_id()));
                    bu.putBoolean("saller", true);


                    ItemReviewFragment fReview = new ItemReviewFragment();
                    fReview.setArguments(bu);


                    FragmentTransaction fReviewTransaction = ((FragmentActivity) cnx).getSupportFragmentManager().beginTransaction();
                    fReviewTransaction.replace(R.id.fragment_cont, fReview);
                    fReviewTransaction.addToBackStack("ItemReview3");
                    fReviewTransaction.commit();


                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        /**
         * Shows a progress dialog, posts the product id with the user's customer id, and on the
         * reply either removes the row or reports a network error; the progress dialog is hidden
         * in both callbacks.
         */
        void DeleteApi(){
            try {

                final SweetAlertDialog pDialog = new SweetAlertDialog(cnx, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                pDialog.setTitleText(cnx.getString(R.string.loading_msg));

                try {
                    pDialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                }


                // customer_id comes from the user record held by DBConHelper, and the product id
                // is taken from the row's position when the request is built.
                AndroidNetworking.post("https://market-app.example/index.php/en/appdata/index/delete")
                        .addBodyParameter("product_id", data.get(getAdapterPosition()).getProduct_id())
                        .addBodyParameter("customer_id",
                                new DBConHelper(cnx).getUser().get("customer_id").toString()
                        )
                        .setTag("test")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.i("adpAvRv",response.toString());
                                pDialog.hide();
                                try {

                                    // Only a "msg.in" of 1 counts as success; any other value
                                    // closes the progress dialog and changes nothing, and a
                                    // missing field ends in the JSONException catch.
                                    if(response.getJSONObject("msg").getInt("in") == 1) {

                                        new MaterialDialog.Builder(cnx)
                                                .title(R.string.alert)
                                                .content(response.getJSONObject("msg").getString("msg"))
                                                .contentColor(ContextCompat.getColor(cnx, R.color.black))
                                                .buttonRippleColor(ContextCompat.getColor(cnx, R.color.white))
                                                .backgroundColor(ContextCompat.getColor(cnx, R.color.white))
                                                .cancelable(true)
                                                .positiveText(R.string.dialog_ok)
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                    }
                                                })
                                                .show();

                                        // Shifts each later entry down one key: with keys 0 to 3
                                        // and row 1 deleted, keys 1 and 2 take the old entries 2
                                        // and 3, leaving key 3 as a duplicate. The position is
                                        // read again here, when the reply arrives.
                                        for (int i = getAdapterPosition(); i < data.size() - 1; i++) data.put(i, data.get(i + 1));
                                        // removeAt takes an index, which equals the key only
                                        // because the keys run contiguously from 0, so this drops
                                        // the duplicated last entry.
                                        data.removeAt(data.size() - 1);
                                        // Rebinds every row, since the shift changed the item
                                        // under each later position.
                                        notifyDataSetChanged();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onError(ANError anError) {
                                // On a network error the progress dialog is closed and a generic
                                // network message is shown; the list is left as it was.
                                pDialog.hide();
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
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }
}
