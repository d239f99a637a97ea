package com.bravilin.network.qliqstor;

import com.bravilin.services.db.QliqStorDAO;
import com.bravilin.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class QliqStoreQueryCallback {
    /**
     * Triggers for each subject data in query result. Subclass processes data in this method.
     */
    public abstract boolean onQueryResultReceived(String fromQliqId, String subject, String queryId, JSONObject subjectData);

    /**
     * Processes page of subject data. Default implementation triggers onQueryResultReceived for each subject data
     * and stores the last pulled sequence number of the subject.
     * Subclass can override this method for whole page processing and don't process each subject separately.
     * @param fromQliqId Source qliq id
     * @param subject query subject
     * @param queryId query Id
     * @param page page data
     * @param pageNum page number
     * @param pageSize number of subjects per page
     * @param totalPages total pages in query result
     * @return boolean - return true if query needs to continue, and false to stop it
     */
    public boolean onQueryPageReceived(String fromQliqId, String subject, String queryId, JSONArray page, int pageNum, int pageSize, int totalPages) {
        // Starts false but is returned only when the subclass asks to stop; a page that runs to
        // the end always returns true.
        boolean keepRequestingNext = false;
        for (int i = 0; i < page.length(); i++) {
            JSONObject subjectData = page.optJSONObject(i);
            // Entries that are not JSON objects are skipped without calling the subclass.
            if (subjectData != null) {
                keepRequestingNext = onQueryResultReceived(fromQliqId, subject, queryId, subjectData);
                if (!keepRequestingNext) {
                    return keepRequestingNext;
                } else {
                    // The seq is saved only after the subclass accepts the item, so the item that
                    // stops the query never has its seq recorded.
                    try {
                        JSONObject metadata = subjectData.getJSONObject("metadata");
                        long seq = metadata.getLong("seq");
                        // A seq of zero or less is never stored.
                        if (seq > 0) {
                            QliqStorDAO.setLastSubjectSeq(seq, subject, fromQliqId, QliqStorDAO.SyncOperation.PULL, true);
                        }

                    } catch (JSONException e) {
                        // A missing metadata object or seq is logged, and the rest of the page is
                        // still processed.
                        Log.e("QliqStoreQueryCallback", "metadata.seq not found in JSON");
                    }
                }
            }
        }
        // Also returned for an empty page.
        return true;
    }

    /**
     * Triggers when query is sent.
     */
    public abstract void onQuerySent(String fromQliqId, String subject, String queryId);

    /**
     * Triggers when query finished.
     */
    public abstract void onQueryFinished(String fromQliqId, String subject, String queryId, QliqStorClient.RequestStatus requestStatus);

    /**
     * Query sending failed
     */
    public abstract void onQuerySendingFailed(String fromQliqId, String subject, String queryId);
}
