/*
 * Shows the signed-in customer's auction bids in a vertical list. onCreateView sets the host
 * activity's bar title, binds the RecyclerView and opens DBConHelper, then calls getMyAuc, which
 * shows a progress dialog and queues a Volley POST built from the stored customer id and language.
 * On success the listauction array becomes a list of myAuctionItem objects, the dialog is hidden
 * and setRecDat attaches a new adapter. On a parse or network failure the dialog is hidden and a
 * toast appears if the fragment is still attached.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.myAucAdapter;
import com.ixlerel.action.mobile.item.myAuctionItem;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAuctionsFragment extends Fragment {

    private TextView barTitle;
    private RecyclerView recMyAuc;
    private myAucAdapter AucAdp;
    /**
     * Replaced with a new list on every response, so entries from an earlier request are never
     * kept.
     */
    private List<myAuctionItem> aucData;
    private SweetAlertDialog pDialog;
    private DBConHelper db;
    private String url;
    private StringRequest strReq;
    /**
     * Loop index of the parse loop, kept as a field rather than a local.
     */
    private int count;
    public static final String TAG = "MYAUCAC";

    public MyAuctionsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_my_auctions, container, false);

        // The title view belongs to the host activity's layout, not this fragment's view, so the
        // activity must already be attached and contain it.
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.my_au));
        functions.setTitleSize(getActivity(), barTitle);

        // Bound before getMyAuc runs, because setRecDat uses it later from the response callback.
        recMyAuc = v.findViewById(R.id.recMyAuc);
        db = new DBConHelper(getActivity());
        getMyAuc();
        return v;
    }



    void getMyAuc() {

        // The customer id comes from the user record that DBConHelper stores locally and is
        // appended as a query parameter.
        url = "https://store.example/index.php/en/appdata/index/getauctionbid?customer_id=" + db.getUser().get("customer_id");

        Log.i(TAG,url);

        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));

        // An exception from show is only logged, so the request below is still sent even if the
        // dialog cannot be displayed.
        try {

            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // the "en" language segment is swapped for the stored language
        strReq = new StringRequest(com.android.volley.Request.Method.POST,
                url.replace("en",new DBConHelper(getActivity()).getLang().get("lang_name").toString())
                ,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list is rebuilt here before parsing, so a failed parse leaves it
                        // holding only the entries read before the failure.
                        aucData = new ArrayList<>();
                        try {
                            Log.i(TAG,response);

                            // Each of the 21 fields is read with getString, which throws
                            // JSONException for a missing key, so one incomplete entry sends the
                            // whole response to the catch and no list is shown.
                            JSONObject jObj = new JSONObject(response);
                            JSONArray jsonArray = jObj.getJSONArray("listauction");
                            for (count = 0; count < jsonArray.length(); count++) {

                                aucData.add(new myAuctionItem(jsonArray.getJSONObject(count).getString("auctionbid_id"),
                                        jsonArray.getJSONObject(count).getString("productauction_id"),
                                        jsonArray.getJSONObject(count).getString("product_id"),
                                        jsonArray.getJSONObject(count).getString("product_name"),
                                        jsonArray.getJSONObject(count).getString("customer_id"),
                                        jsonArray.getJSONObject(count).getString("customer_name"),
                                        jsonArray.getJSONObject(count).getString("customer_email"),
                                        jsonArray.getJSONObject(count).getString("customer_phone"),
                                        jsonArray.getJSONObject(count).getString("customer_address"),
                                        jsonArray.getJSONObject(count).getString("bidder_name"),
                                        jsonArray.getJSONObject(count).getString("order_id"),
                                        jsonArray.getJSONObject(count).getString("created_time"),
                                        jsonArray.getJSONObject(count).getString("created_date"),
                                        jsonArray.getJSONObject(count).getString("price"),
                                        jsonArray.getJSONObject(count).getString("status"),
                                        jsonArray.getJSONObject(count).getString("store_id"),
                                        jsonArray.getJSONObject(count).getString("auctioninfo"),
                                        jsonArray.getJSONObject(count).getString("auctionlistinfo"),
                                        jsonArray.getJSONObject(count).getString("baseImageUrl"),
                                        jsonArray.getJSONObject(count).getString("currentPrice"),
                                        jsonArray.getJSONObject(count).getString("BidderName")));

                            }
                            // The dialog is hidden before the list is attached, and only after
                            // every entry parsed.
                            pDialog.hide();
                            setRecDat();

                        } catch (Exception e) {
                            e.printStackTrace();
                            pDialog.hide();
                            // The isAdded check skips the toast once the fragment is detached and
                            // getActivity no longer has an activity to return.
                            if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();

                        }


                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();


            }
        });


        // The request runs asynchronously on the shared queue under this tag; results arrive only
        // through the two listeners above.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, "REQ_GET_MYACU");

    }


    /**
     * Called only from a successful response; each call creates a new adapter and layout manager
     * over the current aucData.
     */
    void setRecDat(){

        AucAdp = new myAucAdapter(getActivity(),aucData);



        recMyAuc.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recMyAuc.setAdapter(AucAdp);
    }

}
