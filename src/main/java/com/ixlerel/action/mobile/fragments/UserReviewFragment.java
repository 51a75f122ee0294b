/*
 * Lists the reviews of one product and lets a user with a stored record post a review with a star
 * rating. The product comes from the fragment arguments under "itemId", which must be present
 * before onCreateView runs. getReview fetches the reviews through the shared Volley queue and
 * stores them in reviewMap by position. It then hands the map to userRevAdapter and sets the
 * empty-state text. setMsg posts a new review and, once a reply parses and carries a success
 * field, leaves the screen through back navigation.
 */
package com.ixlerel.action.mobile.fragments;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.userRevAdapter;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.DBConHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class UserReviewFragment extends Fragment {

    private Button btnRev;
    private EditText msgRev;
    private ListView reviewList;
    private DBConHelper db;
    private userRevAdapter revAdp;
    /**
     * pDialog1 covers loading the list and pDialog2 sending a review; each is created just before
     * its request is queued.
     */
    private SweetAlertDialog pDialog1, pDialog2;
    private LinearLayout sendTble;
    private TextView reviewEmpty;
    private CardView reviewCard;
    private SimpleRatingBar ratingPrdct;
    private String getReviewURL = "https://shop.example/index.php/en/appdata/review/getreviews",
            setRevURL = "https://shop.example/index.php/en/appdata/review/addreview",
            url, url1;
    private StringRequest reviewReq, setMsgReq;
    /**
     * Maps a review's position in the server's reviewdata array to the list [title, detail,
     * nickname, created_at]; it stays null until a fetch succeeds.
     */
    private Map<Integer, List<String>> reviewMap;
    public static final String TAG = "UserREVFRAG", REQUEST_TAG = "REVIEWFRAGMENT";

    public UserReviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_user_review, container, false);
        reviewList = v.findViewById(R.id.reviewList);
        sendTble = v.findViewById(R.id.sendTble);
        btnRev = v.findViewById(R.id.btnRev);
        msgRev = v.findViewById(R.id.msgRev);
        ratingPrdct = v.findViewById(R.id.ratingPrdct);
        reviewCard = v.findViewById(R.id.reviewCard);
        reviewEmpty = v.findViewById(R.id.reviewEmpty);
        // getReview, setSendTbl and setClick all read db, so it is created before them.
        db = new DBConHelper(getActivity());
        getReview();
        setSendTbl();
        setClick();
        return v;
    }


    void getReview() {
        // The product id travels in the query string; getArguments() must not be null, and getInt
        // gives 0 when itemId is absent.
        url = getReviewURL + "?product_id=" + getArguments().getInt("itemId");
        Log.i(TAG, url);
        reviewReq = new StringRequest(Request.Method.POST, url.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.i(TAG, "response=" + response);
                    JSONObject jObj = new JSONObject(response);
                    // Each review becomes a four-item list in fixed order that the adapter reads
                    // by position; a missing field throws JSONException, and the list is then
                    // never handed to the adapter.
                    if (jObj.getInt("success") == 1) {
                        JSONArray reviewJarr = jObj.getJSONArray("reviewdata");
                        reviewMap = new HashMap<>();
                        for (int i = 0; i < reviewJarr.length(); i++) {
                            List reviewInfo = new ArrayList();
                            reviewInfo.add(reviewJarr.getJSONObject(i).getString("title"));
                            reviewInfo.add(reviewJarr.getJSONObject(i).getString("detail"));
                            reviewInfo.add(reviewJarr.getJSONObject(i).getString("nickname"));
                            reviewInfo.add(reviewJarr.getJSONObject(i).getString("created_at"));
                            reviewMap.put(i, reviewInfo);
                        }
                        // setMsgEmpty reads reviewMap, which is only assigned in this branch, so
                        // it runs after the map is built.
                        pDialog1.hide();
                        setReviewData();
                        setMsgEmpty();
                    } else {
                        // A reply whose success is not 1 only closes the dialog; neither the list
                        // nor the empty-state text is changed.
                        pDialog1.hide();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog1.hide();
                    // isAdded() guards the toast because the reply can arrive after the fragment
                    // has been detached.
                    if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog1.hide();
                if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
            }
        });

        pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppSingleton.getInstance(getActivity()).addToRequestQueue(reviewReq, REQUEST_TAG);
    }

    void setReviewData() {
        revAdp = new userRevAdapter(getActivity(), reviewMap);
        reviewList.setAdapter(revAdp);
    }

    void setSendTbl() {
        // The review card is shown only when the local user record holds entries; an empty record
        // hides it.
        if (db.getUser().isEmpty()) {
            reviewCard.setVisibility(View.GONE);
        } else {
            reviewCard.setVisibility(View.VISIBLE);
        }
    }

    void setClick() {
        btnRev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text gets an inline error on the field and no request is sent.
                if (!msgRev.getText().toString().equals("")) {
                    setMsg();
                } else {
                    msgRev.setError(getString(R.string.review_err));
                }
            }
        });
    }

    void setMsg() {
        // The review text is percent-encoded with Uri.encode, the title is always the literal
        // "android", and the rating is rounded to whole stars, so 3.5 becomes 4 and 2.4 becomes 2.
        url1 = setRevURL + "?customer_id=" + db.getUser().get("customer_id") + "&product_id=" +
                getArguments().getInt("itemId") + "&reviewtitle=android&reviewdetail=" + Uri.encode(msgRev.getText().toString()) + "&nickname=" + db.getUser().get("username") +
                "&ratingoption=" + Math.round(ratingPrdct.getRating());
        Log.i(TAG, url1);
        // Only the language segment of the path is swapped, not the review text
        setMsgReq = new StringRequest(Request.Method.POST, url1.replace(" ", "+").replace("/en/", "/" + new DBConHelper(getActivity()).getLang().get("lang_name").toString() + "/"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden before parsing, so the dialog closes even when the reply is not valid
                // JSON.
                pDialog2.hide();
                try {
                    JSONObject jInfo = new JSONObject(response);
                    Log.i(TAG, "here 1");
                    if (jInfo.getInt("success") == 1) {
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.alert)
                                .content(jInfo.getString("message"))
                                .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                                .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                                .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                                .cancelable(true)
                                .positiveText(R.string.dialog_ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    }
                                })
                                .show();
                        // setComment reads the message box, so it must run before the box is
                        // cleared; the rating is reset to zero as well.
                        revAdp.setComment(msgRev.getText().toString());
                        ratingPrdct.setRating(0);
                        msgRev.setText("");
                    }
                    // Runs after both success and failure replies, so the user leaves this screen
                    // whenever the reply parses.
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog2.hide();
                if (isAdded()) Toast.makeText(getActivity(), R.string.fail_msg, Toast.LENGTH_LONG).show();
            }
        });

        pDialog2 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog2.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog2.setTitleText(getString(R.string.loading_msg));
        try {
            pDialog2.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppSingleton.getInstance(getActivity()).addToRequestQueue(setMsgReq, REQUEST_TAG);
    }

    /**
     * With no reviews the empty-state text is shown, and for a user without a stored record it is
     * set to the no_one string; with reviews it is hidden.
     */
    void setMsgEmpty() {
        if (reviewMap.isEmpty()) {
            reviewEmpty.setVisibility(View.VISIBLE);
            if (db.getUser().isEmpty()) {
                reviewEmpty.setText(R.string.no_one);
            }
        } else {
            reviewEmpty.setVisibility(View.GONE);
        }
    }
}
