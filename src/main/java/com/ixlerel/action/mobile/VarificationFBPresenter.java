/*
 * Requests a verification code for a mobile number with a fixed dial code. On a reply, it opens
 * VerificationFacebookActivity with the code, a "login" extra of "Facebook" and the passed-in
 * data. The class implements GooglePlusContract.View, but its constructor keeps nothing from the
 * activity it is given. Its state is the URL, the dial code, and the last request and code. vifReq
 * builds the request, adds it to a new Volley queue and handles the reply in its callbacks.
 */
package com.ixlerel.action.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VarificationFBPresenter implements GooglePlusContract.View {

    private StringRequest objReqV;
    String vifURL= "https://shop.example/index.php/en/appdata/index/varcod";
    private String codeText;
    /**
     * Fixed dial code; vifReq drops the "+" before joining it to the number.
     */
    private String codeTxt="+962";
    public static final String TAG = "MY_Verification";


    /**
     * Stores nothing from the activity, so each vifReq call must pass its own context.
     */
    public VarificationFBPresenter(VerificationFacebookActivity verificationFacebookActivity) {


    }
    /**
     * Sends objReqV. The number is the dial code without "+" followed by mobileNumber, for
     * example "96212345". It is sent as the "mobile" query value and as the "mobile_number" form
     * field.
     */
    void vifReq(final Context context, final String mobileNumber, final Map<String,String> FaceData){
        try {
            objReqV = new StringRequest(Request.Method.POST,
                    vifURL + "?mobile=" + codeTxt.replace("+", "") + mobileNumber,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.i(TAG, response);
                            try {

                                JSONObject obj = new JSONObject(response);
                                try {
                                    // A missing "mobile_number" throws here and leads to the
                                    // aldrd_acc alert in the catch.
                                    codeText = obj.getString("mobile_number");


                                    Intent vifIntent = new Intent(context, VerificationFacebookActivity.class);

                                    vifIntent.putExtra("code", codeText);
                                    // The target screen receives the returned code, the source
                                    // marked as "Facebook", and FaceData wrapped in a Bundle under
                                    // its own name. FaceData must be Serializable for the cast to
                                    // succeed.
                                    vifIntent.putExtra("login", "Facebook");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("FaceData", (Serializable) FaceData);
                                    vifIntent.putExtra("FaceData", bundle);
                                    context.startActivity(vifIntent);

                                } catch (Exception e) {
                                    e.printStackTrace();

                                    new MaterialDialog.Builder(context)
                                            .title(R.string.alert)
                                            .content(R.string.aldrd_acc)
                                            .contentColor(ContextCompat.getColor(context, R.color.black))
                                            .buttonRippleColor(ContextCompat.getColor(context, R.color.white))
                                            .backgroundColor(ContextCompat.getColor(context, R.color.white))
                                            .cancelable(true)
                                            .positiveText(R.string.dialog_ok)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                }
                                            }).show();

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure shows the VolleyError's text as a short toast
                            // rather than a dialog.
                            Toast.makeText(context, String.valueOf(error), Toast.LENGTH_SHORT).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {


                    Map<String, String> params = new HashMap<String, String>();
                    // Same value as the query string: the dial code digits followed by
                    // mobileNumber.
                    params.put("mobile_number", codeTxt.replace("+", "") + mobileNumber);

                    return params;

                }

            };
            // Volley.newRequestQueue creates a new queue with its own threads on each call.
            // RegActivity uses the shared AppSingleton queue instead.
            Volley.newRequestQueue(context).add(objReqV);
        }catch (Exception e){
            // A failure while building or queuing the request is shown as a toast with the
            // exception text.
            e.printStackTrace();
            Toast.makeText(context, String.valueOf(e), Toast.LENGTH_SHORT).show();
        }

    }

}
