/*
 * Instance-ID service whose onTokenRefresh runs when Firebase issues a new registration token. It
 * calls the parent handler, then asks FirebaseInstanceId for the current token.
 */
package com.ixlerel.action.mobile.utils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class firebaseService extends FirebaseInstanceIdService {

    public firebaseService() {
    }

    public static final String REG_TOKEN = "REG_TOKEN";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        FirebaseInstanceId.getInstance().getToken();

    }
}
