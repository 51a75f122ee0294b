/*
 * Shows the shop's category screen: a banner carousel on top and a list of categories that can be
 * opened into subcategories. onCreateView starts two independent Volley requests. The banner path
 * goes from imgPath() for image names, to getImage() for bitmaps, to move() for a timer that
 * advances the pager. Meanwhile getListItem() fills gridMap with one id/name/image list per
 * category, and gridDataMap with each category's subcategory lists or a "null" marker. listClick()
 * reads both maps by list position: a first click switches the list to a category's subcategories,
 * and a later click opens TabsFragment with the chosen indexes. Each success callback returns
 * early once the fragment has no activity.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.bannerAdapter;
import com.ixlerel.action.mobile.adapters.catListAdapter;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesFragment extends Fragment
{
    /**
     * Shown in onCreateView and hidden only by the category request's callbacks; the banner
     * requests never touch it.
     */
    private SweetAlertDialog pDialog;
    private bannerAdapter adp;
    private static ViewPager mPager;
    /**
     * Prefix joined to each banner name from the image API, giving the full URL stored in urlImg.
     */
    private String imgPATH = "https://shop.example/mobileApp/shop-API/shop/admin/img/";
    private String imgURL = "https://shop.example/mobileApp/shop-API/shop/api/api.php?type=api&action=image&token_id=TOKEN_ID";
    /**
     * Full banner URLs; the length of this array also sets the carousel wrap-around and the start
     * condition in getImage().
     */
    private String[] urlImg;
    /**
     * False while the list shows top-level categories, true after it has been switched to one
     * category's subcategories.
     */
    private Boolean isSub;
    private StringRequest strReq, strReqG;
    private ImageLoader imgLOAD;
    private ArrayList<Bitmap> imgArr;
    private Timer timer;
    /**
     * pos keeps the gridMap key of the category whose subcategories are shown; num counts the
     * banner bitmaps received so far.
     */
    private int pos, num;
    private ListView catList;
    private catListAdapter lAdp, lAdp1;
    private TextView barTitle;
    private DBConHelper db;
    /**
     * Key i is the i-th complete category; its list holds id, name and image URL in that order,
     * which listClick reads by index 0, 1 and 2.
     */
    private Map<Integer, List<String>> gridMap;
    /**
     * Uses the same keys as gridMap; each value maps a subcategory index to its id, name and
     * image, or holds only key 0 with the single string "null" when the category has no
     * subcategories.
     */
    private Map<Integer, Map<Integer, List<String>>> gridDataMap;
    public static final String TAG = "CATG";
    public static final String REQUEST_TAG = "CATEFFRAGE";
    /**
     * The "en" segment is swapped for the stored language name before the request is sent.
     */
    private String categoriesURL = "https://shop.example/index.php/en/appdata/index/newcategories";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        mPager = view.findViewById(R.id.catBanner);
        catList = view.findViewById(R.id.catList);
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_categories));
        functions.setTitleSize(getActivity(),barTitle);
        isSub = false;
        num = 0;

        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        try
        {
            // show() is wrapped so that a failure to display the dialog does not stop the view
            // from being built.
            pDialog.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }



        // Starts the chain of banner URLs, then banner bitmaps; the category list is requested at
        // the same time, whether or not the banner loads.
        imgPath();
        getListItem();
        listClick();
        return view;
    }


    /**
     * Posts to the image API with no body and turns the "name" of each item in "dataObject" into a
     * full URL in urlImg. imgArr is created fresh just before getImage() is called, so the adapter
     * starts from an empty list.
     */
    void imgPath()
    {
        strReq = new StringRequest(Request.Method.POST, imgURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // a reply that comes after the user has left the screen is dropped
                if (getActivity() == null) return;
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    // Status is compared as the string "200"; any other value leaves the banner
                    // unloaded.
                    if(jsonObject.getString("status").equals("200"))
                    {
                        JSONArray jsonArray = jsonObject.getJSONArray("dataObject");
                        urlImg = new String[jsonArray.length()];

                        for (int i = 0 ; i < jsonArray.length() ; ++i)
                        {
                            urlImg[i] = imgPATH +jsonArray.getJSONObject(i).getString("name");
                            Log.i(TAG,urlImg[i]);
                        }

                        imgArr = new ArrayList<>();
                        getImage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // REQUEST_TAG marks both of this fragment's requests in the shared queue.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, REQUEST_TAG);
    }

    /**
     * Requests every banner URL through the shared ImageLoader; bitmaps are appended to imgArr in
     * the order they arrive, not in URL order.
     */
    void getImage()
    {
        imgLOAD = AppSingleton.getInstance(getActivity()).getImageLoader();
        for (int i = 0 ; i < urlImg.length ; ++i)
        {
            imgLOAD.get(urlImg[i], new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (getActivity() == null) return;
                    // ImageLoader first reports a request not yet in its cache with a null bitmap,
                    // so only real bitmaps are kept.
                    if(response.getBitmap() != null)
                    {
                        imgArr.add(response.getBitmap());
                        // The post-increment inside this log call is what advances num. With three
                        // URLs, num becomes 2 after the second bitmap, and 2 + 1 == 3 starts
                        // move().
                        Log.i(TAG,num++ +" org "+ urlImg.length);
                    }
                    if(adp != null)
                        adp.notifyDataSetChanged();
                    // The carousel starts only from here, once num+1 equals the number of banner
                    // URLs.
                    if(num+1 == urlImg.length)
                    {
                        move();
                    }


                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // A new adapter is set on each pass, but every one wraps the same imgArr, so the last
            // one set shows the bitmaps added later once notifyDataSetChanged runs.
            adp = new bannerAdapter(getActivity(),imgArr);
            mPager.setAdapter(adp);

        }

    }

    /**
     * Schedules a background Timer that moves the banner pager forward one page every three
     * seconds, with the first move also after three seconds.
     */
    void move()
    {
    TimerTask task = new TimerTask() {
      @Override
      public void run() {
        // The TimerTask runs off the main thread, so the page change is posted through the pager
        // to run on the UI thread.
        mPager.post(new Runnable() {
            @Override
            public void run() {
                // The modulo wraps the carousel: with three URLs, item 2 goes back to item 0.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % urlImg.length);
            }
        });
      }
    };
      timer = new Timer();
      timer.schedule(task, 3000, 3000); // executes the task every 3 seconds
  }


  @Override
  public void onPause()
  {
    try {
      // timer is assigned only in move(), so before the carousel has started this call throws and
      // the catch just logs it.
      timer.cancel();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    super.onPause();
  }

  @Override
  public void onDestroy()
  {
    try {
      // Uses the same guard as onPause and stops the carousel timer when the fragment is
      // destroyed, if move() ever ran.
      timer.cancel();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    super.onDestroy();
  }

    void getListItem()
    {
        DBConHelper db = new DBConHelper(getActivity());
        // String.replace changes every "en" in the URL to the stored language name, so "ar" gives
        // an /ar/ path; the request carries no body.
        strReqG = new StringRequest(Request.Method.POST, categoriesURL.replace("en", db.getLang().get("lang_name").toString()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                gridMap  = new HashMap<>();
                gridDataMap = new HashMap<>();
                try
                {
                    Log.i(TAG,response);

                    // The reply must be a bare JSON array of categories; anything else falls to
                    // the outer catch, which shows the failure toast.
                    JSONArray jArr = new JSONArray(response);
                    for (int i = 0 ; i < jArr.length() ; ++i)
                    {
                        // An incomplete category is left out, and the others keep consecutive
                        // keys.
                        int k = gridDataMap.size();
                        try
                        {

                            List<String > data = new ArrayList<>();
                            data.add(jArr.getJSONObject(i).getString("id"));
                            data.add(jArr.getJSONObject(i).getString("Name"));
                            Log.i(TAG, "name " + jArr.getJSONObject(i).getString("Name"));
                            // An image value of "false" means the category has no picture, so a
                            // fixed fallback image address is stored instead.
                            if(!jArr.getJSONObject(i).getString("image").equals("false"))
                                data.add(jArr.getJSONObject(i).getString("image"));
                            else
                                data.add("http://pichoster.net/images/2017/06/06/e7091dae73d9b85092e179e8f299f438.jpg");
                            gridMap.put(k,data);

                            Map<Integer,List<String>> subData = new HashMap<>();
                            // A null "sub" produces the single "null" marker at key 0, which
                            // listClick tests to open the category directly.
                            if(jArr.getJSONObject(i).isNull("sub"))
                            {
                                List<String > subList = new ArrayList<>();
                                subList.add("null");
                                subData.put(0,subList);
                            }
                            else
                            {

                                for (int j = 0 ; j < jArr.getJSONObject(i).getJSONArray("sub").length() ; ++j)
                                {
                                    List<String > subList = new ArrayList<>();


                                    subList.add(jArr.getJSONObject(i).getJSONArray("sub").getJSONObject(j).getString("id"));
                                    subList.add(jArr.getJSONObject(i).getJSONArray("sub").getJSONObject(j).getString("name"));

                                    if(jArr.getJSONObject(i).getJSONArray("sub").getJSONObject(j).getString("image").equals("false"))
                                        subList.add("http://pichoster.net/images/2017/06/06/e7091dae73d9b85092e179e8f299f438.jpg");
                                    else
                                        subList.add(jArr.getJSONObject(i).getJSONArray("sub").getJSONObject(j).getString("image"));
                                    subData.put(j,subList);
                                }
                            }


                            // This put comes last, so gridDataMap.size() counts only categories
                            // that parsed fully. If the second of three fails inside "sub", its
                            // gridMap entry is removed in the catch and the third category reuses
                            // key 1.
                            gridDataMap.put(k,subData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            gridMap.remove(k);
                        }
                    }
                    Log.i(TAG,"herrre  ");
                    // listClick reads gridMap by row position, which lines up because the keys run
                    // from 0 to n-1.
                    lAdp = new catListAdapter(getActivity(),gridMap);
                    catList.setAdapter(lAdp);
                    // The loading dialog is hidden here, or on a JSON or network error.
                    pDialog.hide();
                    Log.i(TAG,"Herrr1");
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.hide();
                    Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                }
            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                // isAdded() guards the toast because the error can arrive after the fragment has
                // left its activity, when getActivity() is null.
                if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReqG, REQUEST_TAG);
    }

    /**
     * Drives two-level navigation on one ListView, with isSub deciding how a clicked position is
     * read.
     */
    void listClick()
    {
        catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!isSub) {
                    // A category with the "null" marker skips the subcategory level: a one-entry
                    // map is built from its own id, name and image, so TabsFragment receives the
                    // same shape with pos 0 and uniPos 0.
                    if(gridDataMap.get(position).get(0).get(0).equals("null")) {
                        Map<Integer, Map<Integer, List<String>>> gridData = new HashMap<>();


                        List<String> uni = new ArrayList<>();
                        Map<Integer, List<String>> subList = new HashMap<>();

                        uni.add(gridMap.get(position).get(0));
                        uni.add(gridMap.get(position).get(1));
                        uni.add(gridMap.get(position).get(2));
                        subList.put(0,uni);
                        gridData.put(0, subList);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("dataMap", (Serializable) gridData);
                        bundle.putInt("pos", 0);
                        bundle.putInt("uniPos", 0);
                        bundle.putString("tabName", gridMap.get(position).get(1));

                        TabsFragment tabsFr = new TabsFragment();
                        tabsFr.setArguments(bundle);

                        FragmentManager fman = getActivity().getSupportFragmentManager();
                        FragmentTransaction ftrans = fman.beginTransaction();

                        ftrans.replace(R.id.fragment_cont, tabsFr);
                        ftrans.addToBackStack("Tabs3");
                        ftrans.commit();
                    }
                    else
                    {
                        // Remembers the category and swaps the list to its subcategories; from
                        // here on, every click is read as a subcategory index.
                        pos  = position;
                        isSub = true;
                        lAdp1 = new catListAdapter(getActivity(),gridDataMap.get(position));
                        catList.setAdapter(lAdp1);
                    }
                }
                else
                {
                    Bundle bundle = new Bundle();
                    // The whole gridDataMap is sent, with pos picking the category and uniPos the
                    // subcategory inside it; tabName stays the parent category's name.
                    bundle.putSerializable("dataMap", (Serializable) gridDataMap);
                    bundle.putInt("pos", pos);
                    bundle.putInt("uniPos", position);
                    bundle.putString("tabName", gridMap.get(pos).get(1));

                    TabsFragment tabsFr = new TabsFragment();
                    tabsFr.setArguments(bundle);

                    FragmentManager fman = getActivity().getSupportFragmentManager();
                    FragmentTransaction ftrans = fman.beginTransaction();

                    ftrans.replace(R.id.fragment_cont, tabsFr);
                    ftrans.addToBackStack("Tabs4");
                    ftrans.commit();
                }
            }
        });
    }


}
