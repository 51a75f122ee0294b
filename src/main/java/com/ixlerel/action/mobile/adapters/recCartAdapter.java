/*
 * Binds a list of cart items to the rows of the cart screen and lets each row change its item's
 * quantity or remove the item through POST requests to the shop's cart endpoints. onBindViewHolder
 * copies an item's count, image, name, price and ids into a recHelper holder. The holder's click
 * handler picks addQnt, rmvQnt or removeItem. Each of these shows a progress dialog, queues a
 * Volley request under REQUEST_TAG, and in the response callback updates the row, the shared data
 * list, and the Activity's cart counter and checkout button. The holder's tp field, set on click,
 * tells updatePrice whether to raise or lower the count when it recalculates the line price. Every
 * request URL carries the customer id read from DBConHelper.
 */
package com.ixlerel.action.mobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.ixlerel.action.mobile.item.cartItem;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter class for the recyclerview in the cart menu.
 */

public class recCartAdapter extends RecyclerView.Adapter<recCartAdapter.recHelper> {


    /**
     * Log tag shared by every Log call in the adapter and its holders.
     */
    public static final String TAG = "CARTADAPTER";
    /**
     * Tag passed with every cart request queued through AppSingleton.
     */
    public static final String REQUEST_TAG = "RECCARTADAPTER";
    private LayoutInflater inf;
    private Context cnx;
    /**
     * Backing list held by reference from the constructor; removeItem deletes entries from it and
     * updatePrice rewrites an entry's count and price, so the caller's list sees those changes.
     */
    private List<cartItem> data;
    private ImageLoader imgLoad;
    private StringRequest addReq, removeReq;
    private DBConHelper db;
    /**
     * One progress dialog for the whole adapter: each request overwrites it, and the response and
     * error callbacks hide whichever dialog the field holds when they run.
     */
    private SweetAlertDialog pDialog;
    private Map<Integer, List<String>> cartMap;
    /**
     * Shown by removeItem when the last entry is removed; it is set only through setCartEmptyTxt,
     * so it must be set before a removal can empty the list.
     */
    private TextView cartEmptyTxt;

    /**
     * Full request URLs with their query strings, rebuilt by removeItem, addQnt and rmvQnt on each
     * call before the language swap.
     */
    private String removeUrl, addUrl, rmvUrl;
    /**
     * addQnt appends customer_id, product_id and qty to this base.
     */
    private String addCartURl = "https://shop.example/index.php/en/appdata/cart/add";         // the add new item to cart Url
    /**
     * removeItem appends only customer_id and quote_id to this base.
     */
    private String removeItemURL = "https://shop.example/index.php/en/appdata/cart/delete";  // remove item from cart Url
    /**
     * rmvQnt appends customer_id, product_id, the new qty and quote_id to this base.
     */
    private String rmvCartURL = "https://shop.example/index.php/en/appdata/cart/update";     // remove one item from cart Url

    /**
     * Registers the empty-cart message that removeItem reveals once data becomes empty.
     */
    public void setCartEmptyTxt(TextView cartEmptyTxt) {
        this.cartEmptyTxt = cartEmptyTxt;
    }

    /**
     * Keeps the given list and map by reference and opens a DBConHelper, which the holders use to
     * read the customer id for each request URL. If creating the inflater throws, the trace is
     * printed and inf stays null.
     */
    public recCartAdapter(Context cnx, List<cartItem> data, Map<Integer, List<String>> cartMap) {
        this.cnx = cnx;
        this.data = data;
        this.cartMap = cartMap;
        imgLoad = AppController.getInstance().getImageLoader();
        try {
            inf = LayoutInflater.from(this.cnx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db = new DBConHelper(this.cnx);
    }

    @Override
    public recCartAdapter.recHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // Inflates one cart_item row without attaching it to the parent; if inf is null or
            // inflation throws, the exception is printed and null is returned below.
            View itemV = inf.inflate(R.layout.cart_item, parent, false);
            return new recHelper(itemV);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(recCartAdapter.recHelper holder, int position) {
        cartItem item = data.get(position);
        // Restores the row root, because removeItem hides it with GONE and RecyclerView may reuse
        // this holder for another item.
        holder.cont.setVisibility(View.VISIBLE);
        holder.countED.setText(item.getCount());
        // Glide loads the item's image from its URL into netImg.
        Glide.with(this.cnx).load(item.getImgUrl()).into(holder.netImg);
        Log.i(TAG, "ImgUrl" + item.getImgUrl());

        // The ids are copied into the holder so the click handlers build their URLs for the item
        // now bound: itemId is sent as product_id and itemIdRmv as quote_id.
        holder.itemId = item.getId();
        holder.itemIdRmv = item.getRmvId();
        holder.cartItemName.setText(item.getName());
        // Shows the stored line price between the order_price label and the currency text;
        // updatePrice later replaces this text with a truncated total.
        holder.cartItemPrice.setText(cnx.getString(R.string.order_price) + " "
                + item.getPrice() + " " + cnx.getString(R.string.grid_price_currency));
    }

    @Override
    public int getItemCount() {
        // The row count follows data, so removals made in removeItem shrink it.
        return data.size();
    }

    /**
     * Holder for one cart row that also sends the row's cart requests. It works on the adapter's
     * data list at this holder's getAdapterPosition() and on shared adapter fields such as pDialog
     * and the URL strings.
     */
    class recHelper extends RecyclerView.ViewHolder implements View.OnClickListener {
        private EditText countED;
        private Button addQty, rmvQty, checkOut;
        /**
         * Working values for updatePrice: the old line price, the count, the derived unit price
         * and the new line total.
         */
        private Double count, itemPrice, oldPrice, total;
        /**
         * Direction flag set by onClick and read by updatePrice: 1 after the add button and 0
         * after either remove button, which makes updatePrice add or subtract one unit.
         */
        private int tp;
        private ImageView netImg;
        private ImageButton removeBtn;
        private TextView countTv, cartItemName, cartItemPrice;

        /**
         * Product id and quote id of the bound item, refreshed by onBindViewHolder on each bind.
         */
        private String itemId, itemIdRmv;

        private View cont;

        public recHelper(View v) {
            super(v);
            netImg = v.findViewById(R.id.cartImgItem);
            countED = v.findViewById(R.id.cartCount);
            addQty = v.findViewById(R.id.addQtyBtn);
            rmvQty = v.findViewById(R.id.rmvQtyBtn);
            removeBtn = v.findViewById(R.id.rmvItemCart);
            cartItemName = v.findViewById(R.id.cartItemName);
            cartItemPrice = v.findViewById(R.id.cartItemPrice);
            // cart_count and checkOut are views of the Activity, not of the row, so cnx must be an
            // Activity that contains both; otherwise the cast throws, or setVisibility below is
            // called on null.
            countTv = ((Activity) cnx).findViewById(R.id.cart_count);
            cont = v.findViewById(R.id.cart_item_root);
            checkOut = ((Activity) cnx).findViewById(R.id.checkOut);
            // Sets checkout visibility from the list size at the time this holder is created;
            // removeItem sets it again after each delete response.
            if (data.size() == 0) {
                checkOut.setVisibility(View.INVISIBLE);
            } else {
                checkOut.setVisibility(View.VISIBLE);
            }

            // The holder is the listener for all three buttons, and onClick tells them apart by
            // view id.
            addQty.setOnClickListener(this);
            rmvQty.setOnClickListener(this);
            removeBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Add always requests one more unit: addQnt(1, 0) sends qty=1, and its tp of 0 makes a
            // successful response raise the shown count by one.
            if (v.getId() == R.id.addQtyBtn) {
                tp = 1;
                Log.i(TAG, "ADD btn");
                addQnt(1, 0);
            } else if (v.getId() == R.id.rmvQtyBtn) {
                tp = 0;
                Log.i(TAG, "RMV btn");
                // Lowering a count of 1 deletes the whole line instead. Otherwise the new
                // quantity, one less than shown, is sent; for example, a shown count of 3 sends
                // qty=2 to the update endpoint. The text must parse as an integer, or parseInt
                // throws.
                if (Integer.parseInt(countED.getText().toString()) == 1) {
                    removeItem(0);
                } else {
                    rmvQnt(Integer.parseInt(countED.getText().toString()) - 1);
                }
                // Logs the count still stored in data, which the queued request has not yet
                // changed at this point.
                Log.i(TAG, "count " + Integer.parseInt(data.get(getAdapterPosition()).getCount()));

            } else if (v.getId() == R.id.rmvItemCart) {
                tp = 0;
                Log.i(TAG, "REMOVE btn");
                // Deletes the whole line, whatever its quantity.
                removeItem(0);
            }
        }

        /**
         * Removes an entry from data, then notifies the adapter with a full refresh followed by a
         * removal event and a range change from position onward.
         */
        public void removeAt(int position) {
            Log.i(TAG, data.get(position).toString());
            data.remove(position);
            notifyDataSetChanged();
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, data.size());
        }

        /**
         * Posts an add of i units for itemId. The parameter tp hides the field: 0 makes a
         * successful response add one to the shown count and any other value subtracts one, while
         * updatePrice takes its direction from the field tp set by onClick.
         */
        public void addQnt(final int i, final int tp) {
            // Example: customer 7 and product 42 with i of 1 give the query
            // ?customer_id=7&product_id=42&qty=1.
            addUrl = addCartURl + "?customer_id=" + db.getUser().get("customer_id").toString() + "&product_id=" + itemId + "&qty=" + Integer.toString(i);
            pDialog = new SweetAlertDialog(cnx, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(cnx.getString(R.string.loading_msg));
            pDialog.show();
            // Before sending, String.replace swaps every occurrence of "en" in the URL, including
            // the /en/ path segment, for the lang_name stored by DBConHelper.
            addReq = new StringRequest(Request.Method.POST,
                    addUrl.replace("en", new DBConHelper(cnx).getLang().get("lang_name").toString()),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // Success means the string field success equals "1"; a reply that
                                // is not JSON or has no success field goes to the JSONException
                                // handler below, which only prints the trace.
                                if (obj.getString("success").equals("1")) {
                                    if (tp == 0) {
                                        countED.setText(Integer.parseInt(countED.getText().toString()) + 1 + "");
                                    } else {
                                        countED.setText(Integer.parseInt(countED.getText().toString()) - 1 + "");
                                    }
                                    pDialog.hide();
                                    // Recomputes the stored count and line price in data, using
                                    // the field tp for direction.
                                    updatePrice(tp);
                                    // The OK callback of the success dialog is empty, so the
                                    // dialog only informs the user.
                                    new MaterialDialog.Builder(cnx)
                                            .title(R.string.alert)
                                            .content(R.string.success_msg)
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
                                } else {
                                    // When the server replies without success, the count and price
                                    // are left unchanged.
                                    pDialog.hide();
                                    new MaterialDialog.Builder(cnx)
                                            .title(R.string.alert)
                                            .content(R.string.fail_msg)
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
                                Log.i(TAG, response);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or HTTP error, only the progress dialog is hidden; no
                            // message is shown and the row is unchanged.
                            pDialog.hide();
                        }
                    });
            // Queues the request on the shared queue from AppSingleton under REQUEST_TAG; the
            // listeners above run when the reply arrives.
            AppSingleton.getInstance(cnx).addToRequestQueue(addReq, REQUEST_TAG);
        }

        /**
         * Posts the new total quantity i, not a change amount, to the update endpoint, and
         * identifies the line by both product_id and quote_id.
         */
        public void rmvQnt(final int i) {
            rmvUrl = rmvCartURL + "?customer_id=" + db.getUser().get("customer_id").toString() + "&product_id="
                    + itemId + "&qty=" + Integer.toString(i) + "&quote_id=" + itemIdRmv;
            pDialog = new SweetAlertDialog(cnx, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(cnx.getString(R.string.loading_msg));
            pDialog.show();
            // Reuses the addReq field for this request.
            addReq = new StringRequest(Request.Method.POST,
                    rmvUrl.replace("en", new DBConHelper(cnx).getLang().get("lang_name").toString()),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (obj.getString("success").equals("1")) {
                                    // A successful update lowers the shown count by exactly one,
                                    // matching the qty that onClick computed.
                                    countED.setText(Integer.parseInt(countED.getText().toString()) - 1 + "");
                                    pDialog.hide();
                                    // updatePrice takes its direction from the field tp, which
                                    // onClick set to 0 for this button, so one unit is subtracted.
                                    updatePrice(1);

                                    new MaterialDialog.Builder(cnx)
                                            .title(R.string.alert)
                                            .content(R.string.success_msg)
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
                                } else {
                                    pDialog.hide();
                                    new MaterialDialog.Builder(cnx)
                                            .title(R.string.alert)
                                            .content(R.string.fail_msg)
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
                                Log.i(TAG, response);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pDialog.hide();
                        }
                    });
            AppSingleton.getInstance(cnx).addToRequestQueue(addReq, REQUEST_TAG);
        }

        /**
         * Deletes the bound line by quote_id. After a successful delete, a t of 0 always removes
         * the row; any other t removes it only when its stored count is 1, and otherwise calls
         * addQnt with one less than the stored count and a tp of 1, so the shown count drops by
         * one.
         */
        public void removeItem(final int t) {
            pDialog = new SweetAlertDialog(cnx, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(cnx.getString(R.string.loading_msg));
            pDialog.show();
            // Only customer_id and quote_id are sent, so the whole line is deleted whatever its
            // quantity.
            removeUrl = removeItemURL + "?customer_id=" + db.getUser().get("customer_id").toString() + "&quote_id=" + itemIdRmv;

            Log.i(TAG, removeUrl);
            removeReq = new StringRequest(Request.Method.POST,
                    removeUrl.replace("en", new DBConHelper(cnx).getLang().get("lang_name").toString()),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                if (obj.getString("success").equals("1")) {
                                    if (t == 0) {
                                        // Hides the row root; onBindViewHolder makes it visible
                                        // again when the holder is reused.
                                        cont.setVisibility(View.GONE);
                                        // The holder's current adapter position selects which
                                        // entry is removed from data and which position is
                                        // announced to RecyclerView.
                                        data.remove(getAdapterPosition());
                                        notifyItemRemoved(getAdapterPosition());
                                        notifyItemRangeChanged(getAdapterPosition(), data.size());
                                        Log.i(TAG, "pos " + getAdapterPosition());
                                        // Lowers the Activity's item counter by one but leaves it
                                        // at "0"; the counter text must parse as an integer.
                                        if (!countTv.getText().toString().equals("0")) {
                                            countTv.setText(Integer.parseInt(countTv.getText().toString()) - 1 + "");
                                        }
                                        pDialog.hide();
                                        try {
                                            // A removed line whose name contains "Wallet Credit"
                                            // clears the saved wallet flag when functions.isWallet
                                            // reports it as set; any exception here is printed and
                                            // does not stop the removal.
                                            if (cartItemName.getText().toString().contains("Wallet Credit") && functions.isWallet(cnx)) {
                                                functions.saveWallet(cnx, false);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        // Reveals the empty-cart text once the last entry is gone.
                                        if (data.size() == 0) {
                                            cartEmptyTxt.setVisibility(View.VISIBLE);
                                        }
                                        new MaterialDialog.Builder(cnx)
                                                .title(R.string.alert)
                                                .content(R.string.success_msg)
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
                                    } else {
                                        // Reads the count stored in data, not the count shown in
                                        // the row's text.
                                        if (Integer.parseInt(data.get(getAdapterPosition()).getCount()) == 1) {
                                            cont.setVisibility(View.GONE);
                                            data.remove(getAdapterPosition());
                                            notifyItemRemoved(getAdapterPosition());
                                            notifyItemRangeChanged(getAdapterPosition(), data.size());
                                            Log.i(TAG, "pos " + getAdapterPosition());
                                            if (!countTv.getText().toString().equals("0")) {
                                                countTv.setText(Integer.parseInt(countTv.getText().toString()) - 1 + "");
                                            }
                                            pDialog.hide();
                                            Log.i(TAG, " size  " + data.size());
                                            new MaterialDialog.Builder(cnx)
                                                    .title(R.string.alert)
                                                    .content(R.string.success_msg)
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
                                        } else {
                                            pDialog.hide();
                                            // Example: a stored count of 4 calls addQnt(3, 1),
                                            // which posts qty=3 to the add endpoint and, on
                                            // success, lowers the shown count by one.
                                            addQnt(Integer.parseInt(data.get(getAdapterPosition()).getCount()) - 1, 1);
                                        }
                                    }
                                } else {
                                    // A delete that the server rejects shows done_msg and leaves
                                    // data unchanged.
                                    pDialog.hide();
                                    new MaterialDialog.Builder(cnx)
                                            .content(R.string.done_msg)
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
                                Log.i(TAG, response.toString());
                                // Runs after both success and failure replies, keeping the
                                // checkout button in step with the list size.
                                if (data.size() == 0) {
                                    checkOut.setVisibility(View.INVISIBLE);
                                } else {
                                    checkOut.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pDialog.hide();
                        }
                    });
            AppSingleton.getInstance(cnx).addToRequestQueue(removeReq, REQUEST_TAG);
        }

        /**
         * Works from the stored line price, dividing it by the stored count to get one unit's
         * price, then writes the new count and line total back into data and the row.
         */
        public void updatePrice(int tp) {
            // Both stored strings must parse as doubles, or NumberFormatException is thrown.
            oldPrice = Double.parseDouble(data.get(getAdapterPosition()).getPrice());
            count = Double.parseDouble(data.get(getAdapterPosition()).getCount());

            Log.i(TAG, "calc count=" + count);
            // The direction comes from the field this.tp, set by onClick: 1 adds a unit and
            // anything else removes one.
            if (this.tp == 1) {
                itemPrice = (oldPrice / count);
                count = count + 1;
            } else {
                itemPrice = (oldPrice / count);
                count = count - 1;
            }
            // Example: a line price of 30 with count 3 gives a unit price of 10; after an add,
            // count becomes 4 and the total 40.0, stored as "4" and "40.0".
            total = itemPrice * count;
            data.get(getAdapterPosition()).setCount(count.intValue() + "");
            data.get(getAdapterPosition()).setPrice(total + "");

            Log.i(TAG, "calc oldPrice=" + oldPrice);
            Log.i(TAG, "calc itemPrice=" + itemPrice);
            Log.i(TAG, "calc count=" + count);
            Log.i(TAG, "calc total=" + total);

            // The shown total is truncated by intValue, so 40.0 shows as 40 and 12.9 as 12, while
            // data keeps the full double text.
            cartItemPrice.setText(cnx.getString(R.string.order_price) + " "
                    + total.intValue() + " " + cnx.getString(R.string.grid_price_currency));
        }
    }
}
