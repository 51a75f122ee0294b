/*
 * loads the offers screen through two chained POST requests. imgPath fetches the banner picture
 * names, and getImage downloads each picture through the shared ImageLoader into the ViewPager.
 * Once enough banner pictures have come back, or the banner request fails, gridImgPath fetches the
 * offer products into gridMap. getImageG hands gridMap to the two-column grid, and click opens
 * ItemReviewFragment for a tapped cell by reading the same map. The progress dialog shown in
 * onCreateView is hidden only along the offers path.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.bannerAdapter;
import com.ixlerel.action.mobile.adapters.gridOfferAdapter;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersFragment extends Fragment{
    public static final String TAG = "OFFER";
    /**
     * every request of this screen, banner and offers, is queued under this tag
     */
    public static final String REQUEST_TAG = "OFFERFRAGE";
    private static ViewPager mPager;
    private static  int currentPage;
    private Timer timer;

    private StringRequest strReq;
    private StringRequest strReqG;
    private ImageLoader imgLOAD;
    private ImageLoader imgLOADG;
    private ArrayList<Bitmap> imgArr;
    private ArrayList<Bitmap> imgArrG;
    private String [] urlImg;
    /**
     * counts banner pictures that came back with a bitmap, plus those that failed; its value
     * decides when the offers request starts
     */
    private int num;
    private int num1;
    /**
     * banner list endpoint; each name in its reply is a file name that gets appended to imgPATH
     */
    private String imgURL = "http://store.example/mobileApp/store-API/shop/api/api.php?type=api&action=image&token_id=YOUR_TOKEN_ID";
    private String imgPATH = "http://store.example/mobileApp/store-API/shop/admin/img/";
    /**
     * the en path segment is swapped for the stored language name each time gridImgPath builds the
     * request
     */
    private String SpecialURL = "https://store.example/index.php/en/appdata/index/offer";
    private DBConHelper db;
    private GridView grid;
    private bannerAdapter adp;
    private gridOfferAdapter gAdp;
    private TextView barTitle;
    private SweetAlertDialog pDialog;
    /**
     * maps a grid position, from 0, to that product's fields in the order gridImgPath adds them;
     * it is made empty again before each offers request
     */
    private Map<Integer, List<String>> gridMap;
    private int gItemSize;
    private TextView noOffersTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_offers, container, false);
        // the counts restart with each new view, because coming back from the back stack builds
        // the view again and reruns the whole loading chain
        num = num1 = 0;
        mPager = rootView.findViewById(R.id.homeBanner);
        grid = rootView.findViewById(R.id.homeGrid);
        noOffersTV = rootView.findViewById(R.id.noOffersTV);
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        // a failure to show the dialog is only logged, and loading carries on
        try {
            pDialog.show();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        // the title view is looked up in the host activity's layout, not in this fragment's own
        // view
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_offer));
        functions.setTitleSize(getActivity(),barTitle);
        db = new DBConHelper(getActivity());

        // imgPath starts the chain; click only registers the listener, and the grid has no cells
        // to tap until the offers have filled gridMap
        imgPath();
        click();
        return rootView;
    }

    void imgPath()
    {
        strReq = new StringRequest(Request.Method.POST, imgURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // a reply that comes after the user has left the screen is dropped
                        if (getActivity() == null) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // the status is read with getString, so the reply must render as the
                            // text 200 for the banner to load
                            if(jsonObject.getString("status").equals("200"))
                            {
                                JSONArray jsonArray = jsonObject.getJSONArray("dataObject");
                                urlImg = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // e.g. a name of a.jpg becomes imgPATH followed by a.jpg
                                    urlImg[i] = imgPATH + jsonArray.getJSONObject(i).getString("name");
                                    Log.i(TAG, urlImg[i]);
                                }
                                imgArr = new ArrayList<Bitmap>();
                                // getImage needs urlImg and imgArr set first, since its listeners
                                // read both
                                getImage();
                                // with no banner to wait for, the offers are asked for at once
                                if(urlImg.length == 0) { gridMap = new HashMap<Integer, List<String>>(); gridImgPath(); }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG , error.toString());
                // without the banner, the offers are still asked for
                gridMap = new HashMap<Integer, List<String>>();
                gridImgPath();
            }
        });
        // the shared queue from AppSingleton sends the request, and Volley delivers the listener
        // calls on the main thread
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq,REQUEST_TAG);
    }

    void getImage()
    {
        imgLOAD = AppSingleton.getInstance(getActivity()).getImageLoader();            // Initializing ImageLoader
        // one get per URL; Volley's ImageLoader may call onResponse first with isImmediate set and
        // a null bitmap while the picture is still loading, so only non-null bitmaps are added
        for(int i = 0 ; i < urlImg.length ;i++) {
            imgLOAD.get(urlImg[i], new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                imgArr.add(response.getBitmap());
                                // num is raised here, after its old value has been logged
                                Log.i(TAG, num++ + " org " + urlImg.length);
                            }
                            if(adp!=null)
                                adp.notifyDataSetChanged();
                            // the offers request starts when num+1 equals the banner count, e.g.
                            // with 3 URLs once num has reached 2; gridMap is made fresh first so
                            // that gridImgPath fills an empty map
                            if(num+1 == urlImg.length)
                            {
                                gridMap = new HashMap<Integer, List<String>>();
                                    gridImgPath();

                            }
                        }
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // a picture that can't be had counts as come, so the offers are still
                            // asked for
                            if(++num + 1 == urlImg.length) { gridMap = new HashMap<Integer, List<String>>(); gridImgPath(); }
                        }
                    }
            );
            // the pager gets a bannerAdapter over imgArr, and the notifyDataSetChanged calls in
            // the listeners refresh it as pictures arrive
            adp = new bannerAdapter(getActivity(), imgArr);
            mPager.setAdapter(adp);
        }
    }

    @Override
    public void onPause() {
        try {
            timer.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            timer.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    void gridImgPath()
    {
        Log.i(TAG,"1");
        // asked for from the banner's replies, which may come after the user has left the screen
        if (getActivity() == null) return;
        // String.replace swaps every en in the URL for the language name from DBConHelper; in
        // SpecialURL that text occurs only in the language path segment
        strReqG = new StringRequest(Request.Method.POST, SpecialURL.replace("en",
                new DBConHelper(getActivity()).getLang().get("lang_name").toString()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG,"2");
                        if (getActivity() == null) return;
                        try {
                            // only this exact text counts as no offers and shows the no-offers
                            // text; a null products value written any other way makes getJSONArray
                            // throw, and that is handled in the catch
                            if(!response.equals("{\"products\":null}")) {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("products");
                                gItemSize = jsonArray.length();
                                Log.i(TAG,"size arr "+jsonArray.length());
                                // each product becomes a list of strings put under its position in
                                // the reply, so grid position i reads gridMap key i
                                for (int i = 0; i < gItemSize; i++) {
                                    List<String> gList = new ArrayList<String>();
                                    gList.add(jsonArray.getJSONObject(i).getString("product_id"));
                                    gList.add(jsonArray.getJSONObject(i).getString("product_name"));
                                    gList.add(jsonArray.getJSONObject(i).getString("product_type"));
                                    gList.add(jsonArray.getJSONObject(i).getString("sku"));
                                    gList.add(jsonArray.getJSONObject(i).getString("price"));
                                    gList.add(jsonArray.getJSONObject(i).getString("final_price"));
                                    gList.add(jsonArray.getJSONObject(i).getString("minimal_price"));
                                    gList.add(jsonArray.getJSONObject(i).getString("special_price"));
                                    gList.add(jsonArray.getJSONObject(i).getString("weight"));
                                    gList.add(jsonArray.getJSONObject(i).getString("image"));
                                    gList.add(jsonArray.getJSONObject(i).getString("small_image"));
                                    // the add inside the log call appends small_image a second
                                    // time, so it sits at both 10 and 11 and every later field
                                    // moves up by one; click relies on index 14 being
                                    // special_to_date
                                    Log.i(TAG,String.valueOf(gList.add(jsonArray.getJSONObject(i).getString("small_image"))));
                                    gList.add(jsonArray.getJSONObject(i).getString("thumb_image"));
                                    gList.add(jsonArray.getJSONObject(i).getString("special_from_date"));
                                    gList.add(jsonArray.getJSONObject(i).getString("special_to_date"));
                                    gList.add(jsonArray.getJSONObject(i).getString("short_description"));
                                    // is_favorite must be a number for getInt; it is stored twice,
                                    // at 16 and 17
                                    gList.add(String.valueOf(jsonArray.getJSONObject(i).getInt("is_favorite")));
                                    gList.add(String.valueOf(jsonArray.getJSONObject(i).getInt("is_favorite")));

                                    gridMap.put(i, gList);
                                }
                                imgArrG = new ArrayList<Bitmap>();
                                Log.i(TAG,"3");
                                // getImageG builds the grid from the now filled gridMap and hides
                                // the dialog
                                getImageG();
                                grid.setVisibility(View.VISIBLE);
                                noOffersTV.setVisibility(View.GONE);
                            }else
                            {
                                grid.setVisibility(View.GONE);
                                noOffersTV.setVisibility(View.VISIBLE);
                                pDialog.hide();
                            }
                        } catch (JSONException e) {
                            // a malformed reply leaves the grid as it was and only hides the
                            // dialog
                            e.printStackTrace();
                            pDialog.hide();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // on a network failure the no-offers text shows the network error message instead
                pDialog.hide();
                grid.setVisibility(View.GONE);
                noOffersTV.setText(R.string.neterr_msg);
                noOffersTV.setVisibility(View.VISIBLE);
            }
        });

        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReqG,REQUEST_TAG);
    }

    void getImageG()
    {
        imgLOADG = AppSingleton.getInstance(getActivity()).getImageLoader();            // Initializing ImageLoader

        // the adapter receives gridMap keyed 0 to n-1, as gridImgPath built it
        gAdp = new gridOfferAdapter(getActivity(), gridMap);
        grid.setAdapter(gAdp);
        grid.setNumColumns(2);
        pDialog.hide();
        // asking the parent not to intercept keeps an enclosing scrolling view from taking the
        // grid's scroll gestures; returning false leaves the usual touch handling to the grid
        grid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    void click()
    {
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // the position is used directly as the gridMap key; index 0, product_id, must
                // parse as an int, and index 14, special_to_date, is passed on as CountTime
                bundle.putInt("itemId" , Integer.parseInt(gridMap.get(position).get(0)));
                bundle.putString("CountTime" , gridMap.get(position).get(14) );

                ItemReviewFragment itemReviewFragment = new ItemReviewFragment();
                itemReviewFragment.setArguments(bundle);

                // the replace goes on the back stack, so back returns here, which rebuilds this
                // view and reruns the loading chain
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_cont,itemReviewFragment);
                fragmentTransaction.addToBackStack("ItemReview4");
                fragmentTransaction.commit();
            }
        });
    }
}
