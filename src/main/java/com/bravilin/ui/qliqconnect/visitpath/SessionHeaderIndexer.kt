/*
 * Pairs each session's index with its start time, keeping only the first session for each distinct
 * trimTime() of the start time, in list order.
 */
package com.bravilin.ui.qliqconnect.visitpath

import com.bravilin.models.qliqconnect.TrackerLogHistory
import com.bravilin.utils.UnixTimestamp

fun indexSessionHeaders(sessions: List<TrackerLogHistory>):
        List<Pair<Int, UnixTimestamp>> =
    sessions
        .withIndex()
        .map { it.index to it.value.startTime }
        .distinctBy { it.second.trimTime() }
