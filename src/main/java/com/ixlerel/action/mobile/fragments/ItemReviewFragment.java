/*
 * Shows one product's detail page and lets the user act on it. onCreateView reads the arguments
 * (itemId, CatId, CatId_notResp, CountTime, mobNum, saller), wires the views and listeners, and
 * calls getItem, whose POST response fills detList, the gallery slider and the spec rows before
 * setData draws them. Add-to-cart and wishlist buttons post further requests carrying the stored
 * customer id and report the outcome in dialogs. The stars, the comment row, the comment button
 * and the toComments link all open UserReviewFragment for the same itemId. Fields such as
 * shareUrl, detList and images stay empty until the details reply has been parsed.
 */
package com.ixlerel.action.mobile.fragments;

import android.content.Intent;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.ixlerel.action.mobile.AppController;
import com.ixlerel.action.mobile.LoginActivity;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.adapters.itemAdapter;
import com.ixlerel.action.mobile.item.itemItem;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the slider click and page change listeners only so it can register itself on mSlider;
 * all four callbacks below are empty, so taps and page changes have no effect.
 */
public class ItemReviewFragment extends Fragment implements BaseSliderView.OnSliderClickListener,ViewPagerEx.OnPageChangeListener {
 private NetworkImageView itemImg;
    /**
     * detData holds the spec rows shown in detRec; detTmp is only the unfiltered list that setData
     * copies from before rebuilding detData.
     */
    private List<itemItem> detData,detTmp;
    private itemAdapter itemAdp;
    private RecyclerView detRec;
    private TextView itemName,itemPrice,addInfo,barTitle,descTxt;
    private int num,itemId;
    private DBConHelper db;
    private ImageView[]starImg;
    private ImageButton addCartBtn,addFavBtn;
    /**
     * CatId_notResp starts at "0" and falls back to "0" when the argument is missing; only "16"
     * makes the not_responsible notice visible.
     */
    private String urlAdd,url1,url,CatId,CatId_notResp="0",CountTime;
    private List<String>detList;
    /**
     * dataArr (row titles from resources) and keyArr (JSON keys) are parallel: entry i of one
     * labels entry i of the other, so both must keep the same order and dataArr needs at least as
     * many entries as keyArr.
     */
    private String[]dataArr,keyArr;
    public static final String TAG="REVIEW";
    private ListView mListview;
    private StringRequest addStrReq,addWishReq;
    private SweetAlertDialog pDialog,pDialog2;
    private FloatingActionMenu actionMenu;
    private LinearLayout linearComment,buyLinear;
    private TextView toComments,cartCount,not_responsible;
    private FloatingActionButton callFloat,commentFloat,shareFloat;
    private String shareUrl;
    /**
     * Maps a slide label such as "Image 0" to its gallery URL; filled by getItem and read by
     * setSliderData.
     */
    private HashMap<String, String> images;
    private SliderLayout mSlider;
    private String mobNum;
    private CountdownView countDownItemReview;
    /**
     * Every request from this fragment goes into the shared queue under this one tag.
     */
    private static final String REQUEST_TAG = "ITEMREQ";

    /**
     * Each base URL carries an "en" path segment that is swapped for the saved language name just
     * before the request is built.
     */
    private String itemDetURL="https://shop.example/index.php/en/appdata/index/productdetails?product_id=",addWishURL="https://shop.example/index.php/en/appdata/index/addwishlist",addCartURl="https://shop.example/index.php/en/appdata/cart/add";
    private StringRequest strReq;
    private int sdk = android.os.Build.VERSION.SDK_INT;
private String val;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
     // Shows a progress dialog first; it is hidden only by getItem's success or error listener, so
     // it covers the whole wait for the product details.
     View rootView=inflater.inflate(R.layout.fragment_item_review, container, false);
        pDialog=new SweetAlertDialog(getActivity(),SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText(getString(R.string.loading_msg));
        // show() is wrapped so a window that cannot host the dialog does not stop the rest of the
        // setup.
        try{pDialog.show();}catch (Exception e){e.printStackTrace();}
        CountTime="";
        CatId="";
        mSlider=rootView.findViewById(R.id.imageSlider);
        mSlider.stopAutoCycle();
        // A missing argument leaves CatId as "", which AddCart later compares against "57".
        try {CatId=getArguments().getString("CatId");}catch (Exception e){e.printStackTrace();CatId="";}
        not_responsible=rootView.findViewById(R.id.not_responsible);
        try {
            // When the argument is absent the equals call throws, the catch resets the value to
            // "0", and the notice keeps whatever visibility the layout gives it.
            CatId_notResp=getArguments().getString("CatId_notResp");
            if(CatId_notResp.equals("16")){
                not_responsible.setVisibility(View.VISIBLE);
            }else{
                not_responsible.setVisibility(View.GONE);
            }
        }catch (Exception e){e.printStackTrace();CatId_notResp="0";}
        descTxt=rootView.findViewById(R.id.descTxt);
        // barTitle and, further down, cartCount come from the host activity's layout, not from
        // rootView, so the hosting activity must contain these ids.
        barTitle=getActivity().findViewById(R.id.barTitle);
        linearComment=rootView.findViewById(R.id.linearComment);
        buyLinear=rootView.findViewById(R.id.buyLinear);
        commentFloat=rootView.findViewById(R.id.commentFloat);
        callFloat=rootView.findViewById(R.id.callFloat);
        // A seller's used phone (usedAdapter) hands on the seller's number; only then is the call button shown.
        mobNum=getArguments().getString("mobNum");
        callFloat.setVisibility(mobNum==null?View.GONE:View.VISIBLE);
        shareFloat=rootView.findViewById(R.id.shareFloat);
        toComments=rootView.findViewById(R.id.toComments);
        images=new HashMap<String, String>();
        try{
        // A true "saller" flag hides the buy row with INVISIBLE, which keeps its space in the
        // layout.
        if(getArguments().getBoolean("saller")){
            buyLinear.setVisibility(View.INVISIBLE);
        }
        }catch (Exception e){e.printStackTrace();}
        try{
       countDownItemReview=rootView.findViewById(R.id.countDownItemReview);
        // A null or unparsable CountTime makes setCountDown hide the countdown itself; this outer
        // catch hides it when the lookup throws.
        CountTime=getArguments().getString("CountTime");
            setCountDown();
        }catch (Exception e){e.printStackTrace();countDownItemReview.setVisibility(View.INVISIBLE);}
        db=new DBConHelper(getActivity());
        try{
            actionMenu=rootView.findViewById(R.id.actionMenu);
            db.getLang().get("lang_name").equals("ar");
        }catch (Exception e){e.printStackTrace();}
        itemImg=rootView.findViewById(R.id.itemImg);
        // Five star views, filled in order star1 to star5; setClick gives each one the same
        // handler.
        starImg=new ImageView[5];
        addCartBtn=rootView.findViewById(R.id.add_cart_btn);
        addFavBtn=rootView.findViewById(R.id.add_fav_btn);
        num=0;
        addInfo=rootView.findViewById(R.id.addInfo);
        starImg[0]=rootView.findViewById(R.id.star1);
        starImg[1]=rootView.findViewById(R.id.star2);
        starImg[2]=rootView.findViewById(R.id.star3);
        starImg[3]=rootView.findViewById(R.id.star4);
        starImg[4]=rootView.findViewById(R.id.star5);
        itemPrice=rootView.findViewById(R.id.item_price);
        itemName=rootView.findViewById(R.id.item_title);
        detRec=rootView.findViewById(R.id.recItem);
        // A one-column grid, so the spec rows stack vertically; the header view is attached so it
        // scrolls with them.
        detRec.setLayoutManager(new GridLayoutManager(getActivity(),1));
        RecyclerViewHeader header=rootView.findViewById(R.id.itemRecHeader);
        header.attachTo(detRec);
        dataArr=getActivity().getResources().getStringArray(R.array.itemDataArr);
        // JSON keys of the spec fields, matched by position with the titles in dataArr.
        keyArr=new String[]{"network","lanch","body","display","memory","platform","camera","sound","comms","features","battery","misc","tests"};
        itemId=getArguments().getInt("itemId");
        cartCount=getActivity().findViewById(R.id.cart_count);
        Log.i(TAG,Integer.toString(itemId));
        // getItem only queues the request, so the listeners below are set while the data is still
        // loading. All four calls share one try, so an exception in an earlier call skips the ones
        // after it.
        try {
            getItem();
            setClick();
            addFave();
            setClickFloat();
        }catch (Exception e){e.printStackTrace();}
        return rootView;
    }
    /**
     * Wires the three floating buttons; the call button only exists for listings that passed a
     * phone number.
     */
    void setClickFloat(){
        try {
            callFloat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mobNum.equals(null)&&!mobNum.equals("null"))
                        functions.sendCall(getActivity(),mobNum);
                    else
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.alert)
                                .content(R.string.sorr_notav)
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
            // Replaces the fragment_cont container with UserReviewFragment for this itemId and
            // adds the change to the back stack, so Back returns to this page.
            commentFloat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putInt("itemId", itemId);
                        Fragment obj = new UserReviewFragment();
                        obj.setArguments(bundle);
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.fragment_cont, obj);
                        ft.addToBackStack("UserReview4asd");
                        ft.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Shares shareUrl as plain text through the system chooser; shareUrl is only set once
            // the details reply has been parsed, so it is null before then.
            shareFloat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    try {
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
                }
            });
        }catch (Exception e){e.printStackTrace();}
        // Reuses the comment button's handler through performClick, so both open the same review
        // screen.
        toComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentFloat.performClick();
            }
        });
    }

    /**
     * Builds the details URL from itemId and the stored customer id, posts it, and on reply parses
     * the product object into detList, the slider images and the spec rows before calling setData.
     */
    void getItem(){
        url = itemDetURL + itemId + "&customer_id=" + db.getUser().get("customer_id");
        Log.i(TAG, "url=" + url);
        // The URL's "en" is replaced with the stored language name, so the server answers in the
        // user's language.
        strReq = new StringRequest(Request.Method.POST, url.replace("en",new DBConHelper(getActivity()).getLang().get("lang_name").toString()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // the user may have left the page before the reply came
                if (!isAdded()) return;
                try {
                    Log.i(TAG, "" + Integer.parseInt(Build.VERSION.RELEASE.substring(0, 1)));
                    JSONObject object = new JSONObject(response);
                    JSONObject jsonObj = object.getJSONObject("productdetails");
                    // Values are appended in a fixed order, and later code reads them by index: 2
                    // is product_name, 5 price, 8 special_price, 11 small_image, 30 share_url and
                    // 31 is_favorite. Inserting or removing a line here shifts every index after
                    // it.
                    detList = new ArrayList<String>();
                    Log.i(TAG,jsonObj.toString());
                    detList.add(jsonObj.getString("table"));
                    detList.add(jsonObj.getString("product_id"));
                    detList.add(jsonObj.getString("product_name"));
                    detList.add(jsonObj.getString("product_type"));
                    detList.add(jsonObj.getString("sku"));
                    detList.add(jsonObj.getString("price"));
                    detList.add(jsonObj.getString("final_price"));
                    Log.i("priceDebuge",jsonObj.getString("price"));
                    Log.i("priceDebuge",jsonObj.getString("final_price"));
                    Log.i("priceDebuge",jsonObj.getString("minimal_price"));
                    Log.i("priceDebuge",jsonObj.getString("special_price"));
                    detList.add(jsonObj.getString("minimal_price"));
                    detList.add(jsonObj.getString("special_price"));
                    detList.add(jsonObj.getString("weight"));
                    detList.add(jsonObj.getString("image"));
                    detList.add(jsonObj.getString("small_image"));
                    detList.add(jsonObj.getString("thumb_image"));
                    detList.add(jsonObj.getString("special_from_date"));
                    detList.add(jsonObj.getString("special_to_date"));
                    detList.add(jsonObj.getString("short_description"));
                    Log.i("priceDebuge",jsonObj.getString("weight"));
                    Log.i("priceDebuge",jsonObj.getString("image"));
                    Log.i("priceDebuge",jsonObj.getString("small_image"));
                    Log.i("priceDebuge",jsonObj.getString("thumb_image"));
                    Log.i("priceDebuge",jsonObj.getString("special_from_date"));
                    Log.i("priceDebuge",jsonObj.getString("special_to_date"));
                    Log.i("priceDebuge",jsonObj.getString("short_description"));
                    // The short description goes straight to its view; the other text fields only
                    // reach the screen through detList or the spec rows.
                    descTxt.setText(jsonObj.getString("short_description"));
                    detList.add(jsonObj.getString("description"));
                    detList.add(jsonObj.getString("network"));
                    detList.add(jsonObj.getString("lanch"));
                    detList.add(jsonObj.getString("body"));
                    detList.add(jsonObj.getString("display"));
                    detList.add(jsonObj.getString("memory"));
                    detList.add(jsonObj.getString("platform"));
                    detList.add(jsonObj.getString("camera"));
                    detList.add(jsonObj.getString("sound"));
                    detList.add(jsonObj.getString("comms"));
                    detList.add(jsonObj.getString("features"));
                    detList.add(jsonObj.getString("battery"));
                    detList.add(jsonObj.getString("misc"));
                    detList.add(jsonObj.getString("tests"));
                    detList.add(jsonObj.getString("share_url"));
                    // Kept in a field so the share button can read it after this callback returns.
                    shareUrl = jsonObj.getString("share_url");
                    detList.add(jsonObj.getString("is_favorite"));
                    detList.add(jsonObj.getString("is_saleable"));
                    detList.add(jsonObj.getString("super_attribute"));
                    detList.add(jsonObj.getString("imagegallery"));
                    detList.add(jsonObj.getString("additionalinfo"));
                    // Each gallery URL is forced to https and stored under "Image " plus its
                    // index, so a second reply for the same product overwrites the same keys
                    // instead of adding slides.
                    int length=jsonObj.getJSONArray("Gallery").length();
                    for(int h=0;h<length;h++) {
                        images.put("Image " + h, jsonObj.getJSONArray("Gallery").getString(h).replace("http://","https://"));
                        Log.i(TAG, jsonObj.getJSONArray("Gallery").getString(h));
                    }
                    // Slides are built before the spec rows, so the gallery appears even if a
                    // later step fails.
                    setSliderData();
                    detData=new ArrayList<itemItem>();
                    // Index 31 is is_favorite; "1" starts the heart filled.
                    if (detList.get(31).equals("1"))
                        addFavBtn.setImageResource(R.drawable.add_fav_img_fill);
                    // One row per key, titled from dataArr[i] and holding the JSON value for
                    // keyArr[i]; the third argument is always "0".
                    for(int i=0;i<keyArr.length;i++)
                        detData.add(new itemItem(dataArr[i],jsonObj.getString(keyArr[i]),"0"));
                    // Drops rows whose resource title is the empty string, before setData also
                    // drops rows with empty values.
                    for(int q=0;q<detData.size();q++){
                        if(detData.get(q).getTitle().equals(""))detData.remove(q);
                    }
                    setData();
                    // The dialog is hidden only on success; when the JSON cannot be parsed the
                    // exception is printed and the dialog stays up.
                    pDialog.hide();
                } catch (JSONException e) {e.printStackTrace();}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                // The error dialog needs an attached activity, so it is skipped once the user has
                // left the page; the progress dialog is still hidden.
                if (isAdded()) new MaterialDialog.Builder(getActivity()).title(R.string.alert).content(R.string.fail_msg)
                        .positiveText(R.string.dialog_ok).show();
            }
        });
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, REQUEST_TAG);
    }
    /**
     * Wraps an iterator so it can be used in a for-each loop; every call to iterator() returns the
     * same object, so the result can be looped over only once.
     */
    public <T> Iterable<T> iterate(final Iterator<T> i){
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator() {
                return i;
            }
        };
    }
    /**
     * Reads detList by index to fill the image, the name, the bar title and the price, then keeps
     * only spec rows with a non-empty value for the adapter.
     */
    public void setData(){
        Log.i(TAG, detList.toString());
        ImageLoader loader = AppController.getInstance().getImageLoader();
        // Index 11 is small_image, loaded through the app's shared Volley ImageLoader.
        itemImg.setImageUrl(detList.get(11),loader);
        itemName.setText(detList.get(2));
        barTitle.setText(detList.get(2));
        functions.setTitleSize(getActivity(),barTitle);
        // Price rule: when special_price (index 8) is the text "null", the regular price (index 5)
        // is shown with its last two characters cut, so "150.0000" becomes "150.00". A special
        // price containing ".0000" is cut the same way, so "99.0000" shows "99.00". Any other
        // special price is shown unchanged. Each case appends the currency string.
        if(detList.get(8).equals("null"))
            itemPrice.setText(detList.get(5).substring(0, detList.get(5).length() - 2) + " " + getActivity().getString(R.string.grid_price_currency));
        else if(detList.get(8).contains(".0000"))
            itemPrice.setText(detList.get(8).substring(0, detList.get(8).length() - 2) + " " + getActivity().getString(R.string.grid_price_currency));
        else
        itemPrice.setText(detList.get(8) + " " + getActivity().getString(R.string.grid_price_currency));
        // detTmp keeps the rows built in getItem, and detData is rebuilt with only the rows whose
        // text is non-empty.
        detTmp=detData;
        detData=new ArrayList<itemItem>();
        for(int i=0;i<detTmp.size();i++)
            if(!detTmp.get(i).getText().equals(""))
            detData.add(detTmp.get(i));
        // When no spec row survives, the "additional info" heading is hidden too.
        if(detData.size()==0)addInfo.setVisibility(View.INVISIBLE);
        itemAdp=new itemAdapter(getActivity(),detData);
        detRec.setHasFixedSize(true);
        detRec.setAdapter(itemAdp);
    }
    /**
     * Wires the add-to-cart button, the five stars and the comment row.
     */
    public void setClick(){
        addCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty user map means nobody is signed in, so a notice is shown and no request
                // is sent.
                if(db.getUser().isEmpty()){
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.alert)
                            .content(R.string.sign_in_msg)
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
                }else {
                    // A fresh progress dialog replaces the pDialog field, so the cart listeners in
                    // AddCart hide this one rather than the loading dialog.
                    pDialog=new SweetAlertDialog(getActivity(),SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    pDialog.setTitleText(getString(R.string.loading_msg));
                    try{pDialog.show();}catch (Exception e){e.printStackTrace();}
                    // AddCart only builds addStrReq, so it must run before the request is queued
                    // on the next line.
                    AddCart();
                    AppSingleton.getInstance(getActivity()).addToRequestQueue(addStrReq, REQUEST_TAG);
                }
            }
        });
        // Every star gets the same handler: any star opens the review screen, so tapping does not
        // set a rating.
        for(int i=0;i<starImg.length;i++){
            starImg[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
            Bundle bundle=new Bundle();
                bundle.putInt("itemId", itemId);
                Fragment obj=new UserReviewFragment();
                obj.setArguments(bundle);
                FragmentManager fm=getActivity().getSupportFragmentManager();
                FragmentTransaction ft=fm.beginTransaction();
                ft.replace(R.id.fragment_cont, obj);
                // This back-stack name differs from the "UserReview4asd" used by the comment row
                // and the comment button, which matters to any code that pops the stack by name.
                ft.addToBackStack("UserReview4");
                ft.commit();
                }
            });
        }
        // Same navigation as the comment button, with the same back-stack name.
        linearComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putInt("itemId", itemId);
                    Fragment obj = new UserReviewFragment();
                    obj.setArguments(bundle);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.fragment_cont, obj);
                    ft.addToBackStack("UserReview4asd");
                    ft.commit();
                }catch (Exception e){e.printStackTrace();}
            }
        });
    }
    /**
     * Builds, but does not queue, a POST that adds one unit of itemId to the signed-in customer's
     * cart; the caller queues addStrReq.
     */
    public void AddCart(){
        // qty is fixed at 1, and customer_id comes from the stored user, which setClick has
        // already checked is not empty.
        urlAdd=addCartURl+"?customer_id="+db.getUser().get("customer_id").toString()+"&product_id="+itemId+"&qty=1";
        Log.i(TAG,urlAdd);
        addStrReq=new StringRequest(Request.Method.POST, urlAdd.replace("en",new DBConHelper(getActivity()).getLang().get("lang_name").toString()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                try {
                    JSONObject object=new JSONObject(response);
                    // Only a "success" value of "1" counts as added; any other value shows the
                    // failure dialog.
                    if(object.getString("success").equals("1")){
                        try{
                        // For category "57" a wallet flag is saved through functions.saveWallet;
                        // the check is wrapped because CatId may be null.
                        if(CatId.equals("57"))
                            functions.saveWallet(getActivity(),true);}catch (Exception e){e.printStackTrace();}
                        // The cart badge in the host activity is set to the count the server
                        // returns, not incremented locally.
                        cartCount.setText(object.getString("items_count"));
                        pDialog.hide();
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.alert)
                                .content(R.string.success_msg)
                                .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                                .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                                .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                                .cancelable(true)
                                .positiveText(R.string.dialog_ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {}})
                                .show();
                    }else{pDialog.hide();
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.alert)
                                .content(R.string.fail_msg)
                                .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                                .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                                .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                                .cancelable(true)
                                .positiveText(R.string.dialog_ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {}})
                                .show();
                    }
                    Log.i(TAG, response.toString());
                } catch (JSONException e) {e.printStackTrace();}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {pDialog.hide();}
        });
    }
    /**
     * Wires the wishlist button: each tap shows its own progress dialog and posts the customer and
     * product ids to the wishlist URL.
     */
    public void addFave(){
        addFavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog2=new SweetAlertDialog(getActivity(),SweetAlertDialog.PROGRESS_TYPE);
                pDialog2.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                pDialog2.setTitleText(getString(R.string.loading_msg));
                try{pDialog2.show();}catch (Exception e){e.printStackTrace();}
                // The request is built even when nobody is signed in; the sign-in check happens
                // only after the reply arrives.
                url1=addWishURL+"?customer_id="+db.getUser().get("customer_id")+"&product_id="+itemId;
                addWishReq=new StringRequest(Request.Method.POST,url1.replace("en",new DBConHelper(getActivity()).getLang().get("lang_name").toString()), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is hidden before the isAdded check so it does not stay on
                        // screen after the user leaves the page.
                        pDialog2.hide();
                        if (!isAdded()) return;
                        // With no stored user the reply is not read; the dialog's OK opens
                        // LoginActivity with FragName set to this fragment's name.
                        if(db.getUser().isEmpty()) {
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.alert)
                                    .content(R.string.sign_in_msg)
                                    .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                                    .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                                    .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                                    .cancelable(true)
                                    .positiveText(R.string.dialog_ok)
                                    .negativeText(R.string.dialog_cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                            intent.putExtra("FragName", "ItemReviewFragment");
                                            getActivity().startActivity(intent);
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                        }
                                    })
                                    .show();
                        }else {
                            // The heart is filled before the reply is parsed, so it shows as added
                            // whatever the server's message says.
                            addFavBtn.setImageResource(R.drawable.add_fav_img_fill);
                            try {
                                JSONObject obj = new JSONObject(response);
                                new MaterialDialog.Builder(getActivity())
                                        .title(R.string.alert)
                                        .content(obj.getString("message"))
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
                            } catch (JSONException e) {e.printStackTrace();}
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog2.hide();
                        if (isAdded()) new MaterialDialog.Builder(getActivity()).title(R.string.alert).content(R.string.fail_msg)
                                .positiveText(R.string.dialog_ok).show();
                    }});
                AppSingleton.getInstance(getActivity()).addToRequestQueue(addWishReq, REQUEST_TAG);
            }
        });
    }
    /**
     * Shows the countdown only when CountTime is non-empty, converts the time left into
     * milliseconds and starts the view; any failure, from a null value to a bad date, hides it.
     */
    void setCountDown(){
        try{
        if(!CountTime.equals(""))
            countDownItemReview.setVisibility(View.VISIBLE);
        else
            countDownItemReview.setVisibility(View.INVISIBLE);
        // getTime returns four strings in the order days, hours, minutes, seconds, and the sum
        // below reads them by that position.
        List<String>Time=getTime(String.valueOf(CountTime));
        Log.i(TAG,Time.toString());
        // Adds the four parts back together in milliseconds. For 1 day, 1 hour, 1 minute and 1
        // second this is 86400000 + 3600000 + 60000 + 1000 = 90061000 ms.
        Long time = TimeUnit.DAYS.toMillis(Long.parseLong(Time.get(0)))+
                TimeUnit.HOURS.toMillis(Long.parseLong(Time.get(1)))+
                TimeUnit.MINUTES.toMillis(Long.parseLong(Time.get(2)))+
                TimeUnit.SECONDS.toMillis(Long.parseLong(Time.get(3)));
        Log.i(TAG, String.valueOf(TimeUnit.DAYS.toMillis(Long.parseLong(Time.get(0)))));
        Log.i(TAG, String.valueOf(TimeUnit.HOURS.toMillis(Long.parseLong(Time.get(1)))));
        Log.i(TAG, String.valueOf(TimeUnit.MINUTES.toMillis(Long.parseLong(Time.get(2)))));
        Log.i(TAG,String.valueOf(TimeUnit.SECONDS.toMillis(Long.parseLong(Time.get(3)))));
        Log.i(TAG,String.valueOf(time));
        // Starts counting down from the computed milliseconds; the sub-second remainder was
        // dropped in getTime.
        countDownItemReview.start(time);
        }catch (Exception e){e.printStackTrace();countDownItemReview.setVisibility(View.INVISIBLE);}
    }
    // Splits the time left until CountTime into days, hours, minutes and seconds.
    List<String>getTime(String CountTime)throws ParseException{
        // CountTime must match "yyyy-MM-dd HH:mm:ss", otherwise parse throws ParseException and
        // setCountDown's catch hides the view.
        List<String>output=new ArrayList<String>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate=new Date();
        Date endDate = format.parse(CountTime);
        Log.i(TAG,startDate.toString()+" "+endDate.toString());
        // Milliseconds from now until the end time, parsed in the device's default time zone.
        long different = endDate.getTime() -startDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        // Each step divides by one unit and keeps the remainder for the next. Example: 90061000 ms
        // gives 1 day with 3661000 left, then 1 hour with 61000, 1 minute with 1000, and 1 second.
        long elapsedDays   = different / daysInMilli;different  = different % daysInMilli;
        long elapsedHours  = different / hoursInMilli;different = different % hoursInMilli;
        long elapsedMinutes= different / minutesInMilli;different= different % minutesInMilli;
        long elapsedSeconds= different / secondsInMilli;
        output.add(String.valueOf(elapsedDays));
        output.add(String.valueOf(elapsedHours));
        output.add(String.valueOf(elapsedMinutes));
        output.add(String.valueOf(elapsedSeconds));
        return output;
    }
    /**
     * Only calls through to the superclass; the details request is sent from onCreateView, not
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Empty handler; slide taps do nothing.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Adds one text slide per entry in images, labelled with its "Image n" key, then sets the
     * slider's transition, description animation and indicator.
     */
    void setSliderData(){
        // Slides follow the HashMap's iteration order, which need not match the gallery index
        // order.
        for(String name : images.keySet()){
            TextSliderView textSliderView = new TextSliderView(getActivity());
            textSliderView.description(name)
                    .image(images.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            // Each slide carries its label under "extra" in its bundle.
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra",name);
            mSlider.addSlider(textSliderView);
        }
        mSlider.setPresetTransformer(SliderLayout.Transformer.Background2Foreground);
        mSlider.setCustomAnimation(new DescriptionAnimation());
        mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        // The duration is 3000 ms, but auto-cycling is stopped in onCreateView and again in
        // onStop, so slides move when swiped.
        mSlider.setDuration(3000);
        // The indicator position is set, but the indicator itself is kept invisible.
        mSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        mSlider.addOnPageChangeListener(this);
    }
    /**
     * Stops the slider's automatic cycling whenever the fragment leaves the screen.
     */
    @Override
    public void onStop() {
        mSlider.stopAutoCycle();
        super.onStop();
    }
}
