/*
 * Fetches the current customer's auction list from the shop server and shows it in a vertical
 * RecyclerView. onCreateView sets the title and the database helper and finds the list view, then
 * calls getData. getData shows a progress dialog and queues a POST through AppSingleton. The
 * response listener turns each JSON entry into an AuctionItem, hides the dialog and calls setAdp
 * to attach a fresh adapter. A network or parse failure hides the dialog and shows a toast only
 * while the fragment is still attached.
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
import com.ixlerel.action.mobile.adapters.aucRecAdapter;
import com.ixlerel.action.mobile.item.AuctionItem;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionFragment extends Fragment {
    private TextView barTitle;

    /**
     * Language segment "en" is replaced at request time, and the customer id is added as a query
     * parameter.
     */
    private String getAuctionURL = "https://shop.example/index.php/en/appdata/index/getlistauction";

    private RecyclerView recAuc;
    private List<AuctionItem> AuctionData;
    private aucRecAdapter AucAdp;

    private StringRequest strReq;

    private DBConHelper db;

    /**
     * Entry count of the last parsed listauction array.
     */
    private int len;

    private SweetAlertDialog pDialog;

    public AuctionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_auction, container, false);

        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.auction));


        // Created before getData runs, because the request URL reads the stored user's customer_id
        // through it.
        db = new DBConHelper(getActivity());

        functions.setTitleSize(getActivity(),barTitle);

        // recAuc must be set before getData queues its request, since setAdp uses it when the
        // response arrives.
        recAuc = rootView.findViewById(R.id.recAuc);

        getData();

        return rootView;
    }

    /**
     * Shows a progress dialog, then queues a POST whose response rebuilds AuctionData. The dialog
     * is hidden once the response has been parsed, or when the request or the parsing fails.
     */
    void getData() {
         pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // the "en" language segment of the URL is swapped for the stored language
        strReq = new StringRequest(Request.Method.POST, getAuctionURL.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()) + "?customer_id=" + db.getUser().get("customer_id"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response
            ) {
                // Any failure outside the per-entry catch, such as a missing "listauction" key,
                // lands in the outer catch, so nothing is listed and the failure toast is shown.
                try {
                    AuctionData = new ArrayList<>();
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("listauction");
                    len = jsonArray.length();
                    // An incomplete entry (see AuctionItem.fromJson) is left out, and the others
                    // are still listed.
                    for (int i = 0; i < len; i++)

                        try {
                            AuctionData.add(AuctionItem.fromJson(jsonArray.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    // Hidden before the adapter is built, so an exception thrown inside setAdp
                    // still reaches the outer catch, which calls hide again and shows the toast.
                    pDialog.hide();

                    setAdp();

                } catch (Exception e) {
                    e.printStackTrace();
                    pDialog.hide();
                    // The isAdded check skips the toast when the response arrives after the
                    // fragment has been detached.
                    if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();

            }
        });

        // The tag groups this request in the shared queue, so it can be found there under that
        // name.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, "REQ_GET_ACU");

    }

    /**
     * Each call builds a new adapter over the current AuctionData and sets a new vertical
     * LinearLayoutManager, replacing whatever the list showed before.
     */
    void setAdp() {
        AucAdp = new aucRecAdapter(getActivity(), AuctionData);

        recAuc.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        recAuc.setAdapter(AucAdp);
    }
}
