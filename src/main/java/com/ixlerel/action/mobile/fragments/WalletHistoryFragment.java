/*
 * Loads the signed-in customer's store-credit history from the server and lists it in a
 * RecyclerView. onCreateView sets the activity title and opens the local database, then
 * getCreditHistory shows a progress dialog and posts the customer id. The JSON array reply becomes
 * transItem rows in transData, which setData hands to a transAdapter. Network and parse failures
 * end in a toast, shown only while the fragment is still attached.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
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
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.transAdapter;
import com.ixlerel.action.mobile.item.transItem;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class WalletHistoryFragment extends Fragment {

    public static final String TAG = "ORDERLIST";
    private static final String REQUEST_TAG = "ORDERLISTREQEST";
    private String getOrderDetURL = "https://shop.example/index.php/en/appdata/index/orderdetails";
    private DBConHelper db;
    private TextView barTitle;
    private RecyclerView myWalletList;
    private Map<Integer, List<String>> ordMap;
    private Map<Integer, List<String>> ordItemMap;
    private SweetAlertDialog pDialog;
    private SparseArray<transItem> transData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_history, container, false);

        barTitle = getActivity().findViewById(R.id.barTitle);

        barTitle.setText(R.string.wallet_title);
        functions.setTitleSize(getActivity(), barTitle);

        myWalletList = view.findViewById(R.id.myWalletList);

        // db must exist before getCreditHistory runs, because the request reads the stored
        // customer_id from it.
        db = new DBConHelper(getActivity());

        getCreditHistory();

        return view;
    }


    void getCreditHistory() {
        // Kept in a field because both callbacks hide it; a failing show() is only printed, so the
        // request is still sent.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

        // customer id is sent as a body parameter, the language replaces "en" in the path
        String postURL = "https://shop.example/index.php/en/appdata/index/historycredit".replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString());

        AndroidNetworking.post(postURL)
                .addBodyParameter("customer_id", db.getUser().get("customer_id").toString())
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.i("response", String.valueOf(response));
                            // The dialog is hidden before parsing, so a malformed row still clears
                            // it before falling to the catch below.
                            pDialog.hide();
                            transData = new SparseArray<transItem>();


                            // An empty array leaves transData empty, and setData still installs an
                            // adapter with no rows.
                            int count = response.length();

                            for (int i = 0; i < count; i++) {
                                // Keys come from transData.size(), giving 0, 1, 2 and so on in
                                // response order; each transItem takes data, detail in the second
                                // and third positions, amount_credit and end_balance, and any
                                // missing key throws a JSONException into the catch.
                                transData.put(transData.size(), new transItem(response.getJSONObject(i).getString("data"),  response.getJSONObject(i).getString("detail"),response.getJSONObject(i).getString("detail"), response.getJSONObject(i).getString("amount_credit"), response.getJSONObject(i).getString("end_balance")));
                            }

                            setData();
                        } catch (Exception e) {
                            Log.i("eee", String.valueOf(e));
                            // The reply can arrive after the user has left, when getActivity()
                            // returns null, so the toast is guarded by isAdded().
                            if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The dialog is hidden even when the fragment is detached, and the error's
                        // code, message, body and detail are logged under TAG.
                        pDialog.hide();
                        if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                        Log.i(TAG, anError.getErrorCode()+"");
                        Log.i(TAG, anError.getMessage()+"");
                        Log.i(TAG, anError.getErrorBody()+"");
                        Log.i(TAG, anError.getErrorDetail()+"");
                    }
                });
    }

    /**
     * Runs only after transData is filled; any exception while building the adapter is printed and
     * the list stays empty.
     */
    void setData() {
        try {
            myWalletList.setLayoutManager(new LinearLayoutManager(getActivity()));
            myWalletList.setAdapter(new transAdapter(getActivity(), transData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
