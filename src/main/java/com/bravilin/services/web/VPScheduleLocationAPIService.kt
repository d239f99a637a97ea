/*
 * Fetches the coordinates for one visit schedule and exposes them as an Android Location.
 * getLocationForSchedule sends credentials and the schedule id through execute. It then returns
 * the location field, which processData sets from the response's "coords" object.
 */
package com.bravilin.services.web

import android.content.Context
import android.location.Location
import android.location.LocationManager

import com.bravilin.QliqPreferences

import org.json.JSONObject

class VPScheduleLocationAPIService(val context: Context) : BaseService() {




    companion object{
        const val TAG = "get_visit_schedule_location"
    }
    init {
        mContext = context
    }

    /**
     * This field is only ever assigned and never cleared, so a reused instance whose later
     * response lacks valid coordinates still returns the earlier location.
     */
    var location: Location? = null

    @Throws(Exception::class)
    fun getLocationForSchedule(scheduleId: Int):Location?{
        val userName = QliqPreferences.getEncodedUserName()
        val password = QliqPreferences.getPassword()

        val root = JSONObject()
        root.put("username", userName)
        root.put("password", password)
        root.put("schedule_id", scheduleId)

        execute(userName, TAG, root)

        return location
    }

    override fun processData(dataDict: JSONObject?) {
        try {

            // getJSONObject throws when "coords" is absent, and the catch below swallows it,
            // leaving location unchanged.
            val coordsDict = dataDict?.getJSONObject("coords")

            val latitude = coordsDict?.optDouble("lat")
            val longitude = coordsDict?.optDouble("lon")

            // optDouble gives NaN rather than null for a missing key, so NaN is checked here
            // as well as null.
            if(latitude != null && longitude != null && !latitude.isNaN() && !longitude.isNaN()) {
                // For example, {"coords":{"lat":40.5,"lon":-74.2}} yields a Location with those
                // two values, while a missing "lon" fails the check above and sets nothing. The
                // provider string only labels the Location.
                location = Location(LocationManager.GPS_PROVIDER).apply {
                    this.latitude = latitude
                    this.longitude = longitude
                }
            }

        }catch (ignore:Throwable){
            ignore.printStackTrace()
        }

    }
}
