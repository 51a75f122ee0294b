/*
 * lists the signed-in customer's past orders and opens the details of a tapped one. getMyOrder
 * posts the customer id from DBConHelper to the order history endpoint, stores each order's fields
 * in ordMap by index, and setData shows them under a header row. A tap calls getOrdDet, which
 * posts the customer and order ids and stores the items in ordItemMap. setOrderItem then opens
 * OrderDetailsFragment with those items and that order's subtotal and shipping. List positions run
 * one ahead of ordMap keys because of the header row.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.orderAdapter;
import com.ixlerel.action.mobile.item.orderItem;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends Fragment {
    public static final String TAG ="ORDERLIST";
    /**
     * queue tag for the order history request
     */
    private static final String REQUEST_TAG = "ORDERLISTREQEST";

    private ListView myOrdLst;
    private DBConHelper db;

    private TextView barTitle;
    private StringRequest ordReq;
    private StringRequest ordDetReq;
    private SweetAlertDialog pDialog1;
    private SweetAlertDialog pDialog2;
    /**
     * in both endpoints the en segment is swapped for the stored language name when the request is
     * built
     */
    private String getOrderURL = "https://store.example/index.php/en/appdata/index/orderhistory";
    private String getOrderDetURL = "https://store.example/index.php/en/appdata/index/orderdetails";
    private String url;
    private String url1;
    /**
     * maps an order index, from 0, to its fields; the indices read here are 1 increment_id, 2
     * order_id, 6 grand_total, 10 subtotal and 11 shipping_amount
     */
    private Map<Integer,List<String>> ordMap;
    /**
     * maps an item index, from 0, to product_id, product_name, thumbnail, sku, qty, unit_price and
     * options; the whole map is handed to OrderDetailsFragment
     */
    private Map<Integer,List<String>> ordItemMap;
    private orderAdapter ordAdp;
    private ArrayList<orderItem> orderData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_order_list, container, false);
        // the title view is looked up in the host activity's layout, not in this fragment's own
        // view
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_order_list));
        functions.setTitleSize(getActivity(),barTitle);
        myOrdLst = rootView.findViewById(R.id.myOrderList);
        db = new DBConHelper(getActivity());
        // the list stays empty until the reply arrives, so the click listener set next has no rows
        // to fire on before then
        getMyOrder();
        setClick();
        return rootView;
    }

    void getMyOrder() {
        pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // customer_id comes from the stored user in DBConHelper and is sent as a query parameter
        // on the POST URL
        url = getOrderURL + "?customer_id=" + db.getUser().get("customer_id");

        ordReq = new StringRequest(Request.Method.POST, url.replace("en",
                new DBConHelper(getActivity()).getLang().get("lang_name").toString()),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // the user may have left the screen before the reply came
                        if (!isAdded()) return;
                        try {
                            Log.i(TAG ,"response="+response);
                            JSONObject jsonObject = new JSONObject(response);
                            ordMap = new HashMap<Integer, List<String>>();
                            // a message containing not anywhere counts as no orders; the server's
                            // message is shown in an alert whose empty OK callback only closes it,
                            // and the list is left unchanged. A reply without a message field
                            // throws and goes to the catch.
                            if (jsonObject.getString("message").contains("not")) {
                                pDialog1.hide();
                                new MaterialDialog.Builder(getActivity())
                                        .title(R.string.alert)
                                        .content(jsonObject.getString("message"))
                                        .contentColor(ContextCompat.getColor(getActivity(),R.color.black))
                                        .buttonRippleColor(ContextCompat.getColor(getActivity(),R.color.white))
                                        .backgroundColor(ContextCompat.getColor(getActivity(),R.color.white))
                                        .cancelable(true)
                                        .positiveText(R.string.dialog_ok)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                            }
                                        }).show();
                            }else {
                                JSONArray jsonArray = jsonObject.getJSONArray("orderlisting");
                                // orders are keyed by their place in orderlisting, so ordMap key i
                                // holds the i-th order of the reply
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    List<String> mapArr = new ArrayList<String>();
                                    mapArr.add(jsonArray.getJSONObject(i).getString("order_date"));
                                    mapArr.add(jsonArray.getJSONObject(i).getString("increment_id"));
                                    Log.i(TAG ,jsonArray.getJSONObject(i).getString("increment_id"));
                                    mapArr.add(jsonArray.getJSONObject(i).getString("order_id"));
                                    mapArr.add(jsonArray.getJSONObject(i).getString("ship_to"));
                                    mapArr.add(jsonArray.getJSONObject(i).getString("status"));
                                    mapArr.add(jsonArray.getJSONObject(i).getString("base_grand_total"));
                                    mapArr.add(jsonArray.getJSONObject(i).getString("grand_total"));
                                    mapArr.add(jsonArray.getJSONObject(i).getString("base_currency_code"));
                                    mapArr.add(jsonArray.getJSONObject(i).getString("order_currency_code"));
                                    mapArr.add(jsonArray.getJSONObject(i).getString("order_currency_symbol"));
                                    mapArr.add(jsonArray.getJSONObject(i).getString("subtotal"));
                                    mapArr.add(jsonArray.getJSONObject(i).getString("shipping_amount"));
                                    ordMap.put(i, mapArr);
                                }
                                pDialog1.hide();
                                // setData runs only after ordMap has been filled
                                setData();
                            }
                        } catch (JSONException e) {
                            // a missing field or malformed reply hides the dialog and leaves the
                            // list as it was
                            pDialog1.hide();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // the dialog is hidden even after the user has left; the toast is shown
                        // only while the fragment is still attached
                        pDialog1.hide();
                        if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                    }
                }
        );
        AppSingleton.getInstance(getActivity()).addToRequestQueue(ordReq,REQUEST_TAG);
    }

    void setData()
    {
        pDialog1.hide();
        orderData = new ArrayList<orderItem>();
        // row 0 is a header built from string resources with the same row class as the orders,
        // which is why list position p shows ordMap key p-1
        orderData.add(new orderItem(getString(R.string.my_order_number),"","",getString(R.string.order_price),
                "https://image.ibb.co/dxcK2v/defimg.jpg"));
        // each order row shows increment_id, index 1, and grand_total, index 6; the two empty
        // strings and the fixed image URL are the same for every row
        for(int i =0;i<ordMap.size();i++)
        orderData.add(new orderItem(ordMap.get(i).get(1),"","",ordMap.get(i).get(6),
                "https://image.ibb.co/dxcK2v/defimg.jpg"));


        // a new adapter replaces the earlier one each time the history loads
        ordAdp = new orderAdapter(getActivity(),orderData);
        myOrdLst.setAdapter(ordAdp);

    }

    void setClick()
    {
        myOrdLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header row
                if (position > 0)
                    getOrdDet(position);
            }
        });
    }

    /**
     * position is the tapped list position, and the order is ordMap key position-1; e.g. tapping
     * position 3 uses key 2, the third order
     */
    void getOrdDet(final int position)
    {
        pDialog2 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog2.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog2.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog2.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // the order_id at index 2 picks the order, next to the same stored customer_id
        url1 = getOrderDetURL + "?customer_id=" + db.getUser().get("customer_id") + "&order_id=" + ordMap.get(position-1).get(2);

        ordDetReq = new StringRequest(Request.Method.POST, url1.replace("en",
                new DBConHelper(getActivity()).getLang().get("lang_name").toString()),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // items are read from the order_itmes array of the first
                            // OrderInformation entry; a reply without that path throws and goes to
                            // the catch
                            JSONArray jsonArray = jsonObject.getJSONArray("OrderInformation").getJSONObject(0).getJSONArray("order_itmes");
                            ordItemMap = new HashMap<Integer, List<String>>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                List<String> mapArr = new ArrayList<String>();
                                mapArr.add(jsonArray.getJSONObject(i).getString("product_id"));
                                mapArr.add(jsonArray.getJSONObject(i).getString("product_name"));
                                mapArr.add(jsonArray.getJSONObject(i).getString("thumbnail"));
                                mapArr.add(jsonArray.getJSONObject(i).getString("sku"));
                                mapArr.add(jsonArray.getJSONObject(i).getString("qty"));
                                mapArr.add(jsonArray.getJSONObject(i).getString("unit_price"));
                                mapArr.add(jsonArray.getJSONObject(i).getString("options"));
                                ordItemMap.put(i, mapArr);
                            }
                        } catch (JSONException e) {
                            // the return skips setOrderItem, so no details screen opens after a
                            // parse failure
                            e.printStackTrace();
                            pDialog2.hide();
                            Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                            return;
                        }
                        pDialog2.hide();
                        Log.i(TAG, ordItemMap.toString());
                        // position is passed on so that setOrderItem reads that same order's
                        // totals from ordMap
                        setOrderItem(position);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog2.hide();
                        if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                    }
                }
        );

        // queued under its own tag rather than REQUEST_TAG
        AppSingleton.getInstance(getActivity()).addToRequestQueue(ordDetReq,"SASDASDDASDS");
    }

    void setOrderItem(int position)
    {
        Bundle bundle = new Bundle();
        // the cast holds because getOrdDet builds ordItemMap as a HashMap of ArrayList values,
        // both Serializable
        bundle.putSerializable("dataMap", (Serializable) ordItemMap);
        // index 10 is the order's subtotal and 11 its shipping_amount; OrderDetailsFragment reads
        // them under these same keys
        bundle.putString("subtotal",ordMap.get(position-1).get(10));
        bundle.putString("shipping_amount",ordMap.get(position-1).get(11));
        OrderDetailsFragment orderDetailsFragment = new OrderDetailsFragment();
        orderDetailsFragment.setArguments(bundle);

        // the replace goes on the back stack, so back returns here, and onCreateView runs again
        // and fetches the history anew
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_cont,orderDetailsFragment);
        fragmentTransaction.addToBackStack("OrderDetails2");
        fragmentTransaction.commit();
    }
}
