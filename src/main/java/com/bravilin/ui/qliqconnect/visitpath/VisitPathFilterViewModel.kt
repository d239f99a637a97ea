package com.bravilin.ui.qliqconnect.visitpath

import androidx.lifecycle.LiveData
import androidx.lifecycle.i0
import androidx.lifecycle.v

import com.bravilin.utils.UnixTimestamp

import java.util.Calendar

class VisitPathFilterViewModel : i0() {
    private val _filterData = v<UnixTimestamp?>()
    val filterData: LiveData<UnixTimestamp?> get() = _filterData
    val isClockInMode = v<Boolean>()

    fun setFilter(calendar: Calendar) {
        // postValue delivers later on the main thread. clearFilter sets the value at once and must
        // run on the main thread.
        _filterData.postValue(UnixTimestamp(calendar.time))
    }

    fun clearFilter() {
        _filterData.value = null
    }

}
