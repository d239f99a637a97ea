/*
 * Uploads an attachment's file to the server and returns the file name the server saved it under,
 * or null when the upload does not succeed. putFile checks connectivity and builds a JSON envelope
 * with the sender's credentials and the recipient ID. It makes sure the attachment carries a
 * MediaFile with a file path, hands both to RestClient, and parses the response for the saved
 * name.
 */
package com.bravilin.services.media;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.bravilin.QliqPreferences;
import com.bravilin.models.qliqconnect.ChatMessageAttachment;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.network.OnProgressListener;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.db.MediaFilesDAO;
import com.bravilin.utils.Log;
import com.bravilin.utils.NetworkUtils;

import org.json.JSONObject;

public class AttachmentUpload {

    private static final String TAG = AttachmentUpload.class.getSimpleName();

    /**
     * Uploads attachment file to the web server and retrieves the new path for it.
     *
     * @param userId user name of the current user
     * @param base64pwd user's password
     * @param qliqId to which Q-liq ID the file is sent (the recipient)
     * @param attachment attachment object
     * @return if OK, the new file name for the attachment, otherwise null
     *
     * @throws Exception
     */
    @WorkerThread
    public String putFile(Context ctx, String userId, String base64pwd, String qliqId,
                          ChatMessageAttachment attachment, OnProgressListener progressListener) throws Exception {

        Log.i(TAG, "Sending file to the server", new Object[0]);
        // Returns before any work when offline, so a null result can mean either no connection or
        // a failed upload.
        if (!NetworkUtils.hasInternetConnection(ctx)) {
            Log.i(TAG, "Cannot send attachment. No internet connection.");
            return null;
        }
        JSONObject jsonData = new JSONObject();
        jsonData.put("password", base64pwd);
        jsonData.put("username", userId);
        jsonData.put("recipient_qliq_id", qliqId);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Data", jsonData);
        JSONObject jsonMessage = new JSONObject();
        jsonMessage.put("Message", jsonObject);

        String newFileLink = null;

        // The MediaFile must name the file to send. A missing one is built from encryptedPath and
        // mime; one with a database ID but no path is reloaded from MediaFilesDAO, with a new one
        // built if the lookup finds nothing. A MediaFile that has a path, or an ID of 0 or less,
        // is used as it is.
        if (attachment.mediaFile == null) {
            MediaFile mediaFile = new MediaFile();
            mediaFile.filePath = attachment.encryptedPath;
            mediaFile.mimeType = attachment.mime;
            attachment.mediaFile = mediaFile;
        } else {
            if (attachment.mediaFile.mediafileId > 0 && attachment.mediaFile.filePath == null) {
                attachment.mediaFile = MediaFilesDAO.getMediaFileWithId(attachment.mediaFile.mediafileId);
                if (attachment.mediaFile == null) {
                    MediaFile mediaFile = new MediaFile();
                    mediaFile.filePath = attachment.encryptedPath;
                    mediaFile.mimeType = attachment.mime;
                    attachment.mediaFile = mediaFile;
                }
            }
        }

        // The URL is built from the user name stored in QliqPreferences, not from the userId
        // argument, which goes only into the JSON.
        RestClient restClient = new RestClient(ServerApi.getPutFileUrl(
                QliqPreferences.getUserName()));
        // Set before execute so progress is reported while the upload runs.
        restClient.setProgressListener(progressListener);
        String putFileStr = restClient.execute(jsonMessage.toString(), attachment.mediaFile);
        if(!TextUtils.isEmpty(putFileStr)) {
            JSONObject inputJsonMessage;
            inputJsonMessage = new JSONObject(putFileStr);
            // A reply without a Message object throws JSONException out of putFile instead of
            // returning null.
            inputJsonMessage = inputJsonMessage.getJSONObject("Message");
            // A server-reported Error only gets logged, and newFileLink stays null.
            if(inputJsonMessage.has("Error"))
                Log.e(TAG, "Error while sending the file: "+attachment.mediaFile.filePath+"code: "+restClient.getResponseCode()+" Error Message: "+putFileStr, new Object[0]);
            else {
                Log.i(TAG, attachment.mediaFile.filePath+" was successfully sent to the server", new Object[0]);
                try {
                    JSONObject jsonData2 = inputJsonMessage.getJSONObject("Data");
                    // On success the reply is read as
                    // {"Message":{"Data":{"saved_file_name":...}}}; a missing Data object or name
                    // is logged and also yields null.
                    newFileLink = jsonData2.getString("saved_file_name");
                } catch (Exception err) {
                    Log.e(TAG, "Cannot parse web server's response for put file: "+err, new Object[0]);
                }
            }
        } else Log.e(TAG, "Got empty response from web server, code: "+restClient.getResponseCode(), new Object[0]);
        return newFileLink;
    }
}
