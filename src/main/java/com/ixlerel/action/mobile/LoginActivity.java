/*
 * Signs a user in by phone and password, by Facebook or by Google, and stores the signed-in user
 * in the local database through DBConHelper. The password path posts to the login endpoint, stores
 * the returned user, then calls updateRegId, which sends the Firebase messaging token and
 * navigates away. The Facebook path starts in LoginFace's callback: it fetches the profile into
 * FaceData, asks for a mobile number, and vifReq then opens VerificationFacebookActivity. When
 * this activity is started with isReg set to 1 and a FaceData bundle, onCreate calls regFace,
 * whose success codes lead to FacebookReg_Success1 or FacebookReg_Success2. Google sign-in is
 * handed to LoginPresenter, both on button click and when onActivityResult receives RC_SIGN_IN.
 * Fields such as FaceData, jsOb, pDialog and objReqV are shared between these asynchronous
 * callbacks, so the order in which they get set matters.
 */
package com.ixlerel.action.mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;
import com.ixlerel.action.mobile.constant.countryCode;
import com.ixlerel.action.mobile.tools.AppSingleton;
import com.ixlerel.action.mobile.utils.DBConHelper;
import com.ixlerel.action.mobile.utils.functions;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the View side of LoginContract for LoginPresenter, and as the click listener for the
 * Google button, which onClick routes to the presenter.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, LoginContract.View {

    //Global Variables
    public static final String TAG = "MY_LOGIN";
    /**
     * Created in onCreate before LoginFace registers its callback; onActivityResult forwards every
     * result to it so Facebook login results reach that callback.
     */
    private CallbackManager callbackManager;
    /**
     * Holds the most recent JSON response from the login or social-login endpoint;
     * FacebookReg_Success1 and FacebookReg_Success2 read userdata from it, so it must be set
     * before either runs.
     */
    private JSONObject jsOb;
    /**
     * Filled in the Graph request callback in the order id, name, email, first_name, last_name,
     * with spaces removed from the two name parts.
     */
    private List<String> userData;
    private Intent vifIntent;
    private Button loginBtn;
    private EditText etPhone, etPass;
    private TextView toSignUp, forgetText, codeTxtContrey;
    private Intent signUpIntent;
    private Context cnx;
    /**
     * Progress dialog that login, updateRegId and regFace's error paths hide; it is only created
     * in onCreate's Facebook registration branch, so every use outside that branch is null-checked
     * or inside a try block.
     */
    private SweetAlertDialog pDialog;
    private Map<String, String> map;
    /**
     * Second progress dialog, created in onCreate and shown by regFace while the social-login
     * request is in flight.
     */
    private SweetAlertDialog pDialog1;
    /**
     * Points at MainActivity; FacebookReg_Success2 starts it directly, and updateRegId starts it
     * when no FragName extra was given.
     */
    private Intent navIntent;
    /**
     * Social profile under the keys id, name, email, first_name, last_name and later mobile; set
     * by setFacebookData or read back from the launching intent, then sent by regFace and passed
     * on by vifReq.
     */
    private Map<String, String> FaceData;
    /**
     * Saved credentials passed in the intent under mData when lg is 1; its customer_id and
     * password prefill the two input fields.
     */
    private Map<String, String> mData;
    String loginURL = "https://api.example/index.php/en/appdata/index/login";
    private String facLoginURL = "https://api.example/index.php/en/appdata/index/loginsocial";
    private String googleLoginURL = "https://api.example/index.php/en/appdata/index/loginsocialgoogle";
    String regURL = "https://api.example/index.php/en/appdata/index/register";
    public static Map<String, String> RegData;
    private String mobileRegNumber;
    private LoginButton faceLoginBtn;
    /**
     * Mobile number typed in the Facebook dialog with its first three digits removed;
     * getMobileNumber sets it before vifReq sends it.
     */
    public static String mobileNumber;
    /**
     * FragName extra from the launching intent; null means this activity was not opened for a
     * particular screen, and updateRegId then opens MainActivity instead of just finishing.
     */
    private String index = "";
    String vifURL = "https://api.example/index.php/en/appdata/index/varcod";
    private String url1;
    /**
     * Value of mobile_number from the verification response, forwarded to
     * VerificationFacebookActivity as the code extra.
     */
    private String codeText;
    /**
     * Dial-code prefix used only by vifReq, with its plus sign stripped; the phone-and-password
     * path takes its prefix from the country picker text instead.
     */
    private String codeTxt = "+962";
    //Google Plus
    public static final int RC_SIGN_IN = 21348;
    /**
     * Cleared on every onResume through setSilentSignIn.
     */
    private boolean silentSignIn = true;
    public static String google_img = "";
    private boolean GoogleReg = false;
    private SignInButton googleLogin;

    /**
     * Receives the Google sign-in work: googlePlusLogin on button click, handleGooglePluseSignIn
     * on the activity result, and regGoogle when onCreate is started for Google registration.
     */
    private LoginPresenter loginPresenter;
    String url;
    String tmp;
    /**
     * Volley tag under which getMobileNumber queues the verification request, set to REGST in
     * onCreate.
     */
    String REQUEST_TAG;

    /**
     * Local database helper; getLang supplies the language used for the locale and endpoint paths,
     * and getUser supplies the customer_id sent by updateRegId after insertUser has stored it.
     */
    private DBConHelper db;

    /**
     * Needed because Configuration.setLocale only exists from API 17.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get Current Language
        db = new DBConHelper(this);
        // getLang returns a map; lang_name in it drives both the UI locale below and the language
        // segment of the request URLs.
        Log.i(TAG, db.getLang().toString());
        cnx = this;

        vifIntent = new Intent(this, VerificationFacebookActivity.class);

        // Logs a Base64-encoded SHA digest of each signing certificate of the package; a missing
        // package or digest algorithm is swallowed so startup carries on.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.ixlerel.action.mobile",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        loginPresenter = new LoginPresenter(this);

        // The locale is switched before setContentView so the inflated layout and later getString
        // calls resolve in the stored language; for a lang_name of FR the locale becomes fr.
        Resources res = getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(new Locale(db.getLang().get("lang_name").toString().toLowerCase())); // API 17+ only.
        res.updateConfiguration(conf, dm);

        setContentView(R.layout.activity_login);

        pDialog1 = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);

        loginBtn = findViewById(R.id.loginBtn);
        etPhone = findViewById(R.id.etPhone);
        etPass = findViewById(R.id.etPass);
        codeTxtContrey = findViewById(R.id.codeTxtContrey);
        forgetText = findViewById(R.id.forgetText);

        // Null when the intent carries no FragName extra, which updateRegId checks to decide where
        // to go after login.
        index = getIntent().getStringExtra("FragName");


        navIntent = new Intent(LoginActivity.this, MainActivity.class);

        REQUEST_TAG = "REGST";

        toSignUp = findViewById(R.id.toSignUp);
        signUpIntent = new Intent(this, RegActivity.class);
        toSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(signUpIntent);
            }
        });

        //Login with facebook.
        faceLoginBtn = this.findViewById(R.id.faceLoginBtn);
        // Asks Facebook for these read permissions, which the Graph request in LoginFace relies on
        // for the email field.
        faceLoginBtn.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_photos"));
        googleLogin = findViewById(R.id.googleLogin);
        googleLogin.setOnClickListener(this);

        // Must exist before LoginFace runs, because registerCallback takes it as an argument.
        callbackManager = CallbackManager.Factory.create();
        //get Login Data
        try {
            if (getIntent().getExtras().getInt("lg") == 1) {
                mData = (Map<String, String>) getIntent().getExtras().getSerializable("mData");
                etPhone.setText(mData.get("customer_id").toString());
                etPass.setText(mData.get("password").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Order matters: LoginFace needs callbackManager and faceLoginBtn set above, and the click
        // handlers need their views found.
        LoginFace();
        setClick();
        setCntClick();

        // Registration branch, taken when started with isReg equal to 1 and a FaceData bundle
        // nested under the FaceData extra; the login extra picks Facebook, handled here through
        // regFace, or Google, handed to the presenter.
        try {
            if (getIntent().getExtras().getInt("isReg") == 1) {
                FaceData = (Map<String, String>) getIntent().getExtras().getBundle("FaceData").getSerializable("FaceData");
                Log.i(TAG, "af" + FaceData.get("mobile"));
                if (getIntent().getExtras().getString("login").toString().equals("Facebook")) {
                    // pDialog is created here before regFace, whose failure paths hide it.
                    pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    pDialog.setTitleText(getString(R.string.loading_msg));
                    pDialog.setCancelable(false);
                    pDialog.show();
                    this.regFace();
                } else if (getIntent().getExtras().getString("login").toString().equals("Google")) {
                    try {
                        loginPresenter.regGoogle(this, (Map<String, String>) getIntent().getExtras().getBundle("FaceData").getSerializable("FaceData"));
                    } catch (Exception e) {
                        Log.i("ssssssS", String.valueOf(e));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds a map by pairing key i with value i; value must hold at least as many entries as key,
     * or get throws IndexOutOfBoundsException, and a null entry throws on toString. With a
     * repeated key the later value wins.
     */
    private Map toMap(List key, List value) {
        Map<String, String> tmp = new HashMap<>();
        for (int i = 0; i < key.size(); i++) {
            tmp.put(key.get(i).toString(), value.get(i).toString());
        }
        return tmp;
    }

    /**
     * Handler for the login button, presumably wired from the layout since nothing here registers
     * it.
     */
    public void login(View view) {
        try {

            // Blank fields, or either field starting with a space, only show the login_invalid
            // alert and send nothing.
            if (etPass.getText().toString().isEmpty() ||
                    etPhone.getText().toString().isEmpty() ||
                    etPass.getText().toString().startsWith(" ") ||
                    etPhone.getText().toString().startsWith(" "))

            {
                new MaterialDialog.Builder(this)
                        .title(R.string.alert)
                        .content(R.string.login_invalid)
                        .contentColor(ContextCompat.getColor(this, R.color.black))
                        .buttonRippleColor(ContextCompat.getColor(this, R.color.white))
                        .backgroundColor(ContextCompat.getColor(this, R.color.white))
                        .cancelable(true)
                        .positiveText(R.string.dialog_ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                            }
                        })
                        .show();
            } else {
                // Both pDialog calls are wrapped because pDialog only exists when onCreate took
                // the Facebook registration branch; without it the request still goes out, just
                // with no progress dialog.
                try {
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    pDialog.setTitleText(getString(R.string.loading_msg));
                    pDialog.setCancelable(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    pDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                url = loginURL +
                        "?mobile="
                        + codeTxtContrey.getText().toString().replace("+", "") + etPhone.getText().toString()
                        + "&password=" + etPass.getText().toString()
                        + "&FCM_ID=" + FirebaseInstanceId.getInstance().getToken();

                // Sends the country code without its plus sign joined to the phone, for example
                // +962 and 791234567 become 962791234567. replace swaps every "en" in the URL for
                // the stored language name, so a lang_name of fr makes /en/ into /fr/.
                AndroidNetworking.post(loginURL.replace("en", new DBConHelper(this).getLang().get("lang_name").toString()))
                        .addBodyParameter("mobile", codeTxtContrey.getText().toString().replace("+", "") + etPhone.getText().toString())
                        .addBodyParameter("password", etPass.getText().toString())
                        .addBodyParameter("FCM_ID", FirebaseInstanceId.getInstance().getToken())
                        .setTag("test")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    jsOb = response;
                                    Log.i(TAG, jsOb.toString());

                                    // success equal to 1 means the credentials were accepted and
                                    // userdata holds the account; any other value shows the same
                                    // invalid-login alert as an empty form.
                                    if (jsOb.getInt("success") == 1) {

                                        JSONObject js = jsOb.getJSONObject("userdata");

                                        // The keys and values are added in matching order because
                                        // toMap pairs them by index.
                                        List key = new ArrayList<String>();
                                        List value = new ArrayList<String>();

                                        key.add("customer_id");
                                        key.add("username");
                                        key.add("email");
                                        key.add("password");
                                        key.add("mobile");

                                        value.add(js.getString("customer_id"));
                                        // Stored username is firstname and lastname joined by a
                                        // space.
                                        value.add(js.getString("firstname") + " " + js.getString("lastname"));
                                        value.add(js.getString("email"));
                                        // The password stored is the one typed in the field, not a
                                        // value from the response.
                                        value.add(etPass.getText().toString());
                                        // Stored mobile is the cnt_code string resource followed
                                        // by the typed phone, not the dial code chosen in the
                                        // picker.
                                        value.add(getString(R.string.cnt_code) + etPhone.getText().toString());
                                        db = new DBConHelper(LoginActivity.this);
                                        db.insertUser(toMap(key, value));

                                        // Runs only after insertUser, because updateRegId reads
                                        // customer_id back from the database.
                                        updateRegId();
                                    } else {
                                        if (pDialog != null) pDialog.hide();
                                        new MaterialDialog.Builder(LoginActivity.this)
                                                .title(R.string.alert)
                                                .content(R.string.login_invalid)
                                                .contentColor(ContextCompat.getColor(LoginActivity.this, R.color.black))
                                                .buttonRippleColor(ContextCompat.getColor(LoginActivity.this, R.color.white))
                                                .backgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.white))
                                                .cancelable(true)
                                                .positiveText(R.string.dialog_ok)
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {

                                                    }
                                                })
                                                .show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Network or parse failures from the library land here; the dialog is
                            // hidden and a network-error alert is shown, with nothing saved.
                            @Override
                            public void onError(ANError anError) {
                                try {
                                    pDialog.hide();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                new MaterialDialog.Builder(LoginActivity.this)
                                        .title(R.string.alert)
                                        .content(R.string.neterr_msg)
                                        .contentColor(ContextCompat.getColor(LoginActivity.this, R.color.black))
                                        .buttonRippleColor(ContextCompat.getColor(LoginActivity.this, R.color.white))
                                        .backgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.white))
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
        } catch (Exception ex) {
            // Any exception escaping the block above is dropped; getLocalizedMessage has no side
            // effect.
            ex.getLocalizedMessage();
        }
    }

    /**
     * Posts the stored customer_id and the current Firebase token, then leaves this screen;
     * callers must have inserted the user first, or getUser has no customer_id to send.
     */
    public void updateRegId() {
        try {
            AndroidNetworking.post("https://api.example/app/api/api.php" + "?type=api&action=updateRegId&token_id=" + "123456")
                    .addBodyParameter("user_id", db.getUser().get("customer_id").toString())
                    .addBodyParameter("FCM_ID", FirebaseInstanceId.getInstance().getToken())
                    .setTag("test")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The response body is not inspected, so any reply the library parses
                            // as JSON counts as success.
                            navIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // With no FragName, MainActivity is opened before finishing; with a
                            // FragName, finishing returns to whatever screen opened the login.
                            if (index == null) {
                                navIntent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(navIntent);
                                finish();
                            } else {
                                finish();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // On failure the user stays on this screen even though the user row is
                            // already stored locally.
                            if (pDialog != null) pDialog.hide();
                            Toast.makeText(LoginActivity.this, getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * ************  LOGIN WITH FACEBOOK ****************************************
     */
    void LoginFace() {
        // On Facebook success, a Graph me request fetches the profile; its callback stores the
        // Facebook id through functions.saveFaceId, fills userData and FaceData, and then always
        // asks for a mobile number.
        faceLoginBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i(TAG, "1");

                GraphRequest request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {

                                // Logs the whole Graph object; object can be null when the Graph
                                // request fails, and then toString throws inside this callback.
                                Log.i("object", object.toString());
                                userData = new ArrayList<String>();
                                try {
                                    functions.saveFaceId(LoginActivity.this, object.getString("id"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {

                                    userData.add(object.getString("id"));
                                    userData.add(object.getString("name"));
                                    userData.add(object.getString("email"));
                                    // Spaces are stripped from the name parts in userData only;
                                    // setFacebookData receives them unchanged.
                                    userData.add(object.getString("first_name").replace(" ", ""));
                                    userData.add(object.getString("last_name").replace(" ", ""));

                                    setFacebookData(object.getString("id"), object.getString("name"), object.getString("email"), object.getString("first_name"), object.getString("last_name"));


                                    Log.i(TAG, userData.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs even when reading the profile fields failed, in which case
                                // FaceData may still hold an earlier map or be null.
                                getMobileNumber();
                            }
                        });
                Bundle parameters = new Bundle();
                // Limits the Graph response to these fields, which are the ones read in the
                // callback above.
                parameters.putString("fields", "id,name,email,gender,first_name,last_name");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "2");
                Toast.makeText(getApplicationContext(), getString(R.string.facebook_cancle_msg), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Log.i(TAG, "3");
                Toast.makeText(getApplicationContext(), getString(R.string.facebook_error_msg), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Prompts for exactly 12 digits, prefilled with the cnt_code resource, then builds and queues
     * the verification request.
     */
    void getMobileNumber() {
        new MaterialDialog.Builder(LoginActivity.this)
                .title(R.string.enter_mobile)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .inputRange(12, 12)
                .input("", getString(R.string.cnt_code), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        try {
                            // Drops the first three characters as the country code, so
                            // 962791234567 becomes 791234567; input shorter than three characters
                            // throws and is caught.
                            mobileNumber = input.toString().subSequence(3, input.toString().length()).toString();
                            Log.i(TAG, mobileNumber);
                            // Adds the number to the profile so regFace can later send it as
                            // mobile.
                            FaceData.put("mobile", mobileNumber);
                            // vifReq must run first because it assigns objReqV, which the next
                            // lines log and queue.
                            vifReq(mobileNumber);
                            Log.i("objReqV", String.valueOf(objReqV));
                            AppSingleton.getInstance(LoginActivity.this).addToRequestQueue(objReqV, REQUEST_TAG);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
    }

    // Get Token To Verification
    public void vifReq(final String mn) {
        try {
            // The number is sent twice, in the query string and as the mobile_number form
            // parameter from getParams, both as the codeTxt digits plus mn.
            objReqV = new StringRequest(Request.Method.POST, vifURL + "?mobile=" + codeTxt.replace("+", "") + mn, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, response);
                    try {
                        JSONObject json = new JSONObject(response);

                        try {
                            // A response lacking mobile_number throws here, and the catch below
                            // treats that as an already-registered account and shows aldrd_acc.
                            codeText = json.getString("mobile_number");
                            Intent intentObj = new Intent(LoginActivity.this, VerificationFacebookActivity.class);
                            intentObj.putExtra("code", codeText);
                            intentObj.putExtra("login", "Facebook");
                            Bundle b = new Bundle();
                            // FaceData travels as a Serializable inside a nested bundle, the same
                            // shape onCreate reads back under the FaceData extra.
                            b.putSerializable("FaceData", (Serializable) FaceData);
                            intentObj.putExtra("FaceData", b);
                            startActivity(intentObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MaterialDialog.Builder(LoginActivity.this)
                                    .title(R.string.alert)
                                    .content(R.string.aldrd_acc)
                                    .contentColor(ContextCompat.getColor(LoginActivity.this, R.color.black))
                                    .buttonRippleColor(ContextCompat.getColor(LoginActivity.this, R.color.white))
                                    .backgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.white))
                                    .cancelable(true)
                                    .positiveText(R.string.dialog_ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {

                                        }
                                    })
                                    .show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mobile_number", codeTxt.replace("+", "") + mn);
                    return params;
                }
            };

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle toClear, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(toClear, outPersistentState);
        toClear.clear();
    }

    /******************************************* End Facebook ************************************************/

    void regFace() {
        pDialog1.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog1.setTitleText(getString(R.string.loading_msg));
        pDialog1.setCancelable(false);
        pDialog1.show();
        // FaceData must already hold id, which onCreate takes from the intent before calling this.
        Log.i("FaceId", FaceData.get("id"));
        Log.i("AndroidNetworking", FaceData.toString());
        String fcm_token = FirebaseInstanceId.getInstance().getToken();
        // Uses the same language substitution as login, so the /en/ segment is replaced by the
        // stored language name.
        AndroidNetworking.post(facLoginURL.replace("en", new DBConHelper(this).getLang().get("lang_name").toString()))
                .addBodyParameter("id", FaceData.get("id"))
                .addBodyParameter("name", FaceData.get("name"))
                .addBodyParameter("email", FaceData.get("email"))
                .addBodyParameter("first_name", FaceData.get("first_name"))
                .addBodyParameter("last_name", "-")
                .addBodyParameter("mobile", FaceData.get("mobile"))
                .addBodyParameter("FCM_ID", FirebaseInstanceId.getInstance().getToken())
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            pDialog1.hide();
                            try {
                                Log.i(TAG, "here 1");
                                jsOb = response;
                                Log.i(TAG, jsOb.toString());
                                if (jsOb.getInt("success") == 1) {
                                    FacebookReg_Success1();
                                } else if (jsOb.getInt("success") == 2) {
                                    FacebookReg_Success2();
                                } else {
                                    pDialog1.hide();
                                    // pDialog is hidden here as well; onCreate creates it before
                                    // calling regFace, so it exists on this path.
                                    pDialog.hide();
                                    Toast.makeText(LoginActivity.this, getString(R.string.login_invalid), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        pDialog1.hide();
                        pDialog.hide();
                        Toast.makeText(LoginActivity.this, getString(R.string.neterr_msg), Toast.LENGTH_LONG).show();

                    }
                });
    }

    /**
     * Opens ForgetActivity when the forgot-password text is tapped.
     */
    void setClick() {
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgetActivity.class));
            }
        });
    }

    /**
     * Shows a country picker limited to countryCode's list; the chosen dial code replaces the text
     * of codeTxtContrey, which login uses as the number's prefix.
     */
    void setCntClick() {
        codeTxtContrey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryCode country = new countryCode();
                final CountryPicker picker = CountryPicker.newInstance(getString(R.string.cnt_num));
                picker.setCountriesList(country.getCnt());
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                        Log.i("Code", code);
                        Log.i("Code", dialCode);
                        codeTxtContrey.setText(dialCode);
                        picker.dismiss();
                    }
                });
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });

    }


    /**
     * Google results are told apart by RC_SIGN_IN and handed to the presenter; every result,
     * Google or not, is also passed to the Facebook callbackManager, because that is how
     * LoginFace's callback gets fired.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
//        Gmail
        if (requestCode == RC_SIGN_IN) {
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                loginPresenter.handleGooglePluseSignIn(this, task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.googleLogin:
                    loginPresenter.googlePlusLogin(this);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces FaceData with a new map, so any mobile entry from an earlier attempt is dropped;
     * getMobileNumber adds it again afterwards.
     */
    void setFacebookData(String id, String name, String email, String first_name, String last_name) {
        FaceData = new HashMap<>();
        FaceData.put("id", id);
        FaceData.put("name", name);
        FaceData.put("email", email);
        FaceData.put("first_name", first_name);
        FaceData.put("last_name", last_name);
        // Logs null for mobile, since the new map has no such key yet.
        Log.i(TAG, String.valueOf(FaceData.get("mobile")));
    }


    /**
     * Creates the indeterminate dialog on first use and reuses it after that.
     */
    private void showProgressDialog() {

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading_msg));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.hide();
    }

    private ProgressDialog mProgressDialog;

    /**
     * Turns silent Google sign-in off every time the screen comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Set Silent Sign-In2
        setSilentSignIn(false);
    }

    protected void setSilentSignIn(boolean isSilent) {
        silentSignIn = isSilent;
    }


    /**
     * Handles success code 1 from regFace: saves the mobile and ids through functions, stores the
     * account with an empty password and the cnt_code resource before the mobile, then calls
     * updateRegId to send the token and navigate.
     */
    private void FacebookReg_Success1() {

        Log.i(TAG, "here 1");

        // Stays null if userdata is missing, in which case each getString below throws and its
        // value is skipped.
        JSONObject jsonUserData = null;
        try {
            jsonUserData = jsOb.getJSONObject("userdata");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Saves the Facebook id, and the try block below saves customer_id through the same call.
        functions.saveFaceId(LoginActivity.this, FaceData.get("id"));

        try {
            functions.saveMobile(LoginActivity.this, jsonUserData.getString("mobile"));
            functions.saveFaceId(LoginActivity.this, jsonUserData.getString("customer_id"));
            functions.saveFB_ProfImage(LoginActivity.this, FaceData.get("id"));
        } catch (Exception e) {

        }

        // Keys and values are added in matching order because toMap pairs them by position; a
        // skipped value shifts every later one.
        List key = new ArrayList<String>();
        List value = new ArrayList<String>();

        key.add("customer_id");
        key.add("username");
        key.add("email");
        key.add("password");
        key.add("mobile");

        try {
            value.add(jsonUserData.getString("customer_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            value.add(jsonUserData.getString("firstname") + " " + jsonUserData.getString("lastname"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            value.add(jsonUserData.getString("email"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Accounts created through Facebook are stored with an empty password.
        value.add("");


        try {
            value.add(getString(R.string.cnt_code) + jsonUserData.getString("mobile"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        db = new DBConHelper(LoginActivity.this);
        db.insertUser(toMap(key, value));
        Log.i(TAG, FaceData.get("id"));

        // Runs after insertUser because updateRegId reads customer_id from the database.
        updateRegId();
        pDialog1.hide();
    }

    /**
     * Handles success code 2 from regFace; unlike FacebookReg_Success1 it stores the password
     * field's text and the mobile without the cnt_code prefix, and opens MainActivity directly
     * without calling updateRegId.
     */
    private void FacebookReg_Success2() {

        Log.i(TAG, "here 2");
        JSONObject jsonUserData = null;
        try {
            jsonUserData = jsOb.getJSONObject("userdata");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            functions.saveMobile(LoginActivity.this, jsonUserData.getString("mobile"));
            functions.saveFaceId(LoginActivity.this, jsonUserData.getString("customer_id"));
            functions.saveFB_ProfImage(LoginActivity.this, FaceData.get("id"));
            Log.i("js1", String.valueOf(jsonUserData));

        } catch (Exception e) {

        }
        List key = new ArrayList<String>();
        List value = new ArrayList<String>();

        key.add("customer_id");
        key.add("username");
        key.add("email");
        key.add("password");
        key.add("mobile");

        try {
            value.add(jsonUserData.getString("customer_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            value.add(jsonUserData.getString("firstname") + " " + jsonUserData.getString("lastname"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            value.add(jsonUserData.getString("email"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Takes the password input field's text, which is empty unless it was prefilled or typed
        // on this screen.
        value.add(etPass.getText().toString());

        try {
            value.add(jsonUserData.getString("mobile"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        db = new DBConHelper(LoginActivity.this);
        db.insertUser(toMap(key, value));
        // Always opens MainActivity, whatever FragName was passed in.
        startActivity(navIntent);
        finish();
        pDialog1.hide();
    }

    /**
     * Set by vifReq and queued by getMobileNumber under REQUEST_TAG.
     */
    private StringRequest objReqV;
    private StringRequest faceReq, objReq;

    @Override
    public void setEmailError(String msg) {
    }

    @Override
    public void setPasswordError(String msg) {
    }


}
