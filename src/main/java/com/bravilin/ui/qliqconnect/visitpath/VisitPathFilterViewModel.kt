/*
 * Holds the day chosen as the visit path filter, or null for none, as read-only LiveData;
 * setFilter posts asynchronously while clearFilter sets the value on the calling thread.
 */
package com.bravilin.ui.qliqconnect.visitpath

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

import com.bravilin.utils.UnixTimestamp

import java.util.Calendar

class VisitPathFilterViewModel : ViewModel() {
    private val _filterData = MutableLiveData<UnixTimestamp?>()
    val filterData: LiveData<UnixTimestamp?> get() = _filterData
    val isClockInMode = MutableLiveData<Boolean>()

    fun setFilter(calendar: Calendar) {
        _filterData.postValue(UnixTimestamp(calendar.time))
    }

    fun clearFilter() {
        _filterData.value = null
    }

}
