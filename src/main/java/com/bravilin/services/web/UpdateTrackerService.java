/*
 * Uploads the tracker log entries stored for one id and deletes those same entries locally.
 * trackStream loads the entries into the items field and builds one JSON object per entry under
 * Message.Data.track_stream. It then posts the request as "update_tracker". processData, an
 * override of the base class hook, deletes by id whatever items holds. Because of this shared
 * field, trackStream must run before processData for anything to be removed.
 */
package com.bravilin.services.web;

import android.content.Context;

import com.bravilin.QliqPreferences;
import com.bravilin.models.qliqconnect.TrackerLog;
import com.bravilin.services.db.TrackerLogDAO;
import com.bravilin.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateTrackerService extends BaseService {
    private static final String TAG = "UpdateTrackerService";

    /**
     * Shared between trackStream and processData, so the entries deleted are exactly those last
     * sent; it starts empty, so processData deletes nothing before a send.
     */
    private List<TrackerLog> items = new ArrayList<>();

    public UpdateTrackerService(Context context) {
        this.mContext = context;
    }

    @Override
    protected void processData(JSONObject data) {
        try {
            Log.i("update_tracker", "data[in]");
            for (TrackerLog item : items) {
                TrackerLogDAO.delete(item.getId());
            }

        } catch (Throwable e) {
            Log.e(TAG, e.getMessage());
            throw e;
        } finally {
            Log.i("update_tracker", "data[out]");
        }
    }

    public boolean trackStream(String from) throws Exception {
        items = TrackerLogDAO.logsFromQliqId(from);
        // A null or empty list means nothing to send: the method returns false with no network
        // call, and items keeps that null or empty value.
        if (items == null || items.size() == 0) {
            return false;
        }

        String username = QliqPreferences.getEncodedUserName();
        String passwd = QliqPreferences.getPassword();
        // The Data object inside the body built by createBody is extended in place, so
        // track_stream ends up inside request.
        JSONObject request = createBody(username, passwd, null);
        JSONObject data = request.getJSONObject("Message").getJSONObject("Data");
        JSONArray track_stream = new JSONArray();
        for (TrackerLog item : items) {
            JSONObject obj = new JSONObject();
            obj.put("event", item.getEvent().toLabel());
            obj.put("timestamp", item.getTimestamp().getUnixTimestamp());
            obj.put("local_time", item.getTimestamp().toLocalDate());
            obj.put("user_state", item.getUser_state().toLabel());
            obj.put("gps", item.getGps().toLabel());

            // geoloc is omitted when either coordinate is null or both are exactly 0.0; for
            // example (0.0, 5.2) is sent but (0.0, 0.0) is not.
            if (item.getLatitude() != null && item.getLongitude() != null &&
                    (item.getLatitude() != 0.0 || item.getLongitude() != 0.0)) {
                JSONObject geoloc = new JSONObject();
                geoloc.put("lat", item.getLatitude());
                geoloc.put("long", item.getLongitude());
                obj.put("geoloc", geoloc);
            }

            obj.put("visit_type", item.getVisitType().toLabel());
            obj.put("distressed", item.getDistressed().toLabel());
            // Battery and accuracy are optional keys, added only when non-null.
            if (item.getBattery_percentage() != null) {
                obj.put("battery_percentage", item.getBattery_percentage());
            }

            if (item.getAccuracy() != null) {
                obj.put("accuracy", item.getAccuracy());
            }

            track_stream.put(obj);
        }

        data.put("track_stream", track_stream);
        logJson(request, passwd);
        // The post goes out under the encoded user name, and the method returns whatever execute
        // reports.
        return execute(username, "update_tracker", request);
    }
}
