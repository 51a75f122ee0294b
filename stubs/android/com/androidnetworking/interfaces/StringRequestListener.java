// Stand-in for Fast Android Networking's StringRequestListener (not served by Maven): called on the
// main thread with the reply or with the error.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {

    void onResponse(String response);

    void onError(ANError anError);
}
