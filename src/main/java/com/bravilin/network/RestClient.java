/*
 * Sends one POST per execute call to the URL fixed at construction, either as a JSON body or as a
 * multipart form that carries the JSON plus a file. Every request carries the stored API key when
 * one is present, along with a fixed user agent, and goes through the application's shared
 * OkHttpClient. The last response is kept in a field, so getResponseCode and getErrorMessage mean
 * something only after execute has run, and a progress listener must be set before execute to see
 * upload progress.
 */
package com.bravilin.network;

import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.services.web.QliqWebError;
import com.bravilin.utils.Log;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;

import org.acra.util.IOUtils;

public class RestClient {

    public static final String TAG = "RestClient";

    public static final MediaType JSON_CONTENT_TYPE = MediaType.get("application/json; charset=utf-8");

    public static final String USER_AGENT = "qliq 2.0.0";

    private String url;
    private Response response;
    private OnProgressListener mListener;

    public RestClient(String url) {
        this.url = url;
        response = null;
    }

    private static void addApiKeyHeader(Request.Builder request) {
        String apiKey = QliqPreferences.getApiKey();
        // No Authorization header is added when the stored key is null or empty.
        if (!TextUtils.isEmpty(apiKey)) {
            request.addHeader("Authorization", "Basic " + apiKey);
        }
    }

    public static Request.Builder newRequestBuilderWithApiKey() {
        Request.Builder request = new Request.Builder();
        addApiKeyHeader(request);
        return request;
    }


    public String execute(String jsonRequest) throws IOException, QliqWebError {
        return execute(jsonRequest, null);
    }

    public String getErrorMessage() {
        return response.message();
    }

    public String getResponse() throws IOException {
        return response.body().string();
    }

    public int getResponseCode() { return response.code(); }

    public void setProgressListener(OnProgressListener listener) {
        mListener = listener;
    }

    public String execute(String jsonRequest, MediaFile media) throws IOException, QliqWebError {

        RequestBody body;
        if (media != null) {
            File fileToSend = new File(media.filePath);
            // A missing file fails before any network call is made.
            if (!fileToSend.exists()) {
                throw new IOException("File not found");
            }

            // The server receives the JSON in a part named json and the file in uploaded_file,
            // whose body reports progress to the current listener.
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("json", jsonRequest)
                    .addFormDataPart("uploaded_file", fileToSend.getName(),
                            new ProgressMultiPartEntity(fileToSend, media.mimeType, mListener))
                    .build();
            body = requestBody;
        } else {
            body = RequestBody.create(JSON_CONTENT_TYPE, jsonRequest);
        }

        Request request = newRequestBuilderWithApiKey()
                .url(url)
                .addHeader("User-Agent", USER_AGENT)
                .post(body)
                .build();

        OkHttpClient httpClient = QliqApplication.getApp().getOkHttpClient();

        try {
            response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                return getResponse();
            } else {
                // Any non-2xx status becomes a QliqWebError that carries the status text and the
                // code as a string, for example "404".
                throw new QliqWebError(response.message(), "" + response.code());
            }
        } catch (Throwable e) {
            // Logs and rethrows, so callers still see the original IOException or QliqWebError.
            Log.e(TAG, "Exception while executing web request: ", e);
            throw e;
        } finally {
            if (response != null) {
                IOUtils.safeClose(response);
            }
        }
    }
}
