// Stand-in for Fast Android Networking's ANRequest (not served by Maven): sends the POST through
// OkHttp on OkHttp's threads and calls the listener back on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ANRequest {

    private static final String CONNECTION_ERROR = "connectionError";
    private static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";
    private static final String PARSE_ERROR = "parseError";

    private static OkHttpClient client;

    private final String url;
    private final RequestBody body;
    private final Object tag;
    /**
     * Stored but never read in this stub, unlike Fast Android Networking, which orders its request
     * queue by priority; here every request goes to OkHttp in the order it is enqueued.
     */
    private final Priority priority;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(String url, RequestBody body, Object tag, Priority priority) {
        this.url = url;
        this.body = body;
        this.tag = tag;
        this.priority = priority;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        send(JSONObject::new, listener::onResponse, listener::onError);
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        send(JSONArray::new, listener::onResponse, listener::onError);
    }

    public void getAsString(final StringRequestListener listener) {
        send(text -> text, listener::onResponse, listener::onError);
    }

    private interface Parser<T> {
        T parse(String text) throws JSONException;
    }

    private interface Delivery<T> {
        void deliver(T value);
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private static <T> void onMainThread(final Delivery<T> delivery, final T value) {
        new Handler(Looper.getMainLooper()).post(() -> delivery.deliver(value));
    }

    private <T> void send(final Parser<T> parser, final Delivery<T> onResponse, final Delivery<ANError> onError) {
        Request request;
        try {
            RequestBody sent = uploadProgressListener == null ? body : new CountingBody(body, uploadProgressListener);
            request = new Request.Builder().url(url).post(sent).tag(tag).build();
        } catch (RuntimeException e) {
            // a missing or malformed URL
            onMainThread(onError, new ANError(CONNECTION_ERROR, 0, null, null, e));
            return;
        }
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onMainThread(onError, new ANError(CONNECTION_ERROR, 0, null, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try (ResponseBody responseBody = response.body()) {
                    text = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    onMainThread(onError, new ANError(CONNECTION_ERROR, 0, null, response, e));
                    return;
                }
                if (!response.isSuccessful()) {
                    onMainThread(onError, new ANError(RESPONSE_FROM_SERVER_ERROR, response.code(), text, response, null));
                    return;
                }
                T value;
                try {
                    value = parser.parse(text);
                } catch (JSONException e) {
                    onMainThread(onError, new ANError(PARSE_ERROR, 0, text, response, e));
                    return;
                }
                onMainThread(onResponse, value);
            }
        });
    }

    /** Passes the body through, telling the listener how many bytes have been written. */
    private static final class CountingBody extends RequestBody {
        private final RequestBody delegate;
        private final UploadProgressListener listener;

        CountingBody(RequestBody delegate, UploadProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final long done = written;
                    new Handler(Looper.getMainLooper()).post(
                            () -> listener.onProgress(done, total < 0 ? done : total));
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        /** A null value is sent as an empty one. */
        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.add(key, value == null ? "" : value);
            return this;
        }

        public PostRequestBuilder addBodyParameter(Map<String, String> params) {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    addBodyParameter(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, form.build(), tag, priority);
        }
    }

    public static class MultiPartBuilder {
        private final String url;
        private final MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        /** A null value is sent as an empty one. */
        public MultiPartBuilder addMultipartParameter(String key, String value) {
            multipart.addFormDataPart(key, value == null ? "" : value);
            return this;
        }

        /** Each file is sent under its key, with its own file name and a type guessed from that name. */
        public MultiPartBuilder addMultipartFile(Map<String, File> files) {
            if (files != null) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    File file = entry.getValue();
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                    multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(mediaType, file));
                }
            }
            return this;
        }

        public MultiPartBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public MultiPartBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, multipart.build(), tag, priority);
        }
    }
}
