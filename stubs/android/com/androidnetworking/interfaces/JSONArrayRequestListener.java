// Stand-in for Fast Android Networking's JSONArrayRequestListener (not served by Maven): called on the
// main thread with the reply or with the error.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONArray;

public interface JSONArrayRequestListener {

    void onResponse(JSONArray response);

    void onError(ANError anError);
}
