/*
 * Holds one scheduled patient visit as a serializable data class whose fields may be null and
 * whose two time accessors never return null.
 */
package com.bravilin.models.qliqconnect

import java.io.Serializable

data class VisitSchedule(
    var id: Int,
    var service_description: String?,
    var expected_start_time: Long?,
    var expected_end_time: Long?,
    var patient_name:String?,
    var patient_id:String?,
    var patient_mobile_number:String?,
    var address:String?,
    var completed: Boolean?,
    var successful: Boolean?,
    var failure_type:String?,
    var failure_reason:String?
): Serializable {
    /**
     * A missing start or end time reads as 0, so callers always get a Long.
     */
    val startTime:Long get(){
        return expected_start_time?:0
    }
    val endTime:Long get(){
        return expected_end_time?:0
    }
}
