// Stand-in for Firebase's FirebaseInstanceIdService (not served by Maven): a plain service whose
// token-refresh callback does nothing; the token never changes here.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
