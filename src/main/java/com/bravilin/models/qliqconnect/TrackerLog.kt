/*
 * Records one tracked event with its timestamp, user state, GPS status, distress flag, visit type,
 * optional coordinates, battery level and accuracy.
 */
package com.bravilin.models.qliqconnect

import com.bravilin.utils.UnixTimestamp

data class TrackerLog (
    var id : Int,
    var event: VisitPathEvent,
    var timestamp: UnixTimestamp,
    var user_state: VisitPathState,
    var gps: VisitPathGps,
    var latitude: Double?,
    var longitude: Double?,
    var qliqId: String,
    var visitType: VisitType,
    var distressed: VisitPathDistressed,
    var battery_percentage: Double?,
    var accuracy: Double?
)
