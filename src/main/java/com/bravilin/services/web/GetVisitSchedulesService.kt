/*
 * Requests one page of visit schedules within a time window and keeps the parsed result.
 * getSchedulesFor builds the request body from stored credentials, the page number and the window,
 * and hands it to execute. It then returns the items field, which processData fills by turning the
 * response's "schedules" array into VisitSchedule objects with Gson.
 */
package com.bravilin.services.web

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bravilin.QliqPreferences
import com.bravilin.models.qliqconnect.VisitSchedule
import com.bravilin.utils.Log

import org.json.JSONObject

class GetVisitSchedulesService(val context: Context) : BaseService() {


    companion object{
        const val TAG = "get_visit_schedules"
    }
    init {
        mContext = context
    }
    var items = listOf<VisitSchedule>()

    /**
     * The returned list is the items field as read after execute, so it reflects this request only
     * if processData has run by then.
     */
    @Throws(Exception::class)
    fun getSchedulesFor(minSeconds: Long, maxSeconds: Long, np:Int):List<VisitSchedule>{
        val userName = QliqPreferences.getEncodedUserName()
        val password = QliqPreferences.getPassword()

        val root = JSONObject()
        root.put("username", userName)
        root.put("password", password)
        root.put("page", np)
        // The page size is fixed, so callers reach later schedules by raising np rather than
        // asking for more per page.
        root.put("per_page", 50)

        val timeRange = JSONObject()
        timeRange.put("min", minSeconds)
        timeRange.put("max", maxSeconds)

        root.put("time_range", timeRange)

        logJson(root, password)
        execute(userName, TAG, root)

        return items
    }

    override fun processData(dataDict: JSONObject?) {
        try {
            Log.i(TAG, "data[in]")

            // A missing "schedules" key makes getJSONArray throw JSONException. The finally block
            // still logs, the exception then leaves processData, and items keeps its old value.
            val array = dataDict?.getJSONArray("schedules")
            val type = object : TypeToken<List<VisitSchedule>>() {}.type;

            items  = Gson().fromJson<List<VisitSchedule>>(array.toString(), type)

        }finally {
            Log.i(TAG, "data[out]")
        }
    }
}
