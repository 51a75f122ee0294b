/*
 * Loads the logged-in customer's cart from the shop server and shows it in a one-column grid, with
 * a path to the checkout screen. onCreateView finds the views, resets the item counter, shows a
 * progress dialog and queues the cart request, then wires the checkout button and may jump
 * straight to checkout. The response listener copies each cart entry into cartMap as a fixed-order
 * list of strings. setCartData then builds cartItem objects from that map and gives both to the
 * adapter, which also receives the empty-cart label. The dialog is hidden at the end of
 * setCartData or on a request or JSON error.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.recCartAdapter;
import com.ixlerel.action.mobile.item.cartItem;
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

public class CartFragment extends Fragment {

    /**
     * Log tag for the request URL, the raw items array and the entry counts.
     */
    public static final String TAG="CARTITEM";

    /**
     * Queue tag under which the cart request is added to the shared request queue.
     */
    private static final String REQUEST_TAG = "CARTDATA";
    private RecyclerView cartRec;
    private View Root;
    private TextView barTitle, cartEmptyTxt;
    private StringRequest cartStrReq;

    private String getCartURL = "https://shop.example/index.php/en/appdata/cart/getcart/";
    private List<cartItem> cartData;
    private recCartAdapter cartAdp;

    private DBConHelper db;
    /**
     * Key is the entry's position in the response array (0, 1, 2, …). The value holds ten strings
     * in this order: quote_id, created_at, product_id, product_name, thumbnail, sku, qty,
     * unit_price, final_price, options.
     */
    private Map<Integer, List<String>> cartMap;

    private String getUrl;

    /**
     * Counts entries read from the response; it is set to 0 only in onCreateView.
     */
    private int num;

    private Button checkOut;

    private SweetAlertDialog pDialog;

    public CartFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Root = inflater.inflate(R.layout.fragment_cart, container, false);

        cartRec = Root.findViewById(R.id.recCart);

        db = new DBConHelper(getActivity());

        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_cart));
        functions.setTitleSize(getActivity(),barTitle);

        checkOut = Root.findViewById(R.id.checkOut);
        // The checkout button starts hidden; setCartData also sets it invisible once per cart
        // entry.
        checkOut.setVisibility(View.INVISIBLE);

        cartRec = Root.findViewById(R.id.recCart);

        // Must be 0 before the response arrives, because the listener compares this count with
        // cartMap's size.
        num = 0;
        // The dialog stays up until setCartData finishes, or the cart fails to load.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        cartEmptyTxt = Root.findViewById(R.id.cartEmptyTxt);
        getCartData();

       // The checkout listener is attached while the cart request is still in flight, before any
       // item is shown.
       setOnClick();

        // Runs right after the request is queued, so a jump to checkout can replace this fragment
        // before the cart response comes back.
        isCheckout();

        setBack();

        return Root;
    }


    public void getCartData() {

        // only the base URL gets its "en" language segment swapped, not the query values
        getUrl = getCartURL.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()) + "?customer_id=" + db.getUser().get("customer_id").toString() + "&email=" + db.getUser().get("email").toString();
        Log.i(TAG,getUrl);

        cartStrReq = new StringRequest(Request.Method.POST, getUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects the items at CartProduct[0].cart_itmes; an empty CartProduct array
                    // makes getJSONObject(0) throw, which leads to the failure toast.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("CartProduct").getJSONObject(0).getJSONArray("cart_itmes");
                    Log.i(TAG,jsonArray.toString());
                    cartMap = new HashMap<>();
                    // This loop variable hides the num field; the field itself is updated through
                    // CartFragment.this.num.
                    for (int num = 0; num < jsonArray.length(); num++) {
                        CartFragment.this.num++;
                        List<String> temp = new ArrayList<>();
                        temp.add(jsonArray.getJSONObject(num).getString("quote_id"));
                        temp.add( jsonArray.getJSONObject(num).getString("created_at"));
                        temp.add(jsonArray.getJSONObject(num).getString("product_id"));
                        temp.add(jsonArray.getJSONObject(num).getString("product_name"));
                        temp.add(jsonArray.getJSONObject(num).getString("thumbnail"));
                        temp.add(jsonArray.getJSONObject(num).getString("sku"));
                        // qty is read as an int and stored as text; a non-numeric qty throws, and
                        // the whole load then fails in the catch below.
                        temp.add(jsonArray.getJSONObject(num).getInt("qty")+"");
                        temp.add(jsonArray.getJSONObject(num).getString("unit_price"));
                        temp.add(jsonArray.getJSONObject(num).getString("final_price"));
                        temp.add(jsonArray.getJSONObject(num).getString("options"));
                        cartMap.put(num, temp);
                    }
                    // The loop variable is out of scope here, so this logs the num field.
                    Log.i(TAG,num+"");
                    Log.i(TAG,cartMap.size()+"");
                    // Holds on the first response after onCreateView reset num. Example: three
                    // items give num 3 and a map size of 3, so the cart is shown. An empty array
                    // gives 0 == 0, so setCartData shows the empty label.
                    if (CartFragment.this.num==cartMap.size()) {
                        setCartData();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.hide();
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

        AppSingleton.getInstance(getActivity()).addToRequestQueue(cartStrReq, REQUEST_TAG);

    }

    /**
     * Each cartItem takes, in order, qty, thumbnail, product_id, quote_id, product_name and
     * final_price, from map positions 6, 4, 2, 0, 3 and 8. The adapter receives the full map as
     * well, so it can reach the other fields.
     */
    public void setCartData() {
        cartData = new ArrayList<>();
        for (int i = 0; i < cartMap.size(); i++) {
            checkOut.setVisibility(View.INVISIBLE);
            cartData.add(new cartItem(
                    cartMap.get(i).get(6),
                    cartMap.get(i).get(4),
                    cartMap.get(i).get(2),
                    cartMap.get(i).get(0),
                    cartMap.get(i).get(3),
                    cartMap.get(i).get(8)

                    ));

        }

        // With no entries, the empty-cart label is made visible and the adapter gets an empty
        // list.
        if (cartMap.size() == 0) {
            cartEmptyTxt.setVisibility(View.VISIBLE);
        }

        cartAdp = new recCartAdapter(getActivity(), cartData, cartMap);

        // The adapter holds this label so it can change the empty-cart text itself.
        cartAdp.setCartEmptyTxt(cartEmptyTxt);

        cartRec.setAdapter(cartAdp);
        cartRec.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // Hidden here once the cart is shown; a JSON or network error hides it with a message.
        pDialog.hide();
    }


    void setBack() {
    }

    /**
     * Opening checkout from the button adds the transaction to the back stack under "Checkout2",
     * so Back returns to the cart.
     */
    public void setOnClick() {
        checkOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckoutFragment fragment = new CheckoutFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_cont, fragment);
                transaction.addToBackStack("Checkout2");
                transaction.commit();
            }
        });
    }

    /**
     * A Bundle's getInt returns 0 for a missing key, so arguments without "isCheckout" also lead
     * to checkout. This switch saves the auction code as true and is not added to the back stack.
     * With no arguments at all, getArguments() is null; the resulting exception is caught and the
     * auction code is saved as false.
     */
    void isCheckout() {
        try {
            if (getArguments().getInt("isCheckout") == 0) {

                functions.saveAuctionCode(getActivity(), true);

                CheckoutFragment fragment = new CheckoutFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_cont, fragment);
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            functions.saveAuctionCode(getActivity(), false);
        }
    }

}
