/*
 * Builds a row of scrollable tabs over a ViewPager from a map passed in the fragment's arguments.
 * onViewCreated reads the title, the data map, the group position and the starting tab, then calls
 * getSub. getSub turns each entry of the chosen group into a UrlItem holding a product URL, and
 * after the last entry setPagerData attaches a PagerAdapter and selects the starting tab. Most
 * steps sit in try/catch blocks that only log, so one failure leaves the rest of the setup skipped
 * but the screen still shown.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.StringRequest;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.PagerAdapter;
import com.ixlerel.action.mobile.adapters.recTabsAdapter;
import com.ixlerel.action.mobile.item.UrlItem;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;
import com.xw.repo.XEditText;

import java.util.List;
import java.util.Map;

public class TabsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    public static final String TAG="TABS";
    private String catId, url;
    /**
     * UrlItems keyed by tab position from 0, filled in the same order as the group's entries.
     */
    private SparseArray<UrlItem> urlArr;
    private TabLayout tabsLay;
    private ViewPager tabsPager;
    private StringRequest stringRequest;
    private PagerAdapter pAdp;
    private DBConHelper db;
    private int pos, num, unitPos, serSize, secondReq;
    private recTabsAdapter tAdp;
    /**
     * The outer key is a group position, and the inner key is a tab index. Each list holds the
     * category id at element 0 and, at element 1, the third value given to UrlItem.
     */
    private Map<Integer,Map<Integer,List<String>>> gridDataMap;
    private String subURl= "https://mobile-api.example/index.php/en/appdata/index/products?category_id=";
    private TextView barTitle;
    private SweetAlertDialog pDialog, pDialog1;
    private static final String REQUEST_TAG ="TABSREQUST";
    private XEditText serBarTxt;
    private FloatingActionButton showSerBtn;
    private LinearLayout SerLiner;
    private SwipeRefreshLayout reSearch;
    private int id;
    private CountDownTimer timerExit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        urlArr = new SparseArray<>();
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        num = 0;
        try {
            db=new DBConHelper(getActivity());
        }catch (Exception e){e.printStackTrace();}
        barTitle=getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getArguments().getString("tabName"));
        functions.setTitleSize(getActivity(), barTitle);
        Log.i(TAG," size "+barTitle.toString().length());
        Log.i(TAG,"title "+getArguments());
        // The Serializable from the arguments is cast without a check to the nested map type.
        gridDataMap=(Map)getArguments().getSerializable("dataMap");
        pos=getArguments().getInt("pos");
        // The starting tab is read from the "uniPos" key.
        unitPos=getArguments().getInt("uniPos");
        tabsLay=view.findViewById(R.id.tabsLay);
        tabsPager=view.findViewById(R.id.tabsPager);
        tabsLay.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        try {showSerBtn=view.findViewById(R.id.showSerBtn);
            SerLiner=view.findViewById(R.id.SerLiner);
            serBarTxt=view.findViewById(R.id.serBarTxt);
        }catch (Exception e){e.printStackTrace();}

        serSize=0;
        // When this timer runs, each 300 ms tick sets SerLiner's width to serSize pixels with a
        // height of 100, then adds one to serSize.
        try {timerExit= new CountDownTimer(300, 300) {
            public void onTick(long millisUntilFinished) {
                SerLiner.setLayoutParams(new LinearLayout.LayoutParams(serSize++,100));
            }

            public void onFinish() {
            }
        };}catch (Exception e){e.printStackTrace();}

        try{secondReq =0;
            getSub();}catch (Exception e){e.printStackTrace();}
        Log.i(TAG,"size of data "+gridDataMap.get(pos));
        Log.i(TAG,"item num "+unitPos);
    }
    /**
     * Example: a group with entries of ids "3" and "16" builds two URLs, subURl + "3" and subURl +
     * "16". The search button's visibility and the saved category id are set again on every pass,
     * so the last entry decides both.
     */
    public void getSub(){
        try{
            urlArr = new SparseArray<>();
            for(int i =0; i<gridDataMap.get(pos).size(); i++)
            {
                Log.i(TAG,"2");
                url="";
                url=subURl+gridDataMap.get(pos).get(i).get(0);
                catId=gridDataMap.get(pos).get(i).get(0);
                if(catId.equals("16"))
                showSerBtn.setVisibility(View.VISIBLE);
                else
                    showSerBtn.setVisibility(View.INVISIBLE);
                Log.i(TAG,"catId="+catId                );
                functions.saveCatId(getActivity(), catId);
                Log.i(TAG,url);

                urlArr.put(i, new UrlItem(url, catId,gridDataMap.get(pos).get(i).get(1)));
                // setPagerData runs once, on the last pass, so an empty group never builds the
                // pager.
                if(i==gridDataMap.get(pos).size()-1)
                {
                    setPagerData();
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    private void setPagerData(){
        try
        {
            FragmentManager fm = getChildFragmentManager();
            pAdp= new PagerAdapter(fm, 1, gridDataMap.get(pos).size(),pos, urlArr,getActivity());
            // setupWithViewPager is called before the adapter is set. TabLayout still fills its
            // tabs from the adapter because it listens for adapter changes on the pager.
            tabsLay.setupWithViewPager(tabsPager);
            try{tabsPager.setAdapter(pAdp);}catch (Exception e){e.printStackTrace();}
            tabsPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabsLay));
            // Selects the tab given by "uniPos" when the pager opens.
            tabsPager.setCurrentItem(unitPos);
            tabsLay.setTabMode(TabLayout.MODE_SCROLLABLE);

        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onResume() {
        // A new progress dialog is built on every resume; it is not shown here.
        pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(getString(R.string.loading_msg));
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clearing after super empties the bundle of every entry written into it up to this point.
        super.onSaveInstanceState(outState);try{
        outState.clear();}catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void clearAppData() {

        try {
            // Puts an empty adapter on the pager and clears gridDataMap, then asks the runtime for
            // finalization and garbage collection. Any exception is logged.
            pAdp = new PagerAdapter(null, 0, 0, 0, null, getActivity());
            tabsPager.destroyDrawingCache();
            tabsPager.setAdapter(pAdp);
            gridDataMap.clear();
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        }catch (Exception e){e.printStackTrace();}

    }


    @Override
    public void onRefresh() {

    }
}
