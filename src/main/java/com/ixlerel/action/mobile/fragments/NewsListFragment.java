/*
 * Lists news entries under an auto-advancing image banner and can open one entry chosen by the
 * arguments. onCreateView starts the banner request, binds the list and header, reads the target
 * id with setNs, then requests the news with getNews. The news response fills a SparseArray and
 * records the target's index in nsNum, and setData attaches the adapter and calls nsShow to click
 * that row. Banner URLs are loaded through the shared Volley ImageLoader, and once every bitmap
 * has arrived move pages the ViewPager on a Timer that onPause and onDestroy cancel.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.bannerAdapter;
import com.ixlerel.action.mobile.adapters.newsAdapter;
import com.ixlerel.action.mobile.item.newsItem;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.functions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends Fragment {

    private static final String TAG = "NewsListFragment";
    /**
     * Id of the news entry to open; set only when the arguments carry MessageType "6".
     */
    private String nsId;
    /**
     * Adapter index of the entry whose id equals nsId, or -1 when there is none.
     */
    private int nsNum = -1;
    private RecyclerView newsRec;
    private newsAdapter newsAdp;
    private SweetAlertDialog pDialog;
    /**
     * Keyed 0, 1, 2 and so on in arrival order, so a key equals the entry's position in the
     * response.
     */
    private SparseArray<newsItem> newsData;
    private RecyclerViewHeader newsHeader;
    private bannerAdapter adp;
    private ImageLoader imgLOAD;
    private ViewPager newsPagerBanner;
    private ArrayList<Bitmap> imgArr;
    private String[] urlImg;
    /**
     * Created only in move, so it is null until every banner image has loaded.
     */
    private Timer timer;
    /**
     * Counts bitmaps delivered so far; when it equals urlImg.length the slideshow starts.
     */
    private int num;

    public NewsListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_news_list, container, false);

        try {

            // The banner request is answered asynchronously, and its callback uses newsPagerBanner
            // and pDialog, which are set further down and in getNews.
            getSliderImage();
            num=0;
            newsRec = v.findViewById(R.id.newsRec);
            newsRec.setHasFixedSize(true);
            newsRec.setLayoutManager(new LinearLayoutManager(getActivity()));
             newsHeader = v.findViewById(R.id.newsHeader);
            newsHeader.attachTo(newsRec);
            newsPagerBanner = v.findViewById(R.id.newsPagerBanner);

            // setNs must run before getNews so that nsId is known when the response entries are
            // compared against it.
            setNs();
            getNews();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }


    void getNews() {

        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));

        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AndroidNetworking.post("http://store.example/app/store-API/shop/api/api.php?type=api&action=getNews&token_id=123456")
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Once the fragment is detached there is no activity, so the response is
                        // dropped without touching the views or dialogs.
                        if (getActivity() == null) return;
                        newsData = new SparseArray<>();

                        try {

                            // The status is compared as the string "200"; any other value shows
                            // the server's msg text in an alert instead of the list.
                            if (response.getString("status").equals("200")) {

                                int countOBJ = response.getJSONArray("dataObject").length();

                                JSONArray arr = response.getJSONArray("dataObject");

                                for (int x = 0; x < countOBJ; x++) {

                                    // If several entries share the id, the last one wins. Example:
                                    // nsId "12" and entry ids "5", "12", "9" give nsNum = 1.
                                    if(arr.getJSONObject(x).getString("id").equals(nsId)){
                                        nsNum = x;
                                    }

                                    // Using newsData.size() as the key yields keys 0 to n-1,
                                    // matching the adapter positions that nsShow looks up.
                                    newsData.put(newsData.size(), new newsItem(arr.getJSONObject(x).getString("id"),
                                            arr.getJSONObject(x).getString("title"),
                                            arr.getJSONObject(x).getString("image"),
                                            arr.getJSONObject(x).getString("cont")));
                                }

                                pDialog.hide();
                                setData();


                            } else {

                                pDialog.hide();
                                new MaterialDialog.Builder(getActivity())
                                        .title(R.string.alert)
                                        .content(response.getString("msg"))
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


                        } catch (JSONException e) {
                            // On malformed JSON the dialog is hidden and nothing else is shown to
                            // the user.
                            e.printStackTrace();
                            pDialog.hide();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Same detach guard as onResponse; a network failure shows a generic
                        // alert.
                        if (getActivity() == null) return;
                        pDialog.hide();
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.alert)
                                .content(R.string.neterr_msg)
                                .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                                .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                                .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                                .cancelable(true)
                                .positiveText(R.string.dialog_ok)
                                .show();
                    }
                });


    }


    void setData() {

        try {

            newsAdp = new newsAdapter(getActivity(), newsData);
            newsRec.setAdapter(newsAdp);


            // nsShow runs straight after setAdapter, so the rows may not be laid out yet when it
            // looks them up.
            nsShow();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    void getSliderImage(){
        try{
            // A failed banner request is silently ignored and leaves the pager without images.
            AndroidNetworking.post("http://store.example/app/store-API/shop/api/api.php?type=api&action=getNewsSlider&token_id=123456")
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (getActivity() == null) return;

                            try{
                                JSONArray jArr = response.getJSONArray("dataObject");
                                // Each array element is read as a plain URL string, in order.
                                urlImg = new String[jArr.length()];
                                for(int x=0;x<jArr.length();x++){
                                    urlImg[x]= jArr.getString(x);
                                }

                                getImage();
                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                        }
                    });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    void getImage(){

        // imgArr is the list the banner adapter reads, so bitmaps appended here appear in the
        // pager after notifyDataSetChanged.
        imgArr = new ArrayList<>();
        imgLOAD = AppSingleton.getInstance(getActivity()).getImageLoader();

        for (int x=0;x<urlImg.length;x++){


            imgLOAD.get(urlImg[x], new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {


                    // Volley's ImageLoader can call onResponse with a null bitmap when the image
                    // is not cached, before the real delivery; only non-null bitmaps are stored
                    // and counted.
                    if (imageContainer.getBitmap() != null) {
                        imgArr.add(imageContainer.getBitmap());
                        // num++ logs the old value and then increments it. Example: with 3 URLs,
                        // the third bitmap logs "2 org 3" and leaves num at 3, so move runs.
                        Log.i(TAG,num++ + " org "+ urlImg.length);
                    }

                    if (adp != null) {
                        adp.notifyDataSetChanged();
                    }

                    // start the slideshow once every banner image is loaded
                    if(num==urlImg.length){
                        move();
                    }

                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });

            // The pager gets an adapter over the shared imgArr, which later bitmaps fill in.
            adp = new bannerAdapter(getActivity(),imgArr);
            newsPagerBanner.setAdapter(adp);
            pDialog.hide();

        }
    }

    void move(){

        // TimerTask runs on the Timer's background thread, so the page change is posted to the
        // view's thread.
        TimerTask updateTask = new TimerTask() {
            @Override
            public void run() {
                newsPagerBanner.post(new Runnable() {
                    @Override
                    public void run() {
                        // The modulo wraps back to the first page. Example: with 3 images, item 2
                        // advances to (2+1) % 3 = 0.
                        newsPagerBanner.setCurrentItem((newsPagerBanner.getCurrentItem() + 1) % urlImg.length);
                    }
                });
            }
        };

        timer = new Timer();
        // The first advance comes 3000 ms after scheduling, and each later one every 3000 ms.
        timer.schedule(updateTask, 3000, 3000);
    }

    @Override
    public void onPause() {
        try{
            // Before move has run the timer is null, and the resulting exception is caught and
            // logged.
            timer.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onPause();

    }


    @Override
    public void onDestroy() {
        try{
            // Stops the paging task so it no longer posts to the pager after the fragment is
            // destroyed.
            timer.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }


    void setNs(){
        try {
            // Missing arguments or a missing MessageType throw here, and the catch clears the
            // target.
            String mType = getArguments().getString("MessageType");

            if (mType.equals("6")) {
                nsId = getArguments().getString("id");
                nsNum = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            nsId = "";
            nsNum = -1;
        }
    }

    /**
     * Tries to open the target row twice: once immediately, and once after a delay if
     * functions.isComp returns true.
     */
    void nsShow() {
        try {
            Log.i(TAG, "cmpNum=" + nsNum);
            Log.i(TAG, "CmpId=" + nsId);

            // findViewHolderForAdapterPosition returns null for a row not yet laid out, and the
            // catch absorbs the resulting exception.
            if (nsNum != -1) {
                RecyclerView.ViewHolder x = newsRec
                        .findViewHolderForAdapterPosition(nsNum);
                x.itemView.performClick();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if ( functions.isComp(getActivity()) && (nsNum != -1)) {

                Handler handelar = new Handler(Looper.getMainLooper());
                // The 500 ms delay gives the list time to lay out. saveComp(false) then clears the
                // flag, and the click is posted after scrollToPosition so the row's holder exists.
                handelar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        functions.saveComp(getActivity(), false);
                        newsRec.scrollToPosition(nsNum);
                        newsRec.post(new Runnable() {
                            @Override
                            public void run() {
                                newsRec.findViewHolderForAdapterPosition(nsNum).itemView.performClick();
                            }
                        });
                    }
                }, 500);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
