/*
 * Builds the home screen from three separate server loads that onCreateView starts one after
 * another: a banner pager that advances on a timer, a two-column grid of categories with their
 * subcategories, and a horizontal list of offer products. Each load posts a Volley StringRequest
 * through AppSingleton's queue and parses the JSON reply into integer-keyed maps of string lists.
 * It then turns those maps into item lists and gives them to a newly built adapter. The category
 * and offer URLs take the stored language name from DBConHelper in place of "en". The loads use
 * separate request, map and dialog fields, so their replies can arrive in any order.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.bumptech.glide.Glide;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.bannerAdapter;
import com.ixlerel.action.mobile.adapters.horizOfferAdapter;
import com.ixlerel.action.mobile.adapters.recCatAdapter;
import com.ixlerel.action.mobile.item.gridCatItem;
import com.ixlerel.action.mobile.item.horizItem;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.tools.GridViewWithHeaderAndFooter;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each of the three loads below opens its own progress dialog and closes it when its own reply
 * arrives or its request fails.
 */
@SuppressWarnings("all")
public class HomeFragment extends Fragment {

    public static final String TAG = "HOME";
    public static final String REQUEST_TAG = "HOMEFRAGE";
    /**
     * Text size of the activity's title bar, read in onCreateView before setTitleSize runs; being
     * static, it holds the value from the most recent view creation.
     */
    public static float barSize;
    private TextView spOffer, barTitle;
    /**
     * One request per load: strReq for the banner, strReqG for the category grid, strReqH for the
     * offers.
     */
    private StringRequest strReq, strReqG, strReqH;
    private ImageLoader imgLOAD, imgLOADG, imgLOADH;
    /**
     * imgArr is the list object given to every bannerAdapter, so bitmaps appended to it later
     * reach the pager through notifyDataSetChanged.
     */
    private ArrayList<Bitmap> imgArr, imgArrH, imgArrG;
    /**
     * num counts banner bitmaps that arrived non-null and is compared with urlImg.length;
     * hItemSize is the number of offer products and bounds the loop in getImageHoirz.
     */
    private int num, count, num2, hItemSize;
    /**
     * Full banner image URLs, each made of imgPATH plus a file name from the banner reply.
     */
    private String[] urlImg;
    private String imgURL = "https://store.example/app/store-api/shop/api/api.php?type=api&action=image&token_id=YOUR_TOKEN_ID";
    /**
     * nm holds the possibly shortened product name of the offer item that getImageHoirz is
     * building.
     */
    private String imgPATH = "https://store.example/app/store-api/shop/admin/img/", nm;
    private String categoriesURL = "https://store.example/index.php/en/appdata/index/newcategories";
    private String SpecialURL = "https://store.example/index.php/en/appdata/index/offer";
    private static int currentPage;
    /**
     * Static, so the most recently created view's pager replaces it for every instance, and the
     * timer task in move reads it at each tick.
     */
    private static ViewPager mPager;
    /**
     * gridMap maps a category key to [id, name, image URL]; hoirzMap maps an offer position to
     * that product's fields in a fixed index order.
     */
    private Map<Integer, List<String>> gridMap, hoirzMap;
    /**
     * Maps a category key to its subcategories, each keyed by position as [id, name, image URL],
     * or to {0: ["null"]} when the category has no subcategories.
     */
    private Map<Integer, Map<Integer, List<String>>> gridDataMap;
    private Timer timer;
    private List<gridCatItem> catData;
    private List<horizItem> hoirzData;
    private GridViewWithHeaderAndFooter grid;
    private RecyclerView recView, recHoriz;
    private recCatAdapter recAdp;
    private DBConHelper db;
    private horizOfferAdapter horizAdp;
    /**
     * pDialog covers the banner load, pDialog1 the category grid and pDialog2 the offers.
     */
    private SweetAlertDialog pDialog, pDialog1, pDialog2,pDialog3;
    private bannerAdapter adp;
    private final Handler handler = new Handler();

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Reset so that a recreated view counts banner arrivals from zero; move starts only when
        // num reaches the URL count.
        num2 = 0;
        num = 0;
        count = 0;
        // The title TextView belongs to the host activity's layout, not this fragment's, so it is
        // found through getActivity().
        barTitle =getActivity().findViewById(R.id.barTitle);
        barSize=barTitle.getTextSize();
        barTitle.setText(getString(R.string.bar_title_home));
        functions.setTitleSize(getActivity(),barTitle);
        // Glide's in-memory cache is dropped before this screen loads its images.
        Glide.get(getActivity()).clearMemory();
        mPager = rootView.findViewById(R.id.homePagerBanner);
        recView = rootView.findViewById(R.id.recHome);
        recView.setHasFixedSize(true);
        recView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // catData and the two maps may still be null here; getImageG replaces this adapter once
        // the categories arrive.
        recAdp = new recCatAdapter(getActivity(), catData, gridDataMap, gridMap);
        recView.setAdapter(recAdp);
        recHoriz = rootView.findViewById(R.id.horzList);
        recHoriz.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        RecyclerViewHeader header = rootView.findViewById(R.id.homeHeader);
        // The header view from the layout is attached to the category grid and scrolls with it.
        header.attachTo(recView);
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        // Any exception from show() is printed and the loads still start, just without a visible
        // dialog.
        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        spOffer = rootView.findViewById(R.id.tvSpOffer);
        db = new DBConHelper(getActivity());
        Log.i(TAG, db.getUser().toString());
        // If the stored user has no customer_id, the exception is printed and saveUserId is
        // skipped.
        try {
            functions.saveUserId(getActivity(), db.getUser().get("customer_id").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The three requests are queued back to back without waiting for one another.
        imgPath();
        gridImgPath();
        hoirzImgPath();
        return rootView;
    }

    /**
     * Only a status of "200", compared as a string, leads to the image fetch. Each name is
     * appended to imgPATH, so "a.jpg" becomes imgPATH + "a.jpg". pDialog is hidden once the
     * reply is read, whatever it holds, or when the request fails.
     */
    void imgPath() {
        strReq = new StringRequest(Request.Method.POST, imgURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // a reply that comes after the fragment has left its activity is dropped
                if (getActivity() == null) return;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("status").equals("200")) {
                        JSONArray arr = json.getJSONArray("dataObject");
                        // A new array sized to this reply replaces the old one, and getImage and
                        // move both rely on its length.
                        urlImg = new String[arr.length()];
                        for (int i = 0; i < arr.length(); i++) {
                            urlImg[i] = imgPATH + arr.getJSONObject(i).getString("name");
                            Log.i(TAG, urlImg[i]);
                        }
                        // A fresh list for each reply, which getImage fills.
                        imgArr = new ArrayList<>();
                        getImage();
                    }
                    pDialog.hide();
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.hide();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, "REQ_BANNER_IMG");
    }

    /**
     * The loop asks the shared ImageLoader for every banner URL. Bitmaps are added to imgArr in
     * the order they arrive, not in URL order. With zero URLs the loop body never runs, so no
     * adapter is set; imgPath hides pDialog.
     */
    void getImage() {
        // The app-wide ImageLoader from AppSingleton is used, so its image cache is shared with
        // other screens.
        imgLOAD = AppSingleton.getInstance(getActivity()).getImageLoader();
        for (int i = 0; i < urlImg.length; i++) {
            imgLOAD.get(urlImg[i], new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader can call onResponse right away with isImmediate true
                    // and a null bitmap while the network fetch is pending; the null check skips
                    // that call, and a later call delivers the bitmap.
                    if (response.getBitmap() != null) {
                        imgArr.add(response.getBitmap());
                        // num rises only for non-null bitmaps: with three URLs, the third bitmap
                        // makes num 3, which equals urlImg.length and starts move.
                        Log.i(TAG, (num++) + " org " + urlImg.length);
                    }
                    // On a first load adp is still null during an immediate callback of the first
                    // get, since the adapter is built after that call returns.
                    if (adp != null) {
                        adp.notifyDataSetChanged();
                    }
                    // start the slideshow once every banner image has arrived
                    if (num == urlImg.length) {
                        move();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // Each pass builds a new bannerAdapter over the same imgArr and sets it on the pager;
            // the one built in the last pass is the one that stays.
            adp = new bannerAdapter(getActivity(), imgArr);
            mPager.setAdapter(adp);
            // Hidden as soon as the requests are issued, before the bitmaps arrive.
            pDialog.hide();
        }
    }

    void move() {
        // The task runs on the Timer's background thread, so the page change is posted to run on
        // the pager's UI thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps to the first page: with three URLs, page 2 moves to (2 + 1) % 3 =
                        // 0.
                        mPager.setCurrentItem((mPager.getCurrentItem() + 1) % urlImg.length);
                    }
                });
            }
        };
        // a view made again loads the banner again: the timer of the old view stops
        if (timer != null) timer.cancel();
        timer = new Timer();
        // First advance after 3000 ms, then every 3000 ms.
        timer.schedule(task, 3000, 3000);
    }


    @Override
    public void onDestroy() {
        // The timer is cancelled so its thread stops posting page changes to the pager once the
        // fragment is destroyed.
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    void gridImgPath() {
        pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // String.replace changes every "en" in the URL; with a lang_name of "fr",
        // ".../index.php/en/appdata/..." becomes ".../index.php/fr/appdata/...".
        strReqG = new StringRequest(Request.Method.POST,categoriesURL.replace("en", db.getLang().get("lang_name").toString()) , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both maps are rebuilt for each reply, so a repeated reply replaces the
                // categories rather than merging them.
                gridMap = new HashMap<>();
                gridDataMap = new HashMap<>();
                try {
                    Log.i(TAG, "response=" + response);
                    // The reply is a bare JSON array of categories, not an object.
                    JSONArray catArr = new JSONArray(response);
                    for (int i = 0; i < catArr.length(); i++) {
                        // An incomplete category is left out, and the others keep consecutive
                        // keys.
                        int k = gridDataMap.size();
                        try {
                            List<String> lst = new ArrayList<String>();
                            lst.add(catArr.getJSONObject(i).getString("id"));
                            lst.add(catArr.getJSONObject(i).getString("Name"));
                            // An image value of the string "false" means the category has no
                            // picture, and a fixed fallback image URL is used instead.
                            if (!catArr.getJSONObject(i).getString("image").equals("false")) {
                                lst.add(catArr.getJSONObject(i).getString("image"));
                            } else {
                                lst.add("http://pichoster.net/images/2017/06/06/e7091dae73d9b85092e179e8f299f438.jpg");
                            }
                            gridMap.put(k, lst);
                            Map<Integer, List<String>> dataArr = new HashMap<>();
                            // A category whose sub field is null gets one entry, holding the
                            // string "null" at key 0.
                            if (catArr.getJSONObject(i).isNull("sub")) {
                                List<String> lst1 = new ArrayList<String>();
                                lst1.add("null");
                                dataArr.put(0, lst1);
                            } else {
                                // Subcategory keys follow their position j in the sub array, and a
                                // "false" image is replaced as for categories.
                                for (int j = 0; j < catArr.getJSONObject(i).getJSONArray("sub").length(); j++) {
                                    List<String> lst1 = new ArrayList<String>();
                                    lst1.add(catArr.getJSONObject(i).getJSONArray("sub").getJSONObject(j).getString("id"));
                                    lst1.add(catArr.getJSONObject(i).getJSONArray("sub").getJSONObject(j).getString("name"));
                                    if (catArr.getJSONObject(i).getJSONArray("sub").getJSONObject(j).getString("image").equals("false")) {
                                        lst1.add("http://pichoster.net/images/2017/06/06/e7091dae73d9b85092e179e8f299f438.jpg");
                                    } else {
                                        lst1.add(catArr.getJSONObject(i).getJSONArray("sub").getJSONObject(j).getString("image"));
                                    }
                                    Log.i(TAG, "lst1=" + lst1.toString());
                                    dataArr.put(j, lst1);
                                }
                            }
                            // Put last, so gridDataMap gets key k only when every field parsed;
                            // that size then becomes the next k.
                            gridDataMap.put(k, dataArr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // gridMap's entry for k is dropped so both maps keep the same keys: if
                            // category 1 of 3 fails, category 2 reuses k = 1, giving keys 0 and 1.
                            gridMap.remove(k);
                        }
                    }
                    Log.i(TAG, "gridDataMap=" + gridDataMap.toString());
                    imgArrG = new ArrayList<>();
                    getImageG();
                } catch (Exception e) {
                    e.printStackTrace();
                    pDialog1.hide();
                    if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "error=" + error.toString());
                Log.i(TAG, "error=" + error.getMessage());
                Log.i(TAG, "error=" + error.getCause());
                Log.i(TAG, "error=" + error.getLocalizedMessage());
                pDialog1.hide();
                if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
            }
        });
        // Caching is turned off so each load asks the server again instead of reusing a stored
        // reply.
        strReqG.setShouldCache(false);
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReqG, "REQ_GRID_IMAGE");
    }

    void getImageG() {
        catData = new ArrayList<>();
        // Walks keys 0 to size - 1, which needs the consecutive keys that gridImgPath keeps.
        for (int i = 0; i < gridMap.size(); i++) {
            Log.i(TAG, "rec data " + i);
            if (!gridMap.get(i).get(1).equals(null)) {
                // Each item takes the category name (index 1) and image URL (index 2).
                catData.add(new gridCatItem(gridMap.get(i).get(1), gridMap.get(i).get(2).toString()));
            }else{
                catData.add(new gridCatItem("", gridMap.get(i).get(2).toString()));
            }
        }
        Log.i(TAG, "---------------");
        for (int i = 0; i < catData.size(); i++) {
            Log.i(TAG, catData.get(i).getName());
            Log.i(TAG, catData.get(i).getUrl());
            Log.i(TAG, "---------------");
        }
        // The adapter receives both maps as well; item i matches map key i.
        recAdp = new recCatAdapter(getActivity(), catData, gridDataMap, gridMap);
        recView.setAdapter(recAdp);
        pDialog1.hide();
    }

    void hoirzImgPath() {
        Log.i(TAG, "1");
        // Reset before the request so that only products from this reply are listed.
        hoirzMap = new HashMap<>();
        pDialog2 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog2.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog2.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog2.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        strReqH = new StringRequest(Request.Method.POST, SpecialURL.replace("en", db.getLang().get("lang_name").toString()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "2");
                if (getActivity() == null) return;
                try {
                    // An empty offer set is recognized only by this exact reply text; any other
                    // form goes to the parsing branch, where an empty products array gives a size
                    // of 0.
                    if (!response.equals("{\"products\":null}")) {
                        JSONObject jObj = new JSONObject(response);
                        JSONArray arr = jObj.getJSONArray("products");
                        hItemSize = arr.length();
                        Log.i(TAG, "size arr " + arr.length());
                        for (int i = 0; i < hItemSize; i++) {
                            // Index order: 0 product_id, 1 product_name, 2 product_type, 3 sku, 4
                            // price, 5 final_price, 6 minimal_price, 7 special_price, 8 weight, 9
                            // image, 10 and 11 small_image, since the logging call also appends
                            // it, then 12 thumb_image, 13 special_from_date, 14 special_to_date,
                            // 15 short_description, and 16 and 17 is_favorite.
                            List<String> tmp = new ArrayList<>();
                            tmp.add(arr.getJSONObject(i).getString("product_id"));
                            tmp.add(arr.getJSONObject(i).getString("product_name"));
                            tmp.add(arr.getJSONObject(i).getString("product_type"));
                            tmp.add(arr.getJSONObject(i).getString("sku"));
                            tmp.add(arr.getJSONObject(i).getString("price"));
                            tmp.add(arr.getJSONObject(i).getString("final_price"));
                            tmp.add(arr.getJSONObject(i).getString("minimal_price"));
                            tmp.add(arr.getJSONObject(i).getString("special_price"));
                            tmp.add(arr.getJSONObject(i).getString("weight"));
                            tmp.add(arr.getJSONObject(i).getString("image"));
                            tmp.add(arr.getJSONObject(i).getString("small_image"));
                            Log.i(TAG,String.valueOf(tmp.add(arr.getJSONObject(i).getString("small_image"))));
                            tmp.add(arr.getJSONObject(i).getString("thumb_image"));
                            tmp.add(arr.getJSONObject(i).getString("special_from_date"));
                            tmp.add(arr.getJSONObject(i).getString("special_to_date"));
                            tmp.add(arr.getJSONObject(i).getString("short_description"));
                            tmp.add(String.valueOf(arr.getJSONObject(i).getInt("is_favorite")));
                            tmp.add(String.valueOf(arr.getJSONObject(i).getInt("is_favorite")));
                            // Keys follow the array position, so getImageHoirz can read 0 to
                            // hItemSize - 1.
                            hoirzMap.put(i, tmp);
                        }
                    } else {
                        // With no products, getImageHoirz builds an empty list.
                        hItemSize = 0;
                        pDialog2.hide();
                        // INVISIBLE hides the special-offer heading but keeps its space in the
                        // layout.
                        spOffer.setVisibility(View.INVISIBLE);
                    }
                    imgArrH = new ArrayList<>();
                    Log.i(TAG, "3");
                    getImageHoirz();
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog2.hide();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog2.hide();
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReqH, "REQ_HORIZ_IMAGE");
    }

    void getImageHoirz() {
        imgLOADH = AppSingleton.getInstance(getActivity()).getImageLoader();
        hoirzData = new ArrayList<>();
        for (int i = 0; i < hItemSize; i++) {
            // product names are cut to 15 characters for the offer list
            if(hoirzMap.get(i).get(1).length()>15) {
              nm=hoirzMap.get(i).get(1).substring(0,15);
            }else{
                nm=hoirzMap.get(i).get(1);
            }
            // horizItem gets the shortened name, type (2), price (4), special_price (7),
            // small_image (10), product_id (0) and the value at index 14, which is
            // special_to_date.
            hoirzData.add(new horizItem(nm, hoirzMap.get(i).get(2), hoirzMap.get(i).get(4), hoirzMap.get(i).get(7), hoirzMap.get(i).get(10).toString(), hoirzMap.get(i).get(0), hoirzMap.get(i).get(14)));
        }
        // A new adapter replaces any earlier one, and pDialog2 is hidden once the list is set.
        horizAdp = new horizOfferAdapter(getActivity(), hoirzData);
        recHoriz.setAdapter(horizAdp);
        pDialog2.hide();
    }

}
