/*
 * shows the items and totals of one order from the arguments that OrderListFragment.setOrderItem
 * puts together: a dataMap of item fields keyed from 0, plus subtotal and shipping_amount strings.
 * No network call is made here.
 */
package com.ixlerel.action.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.detOrdAdapter;
import com.ixlerel.action.mobile.item.detItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderDetailsFragment extends Fragment {
    public static final String TAG = "DETORDERFRAGNEBT";
    private RecyclerView recDetOrder;
    private List<detItem> data;
    private Map<Integer,List<String>> ordItemMap;
    private detOrdAdapter detAdp;
    private TextView shippingAmount,subtotal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_order_details, container, false);
        // all of the setup sits in one try, so a missing argument or key is only logged and the
        // view comes back partly filled
        try {
            recDetOrder = rootView.findViewById(R.id.recDetOrder);
            recDetOrder.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            ordItemMap = (Map<Integer, List<String>>) getArguments().getSerializable("dataMap");
            data = new ArrayList<detItem>();
            subtotal = rootView.findViewById(R.id.subtotal);
            shippingAmount =rootView.findViewById(R.id.shippingAmount);
            // keys must run from 0 to size-1; each list holds product_id, product_name, thumbnail,
            // sku, qty, unit_price and options at 0 to 6, so index 1 is the name, 5 the unit price
            // and 2 the thumbnail
            for (int i = 0; i < ordItemMap.size(); i++) {
                data.add(new detItem(ordItemMap.get(i).get(1), ordItemMap.get(i).get(5),ordItemMap.get(i).get(2)));
                Log.i(TAG , ordItemMap.get(i).get(1));
                Log.i(TAG , ordItemMap.get(i).get(5));
                Log.i(TAG , ordItemMap.get(i).get(2));

            }
            detAdp = new detOrdAdapter(getActivity(), data , ordItemMap , 0 );
            recDetOrder.setAdapter(detAdp);

            // each total is shown after a single leading space
            subtotal.setText(" "+getArguments().getString("subtotal"));
            shippingAmount.setText(" "+getArguments().getString("shipping_amount"));
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return rootView;
    }
}
