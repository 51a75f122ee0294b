/*
 * Runs the form for posting a phone listing: eight text fields, up to three photos, a brand picker
 * and a city picker, sent as one multipart upload. When the view is created, checkState asks the
 * server whether the user already has a seller profile. If not, getCity loads cities, ChooseCity
 * takes one and setSellerProfile saves the profile, and until then the submit button reopens that
 * city choice instead of uploading. Photos come from the camera or gallery through chained
 * permission checks into onActivityResult, which scales each image to 800 px high, writes it to a
 * file and hands it to setImagePick. setImagePick places it in the first free slot of filenData
 * and imgArr, which UplaodApi later reads.
 */
package com.ixlerel.action.mobile.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.Brands;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddAdvFragment extends Fragment {

    /**
     * The image file currently being handled: catchPhoto sets it as the camera's target, and
     * onActivityResult replaces it with the saved file before passing it to setImagePick.
     */
    public File filen = null;
    private Context ctx;
    /**
     * Last decoded and scaled picture, carried between the decode step and the save step of each
     * onActivityResult branch.
     */
    private Bitmap bitmap;
    private StringRequest beSellerReq, strReq;
    public static final String TAG = "AddAdvFg";
    /**
     * Shared loop index: UplaodApi uses it to walk filenData and setImagePick resets it; the
     * gallery branch declares a local count that hides it.
     */
    private int count;
    private TextView barTitle;
    /**
     * isSeller starts true, turns false when checkState finds no saved profile and true again once
     * saveprofile answers, and it picks the submit path. isImage turns true once any picture is
     * stored; the delete methods leave it unchanged.
     */
    private boolean isSeller , isImage;
    private Button chooseImageBtn, addAdvBtn, deleteimagePick, deleteimagePick1, deleteimagePick2;
    private MaterialDialog cityDialog;
    /**
     * Fixed positions used by checkData and UplaodApi: 0 name, 1 description, 2 IMEI, 3 price, 4
     * brand, 5 mobile, 6 seller name, 7 city.
     */
    private EditText[] etArr;
    private LinearLayout brandLinear;
    /**
     * Bottom sheet holding the camera and gallery choices; it is opened and closed by
     * chooseImageBtn.
     */
    private BottomSheetBehavior selectPhotoBehaviour;
    //對話框//
    private SweetAlertDialog pDialog, pDialog1;
    /**
     * The three photo slots; a slot counts as free while its drawable is still def_img (see
     * checkImageResource).
     */
    private ImageView[] imgArr;
    private ImageView imagePick;
    /**
     * cityName holds the city picked in ChooseCity and is sent with saveprofile, not with the
     * listing.
     */
    private String cityName, url;
    private DBConHelper db;
    /**
     * Row index to [id, city_en, city_ar, price] for each city from getcityshipping; cityArr holds
     * the display names in the same order and feeds ChooseCity.
     */
    private Map<Integer, List<String>> cityMap;
    private String[] cityArr;
    /**
     * Holds the image file for each slot, keyed by slot index 0 to 2. The first free key also
     * numbers the next temp file name (nextSlot).
     */
    private SparseArray<File> filenData;
    /**
     * Mirrors filenData.size() after each setImagePick and is only logged.
     */
    private int len = 0;

    /**
     * Request codes shared by onActivityResult and onRequestPermissionsResult; each switch matches
     * on them, so they must stay distinct.
     */
    public static final int

            CAPTURE_CAMERA = 12,
            MY_REQUEST_WRITE_CAMERA = 11,
            MY_REQUEST_READ_GALLERY = 13,
            MY_REQUEST_WRITE_GALLERY = 14,
            MY_REQUEST_GALLERY = 15,
            REQ_IMAGE_CAP = 566,
            MY_REQUEST_CAMERA = 10;

    public class GenericFileProvider extends FileProvider {
    }

    /**
     * Views must be looked up before setClick wires them, and ctx and filenData must be set before
     * any image callback uses them, hence this order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_become_seller, container, false);

        ctx = getContext();

        // barTitle lives in the host activity's layout, not this fragment's, so the activity must
        // provide R.id.barTitle.
        barTitle = getActivity().findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.becom_sa));
        // A fresh map on each view creation, so the slots start empty every time the form is
        // shown.
        filenData = new SparseArray<File>();

        functions.setTitleSize(getActivity(), barTitle);

        // With isSeller true the submit button uploads straight away unless checkState later finds
        // no profile.
        isImage = false;
        isSeller = true;

        try {
            imgArr = new ImageView[3];
            imgArr[0] = rootView.findViewById(R.id.imagePick);
            imgArr[1] = rootView.findViewById(R.id.imagePick1);
            imgArr[2] = rootView.findViewById(R.id.imagePick2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db = new DBConHelper(getActivity());

        etArr = new EditText[8];
        cityName = "";
        etArr[0] = rootView.findViewById(R.id.productName);
        etArr[1] = rootView.findViewById(R.id.productDesc);
        etArr[2] = rootView.findViewById(R.id.productImei);
        etArr[3] = rootView.findViewById(R.id.productPrice);
        etArr[4] = rootView.findViewById(R.id.brandText);
        etArr[5] = rootView.findViewById(R.id.sellreMobile);
        etArr[6] = rootView.findViewById(R.id.sellreName);
        etArr[7] = rootView.findViewById(R.id.sellreCity);

        brandLinear = rootView.findViewById(R.id.brandLinear);
        // Same view as imgArr[0].
        imagePick = rootView.findViewById(R.id.imagePick);

        try {
            chooseImageBtn = rootView.findViewById(R.id.chooseImageBtn);
            addAdvBtn = rootView.findViewById(R.id.addAdvBtn);
            deleteimagePick1 = rootView.findViewById(R.id.deleteimagePick1);
            deleteimagePick2 = rootView.findViewById(R.id.deleteimagePick2);
            deleteimagePick = rootView.findViewById(R.id.deleteimagePick);


            // Peek height 0 with hideable means the collapsed state is fully out of sight, so the
            // sheet only shows when set to expanded.
            selectPhotoBehaviour = BottomSheetBehavior.from((LinearLayout) rootView.findViewById(R.id.llselect));
            selectPhotoBehaviour.setPeekHeight(0);
            selectPhotoBehaviour.setHideable(true);
            selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);

            TextView camera = rootView.findViewById(R.id.dlg_camera);
            TextView gallery = rootView.findViewById(R.id.dlg_gallery);


            // Camera path: close the sheet, then checkPermissionCW → checkPermissionCA → camera
            // intent.
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    checkPermissionCW();

                }
            });

            // Gallery path: close the sheet, then checkPermissionRG → checkPermissionWG →
            // getPhotos.
            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    checkPermissionRG();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both calls share one try, so an exception in setClick also skips the server check in
        // checkState.
        try {
            setClick();
            checkState();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Attaches the listeners for the pickers, image chooser, submit and delete buttons; needs
     * every view found in onCreateView.
     */
    void setClick() {
        brandLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The country picker is reused as a brand list; the chosen name goes into the
                // brand field etArr[4].
                Brands brands = new Brands(getActivity());
                final CountryPicker picker = CountryPicker.newInstance(getString(R.string.cnt_num));

                picker.setCountriesList(brands.getBrandList());

                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                        Log.i("Code", code);
                        Log.i("Code", dialCode);
                        etArr[4].setText(name);
                        picker.dismiss();
                    }
                });
                picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });

        // Tapping the brand field opens the same picker as tapping its row.
        etArr[4].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                brandLinear.performClick();
            }
        });

        chooseImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // all image slots are already filled
                if ((!checkImageResource(ctx, imgArr[0]) && !checkImageResource(ctx, imgArr[1]) && !checkImageResource(ctx, imgArr[2])))
                {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.alert)
                            .content(R.string.img_full_msg)
                            .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                            .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                            .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                            .cancelable(true).positiveText(R.string.dialog_ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            }).show();
                } else {
                    // Toggles the chooser sheet open or closed on each tap.
                    if (selectPhotoBehaviour.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else {
                        selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }

            }
        });

        etArr[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCityDialog();

            }
        });
        addAdvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless checkData passes. Without a profile, ChooseCity leads to
                // setSellerProfile, which sets isSeller but does not upload, so the user presses
                // submit again afterwards.
                if (checkData()) {
                    if (isSeller) {
                        UplaodApi();
                    } else {
                        ChooseCity();
                    }
                }
            }
        });

        // Each delete button clears its own slot: deleteimagePick for 0, deleteimagePick1 for 1,
        // deleteimagePick2 for 2.
        deleteimagePick1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteImagePick1();
            }
        });

        deleteimagePick2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteImagePick2();
            }
        });

        deleteimagePick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteImagePick();
            }
        });

    }

    /**
     * Show City Dialog
     */
    private void showCityDialog() {
        // Each city from citys_array becomes a picker entry with name, code and dial code all set
        // to the city string and no flag, so the code handed to the listener is the city name
        // itself.
        try {

            final List<Country> countriesList = new ArrayList<>();

            final  CountryPicker picker = CountryPicker.newInstance(getString(R.string.chs_city));
            String[] resArr =  getResources().getStringArray(R.array.citys_array);



            for (String city : resArr) {
                countriesList.add(new Country(city,city,city,0));
            }

            picker.setCountriesList(countriesList);
            picker.setListener(new CountryPickerListener() {
                @Override
                public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                    Log.i("Code", code);
                    Log.i("Code", dialCode);
                    // code equals the city name here, which is what the city field receives.
                    etArr[7].setText(code);
                    picker.dismiss();
                }
            });
            picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //checkState

    void checkState() {
        // POSTs to checksaveprofile with the user's customer id as sellerId in the query; the "en"
        // path segment is swapped for the stored language name.
        try {
            strReq = new StringRequest(Request.Method.POST,
                    "https://shop.example/index.php/en/appdata/index/checksaveprofile".replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()) + "?sellerId=" + db.getUser().get("customer_id"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    // pDialog is assigned below before the request is queued, so it exists by the
                    // time any callback runs.
                    pDialog.hide();
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        // Only "0" means no profile: the city list is loaded and isSeller turns
                        // false. Any other value leaves isSeller true, and a missing "in" key
                        // throws into the catch, which only logs.
                        if (jsonObject.getString("in").equals("0")) {
                            getCity();
                            isSeller = false;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.hide();
                    showFailure();
                }
            });

            // Created here and reused later by setSellerProfile and UplaodApi, which do not build
            // their own progress dialog.
            pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(getString(R.string.loading_msg));
            try {
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Adding request to request queue
            AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, "CHECH_ACESS");


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Saves a seller profile built from the stored user (id, username, mobile), the chosen
     * cityName, a fixed country, the id from functions.getFaceId and empty fields for the rest.
     */
    void setSellerProfile() {
        try {

            AndroidNetworking.post("https://shop.example/index.php/en/appdata/index/saveprofile".replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()))
                    .addBodyParameter("seller_id", db.getUser().get("customer_id").toString())
                    .addBodyParameter("store_name", db.getUser().get("username").toString())
                    .addBodyParameter("city", cityName)
                    .addBodyParameter("country", "jordan")
                    .addBodyParameter("contact", db.getUser().get("mobile").toString())
                    .addBodyParameter("description", "")
                    .addBodyParameter("twitter_id", "")
                    .addBodyParameter("facebook_id", functions.getFaceId(getActivity()))
                    .addBodyParameter("google_id", "")
                    .addBodyParameter("linked_id", "")
                    .setTag("test")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // Any JSON object reply counts as success; its content is not read.
                            isSeller = true;
                            pDialog.hide();

                        }

                        @Override
                        public void onError(ANError error) {
                            pDialog.hide();
                            showFailure();
                        }
                    });

            // Reuses the progress dialog built in checkState, so checkState must have run first.
            pDialog.show();
            AppSingleton.getInstance(getActivity()).addToRequestQueue(beSellerReq, "SAVE_BE");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rules in order: every field non-empty (the first empty one gets the error and stops the
     * check), IMEI exactly 15 characters, mobile 10 or 12 characters, and at least one stored
     * photo.
     */
    boolean checkData() {
        //////check if empty
        for (EditText et : etArr) {

            // No trim is applied, so a field of only spaces passes.
            if (et.getText().toString().equals("")) {
                et.setError(getString(R.string.pls_fld));
                return false;
            }
        }

        /////check imei
        if (etArr[2].getText().toString().length() != 15) {
            etArr[2].setError(getString(R.string.err_imei));
            return false;
        }
        /////check mobile
        if (etArr[5].getText().toString().length() != 10 && etArr[5].getText().toString().length() != 12) {
            etArr[5].setError(getString(R.string.inv_mbl));
            return false;
        }

        // The alert only informs; the result still comes from isImage.
        if (!isImage) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.alert)
                    .content(R.string.err_img)
                    .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                    .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .cancelable(true).positiveText(R.string.dialog_ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {


                        }
                    })
                    .show();

        }


        return isImage;

    }


    /**
     * Sends the listing fields and every stored photo as one multipart upload; on success it shows
     * an approval notice and moves to MyAdvFragment, otherwise it shows the server's message.
     */
    void UplaodApi() {


        try {
            // Each file is keyed by its slot, so photos in slots 0 and 2 go out as img[0] and
            // img[2], keeping the gap left by a deleted slot.
            Map<String,File> mFilesListData = new HashMap<>();
           count = 0;
            // keyAt walks the keys in ascending order, from index 0 up to size()-1.
            while (count < filenData.size()) {
                int key  = filenData.keyAt(count);
                mFilesListData.put("img["+key+"]", filenData.get(key));
                count++ ;
            }

            // Shows the progress dialog built in checkState.
            pDialog.show();
            AndroidNetworking.upload("https://shop.example/index.php/en/appdata/index/newpost")
                    .addMultipartParameter("sellerId", db.getUser().get("customer_id").toString())
                    .addMultipartParameter("name", etArr[0].getText().toString())
                    .addMultipartParameter("description", etArr[1].getText().toString())
                    .addMultipartParameter("imei", etArr[2].getText().toString())
                    .addMultipartParameter("price", etArr[3].getText().toString())
                    .addMultipartParameter("brand",etArr[4].getText().toString())
                    .addMultipartParameter("phone_number", etArr[5].getText().toString())
                    .addMultipartParameter("seller_name", etArr[6].getText().toString())
                    .addMultipartParameter("city", etArr[7].getText().toString())
                    .addMultipartFile(mFilesListData)
                    .setTag("uploadTest")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                            Log.i("TTTTTTT",String.valueOf(bytesUploaded));
                            Log.i("TTTTTTT",String.valueOf(totalBytes));
                        }
                    }).getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    pDialog.hide();
                    Log.i("TTTTTTT", response);
                    try {
                        JSONObject jsonObject =  new JSONObject(response);

                        // Success is msg.in equal to 1; a missing key throws into the catch, which
                        // logs, after the dialog has already been hidden.
                        if(jsonObject.getJSONObject("msg").getInt("in")==1)
                        {
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.alert)
                                    .content(R.string.waiting_for_admin_approval)
                                    .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                                    .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                                    .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                                    .cancelable(true).positiveText(R.string.dialog_ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                        }
                                    })
                                    .show();
                            // Replaces the content of fragment_cont, so the form is gone once the
                            // listing is accepted.
                            MyAdvFragment myAdvFg = new MyAdvFragment();
                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.fragment_cont, myAdvFg);

                            ft.commit();
                        }
                        else {
                            // The server's own text in msg.msg is shown as the reason.
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.alert)
                                    .content(new JSONObject(response).getJSONObject("msg").getString("msg"))
                                    .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                                    .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                                    .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                                    .cancelable(true).positiveText(R.string.dialog_ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                        }
                                    })
                                    .show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(ANError error) {
                    pDialog.hide();
                    // Failures are only logged; the user sees just the progress dialog closing.
                    Log.i("TTTTTTT",String.valueOf(error.getErrorBody()));
                    Log.i("TTTTTTT",String.valueOf(error.getErrorCode()));
                    Log.i("TTTTTTT",String.valueOf(error.getErrorDetail()));
                    Log.i("TTTTTTT",String.valueOf(error.getResponse()));
                    Log.i("TTTTTTT",String.valueOf(error.getMessage()));

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /////////////////////////Camera Req
    void reqCamera() {

        // Camera intent without an output file, so the camera returns only a small thumbnail in
        // the "data" extra, handled by the REQ_IMAGE_CAP branch. If no app can handle the intent,
        // nothing happens.
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, REQ_IMAGE_CAP);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When camera permission is already granted this calls reqCamera (thumbnail). After a
     * permission prompt, onRequestPermissionsResult calls catchPhoto instead (full-size file).
     */
    private void checkPermissionCA() {
        if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.CAMERA}, MY_REQUEST_CAMERA);
        } else {
            reqCamera();
        }
    }


    /**
     * First step of the camera chain: write storage, then camera.
     */
    private void checkPermissionCW() {
        if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_REQUEST_WRITE_CAMERA);
        } else {
            checkPermissionCA();
        }

    }

    /**
     * Full-size capture. Without a usable storage folder the user is told to check the card, and
     * no camera is started.
     */
    private void catchPhoto() {
        filen = getFile();
        if (filen != null) {
            final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // The camera is asked to write to filen, handed over through the app's FileProvider.
                // The CAPTURE_CAMERA branch reads it back and saves it under the files directory as
                // image<N>.png.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", filen));
                // Lets the camera app write through the content URI.
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(cameraIntent, CAPTURE_CAMERA);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.alert)
                    .content(R.string.please_check_your_sdcard_status)
                    .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                    .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .cancelable(true).positiveText(R.string.dialog_ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    })
                    .show();
        }

    }

    /////////////////Gallery Part//////////////////
    private void checkPermissionRG() {
        // First step of the gallery chain: read storage, then write storage, then the picker.
        if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_REQUEST_READ_GALLERY);
        } else {

            checkPermissionWG();
        }
    }

    private void checkPermissionWG() {
        if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_REQUEST_WRITE_GALLERY);
        } else {
            getPhotos();
        }

    }

    /**
     * The picked item's content URI comes back in data.getData() under MY_REQUEST_GALLERY.
     */
    private void getPhotos() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");

        // Start the Intent
        startActivityForResult(i, MY_REQUEST_GALLERY);
    }

    /*

    Temporary image file on external storage

     */

    public File getFile() {
        // ImageCapture: app folder on external storage
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + this.getActivity().getPackageName() + "/File");

        // ImageCapture: Create folder if missing
        if (!mediaStorageDir.exists()) {
            // If the folder cannot be created, null is returned; catchPhoto checks for it. The
            // name uses nextSlot, so with slot 0 filled the next file is temp1.jpg.
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // ImageCapture: Return File
        return new File(mediaStorageDir.getPath() + File.separator + "temp" + nextSlot() + ".jpg");
    }

    /**
     * Turns a returned picture into a file and a filled slot. Only RESULT_OK is processed, by
     * request code: gallery URI, full-size camera file or camera thumbnail.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        try {
            // A null intent or null extras throws here and is caught, so logging never stops the
            // handling below.
            Log.i(TAG, data.getExtras().toString());
            Log.i(TAG, "requestCode=" + requestCode);
            Log.i(TAG, "resultCode=" + resultCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case MY_REQUEST_GALLERY:



                    try {
                        // Gallery: open the picked content, decode it and scale it. The scaled PNG
                        // bytes then replace the stream that is copied to the file.
                        InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                        try {
                            bitmap = BitmapFactory.decodeStream(new BufferedInputStream(inputStream));


                            double height = bitmap.getHeight();
                            // height is a double, so this is real division. A 1200x1600 picture
                            // gives res 0.5 and width 600, scaled to 600x800; smaller pictures are
                            // scaled up.
                            double res = 800 / height;
                            double width = ((res * bitmap.getWidth()));
                            bitmap = Bitmap.createScaledBitmap(bitmap, ((int) width), 800, true);

                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, byteArrayOutputStream);
                            byte[] bitmapdata = byteArrayOutputStream.toByteArray();
                            // If decoding or scaling throws, inputStream still points at the
                            // original content, so the unscaled picked bytes are copied instead.
                            inputStream = new ByteArrayInputStream(bitmapdata);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Written to the external temp file of the next free slot, so the file can
                        // hold PNG bytes under a .jpg name.
                        filen = getFile();
                        FileOutputStream fs = new FileOutputStream(filen);

                        int count = 0;
                        byte[] buffers = new byte[1024];

                        while ((count = inputStream.read(buffers
                        )) != -1) {
                            fs.write(buffers
                                    , 0, count);
                        }

                        fs.close();
                        inputStream.close();
                        // Set before setImagePick, even if no slot turns out to be free.
                        isImage = true;


                        setImagePick(filen);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }




                    break;
                // Full-size camera result: decode the file catchPhoto targeted and scale it to 800
                // px high. A decode failure breaks out with no slot filled.
                case CAPTURE_CAMERA:
                    try {
                        // With an output file the camera returns no "data" extra: the picture is
                        // in filen, where catchPhoto asked for it.
                        bitmap = BitmapFactory.decodeFile(filen.getPath());

                        double height = bitmap.getHeight();
                        double res = 800 / height;
                        double width = ((res * bitmap.getWidth()));
                        bitmap = Bitmap.createScaledBitmap(bitmap, ((int) width), 800, true);


                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    try {
                        ContextWrapper cw = new ContextWrapper(getActivity());
                        File directory = cw.getFilesDir();


                        // The file goes to internal app storage. N is the slot it will fill, for
                        // example image0.png for the first.
                        filen = new File(directory, "image" + nextSlot() + ".png");
                        try {
                            // A write failure is only logged; setImagePick still runs with
                            // whatever file exists.
                            OutputStream fOut = new FileOutputStream(filen);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            fOut.flush();
                            fOut.close();
                        } catch (Exception e) {
                            Log.e(this.getClass().getSimpleName(), "Error writing bitmap", e);
                        }


                        setImagePick( filen);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set even when the save step above threw.
                    isImage = true;


                    break;
                // Thumbnail from reqCamera: the small bitmap in the "data" extra is scaled up to
                // 800 px high, then saved like the full-size capture.
                case REQ_IMAGE_CAP:
                    try {
                        bitmap = (Bitmap) data.getExtras().get("data");
                        double height = bitmap.getHeight();
                        double res = 800 / height;
                        double width = ((res * bitmap.getWidth()));
                        bitmap = Bitmap.createScaledBitmap(bitmap, ((int) width), 800, true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ContextWrapper cw = new ContextWrapper(getActivity());
                        File directory = cw.getFilesDir();


                        filen = new File(directory, "image" + nextSlot() + ".png");
                        try {
                            OutputStream fOut = new FileOutputStream(filen);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            fOut.flush();
                            fOut.close();
                        } catch (Exception e) {
                            Log.e(this.getClass().getSimpleName(), "Error writing bitmap", e);
                        }


                        setImagePick( filen);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    isImage = true;
                    break;

            }
        } else {
            // Cancelled or failed picks change no slot.
            Log.i("msg", "photo not get");
        }

    }


    /**
     * Each permission code moves its chain on by one step; here MY_REQUEST_CAMERA leads to
     * catchPhoto, the full-size capture, not reqCamera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], final int[] grantResults) {
        switch (requestCode) {
            case MY_REQUEST_CAMERA:
                catchPhoto();
                break;
            case MY_REQUEST_WRITE_CAMERA:
                checkPermissionCA();
                break;
            case MY_REQUEST_READ_GALLERY:
                checkPermissionWG();
                break;
            case MY_REQUEST_WRITE_GALLERY:
                getPhotos();
                break;
            default:
                break;
        }
    }


    /**
     * //constructCities
     */

    private void getCity() {
        // Loads the shipping cities for this user (customer id and email) under its own progress
        // dialog, then opens ChooseCity once the arrays are filled.
        try {
            pDialog1 = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
            pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog1.setTitleText(getString(R.string.loading_msg));
            try {
                pDialog1.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AndroidNetworking.post("https://shop.example/index.php/en/appdata/cart/getcityshipping".replace("en", new DBConHelper(getActivity()).getLang().get("lang_name").toString()))
                    .addBodyParameter("customer_id", db.getUser().get("customer_id").toString())
                    .addBodyParameter("email", db.getUser().get("email").toString())
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONArray(new JSONArrayRequestListener() {
                        @Override
                        public void onResponse(JSONArray response) {

                            try {
                                // Rebuilt from scratch on each call, so the maps match only the
                                // latest response.
                                cityMap = new HashMap<Integer, List<String>>();

                                cityArr = new String[response.length()];

                                for (int i = 0; i < response.length(); i++) {
                                    List<String> jsonValues = new ArrayList<String>();

                                    jsonValues.add(response.getJSONObject(i).getString("id"));
                                    jsonValues.add(response.getJSONObject(i).getString("city_en"));
                                    jsonValues.add(response.getJSONObject(i).getString("city_ar"));
                                    jsonValues.add(response.getJSONObject(i).getString("price"));
                                    // The display name is read from "city_" plus the current
                                    // language name, so the language must match one of the city_
                                    // keys in the response. If it does not, getString throws and the
                                    // catch hides pDialog1 and tells of the failure.
                                    cityArr[i] = response.getJSONObject(i).getString("city_" + db.getLang().get("lang_name"));
                                    cityMap.put(i, jsonValues);


                                }

                                pDialog1.hide();
                                // Runs only after every row parsed; a parse failure goes to the
                                // catch and no dialog opens.
                                ChooseCity();
                            } catch (Exception e) {
                                e.printStackTrace();
                                pDialog1.hide();
                                showFailure();
                            }


                        }

                        @Override
                        public void onError(ANError error) {
                            pDialog1.hide();
                            showFailure();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows cityArr as a list; picking an entry stores its text as cityName and saves the seller
     * profile. Pressing submit again without a profile reopens it with the last loaded list.
     */
    private void ChooseCity() {
        try {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.select_city)
                    .items(cityArr)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                            cityName = text.toString();
                            setSellerProfile();
                        }
                    }).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the user that a call to the store failed.
     */
    private void showFailure() {
        try {
            // Any exception while building the dialog is printed and dropped.
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.alert)
                    .content(R.string.fail_msg)
                    .contentColor(ContextCompat.getColor(getActivity(), R.color.black))
                    .buttonRippleColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .backgroundColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .cancelable(true).positiveText(R.string.dialog_ok)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The slot the next image fills: the first key with no file, as setImagePick takes the first
     * slot still showing def_img. Naming files by it keeps a new image from overwriting the file
     * of another slot after a delete.
     */
    private int nextSlot() {
        // With files in slots 0 and 1 this returns 2; after slot 0 is deleted it returns 0 again.
        // With all three filled it returns 3.
        int slot = 0;
        while (filenData.get(slot) != null) slot++;
        return slot;
    }

    //////////////////////////////// set up image////////////////////
    /// sparseArray

    private void setImagePick(  File filen) {
        // Slots are tried in order 0, 1, 2; the first still showing def_img takes the file, shows
        // it from its path and reveals its delete button. With no free slot the file is not
        // recorded.
        try {
            count =0;
            if (checkImageResource(ctx, imgArr[0])) {
                filenData.put(0,filen);
                imgArr[0].setImageURI(Uri.parse("file:///" + filenData.get(0)));
                deleteimagePick.setVisibility(View.VISIBLE);

            } else if (checkImageResource(ctx, imgArr[1])) {
                filenData.put(1,filen);
                imgArr[1].setImageURI(Uri.parse("file:///" + filenData.get(1)));
                deleteimagePick1.setVisibility(View.VISIBLE);
            } else if (checkImageResource(ctx, imgArr[2])) {
                filenData.put(2,filen);
                imgArr[2].setImageURI(Uri.parse("file:///" + filenData.get(2)));
                deleteimagePick2.setVisibility(View.VISIBLE);
            }
            // Counts stored files, not free slots.
            len = filenData.size();
            Log.i(TAG,"len="+len);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only when the view currently shows def_img. Drawables loaded from one resource id share
     * a cached ConstantState, so identity comparison matches def_img, while images set by URI
     * never do. A null context, view or drawable, or any exception, gives false, so an empty
     * ImageView counts as filled.
     */
    @SuppressLint("NewApi")
    public boolean checkImageResource(Context ctx, ImageView imageView) {
        boolean result = false;
        // Resolved by name each call; if def_img were not found the id is 0, getDrawable throws
        // and the result stays false.
        int idDef = getResources().getIdentifier("com.ixlerel.action.mobile:drawable/" + "def_img", null, null);
        if (ctx != null && imageView != null) {
            try {

                if (imageView.getDrawable() != null) {

                    Drawable.ConstantState constantState;
                    // The theme-aware getDrawable exists from API 21 on, which is why NewApi is
                    // suppressed; older versions use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Resources res = ctx.getResources();
                        Drawable drawable = res.getDrawable(idDef, ctx.getTheme());
                        constantState = drawable.getConstantState();
                    } else {
                        constantState = ctx.getResources().getDrawable(idDef).getConstantState();
                    }
                    if (imageView.getDrawable().getConstantState() == constantState) {
                        result = true;
                    }

                }
            } catch (Exception ignored) {

            }

        }
        return result;
    }

    /**
     * Frees slot 0: back to def_img, delete button hidden and key 0 removed, so nextSlot reuses 0
     * and UplaodApi no longer sends it. The file on disk is left in place.
     */
    private void deleteImagePick() {
        try {

            int idDef = getResources().getIdentifier("com.ixlerel.action.mobile:drawable/" + "def_img", null, null);
            imgArr[0].setImageResource(idDef);
            deleteimagePick.setVisibility(View.GONE);
            filenData.remove(0);
            filenData.notifyAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as deleteImagePick, for slot 1.
     */
    private void deleteImagePick1() {
        try {

            int idDef = getResources().getIdentifier("com.ixlerel.action.mobile:drawable/" + "def_img", null, null);
            imgArr[1].setImageResource(idDef);
            deleteimagePick1.setVisibility(View.GONE);
            filenData.remove(1);
            filenData.notifyAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as deleteImagePick, for slot 2.
     */
    private void deleteImagePick2() {
        try {

            int idDef = getResources().getIdentifier("com.ixlerel.action.mobile:drawable/" + "def_img", null, null);
            imgArr[2].setImageResource(idDef);
            deleteimagePick2.setVisibility(View.GONE);
            filenData.remove(2);
            filenData.notifyAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
