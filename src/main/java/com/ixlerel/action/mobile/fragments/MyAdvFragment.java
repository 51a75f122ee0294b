/*
 * Shows, in a two-column grid, the products listed by the user stored in DBConHelper. onCreateView
 * sets the activity's title and calls getMyAdv, which shows a progress dialog and posts that
 * user's customer_id as seller_id using the AndroidNetworking library. Each product in the JSON
 * reply becomes an advItem in a SparseArray keyed by its position. setData then gives that array
 * to a new advAdapter. The dialog is hidden when the reply has been handled or the request fails.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.advAdapter;
import com.ixlerel.action.mobile.item.advItem;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAdvFragment extends Fragment {
    public static final String TAG = "myAdvAdd";
    /**
     * The title view belongs to the host activity's layout and is found through getActivity().
     */
    private TextView barTitle;
    private RecyclerView myAdvRec;
    private advAdapter adp;
    /**
     * Keyed 0 to n - 1 by position in the reply, and replaced for each reply.
     */
    private SparseArray<advItem> advData;
    private SweetAlertDialog pDialog;

    public MyAdvFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_adv, container, false);
        barTitle =getActivity().findViewById(R.id.barTitle);
        barTitle.setText(R.string.my_advs);
        functions.setTitleSize(getActivity(),barTitle);
        myAdvRec = rootView.findViewById(R.id.myAdvRec);
        myAdvRec.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        getMyAdv();
        return rootView;
    }

    void getMyAdv() {
        // If building the request throws, for instance because the stored user has no customer_id,
        // the exception is printed and no request is sent.
        try {
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(getString(R.string.loading_msg));
            try {
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AndroidNetworking.post("https://store.example/index.php/en/appdata/index/manageproduct")
                    .addBodyParameter("seller_id",new DBConHelper(getActivity()).getUser().get("customer_id").toString())
                    .setTag("Test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Replaced before parsing, so products from an earlier reply are
                            // dropped.
                            advData = new SparseArray<>();
                            try {
                                Log.i(TAG,response.toString());
                                // An empty products array shows a toast, and setData is not
                                // called, so the grid gets no adapter.
                                if (response.getJSONArray("products").length() == 0) {
                                    Toast.makeText(getActivity(), "  ", Toast.LENGTH_LONG).show();
                                } else {
                                    JSONArray arr = response.getJSONArray("products");
                                    for (int i = 0; i < arr.length(); i++) {
                                        // advItem receives thumb_image three times in a row, in
                                        // the three argument slots after price.
                                        advData.put(i, new advItem(arr.getJSONObject(i).getString("product_id"), arr.getJSONObject(i).getString("product_name"), arr.getJSONObject(i).getString("product_type"), arr.getJSONObject(i).getString("sku"), arr.getJSONObject(i).getString("price"), arr.getJSONObject(i).getString("thumb_image"), arr.getJSONObject(i).getString("thumb_image"), arr.getJSONObject(i).getString("thumb_image"), arr.getJSONObject(i).getString("description"), arr.getJSONObject(i).getString("seller_name"), arr.getJSONObject(i).getString("brand"), arr.getJSONObject(i).getString("phone_number"),arr.getJSONObject(i).getString("city")));
                                    }

                                    // Called only after every product has parsed.
                                    setData();
                                }
                            } catch (Exception e) {
                                // A missing field stops parsing and skips setData, but the dialog
                                // is still hidden below.
                                e.printStackTrace();
                            }
                            try {
                                // Hidden whether parsing succeeded or not, with any exception from
                                // hide() printed.
                                pDialog.hide();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                // On a network or server error only the dialog is hidden, and no
                                // message is shown.
                                pDialog.hide();
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setData() {
        // The adapter gets the advData built from the latest reply.
        adp = new advAdapter(getActivity(), advData);
        myAdvRec.setAdapter(adp);

    }

}
