/*
 * Runs a one-question-at-a-time quiz for one competition, using question, answer and competition
 * maps passed in the fragment arguments, with an auto-scrolling image banner fetched from the
 * server. nextQus shows the question at index qusId and then advances that counter, so the Next
 * handler, checkAns and setAns all read the shown question at qusId - 1. Pressing Next posts the
 * chosen answer, its correctness flag and the joker flag to the server. On a 200 reply a score
 * dialog adds to the running point total and then either shows the next question or leaves through
 * the back press after the last one. The banner timer started by move is cancelled in onPause and
 * onDestroy.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsFragment extends Fragment {

    public static final String TAG = "QUSTIONFRAGMENT";

    /**
     * Tag under which each answer-saving request is added to the shared request queue.
     */
    private static final String TAG_REQUEST = "REQESTSTRING";

    private TextView barTitle,
            noComp,
            qstionText;

    /**
     * Banner pager; its adapter shows the bitmaps in imgArr, and move() rotates it.
     */
    private static ViewPager mPager;

    private bannerAdapter adp;

    private RadioGroup ansGroup;

    /**
     * The five answer slots in layout order; a question may have at most five answers, since
     * nextQus writes answer i into slot i.
     */
    private RadioButton radioAnsArr[];
    private Button nxtBtn,
            cnlBtn;

    private SweetAlertDialog pDialog;

    private ImageLoader imgLOAD;

    /**
     * Full image addresses built by joining imgPATH with each name in the image reply; its length
     * is also the wrap-around count for the banner.
     */
    private String[] urlImg;

    /**
     * Bitmaps shared with the banner adapter, appended in arrival order rather than URL order.
     */
    private ArrayList<Bitmap> imgArr;

    /**
     * Question index to answer index to answer fields: field 0 is the answer id, 2 its text and 3
     * its correctness flag, where "0" means wrong. Its size is taken as the number of questions.
     */
    private Map<Integer, Map<Integer, List<String>>> ansMap;
    /**
     * Question index to the question's string fields; which fields hold the id, text and joker
     * depends on whether field 1 is numeric. Keys must run from 0 upward without gaps, because
     * they are read through the qusId counter.
     */
    private Map<Integer, List<String>> quesMap;
    /**
     * Competition data keyed by competition id; here it is only read for logging.
     */
    private Map<Integer, List<String>> compMap;

    /**
     * Count of banner images that arrived with a bitmap; when it reaches urlImg.length the
     * rotation starts.
     */
    private int num;

    private String imgURL = "http://quiz-app.example/mobileApp/quiz-API/app/api/api.php?type=api&action=image&token_id=TOKEN_ID";
    private String imgPATH = "http://quiz-app.example/mobileApp/quiz-API/app/admin/img/";

    private String setAnswerURL = "https://quiz-app.example/mobileApp/quiz-API/app/api/api.php?type=api&action=setAnswer&token_id=TOKEN_ID";

    private String url,
            url1,
            alertTitle;

    private boolean isExp;

    public QuestionsFragment() {
    }

    private StringRequest strReq,
            saveAnsReq;

    private static int currentPage;

    private Timer timer;

    /**
     * qusId is the index of the next question to show, so the shown one is qusId - 1. t_f is 1 for
     * a correct choice and 0 otherwise, and answId holds the checked answer's id as set by
     * checkAns. point is the running total and pnt the points for the latest answer.
     */
    private int compId,
            qusId,
            t_f,
            answId,
            point,
            pnt,
            alertType;

    private DBConHelper db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_questions, container, false);

        // Counters restart each time the view is built, so a recreated view starts again from the
        // first question with zero points.
        qusId = 0;
        point = 0;
        num = 0;

        // The maps are cast from Serializable arguments; the caller must supply compId, compDet,
        // compData and compQus, because the logging calls below dereference the maps.
        compId = getArguments().getInt("compId");
        quesMap = (Map<Integer, List<String>>) getArguments().getSerializable("compDet");
        compMap = (Map<Integer, List<String>>) getArguments().getSerializable("compData");
        ansMap = (Map<Integer, Map<Integer, List<String>>>) getArguments().getSerializable("compQus");

        Log.i(TAG, String.valueOf(compId));

        Log.i(TAG, "qus" + quesMap.toString());
        Log.i(TAG, ansMap.toString());

        // The title view lives in the hosting activity's layout, not in this fragment's view.
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.bar_title_question));
        functions.setTitleSize(getActivity(), barTitle);

        mPager = view.findViewById(R.id.QusBanner);

        noComp = view.findViewById(R.id.noComp);

        db = new DBConHelper(getActivity());

        qstionText = view.findViewById(R.id.qstionText);

        ansGroup = view.findViewById(R.id.ansGroup);

        radioAnsArr = new RadioButton[5];

        radioAnsArr[0] = view.findViewById(R.id.ans1);
        radioAnsArr[1] = view.findViewById(R.id.ans2);
        radioAnsArr[2] = view.findViewById(R.id.ans3);
        radioAnsArr[3] = view.findViewById(R.id.ans4);
        radioAnsArr[4] = view.findViewById(R.id.ans5);

        nxtBtn = view.findViewById(R.id.nxtBtn);
        cnlBtn = view.findViewById(R.id.cnlBtn);


        // The banner load is asynchronous, so the first question is shown before any images
        // arrive.
        imgPath();

        qusFun();

        setOnClick();

        return view;
    }


    /**
     * Shows a progress dialog and posts for the list of banner image names; on status "200" it
     * builds urlImg and starts getImage. The dialog is hidden on any reply or error, and a reply
     * with another status leaves the banner empty.
     */
    void imgPath() {

        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));

        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


        strReq = new StringRequest(Request.Method.POST, imgURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply may arrive after the fragment has left its activity; this check keeps
                // the later getActivity() calls from getting null.
                if (getActivity() == null) return;
                try {

                    JSONObject responseJson = new JSONObject(response);

                    String code = responseJson.getString("status");

                    if (code.equals("200")) {

                        JSONArray dataobj = responseJson.getJSONArray("dataObject");

                        urlImg = new String[dataobj.length()];
                        for (int i = 0; i < dataobj.length(); i++) {

                            urlImg[i] = imgPATH + dataobj.getJSONObject(i).getString("name");
                            Log.i(TAG, urlImg[i]);

                        }
                        // The list is created before getImage so the image callbacks and the
                        // adapters share this one instance.
                        imgArr = new ArrayList<>();
                        getImage();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pDialog.hide();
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
     * Requests every image through the shared ImageLoader and, in the same loop, sets a new
     * bannerAdapter over imgArr on the pager. The adapter left in adp is the last one set, and
     * later bitmaps reach it through notifyDataSetChanged.
     */
    void getImage() {

        imgLOAD = AppSingleton.getInstance(getActivity()).getImageLoader();

        for (int i = 0; i < urlImg.length; i++) {
            imgLOAD.get(urlImg[i], new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                    // Volley can call back first without a bitmap while the download is still
                    // pending; only real bitmaps are kept and counted.
                    if (response.getBitmap() != null) {

                        imgArr.add(response.getBitmap());
                        // num is incremented inside this log call, so removing the log would stop
                        // the count.
                        Log.i(TAG, num++ + " org " + urlImg.length);

                    }

                    if (adp != null) {
                        adp.notifyDataSetChanged();
                    }

                    // Starts the rotation once every image has a bitmap; if any image never
                    // delivers one, num stays below the length and the banner does not move.
                    if (num == urlImg.length) {

                        move();
                        pDialog.hide();
                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }

            });


            adp = new bannerAdapter(getActivity(), imgArr);
            mPager.setAdapter(adp);
            pDialog.hide();
        }
    }

    /**
     * Schedules a Timer that moves the banner one page forward every 3000 ms, with the first move
     * after 3000 ms.
     */
    void move() {

        // Advances the banner to the next image, wrapping around at the end
        final Runnable Update = new Runnable() {
            public void run() {

                // The timer task runs on a background thread, so the page change is posted to the
                // pager's thread. Example with 4 images: page 3 becomes (3 + 1) % 4 = 0.
                mPager.post(new Runnable() {
                    public void run() {
                        mPager.setCurrentItem((mPager.getCurrentItem() + 1) % urlImg.length);
                    }
                });
            }
        };

        TimerTask task = new TimerTask() {
            public void run() {
                Update.run();
            }
        };

        timer = new Timer();
        timer.schedule(task, 3000, 3000);
    }

    @Override
    public void onPause() {

        // timer stays null until move has run, so a pause before all images load makes cancel
        // throw, and the catch absorbs that.
        try {
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Same guarded cancel as onPause; a Timer can be cancelled more than once.
        try {
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Shows the first question, or, when the question map is empty, hides the answers, question
     * text and Next button and shows the no-questions message.
     */
    void qusFun() {

        if (quesMap.isEmpty()) {

            ansGroup.setVisibility(View.INVISIBLE);
            qstionText.setVisibility(View.INVISIBLE);
            nxtBtn.setVisibility(View.INVISIBLE);
            noComp.setVisibility(View.VISIBLE);
            noComp.setText(getString(R.string.no_qus_msg));

        } else {

            nextQus();

        }
    }

    /**
     * Wires Cancel to the activity's back press, which the final score dialogs reuse to leave, and
     * Next to validate and submit the chosen answer.
     */
    void setOnClick() {

        cnlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getActivity().onBackPressed();

            }
        });

        nxtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // -1 means no answer is checked; the dialog only informs, and nothing is sent.
                if (ansGroup.getCheckedRadioButtonId() == -1) {

                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.alert)
                            .content(R.string.gus_no_ans)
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

                } else {

                    // checkAns also stores the chosen answer's id in answId, which the setAns call
                    // below sends, so it must run first.
                    if (checkAns()) {
                        t_f = 1;

                    } else {
                        t_f = 0;

                    }

                    // A question whose field 1 is not a number has its id in field 0 and its joker
                    // in field 4. When field 1 is numeric, such as "12" or "3.5", they move to
                    // fields 4 and 8. nextQus uses the same test to pick the text field.
                    if (!quesMap.get(qusId - 1).get(1).toString().matches("\\d+(?:\\.\\d+)?")) {

                        Log.i(TAG, "ans id=" + compMap.get(compId).get(0) + " | " + quesMap.get(qusId - 1).get(0)+" joker="+ quesMap.get(qusId - 1).get(4));

                        setAns(Integer.parseInt(quesMap.get(qusId - 1).get(0)), answId, t_f, Integer.parseInt(quesMap.get(qusId - 1).get(4)));
                    } else {

                        Log.i(TAG, "ans id=" + compMap.get(compId).get(0) + " | " + quesMap.get(qusId - 1).get(4)+"joker="+ quesMap.get(qusId - 1).get(8));

                        setAns(Integer.parseInt(quesMap.get(qusId - 1).get(4)), answId, t_f, Integer.parseInt(quesMap.get(qusId - 1).get(8)));
                    }
                }
            }
        });
    }

    /**
     * Resets and shows all five slots, fills in the question text and answers of question qusId,
     * hides the unused slots and then advances qusId.
     */
    void nextQus() {

        isExp = false;

        setAllVisable();

        setAnsVisible(ansMap.get(qusId).size(),View.VISIBLE);

        // The text is field 1 unless that field is numeric, in which case field 5 holds it.
        if (!quesMap.get(qusId).get(1).toString().matches("\\d+(?:\\.\\d+)?")) {

            qstionText.setText(quesMap.get(qusId).get(1).toString());

        } else {

            qstionText.setText(quesMap.get(qusId).get(5).toString());
        }

        // The question list must have at least eight fields, because field 7 is read here.
        Log.i("quesMap", quesMap.get(qusId).get(7).toString());

        Log.i("quesMap", quesMap.get(qusId).toString());

        Log.i(TAG, "Title" + quesMap.get(qusId).get(1).toString());
        Log.i(TAG, "size -> " + String.valueOf(ansMap.get(qusId).size()));
        Log.i(TAG, "ans Data -> " + ansMap.toString());

            for (int i = 0; i < ansMap.get(qusId).size(); i++) {

                Log.i(TAG, "--------------------");
                Log.i(TAG, String.valueOf(ansMap.get(qusId).get(i)));

                // Answer i goes into slot i, so more than five answers would run past radioAnsArr.
                radioAnsArr[i].setText(ansMap.get(qusId).get(i).get(2));

            }

            // Hides the slots from the answer count upward and advances qusId in one step; with 3
            // answers, slots 3 and 4 are hidden and qusId goes from 0 to 1.
            setAnsVisible(ansMap.get(qusId++).size(),View.INVISIBLE);

            // After the increment, qusId equal to the question count means the shown question is
            // the last, so Next is relabelled to finish.
            if (ansMap.size() == qusId) {

                nxtBtn.setText(getString(R.string.gus_fnsh_btn));
            }
    }

    /**
     * Sets visibility on the slots from index n to the end; an n of 5 or more changes nothing.
     */
    void setAnsVisible(int n,int v) {

        for (int i = n; i < radioAnsArr.length; i++) {

            radioAnsArr[i].setVisibility(v);
        }

    }

    /**
     * Scans the slots for the checked one, records its answer id in answId and reports whether its
     * field 3 is anything other than "0". With nothing checked it returns false and leaves answId
     * unchanged.
     */
    boolean checkAns() {

        for (int i = 0; i < radioAnsArr.length; i++) {

            if (radioAnsArr[i].isChecked()) {

                answId = Integer.parseInt(ansMap.get(qusId - 1).get(i).get(0));

                if (ansMap.get(qusId - 1).get(i).get(3).equals("0")) {

                    return false;

                } else {
                    return true;
                }

            }
        }

        return false;

    }

    /**
     * Sends one answer as query parameters of a POST, with the user id taken from the local
     * database, and on a 200 reply shows the score or thank-you dialog.
     */
    void setAns(int questionId, int ansId, int t_f, final int joker) {

        url1 = setAnswerURL +
                "&question_id=" + questionId +
                "&answer_id=" + ansId +
                "&T_f=" + t_f +
                "&joker=" + joker +
                "&user_id=" + db.getUser().get("customer_id");

        Log.i(TAG, "url1=" + url1);

        saveAnsReq = new StringRequest(Request.Method.POST, url1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;

                try {

                    JSONObject responseJson = new JSONObject(response);

                    String code = responseJson.getString("status");

                    if (code.equals("200")) {

                        pDialog.hide();

                        // qusId already points past the shown question, so equality with the
                        // question count marks the last question; its dialog leaves through the
                        // Cancel button instead of advancing.
                        if (ansMap.size() == qusId) {

                            // A question list holding the field "-2" gets a thank-you message and
                            // adds no points.
                            if (quesMap.get(qusId - 1).contains("-2")) {

                                alertType = SweetAlertDialog.SUCCESS_TYPE;

                                alertTitle = getString(R.string.thanks_msg);

                                new SweetAlertDialog(getActivity(), alertType)
                                        .setTitleText(alertTitle)
                                        .setContentText(getString(R.string.thanks_msg_2))
                                        .setConfirmText(getString(R.string.gus_alert_ok))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();

                                                cnlBtn.performClick();

                                            }
                                        })
                                        .show();

                            } else {

                                // checkAns is called again here and still sees this question's
                                // choice, because the radios are cleared only when the dialog is
                                // confirmed.
                                if (checkAns()) {
                                    alertType = SweetAlertDialog.SUCCESS_TYPE;

                                    // A correct answer scores 3, or 6 with joker 1; a wrong answer
                                    // scores 1. Example: a correct joker answer followed by a
                                    // wrong one gives 6 + 1 = 7 points in total.
                                    pnt = 3;
                                    if (joker == 1) {
                                        pnt = 6;
                                    }

                                    alertTitle = getString(R.string.gus_alert_correct);

                                    point = point + pnt;
                                } else {

                                    alertType = SweetAlertDialog.ERROR_TYPE;
                                    pnt = 1;

                                    alertTitle = getString(R.string.gus_alert_wrong);

                                    point = point + pnt;
                                }

                                new SweetAlertDialog(getActivity(), alertType)
                                        .setTitleText(alertTitle)
                                        .setContentText(getString(R.string.gus_alert_qus) + pnt + "\n" + getString(R.string.gus_alert_total) + point)
                                        .setConfirmText(getString(R.string.gus_alert_ok))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();

                                                cnlBtn.performClick();

                                            }
                                        })
                                        .show();
                            }

                        } else {

                            // Same branches as above for a question that is not the last;
                            // confirming the dialog moves to the next question instead of leaving.
                            if (quesMap.get(qusId - 1).contains("-2")) {

                                alertType = SweetAlertDialog.SUCCESS_TYPE;

                                alertTitle = getString(R.string.thanks_msg);

                                new SweetAlertDialog(getActivity(), alertType)
                                        .setTitleText(alertTitle)
                                        .setContentText(getString(R.string.thanks_msg_2))
                                        .setConfirmText(getString(R.string.gus_alert_ok))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();

                                                // nextQus fills in the following question first,
                                                // then clearAllRadio resets the group so the Next
                                                // handler again sees no selection.
                                                nextQus();
                                                clearAllRadio();

                                            }
                                        })
                                        .show();

                            } else {

                                if (checkAns()) {
                                    alertType = SweetAlertDialog.SUCCESS_TYPE;

                                    pnt = 3;
                                    if (joker == 1) {
                                        pnt = 6;
                                    }

                                    alertTitle = getString(R.string.gus_alert_correct);

                                    point = point + pnt;
                                } else {

                                    alertType = SweetAlertDialog.ERROR_TYPE;
                                    pnt = 1;

                                    alertTitle = getString(R.string.gus_alert_wrong);

                                    point = point + pnt;
                                }

                                new SweetAlertDialog(getActivity(), alertType)
                                        .setTitleText(alertTitle)
                                        .setContentText(getString(R.string.gus_alert_qus) + pnt + "\n" + getString(R.string.gus_alert_total) + point)
                                        .setConfirmText(getString(R.string.gus_alert_ok))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();

                                                nextQus();
                                                clearAllRadio();

                                            }
                                        })
                                        .show();
                            }


                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Skips the dialog when the fragment has left its activity, since the builder
                // needs a context.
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

        // A fresh progress dialog replaces pDialog before the request is queued, so the reply
        // handlers hide this dialog.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));

        try {
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppSingleton.getInstance(getActivity()).addToRequestQueue(saveAnsReq, TAG_REQUEST);

    }

    /**
     * Unchecks and shows every slot before a new question fills them.
     */
    void setAllVisable() {

        for (int i = 0; i < radioAnsArr.length; i++) {

            radioAnsArr[i].setChecked(false);

            radioAnsArr[i].setVisibility(View.VISIBLE);
        }

    }

    /**
     * clearCheck makes getCheckedRadioButtonId return -1 again, which the Next handler relies on
     * to detect a missing answer; each button is also unchecked one by one.
     */
    void clearAllRadio() {
        ansGroup.setOnCheckedChangeListener(null);
        ansGroup.clearCheck();
        for (RadioButton rd : radioAnsArr) {
            rd.setChecked(false);
        }

        ansGroup.setOnCheckedChangeListener(null);
        ansGroup.clearCheck();


    }
}
