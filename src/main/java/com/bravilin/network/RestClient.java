package com.bravilin.network;

import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.services.web.QliqWebError;
import com.bravilin.utils.Log;

import h.a0;
import h.b0;
import h.c0;
import h.w;
import h.x;
import h.y;

import java.io.File;
import java.io.IOException;

import org.acra.util.IOUtils;

/**
 * Holds the last response in a field, so getErrorMessage, getResponse and getResponseCode throw
 * NullPointerException until execute has assigned it.
 */
public class RestClient {

    public static final String TAG = "RestClient";

    public static final w JSON_CONTENT_TYPE = w.f("application/json; charset=utf-8");

    public static final String USER_AGENT = "qliq 2.0.0";

    private String url;
    private c0 response;
    private OnProgressListener mListener;

    public RestClient(String url) {
        this.url = url;
        response = null;
    }

    /**
     * The header is omitted when no key is stored. The key is sent unchanged after "Basic ".
     */
    private static void addApiKeyHeader(a0.a request) {
        String apiKey = QliqPreferences.getApiKey();
        if (!TextUtils.isEmpty(apiKey)) {
            request.a("Authorization", "Basic " + apiKey);
        }
    }

    public static a0.a newRequestBuilderWithApiKey() {
        a0.a request = new a0.a();
        addApiKeyHeader(request);
        return request;
    }


    /**
     * Sends a JSON-only body with no file part.
     */
    public String execute(String jsonRequest) throws IOException, QliqWebError {
        return execute(jsonRequest, null);
    }

    public String getErrorMessage() {
        return response.Q();
    }

    public String getResponse() throws IOException {
        return response.a().v();
    }

    public int getResponseCode() { return response.o(); }

    public void setProgressListener(OnProgressListener listener) {
        mListener = listener;
    }

    /**
     * With media, sends a multipart form holding a "json" part and an "uploaded_file" part. Call
     * setProgressListener first, because mListener is read here.
     */
    public String execute(String jsonRequest, MediaFile media) throws IOException, QliqWebError {

        b0 body;
        if (media != null) {
            File fileToSend = new File(media.filePath);
            // A missing file fails before any request is built or sent.
            if (!fileToSend.exists()) {
                throw new IOException("File not found");
            }

            x requestBody = new x.a()
                    .e(x.e)
                    .a("json", jsonRequest)
                    .b("uploaded_file", fileToSend.getName(),
                            new ProgressMultiPartEntity(fileToSend, media.mimeType, mListener))
                    .d();
            body = requestBody;
        } else {
            body = b0.create(JSON_CONTENT_TYPE, jsonRequest);
        }

        a0 request = newRequestBuilderWithApiKey()
                .k(url)
                .a("User-Agent", USER_AGENT)
                .g(body)
                .b();

        y httpClient = QliqApplication.getApp().getOkHttpClient();

        try {
            response = httpClient.a(request).execute();
            // The body is read into a string here, before finally closes the response.
            if (response.N()) {
                return getResponse();
            } else {
                // The status code becomes a string, for example "404".
                throw new QliqWebError(response.Q(), "" + response.o());
            }
        } catch (Throwable e) {
            Log.e(TAG, "Exception while executing web request: ", e);
            throw e;
        } finally {
            if (response != null) {
                IOUtils.safeClose(response);
            }
        }
    }
}
