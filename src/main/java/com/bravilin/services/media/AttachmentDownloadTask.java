/*
 * Downloads one chat attachment by POSTing the user's credentials and the attachment's server file
 * name as JSON, then streams the response body into the attachment's encryptedPath file.
 * doInBackground calls getFileInBackground, which builds the JSON and opens the file, then calls
 * doPostRequest, which runs the HTTP call and copies the bytes while publishing throttled
 * percentages. mAttachment and mListener are set in doInBackground and read by the main-thread
 * callbacks, which store status 8 or 7 and notify the listener. getFileInBackground is static so
 * it can also run without a task, as AttachmentDownloadWorker does.
 */
package com.bravilin.services.media;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.models.qliqconnect.ChatMessageAttachment;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.db.ChatMessageAttachmentDAO;
import com.bravilin.services.sip.AttachmentTransferListener;
import com.bravilin.utils.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class AttachmentDownloadTask extends AsyncTask<AttachmentDownloadTask.Params, Integer, Boolean> {

    private static final String TAG = AttachmentDownloadTask.class.getSimpleName();

    Context mContext;

    private ChatMessageAttachment mAttachment;
    AttachmentTransferListener mListener;

    public static class Params {
        public String userId;

        public String base64pwd;

        public ChatMessageAttachment attachment;

        AttachmentTransferListener listener;
    }

    public AttachmentDownloadTask(Context context) {
        mContext = context;
    }

    /**
     * Reports I/O failures as an HTTP code instead of throwing. The code stays 500 if no response
     * arrives, keeps a non-2xx code from the server, and is forced to 500 on cancellation, so
     * callers treat only 200 as a complete download. Exceptions other than IOException still
     * propagate.
     */
    private static int doPostRequest(String json, OutputStream os, ChatMessageAttachment attachment,
                                     AttachmentDownloadTask task) throws Exception {
        String url = ServerApi.getGetFileUrl(QliqPreferences.getUserName());
        Exception err = null;
        int httpCode = 500;

        OkHttpClient okhttpClient = QliqApplication.getApp().getOkHttpClient();

        Request request = RestClient.newRequestBuilderWithApiKey()
                .url(url)
                .addHeader("User-Agent", "qliq 2.0.0")
                .post(RequestBody.create(RestClient.JSON_CONTENT_TYPE, json))
                .build();

        try {
            Response response = okhttpClient.newCall(request).execute();
            httpCode = response.code();
            if(!response.isSuccessful()) throw new IOException("Unexpected code " + response);
            // Get response body
            long contentLength = 0;
            // The total used for percentages comes from Content-Length; a missing header or a
            // value that will not parse falls back to the attachment's recorded size.
            try {
                contentLength = Long.parseLong(response.headers("Content-Length").get(0));
            } catch (Exception e) {
                contentLength = attachment.size;
            }

            if(httpCode == 200) {
                InputStream is = response.body().byteStream();
                byte[] buffer = new byte[4096];
                int len;
                long currentTime = SystemClock.uptimeMillis();
                long updateTimeframeMs = 250L;
                long totalBytes = 0L;
                while((len = is.read(buffer)) != -1) {
                    // Checked before each write, so a cancelled task stops within one 4096-byte
                    // read and reports 500.
                    if(task != null && task.isCancelled()) {
                        httpCode = 500;
                        break;
                    }
                    os.write(buffer, 0, len);
                    totalBytes = totalBytes + len;
                    if (contentLength > 0) {
                        // Example: with contentLength 10000 and 4096 bytes written, progress is
                        // 40; a zero or negative length skips reporting and avoids dividing by
                        // zero.
                        int progress = (int) (100 * totalBytes / contentLength);
                        long now = SystemClock.uptimeMillis();
                        // throttle progress updates, but always report completion
                        if (now - currentTime >= updateTimeframeMs || progress == 100){
                            if (task != null) task.publishProgress(progress);
                            currentTime = now;
                        }
                    }
                }
                is.close();
            }
        } catch (IOException e) {
            err = e;
            // A body that breaks off after a 200 forces 500 too, so the partial file is not taken
            // for a download.
            if (httpCode == 200) httpCode = 500;
        }

        if(err != null) {
            Log.e("executeRequest", "Error| " + err.getMessage(), new Object[0]);
            err.printStackTrace();
        }

        return httpCode;
    }

    public static int getFileInBackground(String userId, String base64pwd, String filePath, File file,
                                                     ChatMessageAttachment attachment, AttachmentDownloadTask task) throws Exception
    {
        JSONObject jsonData = new JSONObject();
        jsonData.put("password", base64pwd);
        jsonData.put("username", userId);
        jsonData.put("file_name", filePath);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Data", jsonData);
        JSONObject jsonMessage = new JSONObject();
        jsonMessage.put("Message", jsonObject);

        // Opening the stream creates or truncates the target file before any network call, so a
        // failed download can leave an empty or partial file; callers therefore also check the
        // file length.
        FileOutputStream output = new FileOutputStream(file);

        try {
            // The finally block flushes and closes the file whatever doPostRequest returns or
            // throws.
            return doPostRequest(jsonMessage.toString(), output, attachment, task);
        } finally {
            output.flush();
            output.close();
        }
    }

    public void execute(String userId, String base64pwd, ChatMessageAttachment attachment, AttachmentTransferListener listener) {
        Params params = new Params();
        params.userId = userId;
        params.base64pwd = base64pwd;
        params.attachment = attachment;
        params.listener = listener;
        // Resolves to AsyncTask.execute(Params...) with exactly one element, which is what
        // doInBackground requires.
        this.execute(params);
    }

    @Override
    protected Boolean doInBackground(Params... params) {
        if(params.length != 1) {
            Log.e(TAG, "AttachmentDownloadTask task can handle only one parameter", new Object[0]);
            return Boolean.FALSE;
        }

        boolean isSuccess = false;

        // Captured here, on the background thread, for the main-thread callbacks that follow.
        Params param = params[0];
        mAttachment = param.attachment;
        mListener = param.listener;

        try {
            // Without a target path nothing is downloaded and the task reports failure.
            if (param.attachment.encryptedPath != null) {
                File file = new File(param.attachment.encryptedPath);
                int result = getFileInBackground(param.userId, param.base64pwd, param.attachment.url, file, param.attachment, this);
                // A 200 alone is not enough: the file must also exist and be non-empty.
                if (result == 200 && file.exists() && file.length()>0){
                    isSuccess = true;
                }
            }
        } catch (Exception error) {
            Log.e(TAG, error.toString(), error);
        }
        return isSuccess;
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        // Removes whatever was written, so a partial download is not left at the path, then reuses
        // onPostExecute to store failure and notify the listener. If cancelled before
        // doInBackground ran, both fields are still null, so nothing is stored or reported.
        if (mAttachment != null && mAttachment.encryptedPath != null) {
            File file = new File(mAttachment.encryptedPath);
            if (file.exists() && file.canWrite()) file.delete();
        }
        onPostExecute(Boolean.FALSE);
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {

        if (mAttachment != null) {
            if(isSuccess) {// successfully downloaded
                mAttachment.status = 8;
            }
            else {// download error
                mAttachment.status = 7;
            }
            // The status is saved before the listener is called, so the listener sees the stored
            // outcome.
            ChatMessageAttachmentDAO.updateAttachment(mAttachment);
        }

        if(mListener != null) mListener.onAttachmentTransferFinished(mAttachment, isSuccess);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.d(TAG, "onProgressUpdate:" + values[0], new Object[0]);
        if(mListener!=null) mListener.onAttachmentTransferProgress(mAttachment, values[0]);
    }
}
