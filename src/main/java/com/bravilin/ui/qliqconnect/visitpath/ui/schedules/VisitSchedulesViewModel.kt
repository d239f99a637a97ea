/*
 * Holds the visit schedules loaded for a date range and derives two lists from them: the schedules
 * for one chosen day, sorted by expected_start_time, and those not yet completed. getSchedulesFor
 * fetches on a background thread and posts into _schedules, and setFilter posts the chosen day.
 * The mediator reruns the filter when either source changes, reading the other's latest value, so
 * the two calls can come in any order.
 */
package com.bravilin.ui.qliqconnect.visitpath.ui.schedules

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.bravilin.models.qliqconnect.VisitSchedule
import com.bravilin.services.AsyncManager
import com.bravilin.services.web.GetVisitSchedulesService
import com.bravilin.utils.UnixTimestamp
import java.util.Calendar
import java.util.GregorianCalendar

class VisitSchedulesViewModel(val app: Application) : AndroidViewModel(app) {
    private val _filterData =  MutableLiveData<Calendar>()
    private val _schedules = MutableLiveData<List<VisitSchedule>>()
    private val _filteredSchedules = MediatorLiveData<List<VisitSchedule>>()


    init {
        // A change of day is filtered against the last loaded schedules; the next source covers
        // new schedules against the last day.
        _filteredSchedules.addSource(_filterData) {
            applyFilter(_schedules.value, it)
        }
        _filteredSchedules.addSource(_schedules) {
            applyFilter(it, _filterData.value)
        }
    }
    /**
     * A schedule matches when its startTime has the same day of month, month and year as day in
     * the device time zone. A null day gives an empty list, and null schedules give null.
     */
    private fun applyFilter(allItems: List<VisitSchedule>?, day: Calendar?) {
        val list = allItems?.filter {
            val cal = Calendar.getInstance().also { cal -> cal.timeInMillis = it.startTime * 1000L }
            val day1 = cal.get(Calendar.DAY_OF_MONTH)
            day != null && day1 == day.get(Calendar.DAY_OF_MONTH) &&
                    cal.get(Calendar.MONTH) == day.get(Calendar.MONTH) &&
                    cal.get(Calendar.YEAR) == day.get(Calendar.YEAR)
        }?.sortedBy { it.expected_start_time }
        // postValue lets this run from a background thread. When several posts arrive before the
        // main thread handles them, only the last is delivered.
        _filteredSchedules.postValue(list)
    }

    /**
     * A completed value of null counts as not finished.
     */
    val notFinishedSchedules
            = _schedules.map { it.filter { s -> s.completed != true } }

    val filteredSchedules : LiveData<List<VisitSchedule>>
        get() = _filteredSchedules

    val schedules: LiveData<List<VisitSchedule>>
        get() = _schedules


    fun getSchedulesFor(date: CalendarDay, days: Int = 7) {
        AsyncManager.getInstance().execute {
            try {
                // Both bounds start at midnight of the date; the end is moved forward by days
                // days, a week by default.
                val fromSec = UnixTimestamp(GregorianCalendar(date.year,  date.month, date.day))
                val toSec = UnixTimestamp(GregorianCalendar(date.year,  date.month, date.day)).incDays(days)
                _schedules.postValue(GetVisitSchedulesService(app).getSchedulesFor(fromSec.unixTimestamp, toSec.unixTimestamp, 1))
            } catch (e: Throwable) {
                // On failure, _schedules keeps its previous value.
                e.printStackTrace()
            }
        }
    }

    fun setFilter(calendar: Calendar) {
        _filterData.postValue(calendar)
    }

}
