// Stand-in for Fast Android Networking's JSONObjectRequestListener (not served by Maven): called on the
// main thread with the reply or with the error.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {

    void onResponse(JSONObject response);

    void onError(ANError anError);
}
