/*
 * Runs a checkout screen. When the view is created it sends three requests through a shared queue,
 * each with its own progress dialog: cart contents, shipping methods and wallet balance. The cart
 * reply then starts a payment-methods request. Cart rows are cached in cartMap and turned into
 * order-list rows with subtotal, shipping fee and total by setOrderData. The place-order button
 * checks the payment choice and any wallet amount, then Accept_setOrder posts the billing and
 * shipping form built from the fragment arguments. Dialogs for wallet amount, promo code and
 * payment pickers set the shared fields credit_amount, free, tmp and radioText, which the order
 * request reads later.
 */
package com.ixlerel.action.mobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.FacebookSdk;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.ixlerel.action.mobile.MainActivity;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.orderAdapter;
import com.ixlerel.action.mobile.item.orderItem;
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

/**
 * One instance serves as both listeners: onClick handles only the promo-code row, and
 * onCheckedChanged handles only the wallet switch.
 */
public class PlaceOrderFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Wallet balance parsed from walletAmount when an order is placed with the switch on; if that
     * parse fails it keeps its previous value, 0 at first.
     */
    private double d_walletAmount = 0;
    /**
     * Amount typed into walletET, parsed in setOrder; an empty or unparsable field leaves it at 0.
     */
    private double d_walletAmountET = 0;
    private Context cnx;
    public static final String TAG = "PLCEORDERRFGRG";
    private DBConHelper db;
    private MaterialDialog mDlg;
    private StringRequest cartStrReq;
    private StringRequest shipReq;
    private ListView orderList;
    private orderAdapter ordAdp;
    private Button placeOrderBtn;
    /**
     * Cart rows keyed by their position in the cart reply (0..n-1). Each holds eleven strings in a
     * fixed order: quote_id, created_at, product_id, product_name, thumbnail, sku, qty,
     * unit_price, final_price, options, subtotal_with_discount. setOrderData reads them by index,
     * so the order must not change.
     */
    private Map<Integer, List<String>> cartMap;
    /**
     * Shipping methods keyed by reply position, each as [code, title]; only the code at position 0
     * is sent with an order.
     */
    private Map<Integer, List<String>> shippingMap;
    /**
     * Payment methods keyed by reply position, each as [payment_code, payment_title]; position i
     * here matches paymentArr[i] for every server method.
     */
    private Map<Integer, List<String>> paymentMap;
    /**
     * City table from the fragment arguments; index 1 of a row is the city name matched against
     * the "city" argument, and index 3 is its shipping fee.
     */
    private Map<Integer, List<String>> cityMap;
    private TextView barTitle;
    /**
     * pDialog1 covers cart loading and promo-code requests, pDialog2 shipping, pDialog3 order
     * placement, pDialog4 payment methods and pDialog5 the wallet balance.
     */
    private SweetAlertDialog pDialog1;
    private SweetAlertDialog pDialog2;
    private SweetAlertDialog pDialog3;
    private SweetAlertDialog pDialog4;
    private SweetAlertDialog pDialog5;
    private Intent mainActivity;
    private Switch usewalletSWTCH;
    private EditText walletET;
    /**
     * Sum of item final prices plus the city shipping fee, set by setOrderData; showAmount
     * compares wallet entries against it.
     */
    private Double totalPrice;
    /**
     * Label of the wallet payment option. It is appended as the last picker entry when
     * functions.isWallet is false, and radio buttons are matched against it.
     */
    private String WalletPay;
    private ArrayList<orderItem> orderData;
    private String getUrl;
    private EditText paymentEt;
    /**
     * When non-empty it replaces the payment code sent with the order. The payment picker resets
     * it to "", and showAmount sets it to "cashondelivery" when the wallet amount equals the
     * total.
     */
    private String free;
    private String orderUrl;
    private StringRequest paymentReq;
    /**
     * Position in cityMap whose name equals the "city" argument; if no row matches, it keeps its
     * previous value, 0 at first.
     */
    private int cityIndex;
    /**
     * Position in paymentMap whose title equals radioText; like cityIndex, it keeps its last value
     * when nothing matches.
     */
    private int paymentIndex;
    /**
     * Wallet amount typed in showAmount, normalised to always contain a decimal point; showLast
     * later copies it into credit_amount.
     */
    private String tmp;
    private String cityName;
    /**
     * paymentArr without its last entry, built in showAmount and shown by showLast so the
     * remainder can be paid with a non-wallet method.
     */
    private String[] payArr;
    /**
     * Payment titles in reply order. When functions.isWallet is false, one extra slot at the end
     * holds WalletPay.
     */
    private String[] paymentArr;
    private RadioGroup mRadioGroup;
    private RadioButton mRadioButton;
    /**
     * Running position while walking a payment array, used to look up the matching paymentMap
     * entry for each title.
     */
    private int count;
    private JSONObject jsOb;
    private String mNumber;
    /**
     * Counts cart items over every cart reply and is not reset anywhere in this class; getCartData
     * compares it with the size of the current reply.
     */
    private int num;
    /**
     * Text of the checked radio button, set by the group listener and matched against payment
     * titles in Accept_setOrder.
     */
    String radioText = "";
    /**
     * Footer view for the order list; setOrderData removes it before adding it again, so repeated
     * calls keep a single footer.
     */
    private ViewGroup footer;
    private String paymentMeth;
    /**
     * Wallet credit for the order as text. "0" means none; any other value is added to the order
     * URL and overrides the credit_amount body parameter.
     */
    private String credit_amount;
    private String walletUrl;
    private StringRequest walletReq;
    /**
     * Wallet balance from the profile reply with its last two characters cut off; it stays null
     * until a successful wallet reply arrives.
     */
    private String walletAmount;
    /**
     * Every endpoint below contains the "en" language segment, which each request swaps for the
     * stored lang_name before sending.
     */
    private String paymentURL = "https://store.example/index.php/en/appdata/cart/getPaymentMethods";
    private String getCartURL = "https://store.example/index.php/en/appdata/cart/getcart/";
    private String placeOrderURL = "https://store.example/index.php/en/appdata/checkout/placeorder";
    private String getShippingURL = "https://store.example/index.php/en/appdata/cart/getShippingMethods";
    private String getWalletURl = "https://store.example/index.php/en/appdata/member/viewprofile";
    private static final String REQUEST_TAG = "PLACEORDEREQ";
    private String url;

    private String s_PromoCode = "";
    private String customer_id = "0";
    private String getPromoCodeURL = "https://store.example/index.php/en/appdata/cart/promo/";

    private LinearLayout add_promo_LinearLay;
    /**
     * Flag taken from the cart reply; the cash-on-delivery radio button is added only while it
     * equals "0".
     */
    private String check_credit="0";

    /**
     * Inflates the layout and wires the views, then starts loading. getPayment is not called here
     * because the cart reply has to set check_credit first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_order, container, false);
        cnx=getContext();
        db = new DBConHelper(getActivity());
        orderList = view.findViewById(R.id.orderList);
        placeOrderBtn = view.findViewById(R.id.CheckOutBtn);
        add_promo_LinearLay =view.findViewById(R.id.add_promo_LinearLay);
        add_promo_LinearLay.setOnClickListener(this);
        free="";
        WalletPay=getString(R.string.pay_using_wallet);
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_order));
        functions.setTitleSize(getActivity(), barTitle);
        // Inflated with orderList as parent only for layout parameters, not attached; setOrderData
        // attaches it as the list footer.
        footer= (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.order_footer,orderList,false);
        paymentEt = view.findViewById(R.id.outPayment);
        mRadioGroup = view.findViewById(R.id.RadioGroup);
        usewalletSWTCH=view.findViewById(R.id.usewalletSWTCH);
        usewalletSWTCH.setOnCheckedChangeListener(this);
        walletET=view.findViewById(R.id.walletET);
        // Keeps radioText in step with the checked button, so Accept_setOrder can map the choice
        // back to a payment code by title.
        mRadioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton rb = group.findViewById(checkedId);
                        radioText = rb.getText().toString();
                    }
                });
        // TYPE_NULL keeps the soft keyboard from opening, while focusability lets the field still
        // receive the clicks that open the payment picker in setOnClick.
        paymentEt.setRawInputType(InputType.TYPE_NULL);
        paymentEt.setFocusable(true);
        credit_amount = "0";
        // getShipping and getWallet run at once; the payment request starts only from inside the
        // cart reply.
        getCartData();
        setOnClick();
        getShipping();
        getWallet();
        return view;
    }

    /**
     * Loads the cart for the stored user, fills cartMap, and starts getPayment once check_credit
     * is known. It builds the order list only on the reply whose item count equals num.
     */
    public void getCartData() {

        // Query values come from the stored user record: customer_id and email.
        getUrl = getCartURL+"?customer_id="+db.getUser().get("customer_id").toString()+"&email="+db.getUser().get("email").toString();
        // only the language path segment is swapped, so the query values stay untouched
        cartStrReq = new StringRequest(Request.Method.POST, getUrl.replace("/en/", "/" + new DBConHelper(getActivity()).getLang().get("lang_name").toString() + "/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // the user may have left the screen before the reply came
                        if (!isAdded()) return;
                        try {
                            Log.i("?customer_id=", db.getUser().get("customer_id").toString());
                            Log.i("&email=", db.getUser().get("email").toString());

                            JSONObject obj = new JSONObject(response);
                            JSONArray Cart = obj.getJSONArray("CartProduct");
                            // Only the first CartProduct entry is read; its cart_itmes array holds
                            // the line items.
                            JSONArray Cart_itmes = Cart.getJSONObject(0).getJSONArray("cart_itmes");
                             // check_credit is set before getPayment is called, so the
                             // radio-button filter in the payment reply sees this cart's value.
                             check_credit=Cart.getJSONObject(0).getString("check_credit");
                           getPayment();
                            Log.i("check_credit",check_credit);
                            String subtotal_with_discount=Cart.getJSONObject(0).getString("subtotal_with_discount");
                            Log.i(TAG, Cart_itmes.toString());
                            // A fresh map replaces any earlier cart, so items removed on the
                            // server do not linger.
                            cartMap = new HashMap<>();
                            for (int i = 0; i < Cart_itmes.length(); i++) {
                                num++;
                                List<String> cartList = new ArrayList<>();

                                cartList.add(Cart_itmes.getJSONObject(i).getString("quote_id"));
                                cartList.add(Cart_itmes.getJSONObject(i).getString("created_at"));
                                cartList.add(Cart_itmes.getJSONObject(i).getString("product_id"));
                                cartList.add(Cart_itmes.getJSONObject(i).getString("product_name"));
                                cartList.add(Cart_itmes.getJSONObject(i).getString("thumbnail"));
                                cartList.add(Cart_itmes.getJSONObject(i).getString("sku"));
                                // qty is read as an int and stored as text, so a non-integer value
                                // throws and skips the rest of this reply.
                                cartList.add(Cart_itmes.getJSONObject(i).getInt("qty") + "");
                                cartList.add(Cart_itmes.getJSONObject(i).getString("unit_price"));
                                cartList.add(Cart_itmes.getJSONObject(i).getString("final_price"));
                                cartList.add(Cart_itmes.getJSONObject(i).getString("options"));
                                // The discounted subtotal is repeated on every row; setOrderData
                                // reads it only from row 0.
                                cartList.add(subtotal_with_discount);

                                cartMap.put(i, cartList);

                            }
                            // The list is built only when the running item count equals this
                            // reply's size, e.g. a first reply with 3 items gives num 3 and size
                            // 3.
                            if(num==cartMap.size()){
                                pDialog1.hide();
                                setOrderData();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog1.hide();
                        if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                    }
                }
        );


        // The dialog is shown before the request is queued. The error listener hides it; the
        // success path hides it only just before building the list.
        pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog1.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        AppSingleton.getInstance(getActivity()).addToRequestQueue(cartStrReq, REQUEST_TAG);
    }

    /**
     * Builds the order rows: a header, one row per cart item, then subtotal, shipping, total and
     * an optional discounted total. The list then gets a new adapter.
     */
    void setOrderData() {

        // cityMap and the city name come from the arguments the fragment was created with, so
        // those keys must be present.
        cityMap = (Map<Integer, List<String>>) getArguments().getSerializable("cityMap");
        cityName = getArguments().getString("city");
        totalPrice = 0.0;
        orderData = new ArrayList<orderItem>();
        // The first row holds column labels from string resources, not an item.
        orderData.add(new orderItem(getString(R.string.order_name), getString(R.string.order_price), getString(R.string.order_quantity), getString(R.string.order_price),"https://image.ibb.co/dxcK2v/defimg.jpg"));
        // Relies on cartMap keys running from 0 to size-1, as getCartData puts them.
        for (int i = 0; i < cartMap.size(); i++) {
            orderData.add(new orderItem(cartMap.get(i).get(3), cartMap.get(i).get(7), cartMap.get(i).get(6), cartMap.get(i).get(8), cartMap.get(i).get(4)));
            // Subtotal is the sum of final_price values, e.g. "10.5" and "4.5" give 15.0.
            totalPrice += Double.parseDouble(cartMap.get(i).get(8));
        }
        // Linear search for the row whose name matches the chosen city; the first match wins.
        for (int i = 0; i < cityMap.size(); i++) {
            if (cityMap.get(i).get(1).equals(cityName)) {
                cityIndex = i;
                break;
            }
        }
        Log.i(TAG, cityMap.get(1).get(1));
        orderData.add(new orderItem(getString(R.string.order_sub_total), totalPrice + "", " 1 ", totalPrice + "",  "https://image.ibb.co/dxcK2v/defimg.jpg"));
        // The shipping fee is the string at index 3 of the matched city row, shown as both price
        // and total on this row.
        orderData.add(new orderItem(getString(R.string.order_shipping), cityMap.get(cityIndex).get(3), " 1 ", cityMap.get(cityIndex).get(3),    "https://image.ibb.co/fRzJUa/Untitled_1.png"));
        // Adds the fee, e.g. a 15.0 subtotal and fee "2" give a total of 17.0.
        totalPrice += Double.parseDouble(cityMap.get(cityIndex).get(3));
        orderData.add(new orderItem(getString(R.string.order_total_price), totalPrice + "", " 1 ", totalPrice + "",  "https://image.ibb.co/dxcK2v/defimg.jpg"));
        // The discounted subtotal row appears only when the server sent a non-empty
        // subtotal_with_discount.
        if(!cartMap.get(0).get(10).equals("")){
            orderData.add(new orderItem(getString(R.string.total_price), cartMap.get(0).get(10) + "" , " 1 ",cartMap.get(0).get(10) + "",  "https://image.ibb.co/dxcK2v/defimg.jpg"));

        }


        orderList.removeFooterView(footer);
        orderList.addFooterView(footer);
        ordAdp = new orderAdapter(getActivity(), orderData);

        orderList.setAdapter(ordAdp);

    }

    /**
     * Fetches shipping methods into shippingMap. Only position 0 is used later, as the
     * shipping_method of an order.
     */
    void getShipping() {

        shipReq = new StringRequest(Request.Method.POST, getShippingURL.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The key is read exactly as the server spells it.
                            JSONArray data = obj.getJSONArray("availableShippingMehods");
                            shippingMap = new HashMap<>();
                            for (int i = 0; i < data.length(); i++) {
                                List<String> shipList = new ArrayList<>();
                                shipList.add(data.getJSONObject(i).getString("code"));
                                shipList.add(data.getJSONObject(i).getString("title"));

                                shippingMap.put(i, shipList);
                                Log.i(TAG, data.getJSONObject(i).toString());
                                pDialog2.hide();
                            }
                            Log.i(TAG, shippingMap.toString());


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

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
        // The request is queued before pDialog2 exists. This still works because Volley delivers
        // replies on the main thread after this method returns, by which time the field is set.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(shipReq, "sdasdasd");
        pDialog2 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog2.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog2.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog2.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "here");
    }

    /**
     * Fetches payment methods and fills paymentMap, paymentArr and the radio group. It runs from
     * each cart reply, after check_credit has been updated.
     */
    void getPayment() {

        url = paymentURL + "?customer_id=" + db.getUser().get("customer_id").toString();
        Log.i(TAG, url);
        // the language swap also hits the "en" inside the method name, which is put back afterwards
        paymentReq = new StringRequest(Request.Method.POST, url.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()).replace("getPaymartMethods", "getPaymentMethods"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            paymentMap = new HashMap<>();
                            JSONObject obj = new JSONObject(response);
                            JSONArray data = obj.getJSONArray("availablePaymentMehods");
                            // Array size depends on the wallet flag, e.g. three server methods
                            // give 3 slots when isWallet is true and 4 when false, the last for
                            // WalletPay.
                            if (functions.isWallet(getActivity())) {
                                paymentArr = new String[data.length()];

                            } else {

                                paymentArr = new String[data.length() + 1];
                            }
                            for (int i = 0; i < data.length(); i++) {
                                List<String> payList = new ArrayList<>();
                                payList.add(data.getJSONObject(i).getString("payment_code"));
                                payList.add(data.getJSONObject(i).getString("payment_title"));
                                // The title goes to the same index in paymentArr and paymentMap,
                                // keeping the two aligned for picker lookups.
                                paymentArr[i] =payList.get(1) ;
                                paymentMap.put(i, payList);

                            }


                            Log.i(TAG, "TGGGGG" + paymentMap.toString());
                            if(!functions.isWallet(getActivity()))
                            {
                                paymentArr[data.length()] =WalletPay;
                            }

                            // Hidden before the buttons are built, so a failure below leaves the
                            // dialog closed but the group empty.
                            pDialog4.hide();

                            // Clears the old buttons, so a cart reload after a promo code does not
                            // add duplicates.
                            mRadioGroup.removeAllViews();

                            // A wallet title in either of the two language spellings gets no radio
                            // button. A cash-on-delivery title gets one only while check_credit is
                            // "0". Any other title always gets one.
                            for (int i = 0; i < paymentArr.length; i++) {
                                if ((paymentArr[i].toString().equals("Payment Using Wallet") || (paymentArr[i].toString().equals("الدفع باستخدام المحفظة")))) {

                                } else {
                                    if ((paymentArr[i].toString().equals("Cash On Delivery") || (paymentArr[i].toString().equals("الدفع عند الاستلام")))) {
                                        if(check_credit.equals("0"))
                                        {
                                            mRadioButton = new RadioButton(getActivity());
                                            // The id is the array position (0 or more), so
                                            // getCheckedRadioButtonId returns -1 only when nothing
                                            // is checked.
                                            mRadioButton.setId(i);
                                            mRadioButton.setText(paymentArr[i]);
                                            mRadioButton.setTextColor(getResources().getColor(R.color.used_type_color));
                                            mRadioGroup.addView(mRadioButton);
                                        }
                                    } else
                                    {
                                        mRadioButton = new RadioButton(getActivity());
                                        mRadioButton.setId(i);
                                        mRadioButton.setText(paymentArr[i]);
                                        mRadioButton.setTextColor(getResources().getColor(R.color.used_type_color));
                                        mRadioGroup.addView(mRadioButton);
                                    }
                                }
                            }




                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog4.hide();
                        if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                    }
                }
        );
        pDialog4 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog4.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog4.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog4.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        AppSingleton.getInstance(getActivity()).addToRequestQueue(paymentReq, REQUEST_TAG);

    }

    /**
     * Attaches the place-order handler and the payment picker that opens when the payment field is
     * tapped.
     */
    void setOnClick() {
        placeOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOrder();
            }

        });
        // Builds the picker from paymentArr. A title is listed only if its code is free,
        // paypal_billing_agreement or cashondelivery, with a matching icon, or if it is the
        // trailing wallet entry; other codes are left out.
        paymentEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clears any cash-on-delivery override left by an earlier wallet choice before
                    // the user picks again.
                    free="";
                    final CountryPicker picker = CountryPicker.newInstance(getString(R.string.out_payment));
                    List<Country> data_list = new ArrayList<Country>();
                    count=0;
                    // count advances once per title, so paymentMap.get(count) is the method with
                    // that title; the entry past the server methods has no map entry.
                    for (String s : paymentArr){
                        try {
                            if (paymentMap.get(count).get(0).equals("free")){
                                data_list.add(new Country(s,s,s, R.drawable.paypal_ico));

                            }
                            else{
                                if (paymentMap.get(count).get(0).equals("paypal_billing_agreement")){
                                    data_list.add(new Country(s,s,s, R.drawable.paypal_ico));

                                }
                                else{
                                    if (paymentMap.get(count).get(0).equals("cashondelivery")){
                                        data_list.add(new Country(s,s,s, R.drawable.delivery_ico));

                                    }
                                }
                            }

                        }

                        catch (Exception e){
                            e.printStackTrace();
                            // the wallet entry has no payment map entry
                            if(!functions.isWallet(getActivity()))
                            {
                                data_list.add(new Country(s, s,s,R.drawable.wallet_ico));
                            }
                        }
                        count++;
                    }

                    picker.setCountriesList(data_list);
                    // Each entry was built with its title as name, code and dial code, so code
                    // here is the chosen title.
                    picker.setListener(new CountryPickerListener() {
                        @Override
                        public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                            try
                            {
                                // the wallet entry is appended last only when the wallet flag is unset
                                if(!functions.isWallet(getActivity()) && paymentArr[paymentArr.length-1].equals(code))
                             {
                                 showAmount();
                            }
                            else
                            {
                                // Shows the title at the position that functions.getIndex returns
                                // for the chosen title in paymentArr.
                                paymentEt.setText(paymentArr[functions.getIndex(paymentArr, code)]);
                            }
                                picker.dismiss();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();

                                // If the wallet check throws, the chosen title is still written to
                                // the field, but the picker stays open.
                                paymentEt.setText(paymentArr[functions.getIndex(paymentArr, code)]);
                            }

                        }
                    });
                    picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Entry point of the place-order button. It requires a checked payment button; with the wallet
     * switch on, it also requires the typed amount to be no larger than the balance.
     */
    void setOrder() {
        try {
                // -1 is RadioGroup's value for no checked button.
                if (mRadioGroup.getCheckedRadioButtonId() == -1)
                {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.alert)
                            .content(R.string.no_payment_msg)
                            .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                            .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                            .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                            .cancelable(true)
                            .positiveText(R.string.dialog_ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                }
                            })
                            .show();
                    // no radio buttons are checked
                }
                else
                {
                    if (!usewalletSWTCH.isChecked()) {
                        Accept_setOrder();
                    }

                                else
                                {
                                    // Always true here, since this branch is reached only when the
                                    // switch is on.
                                    if(usewalletSWTCH.isChecked())
                                    {
                                        try {
                                            // walletAmount may still be null if the wallet reply
                                            // failed; the parse then throws and the previous
                                            // balance is used.
                                            d_walletAmount=Double.parseDouble(walletAmount);

                                        }
                                        catch (Exception e)
                                        {
                                            e.getLocalizedMessage();
                                        }
                                        try {
                                            // the amount as typed, decimals and all, is held against the balance
                                            d_walletAmountET=Double.parseDouble(walletET.getText().toString());
                                        }
                                        catch (Exception e)
                                        {
                                            // an empty field asks for no wallet amount
                                            d_walletAmountET=0;
                                        }



                                        // Equal amounts pass, e.g. balance "20.0" with "20" typed
                                        // is accepted, while "25" brings the not-allowed alert.
                                        if(d_walletAmountET<=d_walletAmount )
                                        {
                                            Accept_setOrder();

                                        }
                                        else
                                        {

                                            new MaterialDialog.Builder(getActivity())
                                                    .title(R.string.alert)
                                                    .content(R.string.notAllowed_payment_msg)
                                                    .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                                                    .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                                                    .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                                                    .cancelable(true)
                                                    .positiveText(R.string.dialog_ok)
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {

                                                        }
                                                    })
                                                    .show();

                                        }

                                    }

                        }

                    // one of the radio buttons is checked
                }
        }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

    }
    /**
     * Resolves the payment code and phone number, then posts the order form built from the
     * arguments, cityMap, shippingMap and the wallet state. The reply goes to onResponse_setOrder.
     */
    void    Accept_setOrder()
    {
        try {

                // Maps the checked button's text back to its position by title; the first equal
                // title wins.
                for (int i = 0; i < paymentMap.size(); i++) {
                    if (paymentMap.get(i).get(1).equals(radioText)) {
                        paymentIndex = i;
                        break;
                    }
                }
                // A non-empty free value set by showAmount takes precedence over the checked
                // method's code.
                if (free.equals("")) {
                    paymentMeth = paymentMap.get(paymentIndex).get(0);

                } else {
                    paymentMeth = free;
                }
                Log.i(TAG, db.getUser().get("mobile").toString());
                Log.i(TAG, db.getUser().get("mobile").toString().substring(0, 3));
                Log.i(TAG, getString(R.string.cnt_code));


                // The first three characters of the stored mobile are compared with cnt_code. The
                // number is kept as is when they match and prefixed otherwise. A mobile shorter
                // than three characters throws here, and the outer catch drops the order.
                if (db.getUser().get("mobile").toString().substring(0, 3).equals(getString(R.string.cnt_code))) {
                    mNumber = db.getUser().get("mobile").toString();
                } else {
                    mNumber = getString(R.string.cnt_code) + db.getUser().get("mobile").toString();
                }

                // a one-word name has no last name
                String lastName = getArguments().getString("name").split(" ").length > 1 ? getArguments().getString("name").split(" ")[1] : "";
                // This URL is only logged; the request below sends the same fields as body
                // parameters to placeOrderURL.
                orderUrl = placeOrderURL + "?customer_id=" + db.getUser().get("customer_id").toString() + "&email=" + db.getUser().get("email").toString() + "&billing_firstname=" + getArguments().getString("name").split(" ")[0] +
                        "&billing_lastname=" + lastName + "&billing_street=" + getArguments().getString("address") + "&billing_city=" + cityMap.get(cityIndex).get(1) + "&billing_postcode=" + getArguments().getString("postal") +
                        "&billing_telephone=" + mNumber + "&billing_country_id=JO&billing_region=" + cityMap.get(cityIndex).get(1) + "&shipping_firstname=" + getArguments().getString("name").split(" ")[0]
                        + "&shipping_lastname=" + lastName + "&shipping_street=" + getArguments().getString("address") + "&shipping_city=" + cityMap.get(cityIndex).get(1) +
                        "&shipping_postcode=" + getArguments().getString("postal") + "&shipping_telephone=" + mNumber + "&shipping_country_id=JO&shipping_region=" + cityMap.get(cityIndex).get(1) + "&shipping_method=" + shippingMap.get(0).get(0) +
                        "&payment_method=" + paymentMeth;

                if (!credit_amount.equals("0"))
                    orderUrl += "&credit_amount=" + credit_amount;

                Map<String, String> params = new HashMap<String, String>();
                Log.i(TAG, orderUrl);
                params.put("customer_id", db.getUser().get("customer_id").toString());
                params.put("email", db.getUser().get("email").toString());
                params.put("billing_firstname", getArguments().getString("name").split(" ")[0]);
                params.put("billing_lastname", lastName);
                params.put("billing_street", getArguments().getString("address"));
                params.put("billing_city", cityMap.get(cityIndex).get(1));
                params.put("billing_postcode", getArguments().getString("postal"));
                params.put("billing_telephone", mNumber);
                params.put("billing_country_id", "JO");
                params.put("billing_region", cityMap.get(cityIndex).get(1));
                params.put("shipping_firstname", getArguments().getString("name").split(" ")[0]);
                params.put("shipping_lastname", lastName);
                params.put("shipping_street", getArguments().getString("address"));
                params.put("shipping_city", cityMap.get(cityIndex).get(1));
                params.put("shipping_postcode", getArguments().getString("postal"));
                params.put("shipping_telephone", mNumber);
                params.put("shipping_country_id", "JO");
                params.put("shipping_region", cityMap.get(cityIndex).get(1));
                // Only the first shipping method is sent; if the shipping reply has not arrived,
                // shippingMap is null and the outer catch drops the order.
                params.put("shipping_method", shippingMap.get(0).get(0));
                params.put("payment_method", paymentMeth);
                // With the switch on, the typed wallet amount is sent first.
                if (usewalletSWTCH.isChecked())
                params.put("credit_amount", walletET.getText().toString());
                Log.i(TAG, credit_amount);
                Log.i(TAG, params.toString());
                Log.i(TAG, params.get("payment_method"));


                // A credit set by the amount dialogs overwrites the typed one, e.g. field "5" and
                // credit_amount "10.0" send "10.0".
                if (!credit_amount.equals("0"))
                    params.put("credit_amount", credit_amount);


                // The language swap is applied to the endpoint before posting.
                AndroidNetworking.post(placeOrderURL.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()))
                        .addBodyParameter(params)
                        .setTag("testId")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Hidden on every path of the reply, including when
                                // onResponse_setOrder throws.
                                pDialog3.hide();
                                Log.i(TAG, response.toString());
                                try {

                                    onResponse_setOrder(response);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    pDialog3.hide();
                                }
                                try {
                                    pDialog3.hide();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(ANError error) {
                                Log.i(TAG, "" + error.getErrorCode());
                                Log.i(TAG, "" + error.getMessage());
                                Log.i(TAG, "" + error.getErrorBody());
                                Log.i(TAG, "" + error.getErrorDetail());
                                pDialog3.hide();
                                if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                            }
                        });
                // pDialog3 is created after the request is handed to the network library, and the
                // listeners hide this same field.
                pDialog3 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                pDialog3.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                pDialog3.setTitleText(getString(R.string.loading_msg));
                try {
                    pDialog3.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows pDialog5 and loads the member profile to fill walletAmount, which setOrder and
     * showAmount compare against.
     */
    void getWallet()
    {
        pDialog5 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog5.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog5.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog5.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        walletUrl = getWalletURl + "?customer_id=" + db.getUser().get("customer_id");
        walletReq = new StringRequest(Request.Method.POST, walletUrl.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String credit_value;


                            JSONObject info = new JSONObject(response);
                            // walletAmount changes only when success is 1; otherwise it keeps its
                            // earlier value, null at first.
                            if (info.getInt("success") == 1) {
                                credit_value = info.getJSONObject("profileDetails").getString("credit_value");
                                // Drops the last two characters of the returned credit value, e.g.
                                // "12.345" becomes "12.3"; a value shorter than two characters
                                // throws and the dialog stays up.
                                walletAmount = credit_value.substring(0, credit_value.length() - 2);
                                Log.i("walletAmount",walletAmount);



                            }

                            pDialog5.hide();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog5.hide();
                        if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                    }
                }
        );
        AppSingleton.getInstance(getActivity()).addToRequestQueue(walletReq, REQUEST_TAG);
    }
    /**
     * Asks how much of the total to pay from the wallet. Too much reopens the dialog; exactly the
     * total switches the order to the cash-on-delivery code with that credit; less opens showLast
     * for the rest.
     */
    void showAmount()
    {

        // Copies all but the last title, the wallet entry, e.g. 4 titles give a 3-entry payArr.
        payArr=new String[paymentArr.length-1];
        for(int i=0;i<paymentArr.length-1;i++)
        {
            payArr[i]=paymentArr[i];
        }
        String default_value="";
        // The input is prefilled with the total only when the balance covers it, e.g. total 17.0
        // and balance "20.0" give "17.0".
        try {
            if(totalPrice<=Double.parseDouble(walletAmount))
            {
                default_value=""+totalPrice;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        mDlg = new MaterialDialog.Builder(getActivity())
                .title(R.string.wallet_ammount_msg)
                .inputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER)
                .input("",default_value, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {



                        Log.i(TAG,walletAmount+"<"+input);
                        // Normalises input before parsing: "5" becomes "5.0", "5." becomes "5.0",
                        // "5.5" stays; empty input becomes ".0", which parses as 0.0.
                        if(!input.toString().contains("."))
                        {
                            tmp=input+".0";

                        }
                        else
                        {
                            if(input.toString().substring(input.length()-1,input.length()).equals("."))
                            {
                                tmp=input+"0";

                            }
                            else
                            {
                                tmp= ""+input;

                            }
                        }





                        // An amount above the balance shows an alert and reopens this dialog, so
                        // the user must enter a new value.
                        if(Double.parseDouble(walletAmount)<Double.parseDouble(tmp))
                        {

                            dialog.hide();
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.alert)
                                    .content(R.string.no_wallet_ammount_msg)
                                    .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                                    .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                                    .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                                    .cancelable(true)
                                    .positiveText(R.string.dialog_ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {

                                        }
                                    })
                                    .show();
                            showAmount();

                        }
                        else
                        {
                            // An amount above the order total shows an alert and reopens this
                            // dialog.
                            if (totalPrice<Double.parseDouble(tmp))
                            {
                                dialog.hide();
                                new MaterialDialog.Builder(getActivity())
                                        .title(R.string.alert)
                                        .content(R.string.above_ammount_msg)
                                        .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                                        .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                                        .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                                        .cancelable(true)
                                        .positiveText(R.string.dialog_ok)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                            }
                                        })
                                        .show();
                                showAmount();


                            }

                            else

                            {
                                // Exact equality with the computed total, e.g. total 17.0 and
                                // input "17" give tmp "17.0", which matches.
                                if (totalPrice==Double.parseDouble(tmp))
                                {
                                    credit_amount =tmp;

                                    // Checks the radio button whose text equals WalletPay, so
                                    // setOrder's check-for-a-selection passes.
                                    int count1 = mRadioGroup.getChildCount();
                                    ArrayList<RadioButton> listOfRadioButtons = new ArrayList<RadioButton>();

                                    for (int i=0;i<count1;i++) {
                                        RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(i);
                                        if ((radioButton.getText().equals(WalletPay)))
                                        {

                                            radioButton.setChecked(true);
                                        }
                                    }

                                    Log.d(TAG, "you have " +listOfRadioButtons.size() + " radio buttons");


                                    // Forces the cash-on-delivery code as payment_method in
                                    // Accept_setOrder, whichever button is checked.
                                    free="cashondelivery";

                                }
                                else
                                {
                                    // A smaller amount, e.g. 10.0 against 17.0, needs a second
                                    // method for the rest, chosen in showLast.
                                    if(totalPrice>Double.parseDouble(tmp) )
                                    {
                                        showLast();
                                        dialog.hide();
                                    }

                                }



                            }

                        }
                        dialog.hide();

                    }

                }).show();

    }
    /**
     * Opens a second picker without the wallet entry; choosing a method fills the payment field
     * and only then stores tmp as credit_amount.
     */
    void showLast()
    {


        // Closes the amount dialog before the second picker appears.
        mDlg.dismiss();

        final CountryPicker picker2 = CountryPicker.newInstance(getString(R.string.another_mssg));
        List<Country> data_list = new ArrayList<Country>();
        count=0;
        // Same filter as the first picker: only free, paypal_billing_agreement and cashondelivery
        // codes are listed, and lookup failures are just logged.
        for (String s : payArr){
            try {

                if (paymentMap.get(count).get(0).equals("free")){
                    data_list.add(new Country(s, s,s,R.drawable.paypal_ico));

                }
                else{
                    if (paymentMap.get(count).get(0).equals("paypal_billing_agreement")){
                        data_list.add(new Country(s, s,s,R.drawable.paypal_ico));

                    }
                    else{
                        if (paymentMap.get(count).get(0).equals("cashondelivery")){
                            data_list.add(new Country(s, s,s,R.drawable.delivery_ico));

                        }
                    }
                }

            }

            catch (Exception e){
                e.printStackTrace();
            }

            count++;
        }

        picker2.setCountriesList(data_list);
        picker2.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                paymentEt.setText(payArr[functions.getIndex(payArr, code)]);
                // credit_amount is set only on a selection, so dismissing this picker leaves the
                // earlier credit unchanged.
                credit_amount =tmp;
                picker2.dismiss();

            }
        });
        picker2.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");
    }

    /**
     * Passes false to functions.saveCodeCart when the fragment is destroyed, and logs any failure
     * instead of letting it escape.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            functions.saveCodeCart(getActivity(), false);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Makes the same call on every pause, so it also runs before onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        try{
            functions.saveCodeCart(getActivity(), false);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the promo-code row registers this listener, so other ids fall through.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add_promo_LinearLay:
                getPromoCode();
                break;
        }
    }

    /**
     * Shows a text dialog for a promo code; an empty entry shows the wrong-code toast and sends
     * nothing.
     */
    void getPromoCode(){
        new MaterialDialog.Builder(cnx)
                .title(R.string.enter_promo_code)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("","", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        try{
                            s_PromoCode = input.toString();
                            Log.i(TAG, s_PromoCode);
                            if(!s_PromoCode.equals("")){
                                sendQRPromoCode();
                            }else {
                                Toast.makeText(FacebookSdk.getApplicationContext(), getString(R.string.wrong_promo_code), Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }).show();
    }
    /**
     * Posts customer_id and the code behind a non-cancelable progress dialog. It reuses pDialog1,
     * which getCart later replaces with its own dialog.
     */
    void sendQRPromoCode() {
        pDialog1 = new SweetAlertDialog(cnx, SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(cnx.getString(R.string.loading_msg));
        pDialog1.setCancelable(false);
        pDialog1.show();
        customer_id = db.getUser().get("customer_id").toString();


        Log.i("AndroidNetworking2", s_PromoCode);
        try{
            AndroidNetworking.post(getPromoCodeURL.replace("en", new DBConHelper(cnx).getLang().get("lang_name").toString()))

                    .addBodyParameter("customer_id", customer_id)
                    .addBodyParameter("code", s_PromoCode)
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            onResponse_sendQRPromoCode(response);
                        }
                        @Override
                        public void onError(ANError error) {
                            pDialog1.hide();
                            if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                        }
                    });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Keeps the reply in jsOb. On success 1 it reloads the cart so discounts appear; any other
     * value shows the wrong-code toast. A parse failure returns without a message.
     */
    private void onResponse_sendQRPromoCode(JSONObject jsOb) {
        try{
            pDialog1.hide();
            try {
                Log.i(TAG,"here google");
                this.jsOb = jsOb;
                Log.i(TAG,this.jsOb.toString());
                if(this.jsOb.getInt("success") == 1){
                    Log.i(TAG,"here 1");

                }else {
                    Toast.makeText(FacebookSdk.getApplicationContext(), getString(R.string.wrong_promo_code), Toast.LENGTH_SHORT).show();
                    return;
                }

            }
            catch(Exception e){
                e.printStackTrace();
                return;
            }
        }
        catch (Exception e){
            e.printStackTrace();
            return;
        }
        try{
            // getCart rebuilds cartMap, the payment buttons and the order list with the discounted
            // values.
            getCart();
        }
        catch (Exception e){

        }

    }

    /**
     * On success 1 it reads the order id from the first OrderInformation entry and shows it.
     * Otherwise it hides the progress dialog and shows the server's message. A missing key throws
     * JSONException to the caller.
     */
    private void onResponse_setOrder(JSONObject response) throws JSONException {
        if (response.getInt("success") == 1) {
            String orderId = response.getJSONArray("OrderInformation").getJSONObject(0).getString("orderid");

            new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText(getString(R.string.success_msg))
                    .setContentText(getString(R.string.order_number) + " " + orderId)
                    .setConfirmText(getString(R.string.gus_alert_ok))
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Passes false to functions.saveWallet before restarting MainActivity
                            // and finishing the current activity.
                            functions.saveWallet(getActivity(),false);
                            sDialog.dismissWithAnimation();
                            mainActivity = new Intent(getActivity(), MainActivity.class);

                            startActivity(mainActivity);
                            getActivity().finish();
                        }
                    })
                    .show();

        } else {
            pDialog3.hide();
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.alert)
                    .content(response.getString("message"))
                    .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                    .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .cancelable(true)
                    .positiveText(R.string.dialog_ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                        }
                    })
                    .show();
        }
    }
    /**
     * Reloads the cart after a promo code. It always rebuilds the list and starts getPayment
     * again, ignores the num count, and swallows setOrderData failures.
     */
    public void getCart() {

        getUrl = getCartURL+"?customer_id="+db.getUser().get("customer_id").toString()+"&email="+db.getUser().get("email").toString();
        // only the language path segment is swapped, so the query values stay untouched
        cartStrReq = new StringRequest(Request.Method.POST, getUrl.replace("/en/", "/" + new DBConHelper(getActivity()).getLang().get("lang_name").toString() + "/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray Cart = obj.getJSONArray("CartProduct");
                            JSONArray Cart_itmes = Cart.getJSONObject(0).getJSONArray("cart_itmes");
                            check_credit=Cart.getJSONObject(0).getString("check_credit");
                            // Called again so the payment buttons reflect the new check_credit
                            // value.
                            getPayment();
                            String subtotal_with_discount=Cart.getJSONObject(0).getString("subtotal_with_discount");

                            Log.i(TAG, Cart_itmes.toString());
                            cartMap = new HashMap<>();
                            for (int i = 0; i < Cart_itmes.length(); i++) {
                                num++;
                                List<String> cartList = new ArrayList<>();

                                cartList.add(Cart_itmes.getJSONObject(i).getString("quote_id"));
                                cartList.add(Cart_itmes.getJSONObject(i).getString("created_at"));
                                cartList.add(Cart_itmes.getJSONObject(i).getString("product_id"));
                                cartList.add(Cart_itmes.getJSONObject(i).getString("product_name"));
                                cartList.add(Cart_itmes.getJSONObject(i).getString("thumbnail"));
                                cartList.add(Cart_itmes.getJSONObject(i).getString("sku"));
                                cartList.add(Cart_itmes.getJSONObject(i).getInt("qty") + "");
                                cartList.add(Cart_itmes.getJSONObject(i).getString("unit_price"));
                                cartList.add(Cart_itmes.getJSONObject(i).getString("final_price"));
                                cartList.add(Cart_itmes.getJSONObject(i).getString("options"));
                                cartList.add(subtotal_with_discount);

                                cartMap.put(i, cartList);

                            }
                            Log.i(TAG, String.valueOf(num));
                            Log.i(TAG, String.valueOf(cartMap.size()));

                            try{
                                pDialog1.hide();
                                setOrderData();
                            }
                            catch (Exception e){

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Final guard so the progress dialog closes even when parsing failed
                        // above.
                        if (pDialog1.isShowing()) {
                            pDialog1.hide();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog1.hide();
                        if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                    }
                }
        );


        pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog1.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        AppSingleton.getInstance(getActivity()).addToRequestQueue(cartStrReq, REQUEST_TAG);
    }

    /**
     * The switch only enables or disables the amount field; setOrder and Accept_setOrder read the
     * typed value only while it is on.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
        {
            walletET.setEnabled(true);

        }
        else
        {
            walletET.setEnabled(false);


        }
    }
}
