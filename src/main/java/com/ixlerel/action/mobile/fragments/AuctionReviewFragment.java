/*
 * Shows one auction item with its bid details, lets the user pick a bid step and place a bid, and
 * warns the user when someone outbids them. onCreateView reads the fragment arguments. Type 1
 * first fetches the auction list through getAucData, then rewrites the arguments to type 0 and
 * rebuilds the view. Type 0 binds the views, then fills them, wires the buttons, starts the
 * one-minute poll, loads product details and arms the countdown, in that order. The status flag,
 * the chosen step index num, bidArr and dataItem are shared by the click handlers, the bid request
 * and the poll replies.
 */
package com.ixlerel.action.mobile.fragments;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.ixlerel.action.mobile.AppController;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.itemAdapter;
import com.ixlerel.action.mobile.item.AuctionItem;
import com.ixlerel.action.mobile.item.itemItem;
import com.ixlerel.action.mobile.item.myAuctionItem;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuctionReviewFragment extends Fragment {
    /**
     * Log tag for every Log call in this class.
     */
    private static final String TAG = "AUCITEMREV";
    private TextView barTitle;
    private String url, stData;
    private Button selectBidBtn, BidNowBtn;
    private TextView auctionItemTitle, bidderItemName, startTimeItem, endTimeItem, startingPrice, auctionItemPrice, auctionDesc, titleBidderDet, addInfAc;
    private NetworkImageView auctionItemImage;
    /**
     * Query parameters are appended in setBid, and every "en" in the URL is replaced with the
     * stored language name before sending.
     */
    private String bidAuctionURL = "https://shop-app.example/index.php/en/appdata/index/bid";
    private String getAuctionURL = "https://shop-app.example/index.php/en/appdata/index/getlistauction";
    private CountdownView countDownAuctionItem;
    private myAuctionItem dataMy;
    /**
     * Auction now on screen; threadApi replaces it when another bidder is found, so later bids are
     * added to the newer current price.
     */
    private AuctionItem dataItem;
    private SweetAlertDialog pDialog;
    private Thread thread;
    private MaterialRatingBar auctionItemRate;
    private LinearLayout bideLinear, AcutionComment;
    /**
     * Set in setBid before the request is queued, and read again by its response listener to show
     * the new price.
     */
    private Double newPrice;
    /**
     * True while the user may bid, meaning another bidder holds the highest bid. A successful bid
     * clears it, threadApi sets it when the user is outbid, and the poll thread reads it.
     */
    private boolean status;
    private ColorStateList colorStateList;
    /**
     * num indexes bidArr for the chosen step, and -1 means none is chosen yet. len holds the size
     * of the last polled auction list.
     */
    private int len, num;
    private LinearLayout counterLn;
    /**
     * bidArr holds three step labels, each a number followed by a space and the currency string.
     * keyArr and dataArr are read in parallel by index when the detail rows are built.
     */
    private String[] bidArr, keyArr, dataArr;
    private List<String> timeList;
    private ImageLoader imgLoad;
    private DBConHelper db;
    public static final String mypreference = "mypref";
    private StringRequest strReq, strReqThread;
    private Long mils;
    public static final String REQUEST_TAG = "REQUEST_TAG_ARAA";
    private itemAdapter itemAdp;
    private RecyclerView detRec;
    private List<itemItem> detData, detTmp;
    private List<String> detList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auction_review, container, false);
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(R.string.ac_item);
        functions.setTitleSize(getActivity(), barTitle);
        // getArguments() must be non-null here. Type 0 carries an AuctionItem, and type 1 carries
        // a myAuctionItem under the same "aucData" key.
        if (getArguments().getInt("type") == 0) {
            dataItem = getArguments().getParcelable("aucData");
        } else if (getArguments().getInt("type") == 1) {
            dataMy = getArguments().getParcelable("aucData");
            // A myAuctionItem has no auction data: it is found in the auction list, and the screen
            // is then built again as type 0.
            getAucData();
            return view;
        }
        // -1 marks that no bid step has been picked, and BidNowBtn checks for it before bidding.
        num = -1;

        dataArr = getActivity().getResources().getStringArray(R.array.itemDataArr);
        // Keys of productdetails fields, in the same order as the itemDataArr titles in dataArr.
        // getItem pairs them by index, so dataArr needs at least these thirteen entries in the
        // same order.
        keyArr = new String[]{"network", "lanch", "body", "display", "memory", "platform", "camera", "sound", "comms", "features", "battery", "misc", "tests"};

        auctionItemImage = view.findViewById(R.id.auctionItemImage);
        auctionItemTitle = view.findViewById(R.id.auctionItemTitle);
        bidderItemName = view.findViewById(R.id.bidderItemName);
        startTimeItem = view.findViewById(R.id.startTimeItem);
        endTimeItem = view.findViewById(R.id.endTimeItem);
        startingPrice = view.findViewById(R.id.startingPrice);
        auctionItemPrice = view.findViewById(R.id.auctionItemPrice);
        auctionDesc = view.findViewById(R.id.auctionDesc);
        bideLinear = view.findViewById(R.id.bideLinear);
        counterLn = view.findViewById(R.id.counterLn);
        titleBidderDet = view.findViewById(R.id.titleBidderDet);
        addInfAc = view.findViewById(R.id.addInfAc);
        selectBidBtn = view.findViewById(R.id.selectBidBtn);
        BidNowBtn = view.findViewById(R.id.BidNowBtn);
        auctionItemRate = view.findViewById(R.id.auctionItemRate);
        AcutionComment = view.findViewById(R.id.AcutionComment);
        countDownAuctionItem = view.findViewById(R.id.countDownAuctionItem);
        imgLoad = AppController.getInstance().getImageLoader();
        // One slot each for the minimum, central and maximum step, filled in setProductData.
        bidArr = new String[3];
        db = new DBConHelper(getActivity());
        // Both entries use the same checked state and colour. The result is handed to the
        // single-choice dialog as its widget, neutral and link colour.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        int[] colors = new int[]{
                Color.parseColor("#000000"),
                Color.parseColor("#000000")
        };

        colorStateList = new ColorStateList(states, colors);

        detRec = view.findViewById(R.id.recAuctonItem);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        detRec.setLayoutManager(manager);
        // The header is attached to the RecyclerView so it scrolls together with the detail rows.
        RecyclerViewHeader header = view.findViewById(R.id.recAuctonHeaderItem);
        header.attachTo(detRec);
        Log.i(TAG, dataItem.getBidderName() + " " + db.getUser().get("username"));

        // bidding is allowed only while someone else holds the highest bid
        if (!dataItem.getBidderName().equals(db.getUser().get("username"))) {
            status = true;
        } else {
            status = false;
        }
        // The order matters: setProductData fills bidArr before the click handlers can read it,
        // and setCntDown runs after the countdown has started. An exception in any step skips the
        // steps after it.
        try {
            setProductData();
            setClick();
            setThread();
            getItem();
            setCntDown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // stData is set only when getAucData has rebuilt the arguments, and a caller may also pass
        // it.
        try {
            stData = getArguments().getString("stData");
        } catch (Exception e) {

        }
        try {
            // Status "5" switches the screen to the winner layout. Without stData, the call on
            // null throws, the exception is caught, and the bidding layout stays.
            if (stData.equals("5")) {
                setWinnerData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Values are appended to the label text from the layout, so each label keeps its own prefix.
     * Prices drop their last two characters, so "150.0000" shows as "150.00".
     */
    void setProductData() {
        auctionItemImage.setImageUrl(dataItem.getBaseImageUrl(), imgLoad);
        auctionItemTitle.setText(dataItem.getProduct_name());
        bidderItemName.append(" " + dataItem.getBidderName());
        startingPrice.append(" " + dataItem.getInit_price().substring(0, dataItem.getInit_price().length() - 2) + " " + getString(R.string.grid_price_currency));
        startTimeItem.append(" " + dataItem.getStart_date());
        endTimeItem.append(" " + dataItem.getEnd_date());
        auctionItemPrice.append(" " + dataItem.getCurrentPrice().substring(0, dataItem.getCurrentPrice().length() - 2) + " " + getString(R.string.grid_price_currency));
        auctionDesc.setText("");
        try {
            // End date and time are joined as "yyyy-MM-dd HH:mm:ss" for getTime. A parse failure
            // is caught below, and the countdown is then not started.
            timeList= getTime(dataItem.getEnd_date()+" "+dataItem.getEnd_time());
            // The four parts are turned back into milliseconds. For parts 1, 2, 3, 4: 86,400,000 +
            // 7,200,000 + 180,000 + 4,000 = 93,784,000 ms.
            mils = TimeUnit.DAYS.toMillis(Long.parseLong(timeList.get(0))) +
                    TimeUnit.HOURS.toMillis(Long.parseLong(timeList.get(1))) +
                    TimeUnit.MINUTES.toMillis(Long.parseLong(timeList.get(2))) +
                    TimeUnit.SECONDS.toMillis(Long.parseLong(timeList.get(3)));
            countDownAuctionItem.start(mils); // Millisecond
        }catch (Exception e){
            e.printStackTrace();
        }
        // The step labels get the currency suffix here, and setBid strips it off again before
        // parsing.
        bidArr[0] = dataItem.getMin_interval_price() + " " + getString(R.string.grid_price_currency);
        bidArr[1] = dataItem.getCentral_values() + " " + getString(R.string.grid_price_currency);
        bidArr[2] = dataItem.getMax_interval_price() + " " + getString(R.string.grid_price_currency);
    }

    /**
     * Registers the handlers for the two bid buttons and for the two ways into the user reviews.
     * setCntDown later replaces the bid button handlers once time runs out.
     */
    void setClick() {
        selectBidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With status false the user already holds the highest bid, so only an alert is
                // shown and no step can be picked.
                if (status) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.select_yor_bid)
                            .items(bidArr)
                            .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.black))
                            .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                            .itemsColor(ContextCompat.getColor(getActivity(), R.color.black))
                            .titleColor(ContextCompat.getColor(getActivity(), R.color.black))
                            .neutralColor(colorStateList)
                            .choiceWidgetColor(colorStateList)
                            .linkColor(colorStateList)
                            .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    num = which;
                                    selectBidBtn.setText(getString(R.string.your_bid) + " " + text);
                                    return true;
                                }
                            })
                            .positiveText(R.string.select_one)
                            .show();
                } else {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.alert)
                            .content(R.string.you_had_already)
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
            }
        });

        BidNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "code=" + dataItem.getUsecode());
                // Three checks come before a bid: a step must be chosen, the user must not already
                // lead, and usecode decides the next step. Usecode 1 bids only once a code is
                // saved, 0 only offers to buy a code, and any other value does nothing.
                if (num != -1) {
                    if (status) {
                        if (dataItem.getUsecode() == 1) {
                            // An empty saved code sends the user to enter one, and no bid is sent.
                            if (functions.getSavedCode(getActivity()).equals("")) {
                                functions.EnterCode(getActivity());
                            } else {
                                setBid();
                            }
                        } else if (dataItem.getUsecode() == 0) {
                            // Usecode 0 opens the code purchase flow and shows an alert on top of
                            // it, and no bid is sent.
                            functions.wantToBuyCode(getActivity());
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.alert)
                                    .content(R.string.ent_code)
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
                    } else {
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.alert)
                                .content(R.string.you_had_already)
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
                } else {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.alert)
                            .content(R.string.pls_bid_prdct)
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
            }
        });

        // The rating bar and the comment area open the same UserReviewFragment with the product
        // id, added to the back stack so Back returns here.
        auctionItemRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                // parseInt throws if the product id is not numeric. Only the comment area's
                // handler catches that.
                args.putInt("itemId", Integer.parseInt(dataItem.getProduct_id()));
                Fragment fragment = new UserReviewFragment();
                fragment.setArguments(args);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_cont, fragment);
                ft.addToBackStack("UserReview5");
                ft.commit();
            }
        });
        AcutionComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle args = new Bundle();
                    args.putInt("itemId", Integer.parseInt(dataItem.getProduct_id()));
                    Fragment fragment = new UserReviewFragment();
                    fragment.setArguments(args);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.fragment_cont, fragment);
                    ft.addToBackStack("UserReview5");
                    ft.commit();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Returning false leaves the touch unconsumed, so the bar's own touch and click handling
        // still run after the transaction is committed.
        auctionItemRate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Bundle args = new Bundle();
                args.putInt("itemId", Integer.parseInt(dataItem.getProduct_id()));
                Fragment fragment = new UserReviewFragment();
                fragment.setArguments(args);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_cont, fragment);
                ft.addToBackStack("UserReview5");
                ft.commit();
                return false;
            }
        });
    }

    /**
     * Sends the chosen step as a bid and updates the labels locally when the server reports the
     * highest bid. It is called only from BidNowBtn after its checks pass.
     */
    void setBid() {
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        try {
            // show() can throw if the window is gone, and it is caught so the bid is still sent.
            pDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // the selected increment is added to the current price
        newPrice = Double.parseDouble(bidArr[num].replace(getString(R.string.grid_price_currency), "").replace(" ", "")) + Double.parseDouble(dataItem.getCurrentPrice());
        // newPrice prints as a double, so with a 50 step on a current price of "1000" the
        // bid_price parameter is "1050.0".
        url = bidAuctionURL + "?bid_price=" + newPrice + "&product_id=" + dataItem.getProduct_id() + "&customer_id=" + db.getUser().get("customer_id");
        Log.i(TAG, "here");

        strReq = new StringRequest(Request.Method.POST,
                url.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // the user has left the auction before the reply came
                if (getActivity() == null) return;
                try {
                    Log.i(TAG, "here");
                    JSONObject dataBids = new JSONObject(response);
                    // Success is recognised only by this exact server message. On a match the
                    // labels update and status turns false, which blocks further bids until
                    // threadApi finds a higher bidder.
                    if (dataBids.getString("product").equals("You have placed the highest bid.")) {
                        // split(":")[0] keeps the label text before its first colon. A label
                        // "Price: 1000" becomes "Price: 1050.0" followed by the currency, so the
                        // layout text needs a colon.
                        auctionItemPrice.setText(auctionItemPrice.getText().toString().split(":")[0] + ": " + String.valueOf(newPrice) + " " + getString(R.string.grid_price_currency));
                        bidderItemName.setText(bidderItemName.getText().toString().split(":")[0] + ": " + db.getUser().get("username"));
                        status = false;
                    }
                    // Whatever the product message says, success or refusal, it is shown to the
                    // user as it is.
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.alert)
                            .content(new JSONObject(response).getString("product"))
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
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The progress dialog is hidden after a response arrives, and by the error
                // listener when the request fails.
                pDialog.hide();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is hidden before the null check, so it goes away even if the user has
                // left.
                pDialog.hide();
                if (getActivity() == null) return;
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.alert)
                        .content(R.string.fail_msg)
                        .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                        .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                        .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                        .cancelable(true)
                        .positiveText(R.string.dialog_ok)
                        .show();
            }
        });
        // Queued under its own tag, apart from the detail and poll requests.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, "SET_AUC_BID");
    }

    /**
     * Starts a one-shot thread. A repeating poll comes only from threadApi calling this again
     * after each response or failed request.
     */
    void setThread() {
        // polls the auction list once a minute while the user holds the highest bid
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The sleep runs on this worker thread, so the UI is not held up for the
                    // minute.
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // If status is true when the thread wakes, or the user has left the auction, no
                // request is sent and polling ends, because only threadApi's reply or failure starts
                // a new thread.
                if (!status && isAdded()) {
                    threadApi();
                }
            }
        };
        thread.start();
    }

    /**
     * Fetches the whole auction list and looks for this auction led by a different bidder. When it
     * finds one it warns the user, updates the price, bidder and dataItem, and re-allows bidding.
     * Every outcome calls setThread again.
     */
    void threadApi() {
        strReqThread = new StringRequest(Request.Method.POST,
                getAuctionURL.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // the user has left the auction while the check was on its way
                if (getActivity() == null) return;
                try {
                    JSONArray auctions = new JSONObject(response).getJSONArray("listauction");
                    len = auctions.length();
                    for (int x = 0; x < len; x++) {
                        // An entry matches only when both the auction id and the product id agree
                        // and its bidder is not the stored username.
                        if (auctions.getJSONObject(x).getString("productauction_id").equals(dataItem.getProductauction_id())
                                && auctions.getJSONObject(x).getString("product_id").equals(dataItem.getProduct_id())
                                && !auctions.getJSONObject(x).getString("BidderName").equals(db.getUser().get("username"))) {
                            // Setting status re-enables both bid buttons. On the next wake the
                            // poll thread sees true, sends no request, and polling stops.
                            status = true;
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.alert)
                                    .content(R.string.smn_bid_higher)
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
                            // The polled current price drops its last two characters, the same as
                            // in setProductData.
                            auctionItemPrice.setText(auctionItemPrice.getText().toString().split(":")[0] + ": " + auctions.getJSONObject(x).getString("currentPrice").substring(0, auctions.getJSONObject(x).getString("currentPrice").length() - 2) + " " + getString(R.string.grid_price_currency));
                            bidderItemName.setText(bidderItemName.getText().toString().split(":")[0] + ": " + auctions.getJSONObject(x).getString("BidderName"));
                            // The next bid adds its step to this new price. This list is asked for
                            // without a customer_id, so the customer's usecode is kept.
                            dataItem = AuctionItem.fromJson(auctions.getJSONObject(x).put("usecode", dataItem.getUsecode()));
                            // Only the first matching entry is used.
                            break;
                        }
                    }
                    // Polling is re-armed after each response, and after a failed request, so one
                    // failed check does not end it.
                    setThread();
                } catch (JSONException e) {
                    e.printStackTrace();
                    setThread();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request still starts a new one-minute wait.
                setThread();
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReqThread, "SET_AUC_Thread");
    }

    /**
     * Finds the auction of a myAuctionItem in the auction list and shows it as an AuctionItem.
     */
    void getAucData() {
        // Unlike threadApi, this request adds the customer_id to the query.
        strReqThread = new StringRequest(Request.Method.POST,
                getAuctionURL.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()) + "?customer_id=" + new DBConHelper(getActivity()).getUser().get("customer_id"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONArray auctions = new JSONObject(response).getJSONArray("listauction");
                    for (int x = 0; x < auctions.length(); x++) {
                        JSONObject o = auctions.getJSONObject(x);
                        // The auction is found by both productauction_id and product_id. If
                        // nothing matches, or the request fails, nothing happens and the view
                        // stays empty.
                        if (o.getString("productauction_id").equals(dataMy.getProductauction_id())
                                && o.getString("product_id").equals(dataMy.getProduct_id())) {
                            // The arguments bundle is changed in place: the type is switched to 0
                            // and the server's status becomes stData, so the next onCreateView
                            // builds the full screen.
                            getArguments().putParcelable("aucData", AuctionItem.fromJson(o));
                            getArguments().putInt("type", 0);
                            getArguments().putString("stData", o.getString("status"));
                            // Detaching and attaching in one transaction destroys and recreates
                            // this fragment's view, which runs onCreateView again with the new
                            // arguments.
                            getFragmentManager().beginTransaction().detach(AuctionReviewFragment.this).attach(AuctionReviewFragment.this).commit();
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReqThread, "SET_AUC_Thread");
    }

    /**
     * Splits the time left until target into days, hours, minutes and seconds, returned as strings
     * in that order. For 93,784 seconds left: 4 s, 1563 min gives 3 min, 26 h gives 2 h, and 1
     * day. A past target gives zero or negative parts, because Java's / and % keep the sign.
     */
    List<String> getTime(String target) throws ParseException {
        List<String> timeList = new ArrayList<>();
        // Uses the device's default time zone. Text that does not fit the pattern throws
        // ParseException to the caller.
        SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        long diff = dates.parse(target).getTime() - date.getTime();
        diff = diff / 1000;
        long secnod = diff % 60;
        diff = diff / 60;
        long minute = diff % 60;
        diff = diff / 60;
        long hour = diff % 24;
        long day = diff / 24;

        timeList.add(String.valueOf(day));
        timeList.add(String.valueOf(hour));
        timeList.add(String.valueOf(minute));
        timeList.add(String.valueOf(secnod));
        return timeList;
    }

    /**
     * Loads product details for the description and the spec rows, and shows a progress dialog
     * until the reply arrives. The URL carries the product and customer ids, and the language
     * segment is swapped as in setBid.
     */
    void getItem() {
        try {
            url = "https://shop-app.example/index.php/en/appdata/index/productdetails?product_id=" + dataItem.getProduct_id() + "&customer_id=" + db.getUser().get("customer_id");
            Log.i(TAG, "url=" + url);
            strReq = new StringRequest(Request.Method.POST,
                    url.replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        String version = Build.VERSION.RELEASE;
                        Log.i(TAG, "" + Integer.parseInt(version.substring(0, 1)));
                        // All fields are read with getString, so a response missing any of them
                        // throws. The catch then hides the progress dialog.
                        JSONObject obj = new JSONObject(response).getJSONObject("productdetails");
                        // detList gathers the raw fields in a fixed order. In this class it is
                        // read only by the log in setData.
                        detList = new ArrayList<>();
                        Log.i(TAG, obj.toString());
                        detList.add(obj.getString("table"));
                        detList.add(obj.getString("product_id"));
                        detList.add(obj.getString("product_name"));
                        detList.add(obj.getString("product_type"));
                        detList.add(obj.getString("sku"));
                        detList.add(obj.getString("price"));
                        detList.add(obj.getString("final_price"));
                        detList.add(obj.getString("minimal_price"));
                        detList.add(obj.getString("special_price"));
                        detList.add(obj.getString("weight"));
                        detList.add(obj.getString("image"));
                        detList.add(obj.getString("small_image"));
                        detList.add(obj.getString("thumb_image"));
                        detList.add(obj.getString("special_from_date"));
                        detList.add(obj.getString("special_to_date"));
                        detList.add(obj.getString("short_description"));
                        // The description label, emptied in setProductData, gets the short
                        // description here.
                        auctionDesc.setText(obj.getString("short_description"));
                        detList.add(obj.getString("description"));
                        detList.add(obj.getString("network"));
                        detList.add(obj.getString("lanch"));
                        detList.add(obj.getString("body"));
                        detList.add(obj.getString("display"));
                        detList.add(obj.getString("memory"));
                        detList.add(obj.getString("platform"));
                        detList.add(obj.getString("camera"));
                        detList.add(obj.getString("sound"));
                        detList.add(obj.getString("comms"));
                        detList.add(obj.getString("features"));
                        detList.add(obj.getString("battery"));
                        detList.add(obj.getString("misc"));
                        detList.add(obj.getString("tests"));
                        detList.add(obj.getString("share_url"));
                        detList.add(obj.getString("is_favorite"));
                        detList.add(obj.getString("is_saleable"));
                        detList.add(obj.getString("super_attribute"));
                        detList.add(obj.getString("imagegallery"));
                        detList.add(obj.getString("additionalinfo"));
                        // Each row pairs the title dataArr[x] with the value under keyArr[x], both
                        // at the same index, and gets a third argument of "0".
                        detData = new ArrayList<>();
                        for (int x = 0; x < keyArr.length; x++) {
                            detData.add(new itemItem(dataArr[x], obj.getString(keyArr[x]), "0"));
                        }

                        // Rows with an empty title are dropped. setData then also drops rows with
                        // empty text.
                        for (int x = 0; x < detData.size(); x++) {
                            if (detData.get(x).getTitle().equals("")) {
                                detData.remove(x);
                            }
                        }
                        setData();
                        pDialog.hide();
                    } catch (Exception e) {
                        e.printStackTrace();
                        pDialog.hide();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.hide();
                    if (getActivity() == null) return;
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.alert)
                            .content(R.string.fail_msg)
                            .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                            .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                            .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                            .cancelable(true)
                            .positiveText(R.string.dialog_ok)
                            .show();
                }
            });
            // pDialog is a shared field, and the listeners hide whatever dialog it refers to when
            // they run. It is shown before the request is queued, so a quick reply cannot arrive
            // first.
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(getString(R.string.loading_msg));
            try {
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The detail request is queued under REQUEST_TAG.
            AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, REQUEST_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only rows whose text is not empty and binds them to the list. When none are left, the
     * additional-info heading is made invisible, which keeps its space in the layout.
     */
    public void setData() {
        Log.i(TAG, detList.toString());
        functions.setTitleSize(getActivity(), barTitle);
        detTmp = detData;
        detData = new ArrayList<>();
        for (int x = 0; x < detTmp.size(); x++) {
            if (!detTmp.get(x).getText().equals(""))
                detData.add(detTmp.get(x));
        }
        if(detData.size()==0){
            addInfAc.setVisibility(View.INVISIBLE);
        }
        itemAdp = new itemAdapter(getActivity(), detData);
        // The list's size does not depend on its adapter contents, which lets RecyclerView skip
        // relayout when items change.
        detRec.setHasFixedSize(true);
        detRec.setAdapter(itemAdp);
    }

    /**
     * When the countdown reaches zero, both bid buttons get new listeners that only show the
     * bidding-over alert. setOnClickListener replaces the handlers from setClick, so no bid can be
     * sent after that.
     */
    void setCntDown(){
        countDownAuctionItem.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                BidNowBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.alert)
                                .content(R.string.cnt_bid)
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
                });
                selectBidBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.alert)
                                .content(R.string.cnt_bid)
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
                });
            }
        });
    }

    /**
     * Used for auctions whose status is "5". It hides the bid controls and the countdown, retitles
     * the section, and shows the highest bidder as the winner.
     */
    void setWinnerData(){
        try {
            titleBidderDet.setText(R.string.auc_det);
            bideLinear.setVisibility(View.GONE);
            counterLn.setVisibility(View.GONE);
            bidderItemName.setText(getString(R.string.cng_winner) + " " + dataItem.getBidderName());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
