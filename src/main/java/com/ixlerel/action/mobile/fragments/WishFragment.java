/*
 * Fetches the customer's wishlist from the server and shows it in a vertical RecyclerView, with an
 * empty-state text when there is nothing to show. onCreateView sets up the title and the list,
 * then getWish builds a Volley POST, shows a progress dialog and queues the request. A successful
 * reply is parsed into wishMap, one list of fifteen strings per item keyed from 0. setData turns
 * each list into a detItem for a detOrdAdapter, which also receives the whole map and the empty
 * text view.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.detOrdAdapter;
import com.ixlerel.action.mobile.item.detItem;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishFragment extends Fragment {

    // tag of the wishlist request in the request queue
    private static final String REQUEST_TAG = "WISHREQ";
    private String TAG = "WISHFRAGMENT";
    private String getWishURL = "https://shop.example/index.php/en/appdata/index/displaywishlist";
    private String url;
    private StringRequest wishReq;
    private TextView barTitle;
    private DBConHelper db;
    private TextView wishEmptyTxt;
    private SweetAlertDialog pDialog;
    private RecyclerView recWish;
    private Map<Integer, List<String>> wishMap;
    private detOrdAdapter wishAdp;
    List<detItem> data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wish, container, false);

        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_wish));
        functions.setTitleSize(getActivity(), barTitle);

        recWish = v.findViewById(R.id.recWish);
        // The layout manager is set once, before any data arrives, so setData only needs to attach
        // the adapter.
        recWish.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        wishEmptyTxt = v.findViewById(R.id.wishEmptyTxt);

        // db must exist before getWish runs, because the request URL is built from the stored
        // customer_id.
        db = new DBConHelper(getActivity());

        getWish();

        return v;
    }

    void getWish() {

        // customer_id travels in the query string although the request method is POST; a missing
        // value is concatenated as the text null.
        url = getWishURL + "?customer_id=" + db.getUser().get("customer_id");

        wishReq = new StringRequest(Request.Method.POST, url.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // the user may have left the screen before the reply came
                        if (!isAdded()) return;

                        // A fresh map for every reply, so entries from an earlier load never mix
                        // with this one.
                        wishMap = new HashMap<Integer, List<String>>();
                        try {
                            JSONObject jo = new JSONObject(response);

                            // Only a reply with success equal to 1 hides the dialog and fills the
                            // list; any other value, or a JSONException, leaves both as they were.
                            if (jo.getInt("success") == 1) {
                                JSONArray ja = jo.getJSONArray("whistlistData");

                                // Keys run from 0 to n-1 in array order, which setData relies on
                                // when it looks entries up by index.
                                for (int i = 0; i < ja.length(); i++) {

                                    List<String> item = new ArrayList<String>();

                                    // Positions follow the order of the adds below: 0 product_id,
                                    // 1 wishlist_id, 2 product_name and so on to 14
                                    // short_description; a single missing field throws and stops
                                    // the whole parse.
                                    item.add(ja.getJSONObject(i).getString("product_id"));
                                    item.add(ja.getJSONObject(i).getString("wishlist_id"));
                                    item.add(ja.getJSONObject(i).getString("product_name"));
                                    item.add(ja.getJSONObject(i).getString("sku"));
                                    item.add(ja.getJSONObject(i).getString("price"));
                                    item.add(ja.getJSONObject(i).getString("final_price"));
                                    item.add(ja.getJSONObject(i).getString("minimal_price"));
                                    item.add(ja.getJSONObject(i).getString("special_price"));
                                    item.add(ja.getJSONObject(i).getString("weight"));
                                    item.add(ja.getJSONObject(i).getString("image"));
                                    item.add(ja.getJSONObject(i).getString("small_image"));
                                    item.add(ja.getJSONObject(i).getString("thumb_image"));
                                    item.add(ja.getJSONObject(i).getString("special_from_date"));
                                    item.add(ja.getJSONObject(i).getString("special_to_date"));
                                    item.add(ja.getJSONObject(i).getString("short_description"));

                                    wishMap.put(i, item);
                                }
                                pDialog.hide();
                                setData();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.hide();
                        if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                    }
                });
        // The dialog is created after the request object but before it is queued, because both
        // listeners call pDialog.hide() and it must be assigned before any reply can arrive.
        try {

            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(getString(R.string.loading_msg));
            try {
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppSingleton.getInstance(getActivity()).addToRequestQueue(wishReq, REQUEST_TAG);

    }

    /**
     * Example: a reply with three items gives wishMap keys 0, 1 and 2, and three detItems in that
     * same order.
     */
    void setData() {
        data = new ArrayList<>();
        for (int i = 0; i < wishMap.size(); i++) {
            // Each detItem gets the product name, final price and thumbnail, taken from indexes 2,
            // 5 and 11 of the stored list.
            data.add(new detItem(wishMap.get(i).get(2), wishMap.get(i).get(5), wishMap.get(i).get(11)));
        }

        // The empty text is only switched to visible here; this method never hides it again.
        if (data.size() == 0) {
            wishEmptyTxt.setVisibility(View.VISIBLE);
        }

        // The adapter receives the full wishMap alongside the three-field rows, and it gets the
        // empty text view through setWishEmptyTxt.
        wishAdp = new detOrdAdapter(getActivity(), data, wishMap, 1);
        wishAdp.setWishEmptyTxt(wishEmptyTxt);
        recWish.setAdapter(wishAdp);
    }
}
