package com.bravilin.ui.qliqconnect.visitpath.ui.schedules

import com.bravilin.models.qliqconnect.VisitSchedule
import com.bravilin.utils.UnixTimestamp
import java.util.Calendar

/** Indexes schedule headers: the position of the first schedule of each hour */
fun indexSchedulesHeaders(sessions: List<VisitSchedule>): List<Pair<Int, UnixTimestamp>> {
    // Pair each position with its start time truncated to the hour
    val prehash = sessions.mapIndexed { index, session ->
        index to UnixTimestamp(session.startTime).apply { set(Calendar.MINUTE, 0) }
    }
    // Leave the first header of each hour
    val hashes = mutableSetOf<Int>()
    // set.add returns false for an hour already seen. Only the hour of day is compared, so 9:10,
    // 9:40 and 10:05 give headers 0 and 2.
    return prehash.filter { session -> hashes.add(session.second.get(Calendar.HOUR_OF_DAY)) }
}
