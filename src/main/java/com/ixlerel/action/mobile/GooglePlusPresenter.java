/*
 * Starts Google sign-in with an email request and launches the sign-in screen from the given
 * activity, so the result comes back under LoginActivity.RC_SIGN_IN.
 */
package com.ixlerel.action.mobile;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class GooglePlusPresenter {
    
    public static final String TAG = "GooglePlusPresenter";
    private final GooglePlusContract.View view;
    
    public GooglePlusPresenter(GooglePlusContract.View view) {
        this.view = view;
    }
    
    /**
     * The context must be an AppCompatActivity. Any other context makes the cast throw; the
     * exception is caught and printed, and no sign-in screen appears.
     */
    public void loginGooglePlus(Context context) {
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, gso);
            Intent signInIntent = googleSignInClient.getSignInIntent();
            ((AppCompatActivity) context).startActivityForResult(signInIntent, LoginActivity.RC_SIGN_IN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
