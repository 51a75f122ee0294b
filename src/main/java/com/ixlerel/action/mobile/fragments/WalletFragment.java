/*
 * Shows the wallet balance passed in the fragment arguments, wrapped in two string resources, and
 * sets the shared title bar in the host activity. Its button opens a TabsFragment preset to one
 * store-credit category, replacing the current content and keeping this screen on the back stack.
 */
package com.ixlerel.action.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.StringRequest;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.utils.functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletFragment extends Fragment {

    public static final String REQUEST_TAG = "REQWALLET";
    private StringRequest catReq;
    private TextView barTitle;
    private SweetAlertDialog pDialog;
    private String subCatURl = "https://shop.example/index.php/en/appdata/index/products?category_id=";
    private TextView walletTx;
    private Button buyWallet;
    private Map<Integer, Map<Integer, List<String>>> dataMap;
    private Map<Integer, List<String>> dtMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wallet, container, false);

        // The title view belongs to the host activity's layout, not this fragment's, so the
        // activity must contain barTitle or the next line throws.
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_wallet));
        functions.setTitleSize(getActivity(), barTitle);

        buyWallet = v.findViewById(R.id.buyWallet);
        walletTx = v.findViewById(R.id.walletTx);

        // Needs arguments from the caller: with no arguments set this throws, and a missing
        // "wallet" key is concatenated as the text null.
        walletTx.setText(getString(R.string.wallet_part_1) + getArguments().getString("wallet") + getString(R.string.wallet_part_2));

        buyWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // store credit category opened as a single tab
                Map<Integer, Map<Integer, List<String>>> dataMap = new HashMap<>();
                Map<Integer, List<String>> dtMap = new HashMap<>();

                List<String> dt = new ArrayList<>();

                // The entry list holds, in order, the category id, its display name and its image
                // URL, all as strings.
                dt.add("57");
                dt.add("store credit");
                dt.add("http://media.example/media/catalog/category/Jaraida.jpg");


                dtMap.put(0, dt);
                dataMap.put(0, dtMap);

                Bundle b = new Bundle();
                // The cast holds because the runtime type is HashMap; pos and uniPos are both 0,
                // the only key in the outer and the inner map.
                b.putSerializable("dataMap", (Serializable) dataMap);
                b.putInt("pos", 0);
                b.putInt("uniPos", 0);

                TabsFragment tf = new TabsFragment();
                tf.setArguments(b);

                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_cont, tf);
                // Pressing back pops the tabs screen and returns to this wallet screen.
                fragmentTransaction.addToBackStack("Tabs7");
                fragmentTransaction.commit();
            }
        });

        return v;
    }


}
