/*
 * Loads one page of products from a server and shows them in a two-column grid, or in a one-column
 * list with extra seller fields when the stored category id is "16". onViewCreated reads the
 * page's arguments, binds views and listeners, then getSub posts a request whose JSON reply is
 * parsed into subMap, a map from row index to a list of string fields in a fixed order. setData
 * turns subMap into the parallel lists tData, itemId, isFave and usedData and picks the adapter.
 * Typing in the search field filters subMap by product name and rebuilds those lists from the
 * matches. A reply with no products becomes a single row holding "null", which setData treats as
 * empty.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.recTabsAdapter;
import com.ixlerel.action.mobile.adapters.usedAdapter;
import com.ixlerel.action.mobile.item.UrlItem;
import com.ixlerel.action.mobile.item.tabsItem;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;
import com.xw.repo.XEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views are bound in onViewCreated. tData, itemId, isFave and usedData are rebuilt together by
 * setData and handed as a set to the adapters, so they must be changed together.
 */
public class TabsPagerFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the page number, read back into pageNum.
     */
    public static final String ARG_PAG = "arg_page";
    private static final String TAG = "TabsPagerFragment";
    private FloatingActionButton showSerUsedBtn;
    private ImageButton locSerUsedBtn;
    private LinearLayout SerLinerUsed;
    private XEditText serBarUsedTxt;
    private RecyclerView recTabs;
    private DBConHelper db;
    private String catId;
    private List<tabsItem> tData;
    private StringRequest stringRequest;
    private List<String> itemId;
    private List<String> isFave;
    /**
     * Holds the four extra fields of a row (indexes 17 to 20 of its field list), handed to
     * usedAdapter.
     */
    SparseArray<ArrayList<String>> usedData;
    /**
     * Row index to field list, filled by getSub in this order: 0 product_id, 1 product_name, 2
     * product_type, 3 sku, 4 price, 5 final_price, 6 minimal_price, 7 special_price, 8 weight, 9
     * image, 10 small_image, 11 thumb_image, 12 special_from_date, 13 special_to_date, 14
     * short_description, 15 is_favorite, 16 is_saleable, then the optional 17 to 20. It stays null
     * until the first reply arrives.
     */
    private Map<Integer, List<String>> subMap;
    /**
     * Read from the "urlArr" argument; the entry at pgNum supplies both the request url and the
     * catId passed to usedAdapter.
     */
    private SparseArray<UrlItem> urlArr;
    private SweetAlertDialog pDialog;
    private int pos;
    private int ps;
    private int pgNum;
    private int pageNum;
    private LinearLayout recycleViewDataLayout;
    private TextView noDataTV;

    /**
     * Only ARG_PAG is set here. onViewCreated also reads "urlArr", "ps", "pgNum" and "catId", so
     * the caller must add them to the arguments. Without "urlArr", getSub throws before any
     * request is sent, and onViewCreated's catch swallows it.
     */
    public static TabsPagerFragment newInstance(int page) {
        TabsPagerFragment fragment = new TabsPagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAG, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tabs_pager_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The whole setup is one try, so a failure at any step skips the remaining steps and is
        // only printed.
        try {
            // Created once per view; getSub shows it, and the response and error callbacks hide
            // it.
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(getString(R.string.loading_msg));

            db = new DBConHelper(getActivity());
            urlArr = getArguments().getSparseParcelableArray("urlArr");

            // Both pos and ps are read from the same "ps" key.
            pos = getArguments().getInt("ps");
            ps = getArguments().getInt("ps");
            Bundle bundle = getArguments();
            pageNum = bundle.getInt(ARG_PAG);
            pgNum = getArguments().getInt("pgNum");
            catId = bundle.getString("catId");
            catId = getArguments().getString("catId");

            recTabs = view.findViewById(R.id.tabsRec);
            showSerUsedBtn = view.findViewById(R.id.showSerUsedBtn);
            locSerUsedBtn = view.findViewById(R.id.locSerUsedBtn);
            serBarUsedTxt = view.findViewById(R.id.serBarUsedTxt);
            locSerUsedBtn = view.findViewById(R.id.locSerUsedBtn);
            SerLinerUsed = view.findViewById(R.id.SerLinerUsed);
            noDataTV = view.findViewById(R.id.noDataTV);
            recycleViewDataLayout = view.findViewById(R.id.recycleViewDataLayout);
            // Must run after the findViewById calls, because the listeners use showSerUsedBtn,
            // SerLinerUsed and serBarUsedTxt.
            setClick();
            recTabs.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recTabs.setHasFixedSize(true);

            // The lists are created empty before the request, because the reply calls setData with
            // resetData false, which appends to them rather than replacing them.
            tData = new ArrayList<>();
            itemId = new ArrayList<>();
            isFave = new ArrayList<>();
            usedData = new SparseArray<>();
            // The request is asynchronous, so the grid stays empty until the reply arrives.
            getSub();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setClick() {
        try {
            showSerUsedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The button gives way to the search bar. The bar slides in from the left when
                    // the stored language name is "ar", otherwise from the right.
                    showSerUsedBtn.setVisibility(View.INVISIBLE);
                    SerLinerUsed.setVisibility(View.VISIBLE);
                    if (db.getLang().get("lang_name").equals("ar")) {
                        YoYo.with(Techniques.SlideInLeft)
                                .duration(400)
                                .repeat(0)
                                .playOn(SerLinerUsed);
                    } else {
                        YoYo.with(Techniques.SlideInRight).duration(400)
                                .repeat(0)
                                .playOn(SerLinerUsed);
                    }

                }
            });

            serBarUsedTxt.setOnXTextChangeListener(new XEditText.OnXTextChangeListener() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Every change to the text filters the whole subMap again.
                    searchData(charSequence.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * resetData true (from searchData) starts fresh lists, so the filtered rows replace the shown
     * ones. False (from the reply) appends to the lists made in onViewCreated.
     */
    private void setData(Map<Integer, List<String>> subMap, boolean resetData) {
        try {
            if (resetData) {
                tData = new ArrayList<>();
                itemId = new ArrayList<>();
                isFave = new ArrayList<>();
                usedData = new SparseArray<>();
            }
            for (int i = 0; i < subMap.size(); i++) {

                // Row 0's first field is compared with the "null" marker that getSub stores when
                // the reply has no products. In that case the map has one row, so the loop runs
                // once and shows the no-item dialog instead of adding a row.
                if (!subMap.get(0).get(0).equals("null")) {
                    String strData = "";
                    try {
                        Log.i(TAG, "strData->" + subMap.get(i).get(5));
                        // For example, final_price "120.0000" has length 8, so strInd is 6 and
                        // strData becomes "120.00". Without ".0000", the raw price (field 4) is
                        // shown instead.
                        int strInd = subMap.get(i).get(5).length() - 2;
                        if (subMap.get(i).get(5).contains(".0000")) strData = subMap.get(i).get(5).substring(0, strInd);
                        else strData = subMap.get(i).get(4);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If field 5 holds ".0000", the fallback stores an empty price string.
                        if (subMap.get(i).get(5).contains(".0000")) strData = subMap.get(i).get(5).substring(0, 0);
                    }

                    // itemId and isFave both receive field 0, the product id.
                    itemId.add(subMap.get(i).get(0));
                    isFave.add(subMap.get(i).get(0));
                    // Fields 17 to 20 exist only when all four optional keys were parsed.
                    // Otherwise get throws, the empty catch skips the row, and that row has no
                    // usedData entry.
                    try {
                        ArrayList<String> usData = new ArrayList<>();
                        usData.add(subMap.get(i).get(17));
                        usData.add(subMap.get(i).get(18));
                        usData.add(subMap.get(i).get(19));
                        usData.add(subMap.get(i).get(20));
                        // Keyed by the row, as the adapter reads it by the row's position.
                        usedData.put(i, usData);
                    } catch (Exception e) {
                    }

                    // Each row is built from the name (1), the price string, special_price (7,
                    // which is "" when the server sent "0") and image (9).
                    tData.add(new tabsItem(subMap.get(i).get(1), strData, subMap.get(i).get(7), subMap.get(i).get(9)));
                } else {
                    // The dialog's OK button only closes it; nothing else changes.
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.alert)
                            .content(R.string.no_item_msg)
                            .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                            .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                            .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                            .cancelable(true)
                            .positiveText(R.string.dialog_ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                }
                            }).show();
                }
            }

            try {
                Log.i(TAG, "catId1=" + functions.getCatId(getActivity()));
                // The category id returned by functions.getCatId, not the catId argument, chooses
                // the layout: "16" gets usedAdapter in one column, any other id gets
                // recTabsAdapter in the two-column grid. After a search the show-search button
                // stays hidden; after a load it is shown.
                if (functions.getCatId(getActivity()).equals("16")) {
                    Log.i(TAG, "usedData=" + usedData.toString());
                    setUsedData(subMap);
                    if (resetData) {
                        showSerUsedBtn.setVisibility(View.GONE);
                    } else {
                        showSerUsedBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    recTabsAdapter adapter = new recTabsAdapter(getActivity(), tData, getArguments().getInt("pgNum"), subMap);
                    recTabs.setAdapter(adapter);
                }
            } catch (Exception e) {
                // If the category check or the used-list path throws, the grid adapter is set as a
                // fallback.
                e.printStackTrace();
                recTabsAdapter adapter = new recTabsAdapter(getActivity(), tData, getArguments().getInt("pgNum"), subMap);
                recTabs.setAdapter(adapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the no-item dialog, then empties usedData and tData and hands usedAdapter an empty
     * map. itemId and isFave are left as they are.
     */
    private void setEmptyData() {
        try {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.alert)
                    .content(R.string.no_item_msg)
                    .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                    .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .cancelable(true)
                    .positiveText(R.string.dialog_ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                        }
                    }).show();
            usedData.clear();
            tData.clear();
            setUsedData(new HashMap<Integer, List<String>>());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the two-column layout manager with a one-column one, then passes the parallel lists
     * and the catId of urlArr's pgNum entry to usedAdapter.
     */
    private void setUsedData(Map<Integer, List<String>> subMap) {
        try {
            recTabs.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            usedAdapter adapter = new usedAdapter(getActivity(), tData, subMap, getArguments().getInt("pgNum"), itemId, isFave, functions.getTabTitle(getActivity()), usedData, urlArr.get(pgNum).getCatId());
            Log.i("tData", String.valueOf(tData));
            recTabs.setBackgroundColor(getResources().getColor(R.color.used_back_color));
            recTabs.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String.replace swaps every "en" in the page's url for the stored language name, e.g.
     * ".../en/list" becomes ".../ar/list".
     */
    public void getSub() {
        try {
            // The show is wrapped on its own, so a failure to show the dialog does not stop the
            // request from being sent.
            try {
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, "catId=" + catId);
            stringRequest = new StringRequest(Request.Method.POST, urlArr.get(pgNum).getUrlStr().replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.i(TAG, "response=" + response.toString());
                                Log.i("stringRequest", String.valueOf(stringRequest));
                                // The reply must be a JSON object. A missing or JSON-null
                                // "products" key leads to the single "null" marker row.
                                JSONObject jObj = new JSONObject(response);
                                subMap = new HashMap<Integer, List<String>>();
                                if (!jObj.isNull("products")) {
                                    JSONArray products = jObj.getJSONArray("products");
                                    // Each required key is read with getString, which throws if
                                    // the key is missing. The outer catch then shows the failure
                                    // text and never calls setData with the partial map.
                                    for (int i = 0; i < products.length(); i++) {
                                        List<String> subList = new ArrayList<String>();
                                        Log.i("TabsPagerFragment", products.getJSONObject(i).getString("product_name"));
                                        subList.add(products.getJSONObject(i).getString("product_id"));
                                        subList.add(products.getJSONObject(i).getString("product_name"));
                                        subList.add(products.getJSONObject(i).getString("product_type"));
                                        subList.add(products.getJSONObject(i).getString("sku"));
                                        // The price is kept as the raw string, with its
                                        // decimals.
                                        if (products.getJSONObject(i).getString("price").contains(".0000")) {
                                            subList.add(products.getJSONObject(i).getString("price"));
                                        } else {
                                            subList.add(products.getJSONObject(i).getString("price"));
                                        }
                                        subList.add(products.getJSONObject(i).getString("final_price"));
                                        subList.add(products.getJSONObject(i).getString("minimal_price"));
                                        if (products.getJSONObject(i).getString("special_price").equals("0"))
                                            subList.add("");
                                        else
                                            subList.add(products.getJSONObject(i).getString("special_price"));
                                        subList.add(products.getJSONObject(i).getString("weight"));
                                        subList.add(products.getJSONObject(i).getString("image"));
                                        subList.add(products.getJSONObject(i).getString("small_image"));
                                        subList.add(products.getJSONObject(i).getString("thumb_image"));
                                        subList.add(products.getJSONObject(i).getString("special_from_date"));
                                        subList.add(products.getJSONObject(i).getString("special_to_date"));
                                        subList.add(products.getJSONObject(i).getString("short_description"));
                                        subList.add(products.getJSONObject(i).getString("is_favorite"));
                                        subList.add(products.getJSONObject(i).getString("is_saleable"));
                                        // The four optional keys are read in order, and a missing
                                        // one stops the rest. For example, a missing
                                        // contact_seller leaves 19 fields, so setData's get(19)
                                        // throws and the row gets no usedData entry.
                                        try {
                                            subList.add(products.getJSONObject(i).getString("review_number"));
                                            subList.add(products.getJSONObject(i).getString("number_image"));
                                            subList.add(products.getJSONObject(i).getString("contact_seller"));
                                            subList.add(products.getJSONObject(i).getString("city_seller"));
                                        } catch (Exception e) {
                                        }
                                        subMap.put(i, subList);
                                        // These are set on every product, but the result is the
                                        // same as setting them once when at least one product
                                        // exists.
                                        noDataTV.setVisibility(View.GONE);
                                        recycleViewDataLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    List<String> subList = new ArrayList<String>();
                                    subList.add("null");
                                    subMap.put(0, subList);
                                    Log.i(TAG, "is null");
                                    noDataTV.setVisibility(View.VISIBLE);
                                    recycleViewDataLayout.setVisibility(View.GONE);
                                }
                                // The progress dialog is hidden before the list is rebuilt, and
                                // on a reply it can't read or a failed request.
                                pDialog.hide();
                                // The reply's rows are added to the lists created in
                                // onViewCreated, not swapped in for them.
                                setData(subMap, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any parse or field error shows the failure text in place of the
                                // list.
                                pDialog.hide();
                                noDataTV.setText(R.string.fail_msg);
                                noDataTV.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP failure shows the network error text instead.
                    pDialog.hide();
                    noDataTV.setText(R.string.neterr_msg);
                    noDataTV.setVisibility(View.VISIBLE);
                }
            });
            // The request goes into the shared queue under a fixed tag string.
            AppSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "asdasdas");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            recTabs.destroyDrawingCache();
            // The rows go with the view; onViewCreated's getSub loads them again. If no response
            // has arrived yet, subMap is null and the call throws inside the catch.
            subMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Only the drawing cache is dropped; nothing is written to outState beyond the
            // superclass's state.
            recTabs.destroyDrawingCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the key as a case-insensitive substring of field 1 and renumbers the matches from 0,
     * so setData can read them by contiguous index. For example, rows "Red Car", "Blue Bike" and
     * "red hat" with key "RED" become 0 "Red Car" and 1 "red hat". An empty key matches every row.
     */
    void searchData(String key) {
        try {
            Map<Integer, List<String>> subList2 = new HashMap<Integer, List<String>>();
            // Before the first reply subMap is null, and after an empty reply its only row has no
            // field 1. Either way an exception is caught and the list is left as it is.
            int size = subMap.size();
            for (int i = 0; i < size; i++) {
                List<String> modelList = subMap.get(i);
                Log.i("SERRRRRRR", key + "==" + modelList.get(1));
                if (modelList.get(1).toLowerCase().contains(key.toLowerCase())) {
                    subList2.put(subList2.size(), modelList);
                }
            }
            // No matches gives an empty map, so setData's loop adds nothing and the adapter is set
            // with empty lists.
            setData(subList2, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
