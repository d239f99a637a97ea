/*
 * Requests a group key pair through GetGroupKeyPairService and reports the outcome to a
 * PublicKeyDownloadListener, passing the caller's publicKey argument back as the first value of
 * each callback. The response callback separates three cases: a valid ContactKeyPair is a success
 * carrying its key, an invalid one is a failure with its error code, and any other response type
 * is a failure with that response's errorCode.
 */
package com.bravilin.pjsip;

import android.content.Context;

import com.bravilin.json.schema.QliqJsonSchemaHeader;
import com.bravilin.services.web.GetGroupKeyPairService;
import com.bravilin.utils.Log;

class GetGroupKeyPairTask implements QliqJsonSchemaHeader
{
    private static final String TAG = "GetGroupKeyPairTask";

    public void execute(Context context, String userId, String password, String publicKey, PublicKeyDownloadListener keyDownloadListener) 
    {
        try
        {
            new GetGroupKeyPairService(context).getKeyPair(userId, password, publicKey, (response) ->
            {
                // When either the listener or the response is null, the callback reports nothing,
                // so the listener hears neither success nor failure for that request.
                if (keyDownloadListener != null && response != null) {
                    if (response instanceof GetGroupKeyPairService.ContactKeyPair) {
                        GetGroupKeyPairService.ContactKeyPair keyPair = (GetGroupKeyPairService.ContactKeyPair) response;
                        if (keyPair.isValid()) {
                            // The first argument is the publicKey passed to execute, not the
                            // downloaded key, which goes second.
                            keyDownloadListener.onPublicKeyDownloaded(publicKey, keyPair.publicKey);
                        } else {
                            keyDownloadListener.onPublicKeyDownloadFailed(publicKey, keyPair.errorCode);
                        }
                    } else {
                        // A response that is not a ContactKeyPair can only carry an error code, so
                        // it is always treated as a failure.
                        keyDownloadListener.onPublicKeyDownloadFailed(publicKey, response.errorCode);
                    }
                }
            });
        } catch (Throwable e) {
            // Only failures while starting the request reach here; they are reported as a
            // failure with code 0.
            Log.e(TAG, "Cannot get group key pair: " + e.getMessage());
            e.printStackTrace();
            if (keyDownloadListener != null) {
                keyDownloadListener.onPublicKeyDownloadFailed(publicKey, 0);
            }
        }
    }
}
