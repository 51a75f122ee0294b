/*
 * Sends a password-reset request for the typed email and reports the outcome. The button calls
 * forgetApi, which shows a progress dialog that cannot be cancelled and posts the email to a fixed
 * endpoint through AndroidNetworking. A reply whose success field is 1 shows a check-email toast
 * and closes the screen. Every other outcome hides the progress dialog and shows the invalid-email
 * toast.
 */
package com.ixlerel.action.mobile;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

public class ForgetActivity extends AppCompatActivity {
    private Button forgetBtn;
    private EditText forgetEmail;
    private SweetAlertDialog pDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        forgetBtn = findViewById(R.id.forgetBtn);
        forgetEmail = findViewById(R.id.forgetEmail);
        // If the dialog cannot be built, pDialog stays null and forgetApi's styling step fails
        // inside its own try.
        try {
            pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        forgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgetApi();
            }
        });
    }
    
    
    void forgetApi() {
        try {
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(getString(R.string.loading_msg));
            pDialog.setCancelable(false);
            // Both try blocks guard only the dialog, so the request below is still sent even if
            // styling or showing the dialog throws.
            try {
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = "https://shop.example/index.php/en/appdata/index/forgetpassword";
        // The field text is posted exactly as typed, with no local check, so an empty field still
        // goes to the server.
        AndroidNetworking.post(url)
                .addBodyParameter("email", forgetEmail.getText().toString())
                .setTag("test")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A success value of 1 finishes the activity without hiding the dialog
                            // first; 0 or any other number takes the invalid-email branch.
                            if (response.getInt("success") == 1) {
                                Toast.makeText(ForgetActivity.this, R.string.chk_email, Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                pDialog.hide();
                                Toast.makeText(ForgetActivity.this, R.string.vld_eml, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            pDialog.hide();
                            Toast.makeText(ForgetActivity.this, R.string.vld_eml, Toast.LENGTH_LONG).show();
                        }
                    }
                    
                    @Override
                    public void onError(ANError error) {
                        pDialog.hide();
                        Toast.makeText(ForgetActivity.this, R.string.vld_eml, Toast.LENGTH_LONG).show();
                        
                    }
                });
    }
}
