package com.bravilin.network.qliqstor;

import com.bravilin.models.qliqconnect.MetaData;

/**
 * Outcome of an update request sent with QliqStorClient.sendUpdate. userId is the qliqSTOR the
 * request went to, requestId the id sendUpdate returned and uuid the uuid of the updated item.
 */
public interface QliqStoreUpdateCallback {
    void onUpdateSuccessful(String userId, String subject, String requestId, String uuid, MetaData metadata);

    void onUpdateFailed(String userId, String subject, String requestId, String uuid, int errorCode, String errorMessage);

    void onUpdateSendingFailed(String userId, String subject, String requestId, String uuid);

    void onUpdateFinished(String userId, String subject, String requestId, String uuid, QliqStorClient.RequestStatus status);
}
