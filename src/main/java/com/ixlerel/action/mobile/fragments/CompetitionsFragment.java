/*
 * Shows a one-column list of competitions loaded from a remote API, and can open one competition
 * automatically. onCreateView shows a progress dialog and queues the request in getComp. It then
 * reads the target competition id from the arguments, first in setQs and then from the "compId"
 * key. The response handler flattens the JSON into three index-keyed maps: competitions, their
 * questions, and each question's answers. It builds the adapter from those maps and calls setCmp,
 * which clicks the row whose id matched CmpId. CmpId and cmpNum are shared by the argument
 * reading, the response handler and setCmp.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.compCatAdapter;
import com.ixlerel.action.mobile.item.compCatItem;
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

public class CompetitionsFragment extends Fragment {
    public final static String TAG = "COMPTAG";
    public final static String REQUEST_TAG = "COMPTIONREQ";
    private TextView barTitle;
    private RecyclerView compRec;
    private List<compCatItem> catData;
    private compCatAdapter compAdp;
    private String url;
    private DBConHelper db;
    private SweetAlertDialog pDialog;
    private StringRequest compReq;
    private String competitionURl = "https://competitions.example/mobileApp/mobile-API/app/api/api.php?type=api&action=getCompetition&token_id=YOUR_TOKEN_ID";
    /**
     * Maps competition index i to [id, name, image, start_date, end_date] in that order. Entry 1
     * becomes the list item's title, and entry 2 is appended to the image base address.
     */
    private Map<Integer, List<String>> compMap;
    /**
     * Maps competition index, then question index, to [id, question, start_date, end_date, joker,
     * points, competition_id, answer_id].
     */
    private Map<Integer, Map<Integer, List<String>>> quesMap;
    /**
     * Maps competition index, question index and answer index to [id, question_id, answer, T_f].
     */
    private Map<Integer, Map<Integer, Map<Integer, List<String>>>> ansMap;
    /**
     * Holds the id of the competition to open automatically; an empty string matches no row,
     * because ids come from the response.
     */
    private String CmpId = "";
    /**
     * Holds the adapter position of the row whose id equals CmpId, or -1 when no row matched, in
     * which case setCmp clicks nothing.
     */
    private int cmpNum = -1;
    String s_FCM_ID = FirebaseInstanceId.getInstance().getToken();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_competitions, container, false);
        compRec = view.findViewById(R.id.recCompCat);
        compRec.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_competition));
        functions.setTitleSize(getActivity(), barTitle);
        db = new DBConHelper(getActivity());
        // Loading msg
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // This only queues the request. CmpId is filled in the lines below, after the request
            // has started, and the response handler compares each id against CmpId at the time the
            // reply arrives.
            getComp();
        }catch (Exception e){
            e.printStackTrace();
        }
        setQs();
        try{
            // This check runs after setQs, so a "compId" argument wins over the id from setQs when
            // both are present. With no arguments, getArguments() returns null, and the caught
            // NullPointerException resets both values.
            if(getArguments().getString("compId") != null) {
                CmpId = getArguments().getString("compId");
                cmpNum = -1;
            }
        }catch (Exception e){
            e.printStackTrace();
            CmpId = "";
            cmpNum = -1;
        }
        return view;
    }
    void setQs(){
        try{
            // Only MessageType "2" takes its id from the "id" argument. A missing MessageType
            // makes equals throw, and the catch then clears CmpId and cmpNum.
            if(getArguments().getString("MessageType").equals("2")) {
                CmpId = getArguments().getString("id");
                cmpNum = -1;
            }
        }catch (Exception e){
            e.printStackTrace();
            CmpId = "";
            cmpNum = -1;
        }
        try{
            if(getArguments().getString("MessageType").equals("2")) {
                CmpId = getArguments().getString("id");
                cmpNum = -1;
            }
        }catch (Exception e){
            e.printStackTrace();
            CmpId = "";
            cmpNum = -1;
        }
        Log.i(TAG, "CmpId=" + CmpId);
    }
    public void getComp() {
        // The user id from the local database and the current messaging token are sent as query
        // parameters on the POST address.
        url = competitionURl + "&user_id=" + db.getUser().get("customer_id") +
                "&FCM_ID=" + FirebaseInstanceId.getInstance().getToken();

        Log.i(TAG, url);
        compReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment has left its activity; returning here
                // avoids building views against a null activity.
                if (getActivity() == null) return;
                try {
                    // The maps are replaced on every response, so a second reply never mixes its
                    // entries with an earlier one.
                    compMap = new HashMap<>();
                    quesMap = new HashMap<>();
                    ansMap = new HashMap<>();
                    Log.i(TAG, response);
                    JSONObject obj = new JSONObject(response);
                    JSONArray dataObj = obj.getJSONArray("dataObject");
                    for (int i = 0; i < dataObj.length(); i++) {
                        List<String> compTemp = new ArrayList<>();
                        compTemp.add(dataObj.getJSONObject(i).getString("id"));
                        compTemp.add(dataObj.getJSONObject(i).getString("name"));
                        compTemp.add(dataObj.getJSONObject(i).getString("image"));
                        compTemp.add(dataObj.getJSONObject(i).getString("start_date"));
                        compTemp.add(dataObj.getJSONObject(i).getString("end_date"));
                        try {
                            Log.i(TAG, compTemp.get(0)+"=="+CmpId);
                            // Recording the loop index works because catData is later built in the
                            // same 0..n-1 order, so i is also the row's adapter position.
                            if(compTemp.get(0).equals(CmpId)){
                                cmpNum = i;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        compMap.put(i, compTemp);
                        Map<Integer, List<String>> quMin = new HashMap<>();
                        Map<Integer, Map<Integer, List<String>>> anMin = new HashMap<>();
                        // A competition without a "questions" array, or a question without
                        // "answers", throws JSONException and abandons the whole parse at the
                        // catch below.
                        for (int j = 0; j < dataObj.getJSONObject(i).getJSONArray("questions").length(); j++) {
                            List<String> quesTemp = new ArrayList<>();
                            quesTemp.add(dataObj.getJSONObject(i).getJSONArray("questions").getJSONObject(j).getString("id"));
                            quesTemp.add(dataObj.getJSONObject(i).getJSONArray("questions").getJSONObject(j).getString("question"));
                            quesTemp.add(dataObj.getJSONObject(i).getJSONArray("questions").getJSONObject(j).getString("start_date"));
                            quesTemp.add(dataObj.getJSONObject(i).getJSONArray("questions").getJSONObject(j).getString("end_date"));
                            quesTemp.add(dataObj.getJSONObject(i).getJSONArray("questions").getJSONObject(j).getString("joker"));
                            quesTemp.add(dataObj.getJSONObject(i).getJSONArray("questions").getJSONObject(j).getString("points"));
                            quesTemp.add(dataObj.getJSONObject(i).getJSONArray("questions").getJSONObject(j).getString("competition_id"));
                            quesTemp.add(dataObj.getJSONObject(i).getJSONArray("questions").getJSONObject(j).getString("answer_id"));
                            quMin.put(j, quesTemp);
                            Map<Integer, List<String>> aMin = new HashMap<>();
                            for (int k = 0; k < dataObj.getJSONObject(i).getJSONArray("questions").getJSONObject(j).getJSONArray("answers").length(); k++) {
                                List<String> ansTemp = new ArrayList<>();
                                ansTemp.add(dataObj.getJSONObject(i).getJSONArray("questions").getJSONObject(j).getJSONArray("answers").getJSONObject(k).getString("id"));
                                ansTemp.add(dataObj.getJSONObject(i).getJSONArray("questions").getJSONObject(j).getJSONArray("answers").getJSONObject(k).getString("question_id"));
                                ansTemp.add(dataObj.getJSONObject(i).getJSONArray("questions").getJSONObject(j).getJSONArray("answers").getJSONObject(k).getString("answer"));
                                ansTemp.add(dataObj.getJSONObject(i).getJSONArray("questions").getJSONObject(j).getJSONArray("answers").getJSONObject(k).getString("T_f"));
                                aMin.put(k, ansTemp);
                            }
                            anMin.put(j, aMin);
                        }
                        quesMap.put(i, quMin);
                        ansMap.put(i,anMin);
                        // The adapter is built only once, when the last competition has been added
                        // to all three maps. With three competitions this block runs at i == 2.
                        if (i == dataObj.length() - 1) {
                            pDialog.hide();
                            catData = new ArrayList<>();
                            // compMap keys are exactly 0..size-1 from the loop above, so get(e)
                            // always finds an entry.
                            for (int e = 0; e < compMap.size(); e++) {
                                catData.add(new compCatItem(compMap.get(e).get(1),
                                        "http://competitions.example/mobileApp/mobile-API/app/admin/img/" + compMap.get(e).get(2)));
                            }
                            compAdp = new compCatAdapter(getActivity(), catData, compMap, quesMap, ansMap);
                            for(int ind= 0;ind<quesMap.size();ind++){
                                Log.i(TAG, "---------\n" + quesMap.get(ind).toString());
                            }
                            compRec.setAdapter(compAdp);
                            // setCmp runs here, right after setAdapter, so the rows may not be
                            // laid out yet; setCmp handles that case.
                            setCmp();
                            Log.i(TAG, compMap.toString());
                        }
                    }
                    // An empty "dataObject" array never enters the loop, so the progress dialog is
                    // hidden here instead.
                    if (dataObj.length() == 0) pDialog.hide();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a malformed reply no adapter is set; the list stays empty and only the
                    // dialog is dismissed.
                    pDialog.hide();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                // On a network failure the progress dialog is hidden and a dismissible alert with
                // the network error message is shown.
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
        AppSingleton.getInstance(getActivity()).addToRequestQueue(compReq, REQUEST_TAG);
    }
    void setCmp(){
        // The first attempt clicks the matching row at once. findViewHolderForAdapterPosition
        // returns null when that row is not laid out yet, and the resulting NullPointerException
        // is swallowed here.
        try {
            Log.i(TAG, "cmpNum=" + cmpNum);
            Log.i(TAG, "CmpId=" + CmpId);
            if(cmpNum != -1)
                compRec.findViewHolderForAdapterPosition(cmpNum).itemView.performClick();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            // When functions.isComp reports true and a row matched, the click is retried 500 ms
            // later. saveComp is first given false, then the list scrolls to the row and the click
            // is posted to run after the next layout pass, when the row's view holder exists.
            if(functions.isComp(getActivity()) && cmpNum != -1){
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        functions.saveComp(getActivity(), false);
                        compRec.scrollToPosition(cmpNum);
                        compRec.post(new Runnable(){
                            @Override
                            public void run(){
                                compRec.findViewHolderForAdapterPosition(cmpNum).itemView.performClick();
                            }
                        });
                    }
                }, 500);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Always returns false; no back-press handling is done in this fragment.
     */
    public boolean onBackPressed() {
        return false;
    }
}
