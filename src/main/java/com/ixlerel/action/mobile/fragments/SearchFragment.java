/*
 * Runs a product search for the text passed in the fragment arguments under "serText" and shows
 * the hits in a two-column grid. onCreateView closes the host's drawer, sets the toolbar title,
 * then calls getSerData, which builds a POST request with the keyword in the query string, shows a
 * progress dialog and queues the request. On success each product becomes a list of seventeen
 * strings in serMap, keyed by its position, and setSerRecData turns those into grid items. A
 * missing or null products field shows a no-match message, and parse or network failures show an
 * error text instead.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.recTabsAdapter;
import com.ixlerel.action.mobile.item.tabsItem;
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

public class SearchFragment extends Fragment {
    private TextView barTitle;
    private StringRequest serReq;
    private SweetAlertDialog pDialog1, pDialog2;
    private TextView serTxt;
    public static final String TAG = "SERCHFRAGE";
    private static final String REQUEST_TAG = "SERCHFRGMENT";
    private DrawerLayout drawer;
    private RecyclerView recSer;
    /**
     * Rows keyed 0..n-1 in response order; each list holds the fields in the order onResponse adds
     * them, so index 1 is the name, 4 the trimmed price, 7 the special price and 11 the thumbnail.
     */
    private Map<Integer, List<String>> serMap;
    List<tabsItem> tData;
    recTabsAdapter serAdp;
    Map<Integer, Map<Integer, List<String>>> sMap;
    private String url;
    private String searchURL = "https://shop.example/index.php/en/appdata/index/products";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        // The drawer and the toolbar title view belong to the host activity, so that layout must
        // contain drawer_layout and barTitle or these calls fail.
        drawer = getActivity().findViewById(R.id.drawer_layout);

        drawer.closeDrawer(Gravity.START);

        serTxt = view.findViewById(R.id.serTxt);
        recSer = view.findViewById(R.id.recSer);
        recSer.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_search));
        functions.setTitleSize(getActivity(), barTitle);

        getSerData();

        return view;
    }

    // Search Data
    public void getSerData() {
        // Spaces in the search text become %20 so a phrase such as "red shoe" is sent as
        // red%20shoe in the query string.
        url = searchURL
                + "?keyword=" + getArguments().getString("serText").replace(" ", "%20");

        // only the language segment of the path is swapped, not matches inside the keyword
        serReq = new StringRequest(Request.Method.POST, url.replace("/en/", "/" + new DBConHelper(getActivity()).getLang().get("lang_name").toString() + "/"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // a reply that comes after the user has left the screen is dropped
                if (getActivity() == null) return;
                try {
                    // isNull is true both when the key is absent and when it holds JSON null, so
                    // either case leads to the no-match branch below.
                    if (!new JSONObject(response).isNull("products")) {
                        JSONArray prodData = new JSONObject(response).getJSONArray("products");
                        serMap = new HashMap<>();
                        for (int i = 0; i < prodData.length(); i++) {
                            List<String> pData = new ArrayList<>();
                            pData.add(prodData.getJSONObject(i).getString("product_id"));
                            pData.add(prodData.getJSONObject(i).getString("product_name"));
                            pData.add(prodData.getJSONObject(i).getString("product_type"));
                            pData.add(prodData.getJSONObject(i).getString("sku"));
                            // Drops the last two characters of the price string, e.g. "25.5000"
                            // becomes "25.50".
                            pData.add(prodData.getJSONObject(i).getString("price").substring(0, prodData.getJSONObject(i).getString("price").length() - 2));
                            pData.add(prodData.getJSONObject(i).getString("final_price"));
                            pData.add(prodData.getJSONObject(i).getString("minimal_price"));
                            pData.add(prodData.getJSONObject(i).getString("special_price"));
                            pData.add(prodData.getJSONObject(i).getString("weight"));
                            pData.add(prodData.getJSONObject(i).getString("image"));
                            pData.add(prodData.getJSONObject(i).getString("small_image"));
                            pData.add(prodData.getJSONObject(i).getString("thumb_image"));
                            pData.add(prodData.getJSONObject(i).getString("special_from_date"));
                            pData.add(prodData.getJSONObject(i).getString("special_to_date"));
                            pData.add(prodData.getJSONObject(i).getString("short_description"));
                            pData.add(prodData.getJSONObject(i).getString("is_favorite"));
                            pData.add(prodData.getJSONObject(i).getString("is_saleable"));

                            // Keys equal the loop index, which lets setSerRecData read the rows
                            // back with get(i) for every i below size().
                            serMap.put(i, pData);
                        }
                        Log.i(TAG, String.valueOf(serMap.toString()));
                        // set Data
                        setSerRecData();
                    } else {
                        // The grid is hidden so only the message takes the space.
                        serTxt.setVisibility(View.VISIBLE);
                        recSer.setVisibility(View.GONE);

                        // The quoted pair "' '" in the resource text is filled with the search
                        // text, e.g. keyword shoe gives 'shoe' in its place.
                        String txt = getString(R.string.didnt_match_msg).replace("' '", "'" + getArguments().getString("serText") + "'");
                        serTxt.setText(txt);
                    }

                    // The dialog is hidden after the results or the message are in place.
                    pDialog1.hide();
                } catch (JSONException e) {
                    // A malformed reply or a missing field on any product ends up here, so no
                    // partial grid is shown.
                    e.printStackTrace();
                    pDialog1.hide();
                    serTxt.setVisibility(View.VISIBLE);
                    serTxt.setText(R.string.fail_msg);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Covers both connection failures and error status codes reported by
                        // Volley.
                        pDialog1.hide();
                        serTxt.setVisibility(View.VISIBLE);
                        serTxt.setText(R.string.neterr_msg);
                    }
                });

        // The dialog is built before the request is queued, so pDialog1 is already set when either
        // callback calls hide().
        pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(getString(R.string.loading_msg));
        // If the dialog cannot be shown the error is only logged and the request is still queued.
        try {
            pDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Queued through AppSingleton under REQUEST_TAG, which identifies this screen's requests
        // in that queue.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(serReq, REQUEST_TAG);
    }

    // --- Set Rec Data
    void setSerRecData() {
        // Each grid item takes the name, trimmed price, special price and thumbnail from one row.
        tData = new ArrayList<>();
        for (int i = 0; i < serMap.size(); i++) {
            tData.add(new tabsItem(serMap.get(i).get(1), serMap.get(i).get(4),
                    serMap.get(i).get(7), serMap.get(i).get(11)));
        }
        // ---- set id of tabs in map to use in Map Data
        sMap = new HashMap<>();
        // The map of rows is stored under key 0.
        sMap.put(0, serMap);
        // The adapter gets both the display items and the full rows in serMap.
        serAdp = new recTabsAdapter(getActivity(), tData, 0, serMap);
        recSer.setAdapter(serAdp);
    }

}
