/*
 * Pairs an event with its start and end times and a qliqId.
 */
package com.bravilin.models.qliqconnect

import com.bravilin.utils.UnixTimestamp

data class TrackerLogHistory (
    var id : Int,
    var event: VisitPathEvent,
    var startTime: UnixTimestamp,
    var endTime: UnixTimestamp,
    var qliqId: String
)
