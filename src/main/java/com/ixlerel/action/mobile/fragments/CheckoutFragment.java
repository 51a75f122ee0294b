/*
 * Collects the delivery details for an order and hands them to PlaceOrderFragment. onCreateView
 * prefills the name from the stored user, wires the click listeners, then calls getCity().
 * getCity() posts the user's id and email and fills cityMap (id, city_en, city_ar and price per
 * city) and cityArr (names in the current language) for the city picker. Picking a city stores its
 * index in num. The proceed button checks the fields, then sends the name, address, postal code,
 * the chosen city's city_en name and the whole cityMap as the next fragment's arguments.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CheckoutFragment extends Fragment
{
    public static final String TAG = "CHECKOUTFRAG";
    private static final String REQUEST_TAG = "CHECKOUTFRAGMENT";
    private StringRequest cityReq;
    /**
     * Index 0 is the name, 1 the address, 2 the postal code and 3 the city; the proceed check
     * walks them in this order.
     */
    private EditText[] etArr;
    private LinearLayout[] tblArr;
    // empty until the city list arrives, so the picker opens empty rather than failing
    private String[] cityArr = new String[0], paymentArr;
    private Button ProceedBtn;
    private DBConHelper db;
    /**
     * The key is the city's position in the reply and in cityArr; each list holds id, city_en,
     * city_ar and price.
     */
    private Map<Integer, List<String>> cityMap;
    /**
     * Index of the chosen city in both cityArr and cityMap; it stays 0 until the user picks one.
     */
    private int num;
    private String cityURL = "https://shop.example/index.php/en/appdata/cart/getcityshipping";
    private TextView barTitle;

    private SweetAlertDialog pDialog1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_checkout, container, false);
        etArr = new EditText[4];
        etArr[0] = v.findViewById(R.id.outUser);
        etArr[1] = v.findViewById(R.id.outAddress);
        etArr[2] = v.findViewById(R.id.outPostal);
        etArr[3] = v.findViewById(R.id.outCity);
        // TYPE_NULL keeps the keyboard from typing into the city field, so its text comes only
        // from the picker, while the field stays focusable and clickable.
        etArr[3].setRawInputType(InputType.TYPE_NULL);
        etArr[3].setFocusable(true);
        etArr[3].setLongClickable(false);


        tblArr = new LinearLayout[1];

        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_checkout));
        try
        {
            // If the font asset cannot be loaded, the catch leaves the title in its default
            // typeface.
            Typeface myCustomFont = Typeface.createFromAsset(getContext().getAssets(),"fontawesome-webfont.ttf");
            barTitle.setTypeface(myCustomFont);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        functions.setTitleSize(getActivity(),barTitle);
        tblArr[0] = v.findViewById(R.id.cityTbl);




        ProceedBtn = v.findViewById(R.id.ProceedBtn);

        db = new DBConHelper(getActivity());


        setData();
        setOnClick();
        getCity();

        return v;
    }

    void setOnClick()
    {
        // The city field and the cityTbl row open the same picker, and both write the shown name
        // and its index.
        etArr[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.out_city))
                        .items(cityArr)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // which is the row index in cityArr, and cityMap uses the same
                                // index, so num later selects the matching id and price.
                                etArr[3].setText(cityArr[which]);
                                num = which;

                            }
                        })
                        .show();
            }
        });
        tblArr[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(getString(R.string.out_city))
                        .items(cityArr)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                etArr[3].setText(cityArr[which]);
                                num = which;
                            }
                        })
                        .show();
            }
        });
        ProceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The loop stops at the first empty field. The city field (3) is exempt while the
                // city list is loaded, and the order is built only once i reaches the last index.
                for (int i = 0 ; i < etArr.length ; ++i)
                {
                    // With the list loaded and no city picked, num is still 0, so the first city
                    // in the reply is the one sent.
                    if(etArr[i].getText().toString().isEmpty() && (i != 3 || cityMap == null))
                    {
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.alert)
                                .content(R.string.fill_all_msg)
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
                        break;
                    }
                    else if(i == etArr.length-1)
                    {
                        Bundle data = new Bundle();
                        data.putString("name",etArr[0].getText().toString());
                        data.putString("address",etArr[1].getText().toString());
                        data.putString("postal",etArr[2].getText().toString());
                        Log.i(TAG,cityMap.get(num).get(1));
                        // The city is sent as its city_en name whatever the display language,
                        // since index 1 of each cityMap list holds that field.
                        data.putString("city",cityMap.get(num).get(1));
                        // The whole cityMap goes along with the chosen name, not just the picked
                        // entry.
                        data.putSerializable("cityMap", (Serializable) cityMap);


                       Log.i(TAG,cityMap.toString());
                        PlaceOrderFragment plcOrdFR = new PlaceOrderFragment();
                        plcOrdFR.setArguments(data);
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();

                        // The fragment is tagged PLCEORDERRFGRG, and the back stack entry lets
                        // Back return to this form.
                        ft.replace(R.id.fragment_cont, plcOrdFR, "PLCEORDERRFGRG");
                        ft.addToBackStack("PlaceORder1");
                        ft.commit();

                    }
                }
            }
        });
    }

    void setData()
    {
        // Only the name field is prefilled, from the stored user's username; address and postal
        // code start empty.
        etArr[0].setText(db.getUser().get("username").toString());
    }


    void getCity()
    {
        // The "en" in the URL is replaced by the stored language name, and the user's customer_id
        // and email are sent as form fields.
        AndroidNetworking.post(cityURL.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()))
                .addBodyParameter("customer_id",db.getUser().get("customer_id").toString())
                .addBodyParameter("email",db.getUser().get("email").toString())
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response)
                    {
                        try
                        {
                            cityMap = new HashMap<>();
                            // cityArr is replaced with an array sized to the reply, so the picker
                            // lists exactly the cities received.
                            cityArr = new String[response.length()];
                            for (int i = 0; i < response.length(); i++) {
                                List<String> data = new ArrayList<>();

                                data.add(response.getJSONObject(i).getString("id"));
                                data.add(response.getJSONObject(i).getString("city_en"));
                                data.add(response.getJSONObject(i).getString("city_ar"));
                                data.add(response.getJSONObject(i).getString("price"));


                                // The shown name is read from the key "city_" plus the language
                                // name, so "en" reads city_en and "ar" reads city_ar.
                                cityArr[i] = response.getJSONObject(i).getString("city_"+db.getLang().get("lang_name"));
                                cityMap.put(i,data);
                            }
                            // The dialog is hidden once the loop has stored every city.
                            pDialog1.hide();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        pDialog1.hide();
                        // isAdded() keeps the toast from running after the fragment has left its
                        // activity.
                        if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                    }
                });

        // The progress dialog is built after the request is queued; the listeners that hide it run
        // when the reply or the error comes back.
        pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(getString(R.string.loading_msg));
        try
        {
            pDialog1.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

}
