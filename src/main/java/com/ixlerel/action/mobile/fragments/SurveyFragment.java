/*
 * Shows one poll question with up to five radio-button answers under an image banner that pages by
 * itself, and posts the chosen answer. onCreateView binds the views and then starts two separate
 * Volley requests. imgPath fetches image names, getImage loads each bitmap into imgArr for the
 * banner adapter, and move starts the page timer once every image has loaded. getPolls keeps the
 * first question of the first poll in qList and its answers in ansMap, and setQsion shows them.
 * The next button's listener finds the checked answer and setAns posts it; the timer is cancelled
 * in onPause and onDestroy.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.bannerAdapter;
import com.ixlerel.action.mobile.tools.AppSingleton;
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

public class SurveyFragment extends Fragment {

    public static final String TAG = "survayfragment";
    private TextView qstionText, barTitle;
    private RadioGroup ansGroup;
    private RadioButton[] radioAnsArr;
    private Button nxtBtn, cnlBtn;
    private ImageLoader imgLOAD;
    private DBConHelper db;
    private StringRequest strReq, plsReq, setAnsReq, saveAnsReq;
    /**
     * ansMap keys are answer positions from 0, the same as the radioAnsArr slots. Each value holds
     * id, question_id, answer text and T_f, in that order.
     */
    private Map<Integer, List<String>> ansMap, compMap;
    /**
     * Question fields in a fixed order: 0 id, 1 question text, 2 start_date, 3 end_date, 4 joker,
     * 5 points, 6 competition_id, 7 answer_id. setQsion reads index 1 and setAns reads index 0.
     */
    private List<String> qList;
    private String url, url1;
    private bannerAdapter adp;
    private Timer timer;
    private SweetAlertDialog pDialog, pDialog1, pDialog2;
    /**
     * Full image URLs built by imgPath. Their count is the number of loads getImage waits for and
     * the modulus move uses for paging.
     */
    private String[] urlImg;
    private ArrayList<Bitmap> imgArr;
    private static int currentPage;
    private String getPollsURL = "https://mobile-api.example/mobileApp/mobile-API/app/api/api.php?type=api&action=getPolls&token_id=TOKEN_ID_PLACEHOLDER";
    private String imgURL = "https://mobile-api.example/mobileApp/mobile-API/app/api/api.php?type=api&action=image&token_id=TOKEN_ID_PLACEHOLDER";
    private String imgPATH = "https://mobile-api.example/mobileApp/mobile-API/app/admin/img/";
    private String setAnswerURL = "https://mobile-api.example/mobileApp/mobile-API/app/api/api.php?type=api&action=setAnswer&token_id=TOKEN_ID_PLACEHOLDER";
    private String setPollsURL = "https://mobile-api.example/mobileApp/mobile-API/app/api/api.php?type=api&action=setAnswerPol&token_id=TOKEN_ID_PLACEHOLDER";
    /**
     * Because mPager is static, each onCreateView of any SurveyFragment instance reassigns it, so
     * it refers to the pager of the most recently created view.
     */
    private static ViewPager mPager;
    /**
     * checkedIndex holds the index of the checked radio button, or 10 when none is checked.
     */
    private int qusId, point, num, checkedIndex, pnt, t_f, answId, alertType, qId;
    private String as;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_survey, container, false);
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_survey));
        functions.setTitleSize(getActivity(), barTitle);
        // num counts the bitmaps that have arrived, so it starts at zero for each new view before
        // getImage compares it with urlImg.length.
        qusId = 0;
        point = 0;
        num = 0;
        mPager = v.findViewById(R.id.QusBannerS);
        db = new DBConHelper(getActivity());
        qstionText = v.findViewById(R.id.qstionTextS);
        ansGroup = v.findViewById(R.id.ansGroupS);
        // There are exactly five slots, so setQsion can show at most five answers, each at the
        // same index as its ansMap key.
        radioAnsArr = new RadioButton[5];
        radioAnsArr[0] = v.findViewById(R.id.ans1S);
        radioAnsArr[1] = v.findViewById(R.id.ans2S);
        radioAnsArr[2] = v.findViewById(R.id.ans3S);
        radioAnsArr[3] = v.findViewById(R.id.ans4S);
        radioAnsArr[4] = v.findViewById(R.id.ans5S);
        nxtBtn = v.findViewById(R.id.nxtBtnS);
        cnlBtn = v.findViewById(R.id.cnlBtnS);
        // The banner request and the poll request are queued one after the other, and either reply
        // may arrive first. The button listeners are attached right away, before either reply.
        imgPath();
        getPolls();
        setClick();

        return v;

    }


    /**
     * Shows a progress dialog and posts to imgURL. When the reply's status is "200", it turns each
     * "name" in dataObject into imgPATH plus that name, then starts getImage.
     */
    void imgPath() {


        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        // Any exception from show is logged, and the request is still queued.
        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        strReq = new StringRequest(Request.Method.POST, imgURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A reply that arrives after the fragment has lost its activity returns before it
                // touches any view or dialog.
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("200")) {
                        JSONArray array = jsonObject.getJSONArray("dataObject");
                        urlImg = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            urlImg[i] = imgPATH + array.getJSONObject(i).getString("name");
                            Log.i(TAG,urlImg[i]);
                        }
                        imgArr = new ArrayList<Bitmap>();
                        getImage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog is hidden after a status other than "200" and after a parse failure
                // as well.
                pDialog.hide();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
            }
        });

        // All three requests in this class pass this same tag string.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, "REQ_BANNER_IMG");
    }

    /**
     * Asks the shared ImageLoader for every URL. Each callback adds any non-null bitmap to imgArr,
     * counts it in num and refreshes the adapter. When the count reaches the number of URLs, the
     * page timer starts.
     */
    void getImage() {
        imgLOAD = AppSingleton.getInstance(getActivity()).getImageLoader();
        // If the server returned no names, the loop never runs: no adapter is set, and imgPath's
        // reply hides the dialog.
        for (int j = 0; j < urlImg.length; j++) {
            imgLOAD.get(urlImg[j], new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean b) {
                    // Volley's ImageLoader can call back right away with a null bitmap for an
                    // image that is not cached yet. Only a callback that carries a bitmap adds it
                    // and increments num.
                    if (response.getBitmap() != null) {
                        imgArr.add(response.getBitmap());
                        // This post-increment is the only place num grows, so the log shows the
                        // count as it was before this bitmap.
                        Log.i(TAG, num++ + " org " + urlImg.length);
                    }
                    if (adp != null)
                        adp.notifyDataSetChanged();
                    // Example: with 3 URLs, the third bitmap brings num to 3, which starts the
                    // timer and hides the dialog. A load that only fails never adds to num, so in
                    // that case move is not called.
                    if (num == urlImg.length) {
                        move();
                        pDialog.hide();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // Each pass of the loop builds a new adapter over the same imgArr list and sets it on
            // the pager. The last one stays as adp, and the bitmap callbacks refresh it.
            adp = new bannerAdapter(getActivity(), imgArr);
            mPager.setAdapter(adp);
            pDialog.hide();
        }
    }


    void move() {
        // Advance the banner every 3 seconds, wrapping around
        TimerTask swipeTimer = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the page change is posted to run on
                // the pager's UI thread.
                mPager.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with 3 URLs and page 2 showing, (2 + 1) % 3 gives 0, so the
                        // banner wraps back to the first page. The count comes from urlImg, not
                        // from imgArr.
                        mPager.setCurrentItem((mPager.getCurrentItem() + 1) % urlImg.length);
                    }
                });
            }
        };
        // Each call makes a new Timer, with a first run after 3000 ms and then every 3000 ms. The
        // field keeps only the latest one.
        timer = new Timer();
        timer.schedule(swipeTimer, 3000, 3000);

    }

    @Override
    public void onPause() {
        // timer stays null until move has run, so the exception from cancel is caught and logged.
        // Nothing in this class restarts the timer after a pause.
        try {
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Posts to getPollsURL for the current customer. It reads only the first poll and its first
     * question, and shows no_qus_msg when there is no question or the reply is not usable.
     */
    void getPolls() {
        pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The user id comes from the "customer_id" entry of the map that db.getUser() returns.
        url = getPollsURL + "&user_id=" + db.getUser().get("customer_id");
        plsReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                try {

                    Log.i(TAG, response);
                    JSONObject jsonObject = new JSONObject(response);
                    Log.i(TAG, jsonObject.getString("status"));
                    if (jsonObject.getString("status").equals("200")) {
                        Log.i(TAG, "1");
                        // An empty dataObject makes getJSONObject(0) throw JSONException; the catch
                        // below hides the dialog and shows no_qus_msg.
                        qId = jsonObject.getJSONArray("dataObject").getJSONObject(0).getInt("id");
                        // A poll with an empty questions array hides the next button and shows the
                        // no-question message instead of filling qList.
                        if (jsonObject.getJSONArray("dataObject").getJSONObject(0).getJSONArray("questions").length() != 0) {
                            JSONObject question = jsonObject.getJSONArray("dataObject").getJSONObject(0).getJSONArray("questions").getJSONObject(0);
                            qList = new ArrayList<String>();
                            Log.i(TAG, question.toString());
                            qList.add(question.getString("id"));
                            qList.add(question.getString("question"));
                            qList.add(question.getString("start_date"));
                            qList.add(question.getString("end_date"));
                            qList.add(question.getString("joker"));
                            qList.add(question.getString("points"));
                            qList.add(question.getString("competition_id"));
                            qList.add(question.getString("answer_id"));

                            // Example: answers [A, B, C] become keys 0, 1 and 2, which become
                            // radio slots 0 to 2 in setQsion.
                            ansMap = new HashMap<Integer, List<String>>();
                            JSONArray array = question.getJSONArray("answers");
                            for (int i = 0; i < array.length(); i++) {
                                List<String> ansTemp = new ArrayList<String>();
                                ansTemp.add(array.getJSONObject(i).getString("id"));
                                ansTemp.add(array.getJSONObject(i).getString("question_id"));
                                ansTemp.add(array.getJSONObject(i).getString("answer"));
                                ansTemp.add(array.getJSONObject(i).getString("T_f"));
                                ansMap.put(i, ansTemp);
                            }
                            setQsion();
                        } else {
                            nxtBtn.setVisibility(View.INVISIBLE);
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.alert)
                                    .content(getString(R.string.no_qus_msg))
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
                        // Reached on both branches of a "200" reply, so the progress dialog closes
                        // after a question is shown and after the no-question alert.
                        pDialog1.hide();
                    } else {
                        // When the status is not "200", the question text is hidden as well as the
                        // next button.
                        pDialog1.hide();
                        qstionText.setVisibility(View.INVISIBLE);
                        nxtBtn.setVisibility(View.INVISIBLE);
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.alert)
                                .content(getString(R.string.no_qus_msg))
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
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog1.hide();
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.alert)
                            .content(R.string.no_qus_msg)
                            .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                            .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                            .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                            .cancelable(true)
                            .positiveText(R.string.dialog_ok)
                            .show();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure it shows neterr_msg, and only while the fragment is still
                // attached.
                if (getActivity() == null) return;
                pDialog1.hide();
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

        AppSingleton.getInstance(getActivity()).addToRequestQueue(plsReq, "REQ_BANNER_IMG");
    }


    /**
     * Shows the question text and the first ansMap.size() radio buttons with their answer text.
     * Any remaining slots keep the visibility set in the layout. It also relabels the next button.
     */
    void setQsion() {
        ansGroup.setVisibility(View.VISIBLE);
        qstionText.setText(qList.get(1));
        for (int i = 0; i < ansMap.size(); i++) {
            radioAnsArr[i].setVisibility(View.VISIBLE);
            radioAnsArr[i].setText(ansMap.get(i).get(2));
        }
        nxtBtn.setText(getString(R.string.gus_fnsh_btn));
    }


    void setClick() {
        nxtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop stops at the first checked button, so checkedIndex becomes its 0-based
                // slot. If none is checked, it stays at 10.
                checkedIndex = 10;
                for (int i = 0; i < radioAnsArr.length; i++) {
                    if (radioAnsArr[i].isChecked()) {
                        checkedIndex = i;
                        break;
                    }
                }
                // A value below 10 means an answer is selected; otherwise the gus_no_ans alert
                // asks the user to choose one.
                if (checkedIndex < 10) {
                    setAns();
                } else {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.alert)
                            .content(getString(R.string.gus_no_ans))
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

        });


        cnlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel swaps this fragment for a HomeFragment in fragment_cont and adds the swap
                // to the back stack under "HOME2".
                HomeFragment fragment = new HomeFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_cont, fragment);
                transaction.addToBackStack("HOME2");
                transaction.commit();
            }

        });
    }




    /**
     * Posts the chosen answer and, on any success reply, shows a thank-you dialog whose confirm
     * button reloads the survey screen.
     */
    void setAns() {
        pDialog2 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog2.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog2.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog2.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // checkedIndex must be an index below ansMap.size(), which setClick ensures before calling.
        url1 = setPollsURL + "&question_id=" + qList.get(0) + "&user_id=" + db.getUser().get("customer_id") + "&answer_id=" + ansMap.get(checkedIndex).get(0);

        Log.i(TAG, url1 + "");
        // The response body is not read, so any reply Volley counts as a success leads to the
        // thank-you dialog.
        setAnsReq = new StringRequest(Request.Method.POST, url1, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                pDialog2.hide();
                // alertType is never assigned in this class, so the dialog type is 0.
                new SweetAlertDialog(getActivity(), alertType)
                        .setTitleText(getString(R.string.success_msg))
                        .setContentText(getString(R.string.survey_thnks_msg))
                        .setConfirmText("Ok")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.hide();
                                // A fresh SurveyFragment takes this one's place, so the banner and
                                // poll requests run again from the start. The change goes on the
                                // back stack under "Home4".
                                SurveyFragment fragment = new SurveyFragment();
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragment_cont, fragment);
                                transaction.addToBackStack("Home4");
                                transaction.commit();
                            }
                        }).show();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                pDialog2.hide();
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

        AppSingleton.getInstance(getActivity()).addToRequestQueue(setAnsReq, "REQ_BANNER_IMG");
    }


}
