// Stand-in for Fast Android Networking's ANError (not served by Maven): why a request failed, with
// the HTTP status (0 when there was none), the reply's body text and a short detail word.
package com.androidnetworking.error;

import okhttp3.Response;

public class ANError extends Exception {

    private final String errorDetail;
    private final int errorCode;
    private final String errorBody;
    private final Response response;

    public ANError(String errorDetail, int errorCode, String errorBody, Response response, Throwable cause) {
        super(cause != null ? errorDetail + ": " + cause : errorDetail, cause);
        this.errorDetail = errorDetail;
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.response = response;
    }

    /** "connectionError", "responseFromServerError" or "parseError". */
    public String getErrorDetail() {
        return errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    /** The HTTP response (its body already read), or null when none came back. */
    public Response getResponse() {
        return response;
    }
}
