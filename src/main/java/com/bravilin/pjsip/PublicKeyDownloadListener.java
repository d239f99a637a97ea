package com.bravilin.pjsip;

/**
 * Receives the outcome of a public key download started for a qliq id (GetPublicKeyTask,
 * GetGroupKeyPairTask). Exactly one of the two methods is called per download.
 */
public interface PublicKeyDownloadListener {
    void onPublicKeyDownloaded(String qliqId, String publicKey);

    /**
     * webServiceErrorCode is the error code of the web service reply.
     */
    void onPublicKeyDownloadFailed(String qliqId, int webServiceErrorCode);
}
