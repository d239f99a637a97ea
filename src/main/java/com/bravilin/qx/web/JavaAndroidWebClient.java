/*
 * Sends HTTP POST requests for native code and hands each outcome back through one JNI entry
 * point, nativeJsonCallback. A caller sets the server URLs, then calls postJsonRequest or
 * postMultipartRequest with two native handles. Each request gets a QliqServerJsonCallback that
 * carries those handles; OkHttp runs it when the call ends, and it passes a status, error text and
 * body to native code. Errors raised while a request is being built go through the same callback
 * at once, so native code gets one reply per request either way. The URL fields are state shared
 * by all requests and are read when each request is built.
 */
package com.bravilin.qx.web;

import android.text.TextUtils;

import com.bravilin.QliqPreferences;
import com.bravilin.network.OnProgressListener;
import com.bravilin.network.ProgressMultiPartEntity;
import com.bravilin.network.RestClient;
import com.bravilin.utils.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

public class JavaAndroidWebClient {
    /**
     * Values for the type argument of the post methods. getServerUrlForType maps 0 to the main
     * server URL and 1 to the file server URL.
     */
    private static final int SERVER_TYPE_REGULAR = 0;
    private static final int SERVER_TYPE_FILE_SERVER = 1;
    public static final MediaType JSON_CONTENT_TYPE = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient client;
    private String mServerUrl;
    private String mFileServerUrl;

    /**
     * Set only on multipart uploads; postJsonRequest does not set it.
     */
    private static final String USER_AGENT = "qliq";

    private OnProgressListener mListener;

    public JavaAndroidWebClient(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Builds its own client with a 30-second read timeout; all other limits keep the OkHttp
     * defaults.
     */
    public JavaAndroidWebClient() {
        this.client = new OkHttpClient.Builder()
                .readTimeout(30L, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The only path back into native code. callbackObject and context are the handles given to the
     * post method and are returned unchanged, so the native side can match the reply to its
     * request. responseBody is empty unless a JSON request without a download path succeeded.
     */
    private static native void nativeJsonCallback(long callbackObject, long context, int statusCode,
            int appErrorCode, String appErrorDescription, String responseBody);

    private static QliqWebError exceptionToWebError(IOException e) {
        QliqWebError error = new QliqWebError();
        return error;
    }

    /**
     * Bridges one OkHttp call to nativeJsonCallback. An empty downloadToPath returns the body as a
     * string; a non-empty one writes the body to that file.
     */
    static class QliqServerJsonCallback implements Callback {
        final long mNativeCallbackObject;
        final long mNativeContext;
        final String mDownloadToPath;

        QliqServerJsonCallback(long nativeCallbackObject, long nativeContext, String downloadToPath) {
            mNativeCallbackObject = nativeCallbackObject;
            mNativeContext = nativeContext;
            mDownloadToPath = downloadToPath;
        }

        /**
         * Reports a local failure: the application error code goes in the statusCode slot,
         * appErrorCode stays 0, and the body is empty.
         */
        public void callNativeCallbackWithApplicationError(String errorDescription) {
            int appErrorCode = QliqWebError.CustomErrorCode.ApplicationError.swigValue();
            JavaAndroidWebClient.nativeJsonCallback(mNativeCallbackObject,
                    mNativeContext,
                    appErrorCode,
                    0,
                    errorDescription,
                    "");
        }

        /**
         * OkHttp runs this on its own worker thread, so nativeJsonCallback is called off the
         * thread that posted the request.
         */
        @Override
        public void onFailure(Call call, IOException e) {
            // Timeouts are reported as -4, other failures as -1
            int statusCode = e instanceof SocketTimeoutException ? -4 : -1;
            JavaAndroidWebClient.nativeJsonCallback(mNativeCallbackObject,
                    mNativeContext,
                    statusCode,
                    0,
                    "Exception: " + e.getLocalizedMessage(),
                    "");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response.isSuccessful()) {
                if (TextUtils.isEmpty(mDownloadToPath)) {
                    String responseBody;
                    // A read error here goes through onFailure, so native code sees it as -4 or
                    // -1, the same as a network failure.
                    try {
                        responseBody = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    JavaAndroidWebClient.nativeJsonCallback(mNativeCallbackObject,
                            mNativeContext,
                            HttpURLConnection.HTTP_OK,
                            0,
                            "",
                            responseBody);
                } else {
                    // Download mode buffers the whole body with bytes() before writing it. Success
                    // is reported with an empty body because the content is in the file.
                    try {
                        FileOutputStream outputStream = new FileOutputStream(mDownloadToPath);
                        try {
                            outputStream.write(response.body().bytes());
                        } finally {
                            // The finally block closes the file even when write throws; that
                            // exception then reaches the catch below.
                            outputStream.close();
                        }
                        JavaAndroidWebClient.nativeJsonCallback(mNativeCallbackObject, mNativeContext, HttpURLConnection.HTTP_OK, 0, "", "");
                    } catch (IOException e) {
                        // A file error is reported as an application error, not as an HTTP status.
                        response.close();
                        callNativeCallbackWithApplicationError("I/O error: " + e.getLocalizedMessage());
                    }
                }
            } else {
                // The body is closed unread. Only the HTTP code, for example 404, goes to native
                // code, with an empty body.
                response.body().close();
                JavaAndroidWebClient.nativeJsonCallback(mNativeCallbackObject,
                        mNativeContext,
                        response.code(),
                        0,
                        "",
                        "");
            }
        }
    }

    /**
     * An unknown type is logged and falls back to the main server URL, so a type of 2 still posts
     * to getServerUrl().
     */
    private String getServerUrlForType(int type) {
        if (type == SERVER_TYPE_REGULAR) {
            return getServerUrl();
        } else if (type == SERVER_TYPE_FILE_SERVER) {
            return getFileServerUrl();
        } else {
            Log.e("JavaAndroidWebClient", "BUG: unsupported server type: " + type);
            return getServerUrl();
        }
    }

    public void postJsonRequest(int type,
                                final String urlPath,
                                final String bodyJson,
                                String downloadToPath,
                                final long nativeCallbackObject,
                                final long nativeContext) {
        QliqServerJsonCallback callback = new QliqServerJsonCallback(nativeCallbackObject, nativeContext, downloadToPath);
        // Any Throwable raised while building the request is reported through the callback
        // straight away and does not reach the native caller. For example, if setServerUrl was
        // never called, the URL becomes "null" plus the path and OkHttp rejects it.
        try {
            RequestBody bodyJsonRequest = RequestBody.create(JSON_CONTENT_TYPE, bodyJson);

            Request request = RestClient.newRequestBuilderWithApiKey()
                    .url(getServerUrlForType(type) + urlPath)
                    .post(bodyJsonRequest)
                    .build();
            // enqueue returns at once, and the reply arrives later on the callback.
            client.newCall(request).enqueue(callback);
        } catch (Throwable e) {
            callback.callNativeCallbackWithApplicationError("Cannot send request: " + e.getLocalizedMessage());
        }
    }

    public void postMultipartRequest(int type,
                                     final String urlPath,
                                     String bodyJson,
                                     String attachContentType,
                                     String attachFileName,
                                     String attachPath,
                                     final long nativeCallbackObject,
                                     final long nativeContext) {
        QliqServerJsonCallback callback = new QliqServerJsonCallback(nativeCallbackObject, nativeContext, null); //no downloadToPath for this request
        try {
            File file = new File(attachPath);
            // A missing attachment throws into the catch below, so native code gets an application
            // error and no request is sent.
            if (!file.exists()) {
                throw new RuntimeException("Cannot post request, file not found: " + attachPath);
            }
            // The form has two parts: the JSON text under "json" and the file under
            // "uploaded_file". The file part is a ProgressMultiPartEntity that also receives
            // mListener.
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("json", bodyJson)
                    .addFormDataPart("uploaded_file", attachFileName,
                            new ProgressMultiPartEntity(file, attachContentType, mListener))
                    .build();

            Request request = RestClient.newRequestBuilderWithApiKey()
                    .url(getServerUrlForType(type) + urlPath)
                    .header("User-Agent", USER_AGENT)
                    .post(requestBody)
                    .build();
            client.newCall(request).enqueue(callback);
        } catch (Throwable e) {
            callback.callNativeCallbackWithApplicationError("Cannot send multipart request: " + e.getLocalizedMessage());
        }
    }

    public void setServerUrl(String serverUrl) {
        mServerUrl = serverUrl;
    }

    public void setFileServerUrl(String fileServerUrl) {
        mFileServerUrl = fileServerUrl;
    }

    /**
     * The key is stored in preferences, not on this object. Both post methods build their requests
     * with RestClient.newRequestBuilderWithApiKey.
     */
    public void setApiKey(String apiKey) {
        QliqPreferences.setApiKey(apiKey);
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    /**
     * Falls back to the main server URL when no file server URL is set or it is empty, so file
     * requests still work when only one server is configured.
     */
    public String getFileServerUrl() {
        if (TextUtils.isEmpty(mFileServerUrl)) {
            return mServerUrl;
        } else {
            return mFileServerUrl;
        }
    }

}
