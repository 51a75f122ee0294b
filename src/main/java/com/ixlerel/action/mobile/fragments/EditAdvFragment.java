/*
 * Lets the user edit an existing listing. It prefills a form from the parcel passed under
 * "advData", gathers photos from the camera or the gallery, and sends the fields and photos as one
 * multipart upload. When the view is created it also asks the store whether the seller has a saved
 * profile, and saves a default one when the reply's "in" is "0". Each photo goes from a bottom
 * sheet through a chain of permission checks to an activity result, where it is scaled to 800
 * pixels high, written to a file and stored in filenData under the next index; setImagePick then
 * redraws the thumbnails. The shared progress dialog is created in checkState, so the other
 * network calls rely on onCreateView having run it first.
 */
package com.ixlerel.action.mobile.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.ixlerel.action.mobile.R;
import com.ixlerel.action.mobile.item.advItem;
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

import org.json.JSONObject;

/**
 * Reads barTitle and the fragment_cont container from the host activity through getActivity(), not
 * from its own layout.
 */
public class EditAdvFragment extends Fragment {
    /**
     * All request codes are distinct. onRequestPermissionsResult branches on the permission codes,
     * and onActivityResult branches on CAPTURE_CAMERA, MY_REQUEST_GALLERY and REQ_IMAGE_CAP.
     */
    public static final int CAPTURE_CAMERA=12,MY_REQUEST_CAMERA = 10,MY_REQUEST_GALLERY = 15
            ,MY_REQUEST_WRITE_GALLERY=14,MY_REQUEST_READ_GALLERY=13,
            MY_REQUEST_WRITE_CAMERA=11;
    /**
     * Position in this array carries meaning: 0 name, 1 description, 2 IMEI, 3 price, 4 brand, 5
     * mobile, 6 seller name, 7 city. checkData, both pickers and the upload all address the fields
     * by index.
     */
    private EditText []etArr;
    private LinearLayout brandLinear;
    public final static int REQ_IMAGE_CAP=566;
    public static final String TAG="editAdvFg";
    /**
     * Holds the latest photo file. catchPhoto sets it to the camera's output target, and the
     * CAPTURE_CAMERA branch reads from it before replacing it with the saved PNG.
     */
    public File filen=null;
    private Bitmap bitmap;
    private SweetAlertDialog pDialog;
    private Button chooseImageBtn,addAdvBtn;
    private BottomSheetBehavior selectPhotoBehaviour;
    private advItem dataItem;
    private TextView barTitle;
    private DBConHelper db;
    private StringRequest beSellerReq;
    /**
     * Loop counters shared by UplaodApi and setImagePick; each resets count to 0 before it loops.
     */
    private int count,len;
    /**
     * Becomes true once a photo result has been handled; checkData blocks the upload until then.
     */
    private boolean isImage;
    /**
     * Keys always run 0..n-1 with no gaps, because every put uses the current size as its key. For
     * example, with two photos stored the next one gets key 2. UplaodApi and setImagePick both
     * walk the keys in this order.
     */
    private SparseArray<File> filenData;
    /**
     * Three thumbnail slots that setImagePick fills in key order.
     */
    private ImageView []imgArr;
    private ImageView imagePick;
    private StringRequest strReq;
    /**
     * Shared by checkState and setSellerProfile; each one overwrites it before use.
     */
    private String url;

    public EditAdvFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_edit_adv, container, false);
        try{
            // If the arguments are missing or lack the key, the exception is caught and dataItem
            // stays null. The prefill block below then throws and is also caught, so the form
            // starts empty.
            dataItem=getArguments().getParcelable("advData");
        }catch (Exception ex){
            ex.printStackTrace();
        }


        // The title view lives in the host activity's layout, so it is looked up there and not in
        // rootView.
        barTitle=getActivity().findViewById(R.id.barTitle);
        barTitle.setText(R.string.ed_adv);
        functions.setTitleSize(getActivity(),barTitle);

        // Reset on every view creation so photos picked for an earlier view are not counted again.
        isImage=false;filenData=new SparseArray<File>();
        try{
            imgArr=new ImageView[3];
            imgArr[0]=rootView.findViewById(R.id.imagePickEdit);
            imgArr[1]=rootView.findViewById(R.id.imagePickEdit1);
            imgArr[2]=rootView.findViewById(R.id.imagePickEdit2);
        }catch (Exception ex){ex.printStackTrace();}

        db=new DBConHelper(getActivity());
        etArr=new EditText[8];
        etArr[0]=rootView.findViewById(R.id.productNameEdit);
        etArr[1]=rootView.findViewById(R.id.productDescEdit);
        etArr[2]=rootView.findViewById(R.id.productImeiEdit);
        etArr[3]=rootView.findViewById(R.id.productPriceEdit);
        etArr[4]=rootView.findViewById(R.id.brandEditText);
        etArr[5]=rootView.findViewById(R.id.sellreMobileEdit);
        etArr[6]=rootView.findViewById(R.id.sellreNameEdit);
        etArr[7]=rootView.findViewById(R.id.sellreCityEdit);
        brandLinear=rootView.findViewById(R.id.brandEditLinear);
        try{
            // The city field (etArr[7]) is never prefilled. Because checkData requires it, the
            // user must pick a city before saving.
            etArr[0].setText(dataItem.getProduct_name());
            etArr[1].setText(dataItem.getDescription());
            etArr[2].setText(dataItem.getSku());
            etArr[3].setText(dataItem.getPrice());
            etArr[4].setText(dataItem.getBrand());
            etArr[5].setText(dataItem.getPhone_number());
            etArr[6].setText(dataItem.getSeller_name());
        }catch (Exception ex){ex.printStackTrace();}


        imagePick=rootView.findViewById(R.id.imagePickEdit);

        try{
            chooseImageBtn=rootView.findViewById(R.id.chooseImageBtnEdit);
            addAdvBtn=rootView.findViewById(R.id.addAdvBtnEdit);


            // A peek height of 0 with a collapsed, hideable sheet keeps the photo chooser out of
            // sight until chooseImageBtn expands it.
            selectPhotoBehaviour = BottomSheetBehavior.from((LinearLayout)rootView.findViewById(R.id.llselectEdit));
            selectPhotoBehaviour.setPeekHeight(0);
            selectPhotoBehaviour.setHideable(true);
            selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);

            final TextView cameraT=rootView.findViewById(R.id.dlg_cameraEdit);
            final TextView galleryT=rootView.findViewById(R.id.dlg_galleryEdit);

            cameraT.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    // Starts the camera chain: write storage, then camera, then capture.
                    checkPermissionCW();
                }
            });
            galleryT.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    // Starts the gallery chain: read storage, then write storage, then the picker.
                    checkPermissionRG();
                }
            });
        }catch (Exception ex){ex.printStackTrace();}

        try{
            // setClick needs every view assigned above. checkState creates pDialog, which
            // UplaodApi and setSellerProfile later show.
            setClick();checkState();
        }catch (Exception ex){ex.printStackTrace();}

        return rootView;
    }

    /**
     * Wires every tap handler. It dereferences brandLinear, etArr, chooseImageBtn and addAdvBtn,
     * so it must run after onCreateView has found them.
     */
    void setClick(){

        brandLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Brands brands=new Brands(getActivity());
                // Reuses the country picker as a brand list filled from Brands; only the chosen
                // name is kept, in the brand field.
                final CountryPicker picker =
                        CountryPicker.newInstance(getString(R.string.cnt_num));
                picker.setCountriesList(brands.getBrandList());

                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode,int flagDrawableResID) {
                        Log.i("Code",code);
                        Log.i("Code",dialCode);
                        etArr[4].setText(name);
                        picker.dismiss();
                    }
                });

                picker.show(getActivity().getSupportFragmentManager(),
                        "COUNTRY_PICKER");
            }
        });
        // Sends taps on the brand field to the brand row, so both open the same picker.
        etArr[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brandLinear.performClick();
            }
        });

        chooseImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Any state other than expanded becomes expanded, and an expanded sheet
                    // collapses, so the button toggles the chooser.
                    if(selectPhotoBehaviour.getState()!=BottomSheetBehavior.STATE_EXPANDED)
                        selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                    else
                        selectPhotoBehaviour.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        etArr[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    showCityDialog();
                }catch (Exception ex){ex.printStackTrace();}
            }
        });
        addAdvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The upload starts only when every check in checkData passes.
                if(checkData())
                    UplaodApi();
            }
        });


    }


    /**
     * Builds a picker of cities from the string array. Each Country gets the city string as its
     * name, code and dial code, so writing the code into the field writes the city name itself.
     */
    private void showCityDialog(){
        try{
            final List<Country> countries = new ArrayList<>();
            final CountryPicker picker =
                    CountryPicker.newInstance(getString(R.string.chs_city));

            for(String item:getResources().
                    getStringArray(R.array.citys_array)){
                countries.add(new Country(item,item,item,0));
            }

            picker.setCountriesList(countries);

            picker.setListener(new CountryPickerListener() {
                @Override
                public void onSelectCountry(String name, String code, String dialCode,int flagDrawableResID) {
                    Log.i("Code",code);
                    Log.i("Code",dialCode);
                    etArr[7].setText(code);
                    picker.dismiss();
                }
            });

            picker.show(getActivity().getSupportFragmentManager(),"COUNTRY_PICKER");
        }catch (Exception ex){ex.printStackTrace();}
    }


    /**
     * Asks the store whether this seller has a saved profile and shows the shared progress dialog
     * while it waits.
     */
    void checkState(){

        try{
            url="https://store.example/index.php/en/appdata/index/checksaveprofile";
            // replace swaps every "en" in the string, and in this URL only the language segment
            // has those letters. A stored lang_name of "fr", for example, gives
            // .../index.php/fr/appdata/...
            url=url.replace("en",new DBConHelper(getActivity()).
                    getLang().get("lang_name").toString());
            // The seller id travels in the query string of a POST that has no body.
            strReq = new StringRequest(Request.Method.POST,url+"?sellerId="+
                    db.getUser().get("customer_id")
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response){
                    // Hides the dialog before parsing, so it closes even when the reply is not
                    // valid JSON.
                    pDialog.hide();

                    try{
                        JSONObject jsonObject=new JSONObject(response);

                        // Only the exact string "0" starts profile creation. A missing "in" key
                        // throws and is caught, so nothing is saved.
                        if (jsonObject.getString("in").equals("0"))
                            setSellerProfile();


                    }catch (Exception ex){ex.printStackTrace();}
                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.hide();
                    showFailure();
                }
            });
            // The dialog is built before the request is queued. Callbacks cannot fire before
            // queuing, so pDialog is set by the time they run.
            pDialog=new SweetAlertDialog(getActivity(),SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(getString(R.string.loading_msg));
            try{
                pDialog.show();
            }catch (Exception ex){ex.printStackTrace();}

            // The tag lets the shared queue find or cancel this request as a group.
            AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, "CHECH_ACESS");

        }catch (Exception ex){ex.printStackTrace();}
    }
    /**
     * Saves a profile whose store name is the username, with the country fixed to jordan and every
     * other field empty, all passed as query parameters.
     */
    void setSellerProfile(){
        try{
            url="https://store.example/index.php/en/appdata/index/saveprofile";
            url=url.replace("en",new DBConHelper(getActivity()).getLang().get("lang_name").toString());
            beSellerReq = new StringRequest(Request.Method.POST,url+"?seller_id="+
                    db.getUser().get("customer_id")+"&store_name="+db.getUser().get("username")+
                    "&state=&country=jordan&contact=&description=&twitter_id=&facebook_id=&google_id=&linked_id="
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response){
                    pDialog.hide();

                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.hide();
                    showFailure();
                }
            });
            // Reuses the dialog created in checkState, which that method's onResponse hid just
            // before calling here.
            pDialog.show();


            AppSingleton.getInstance(getActivity()).addToRequestQueue(beSellerReq, "SAVE_BE");
        }catch (Exception ex){ex.printStackTrace();}
    }



    /**
     * Checks run in a fixed order: empty fields first, then IMEI length, then photo presence. Only
     * the first empty field in etArr order gets an error before the method returns.
     */
    boolean checkData(){
        for(EditText item:etArr){
            if(item.getText().toString().equals("")){
                item.setError(getString(R.string.pls_fld));
                return false;
            }
        }
        // The IMEI must be exactly 15 characters. A 14-digit entry fails, and so does a 16-digit
        // one.
        if(!(etArr[2].getText().toString().length()==15)){
            etArr[2].setError(getString(R.string.err_imei));
            return false;
        }
        // The dialog only informs the user; the method still returns false.
        if(!isImage){
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.alert)
                    .content(R.string.err_img)
                    .contentColor(ContextCompat.getColor(getActivity(),R.color.black))
                    .buttonRippleColor(ContextCompat.getColor(getActivity(),R.color.white))
                    .backgroundColor(ContextCompat.getColor(getActivity(),R.color.white))
                    .cancelable(true)
                    .positiveText(R.string.dialog_ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {}
                    })
                    .show();
        }
        return isImage;
    }
    /**
     * Collects the stored photo files into a map, then sends everything in one multipart POST,
     * answered on the result callbacks.
     */
    void UplaodApi(){

        try{
            Map<String, File> filesList =new HashMap<>();
            count=0;
            // Builds keys img[0], img[1] and so on from filenData's contiguous keys. Two photos,
            // for example, give img[0] and img[1].
            while (count<filenData.size()){
                filesList.put("img["+count+"]",filenData.get(count));

                count++;
            }

            // Shows the dialog that checkState created.
            pDialog.show();
            AndroidNetworking.upload("https://store.example/index.php/en/appdata/index/editpost")
                    .addMultipartParameter("sellerId",db.getUser().get("customer_id").toString())
                    .addMultipartParameter("name",etArr[0].getText().toString())
                    .addMultipartParameter("description",etArr[1].getText().toString())
                    .addMultipartParameter("imei",etArr[2].getText().toString())
                    .addMultipartParameter("price",etArr[3].getText().toString())
                    .addMultipartParameter("brand",etArr[4].getText().toString())
                    .addMultipartParameter("phone_number",etArr[5].getText().toString())
                    .addMultipartParameter("seller_name",etArr[6].getText().toString())
                    .addMultipartParameter("city",etArr[7].getText().toString())
                    .addMultipartFile(filesList)
                    .setTag("uploadTest")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                            Log.i("TTTTTTT",String.valueOf(bytesUploaded));
                            Log.i("TTTTTTT",String.valueOf(totalBytes));
                        }
                    })
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {

                            pDialog.hide();
                            Log.i("TTTTTTT",response);
                            try{
                                // Success is judged by the substring "msg" anywhere in the raw
                                // reply; the reply is not parsed as JSON.
                                if(response.contains("msg")){
                                    new MaterialDialog.Builder(getActivity())
                                            .title(R.string.alert)
                                            .content(R.string.msg)
                                            .contentColor(ContextCompat.getColor(getActivity(),R.color.black))
                                            .buttonRippleColor(ContextCompat.getColor(getActivity(),R.color.white))
                                            .backgroundColor(ContextCompat.getColor(getActivity(),R.color.white))
                                            .cancelable(true)
                                            .positiveText(R.string.dialog_ok)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {}
                                            })
                                            .show();
                                    // On success, swaps the container to MyAdvFragment and adds
                                    // the step to the back stack, so Back returns to this screen.
                                    MyAdvFragment adv=new MyAdvFragment();
                                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.fragment_cont, adv);
                                    transaction.addToBackStack("AddAdvFragment112");
                                    transaction.commit();
                                }else{
                                    // A reply without "msg" is a failure that carries no msg.msg text.
                                    new MaterialDialog.Builder(getActivity())
                                            .title(R.string.alert)
                                            .content(R.string.fail_msg)
                                            .contentColor(ContextCompat.getColor(getActivity(),R.color.black))
                                            .buttonRippleColor(ContextCompat.getColor(getActivity(),R.color.white))
                                            .backgroundColor(ContextCompat.getColor(getActivity(),R.color.white))
                                            .cancelable(true)
                                            .positiveText(R.string.dialog_ok)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {}
                                            })
                                            .show();

                                }


                            }catch (Exception ex){ex.printStackTrace();}

                        }
                        @Override
                        public void onError(ANError anError) {
                            // On failure the dialog closes and the details go only to the log; no
                            // message is shown.
                            pDialog.hide();
                            Log.i("TTTTTTT",String.valueOf(anError.getErrorBody()));
                            Log.i("TTTTTTT",String.valueOf(anError.getErrorCode()));
                            Log.i("TTTTTTT",String.valueOf(anError.getErrorDetail()));
                            Log.i("TTTTTTT",String.valueOf(anError.getResponse()));
                            Log.i("TTTTTTT",String.valueOf(anError.getMessage()));
                        }
                    });
        }catch (Exception ex){ex.printStackTrace();}

    }

    /**
     * Asks for a thumbnail capture, which comes back as a small bitmap in the "data" extra under
     * REQ_IMAGE_CAP. Nothing happens when no app can handle the intent.
     */
    void reqCamera(){
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, REQ_IMAGE_CAP);
            }
        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * With the camera permission already held it goes to reqCamera, the thumbnail path. After a
     * request, onRequestPermissionsResult continues with catchPhoto, the full-size file path.
     */
    private void checkPermissionCA(){
        if(ContextCompat.checkSelfPermission(getActivity()
                , Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    MY_REQUEST_CAMERA);
        }
        else{
            reqCamera();
        }
    }
    /**
     * First link of the camera chain. It continues to the camera check once write storage is held.
     */
    private void checkPermissionCW(){
        if(ContextCompat.checkSelfPermission(getActivity()
                , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_REQUEST_WRITE_CAMERA);
        }
        else{
            checkPermissionCA();
        }
    }
    /**
     * Asks the camera to write the full picture into the file from getFile. The file is shared
     * through FileProvider under the package name plus ".fileprovider", and the write grant lets
     * the camera app write there. A null file means the external folder could not be made.
     */
    private void catchPhoto(){
        filen= getFile();
        if(filen!=null){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try{
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),getActivity().getPackageName()+".fileprovider",filen));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, CAPTURE_CAMERA);
            }catch (Exception ex){ex.printStackTrace();}
        }else{
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.alert)
                    .content(R.string.please_check_your_sdcard_status)
                    .contentColor(ContextCompat.getColor(getActivity(),R.color.black))
                    .buttonRippleColor(ContextCompat.getColor(getActivity(),R.color.white))
                    .backgroundColor(ContextCompat.getColor(getActivity(),R.color.white))
                    .cancelable(true)
                    .positiveText(R.string.dialog_ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {}
                    })
                    .show();
        }
    }
    /**
     * First link of the gallery chain. It continues to the write check once read storage is held.
     */
    private void checkPermissionRG(){
        if(ContextCompat.checkSelfPermission(getActivity()
                , Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_REQUEST_READ_GALLERY);
        }
        else{
            checkPermissionWG();
        }
    }
    /**
     * Second link of the gallery chain. It opens the picker once write storage is held.
     */
    private void checkPermissionWG(){
        if(ContextCompat.checkSelfPermission(getActivity()
                , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_REQUEST_WRITE_GALLERY);
        }
        else{
            getPhotos();
        }
    }
    /**
     * The picked content URI comes back in the MY_REQUEST_GALLERY branch of onActivityResult.
     */
    private void getPhotos(){
        Intent intent = new Intent(Intent.ACTION_PICK,null);
        intent.setType("image/*");
        startActivityForResult(intent,MY_REQUEST_GALLERY);

    }

    public class GenericFileProvider extends FileProvider {}
    /**
     * Uses the folder Android/data/<package>/File under external storage and creates it if needed,
     * returning null when mkdirs fails. The file name carries the current photo count, so with one
     * photo stored it gives temp1.jpg and earlier files are kept.
     */
    public  File getFile(){
        File folder = new File(Environment.getExternalStorageDirectory() +
                "/Android/data/"
                + getActivity().getPackageName()
                + "/File");
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                return null;
            }
        }
        return new File(folder.getPath() + File.separator
                + "temp"+filenData.size()+".jpg");
    }
    /**
     * Each successful branch scales the photo, writes it to a file, stores that file under the
     * next key and redraws the thumbnails. Any result other than OK is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            // data can be null. The catch keeps this logging from stopping the handler before the
            // branches below run.
            Log.i(TAG,data.getExtras().toString());
            Log.i(TAG,"requestCode="+requestCode);
            Log.i(TAG,"resultCode="+resultCode);
        }catch (Exception ex){ex.printStackTrace();}

        if(resultCode==Activity.RESULT_OK){
            if(requestCode==REQ_IMAGE_CAP){
                try {
                    bitmap=(Bitmap) data.getExtras().get("data");
                    // Scales to 800 pixels high and keeps the aspect ratio. A 300-wide, 400-high
                    // bitmap gives a scale of 2.0 and becomes 600 by 800; intValue drops any
                    // fractional width.
                    double scale=800/(double)bitmap.getHeight();
                    bitmap=Bitmap.createScaledBitmap(bitmap,new Double(scale*bitmap.getWidth()).intValue(),800,true);
                }catch (Exception ex){ex.printStackTrace();}
                try{
                    ContextWrapper cw = new ContextWrapper(getActivity());
                    File directory = cw.getFilesDir();
                    // Saved as a PNG in the app's internal files folder and named by count, so the
                    // first photo is image0.png.
                    filen=new File(directory,"image"+filenData.size()+".png");
                    try {
                        OutputStream fOut =  new FileOutputStream(filen);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                    }catch (Exception ex){
                        Log.e(getClass().getSimpleName(), "Error writing bitmap", ex);
                    }
                    // The key is the size before the put, which keeps the keys contiguous.
                    filenData.put(filenData.size(),filen);
                    setImagePick();
                }catch (Exception ex){ex.printStackTrace();}
                isImage=true;

            }else if(requestCode==CAPTURE_CAMERA){
                try {
                    // With an output file the camera returns no "data" extra: the picture is in
                    // filen, where catchPhoto asked for it.
                    bitmap=BitmapFactory.decodeFile(filen.getPath());
                    double scale=800/(double)bitmap.getHeight();
                    bitmap=Bitmap.createScaledBitmap(bitmap,new Double(scale*bitmap.getWidth()).intValue(),800,true);
                }catch (Exception ex){ex.printStackTrace();return;}

                try{
                    ContextWrapper cw = new ContextWrapper(getActivity());
                    File directory = cw.getFilesDir();
                    filen=new File(directory,"image"+filenData.size()+".png");
                    try {
                        OutputStream fOut =  new FileOutputStream(filen);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                    }catch (Exception ex){
                        Log.e(getClass().getSimpleName(), "Error writing bitmap", ex);
                    }
                    filenData.put(filenData.size(),filen);
                    setImagePick();
                }catch (Exception ex){ex.printStackTrace();}
                isImage=true;

            }else if (requestCode==MY_REQUEST_GALLERY){
                try{
                    // Opens the picked content URI through the content resolver.
                    InputStream input = getActivity().getContentResolver().openInputStream(data.getData());

                    try{
                        bitmap=BitmapFactory.decodeStream(new BufferedInputStream(input));
                        double scale=800/(double)bitmap.getHeight();
                        bitmap=Bitmap.createScaledBitmap(bitmap,new Double(scale*bitmap.getWidth()).intValue(),800,true);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bytes);
                        // From here the copy reads the scaled PNG bytes. If decoding or scaling
                        // threw, input is still the original stream, and the unscaled source bytes
                        // are copied instead.
                        input = new ByteArrayInputStream(bytes.toByteArray());
                    }catch (Exception ex){ex.printStackTrace();}

                    // Names the target temp<n> in the external folder, where n is the current
                    // photo count.
                    filen= getFile();

                    FileOutputStream myOut = new FileOutputStream(filen);
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    byte[] buff = new byte[1024];
                    int read = 0;
                    while ((read = input.read(buff)) != -1)
                        myOut.write(buff, 0, read);

                    myOut.close();input.close();

                    // Runs only after the copy succeeds, because any earlier exception jumps to
                    // the catch below.
                    isImage=true;filenData.put(filenData.size(),filen);


                    setImagePick();

                }catch (Exception ex){ex.printStackTrace();}
            }
        }else {
            Log.i("msg","photo not get");
        }
    }
    /**
     * Continues each permission chain with the step after the one just requested, chosen by
     * request code alone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        switch (requestCode){
            case MY_REQUEST_CAMERA:catchPhoto();break;
            case MY_REQUEST_WRITE_CAMERA:checkPermissionCA();break;
            case MY_REQUEST_READ_GALLERY:checkPermissionWG();break;
            case MY_REQUEST_WRITE_GALLERY:getPhotos();break;
        }
    }
    /**
     * Tells the user that a call to the store failed.
     */
    private void showFailure(){
        try{
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.alert)
                    .content(R.string.fail_msg)
                    .contentColor(ContextCompat.getColor(getActivity(),R.color.black))
                    .buttonRippleColor(ContextCompat.getColor(getActivity(),R.color.white))
                    .backgroundColor(ContextCompat.getColor(getActivity(),R.color.white))
                    .cancelable(true)
                    .positiveText(R.string.dialog_ok)
                    .show();
        }catch (Exception ex){ex.printStackTrace();}
    }
    private void setImagePick(){
        try{
            count=0;len=filenData.size();
            Log.i(TAG,"len=" +len);
            count=0;

            while (count<len){
                imgArr[count].setImageURI(Uri.parse("file:///"+filenData.get(count)));
                count++;
            }
        }catch (Exception ex){ex.printStackTrace();}
    }
}
