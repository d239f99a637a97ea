/*
 * Lists scheduled visits for one calendar day and lets the user start one of them. Changing the
 * month shows a loading view and asks VisitSchedulesViewModel for that month's schedules. Its
 * schedules LiveData marks days in the calendar, and filteredSchedules fills the list for the
 * selected day. Tapping a schedule leads to a confirmation dialog and then a check that no visit
 * is running, a permission request and a location check. After that the first valid, non-mock
 * location fix calls safeStartVisit on the shared VisitPathViewModel and closes the screen.
 */
package com.bravilin.ui.qliqconnect.visitpath.ui.schedules

import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener
import com.bravilin.QliqApplication
import com.bravilin.R
import com.bravilin.databinding.ActivityVisitPathSchedulesBinding
import com.bravilin.domain.location.LocationLiveData
import com.bravilin.domain.location.isValidLocation
import com.bravilin.models.qliqconnect.VisitPathState
import com.bravilin.models.qliqconnect.VisitSchedule
import com.bravilin.models.qliqconnect.VisitType
import com.bravilin.ui.common.main.BaseActivity
import com.bravilin.ui.qliqconnect.media.AudioRecordActivity
import com.bravilin.ui.qliqconnect.misc.CurrentDateDecorator
import com.bravilin.ui.qliqconnect.misc.EventDecorator
import com.bravilin.ui.qliqconnect.visitpath.VisitPathViewModel
import com.bravilin.ui.qliqconnect.visitpath.extensions.isLocationOn
import com.bravilin.ui.qliqconnect.visitpath.extensions.isMockLocation
import com.bravilin.ui.qliqconnect.visitpath.extensions.clearDecorations
import com.bravilin.ui.qliqconnect.visitpath.ui.ScheduleTimeHeadersDecoration
import com.bravilin.utils.UIUtils
import com.bravilin.utils.UIUtils.setGone
import com.bravilin.utils.UIUtils.setVisible
import com.bravilin.utils.UIUtils.showDialog
import com.bravilin.utils.UIUtils.showMessage
import java.util.Calendar
import java.util.GregorianCalendar

class VisitPathSchedulesActivity : BaseActivity(), OnDateSelectedListener, OnMonthChangedListener {

    private lateinit var binding: ActivityVisitPathSchedulesBinding
    private lateinit var eventDecorator: EventDecorator
    private val viewModel by viewModels<VisitSchedulesViewModel>()
    lateinit var visitPathViewModel: VisitPathViewModel
    var tappedSchedule: VisitSchedule? = null
    lateinit var locationData: LocationLiveData

    /**
     * Null or invalid fixes are ignored and observing continues. The first valid fix removes every
     * observer this activity holds on locationData, so the observer runs only once. A mock fix
     * only shows a message; tappedSchedule stays set and no visit starts.
     */
    private val locationObserver = Observer<Location?> { location ->
        if(location != null && isValidLocation(location)) {
            locationData.removeObservers(this)

            if (isMockLocation(location)) {
                // Mock location
                UIUtils.showMessage(this, null, getString(R.string.mock_location))
            } else {
                doStartVisit()
            }

        }
    }

    /**
     * Passes the schedule chosen in startVisit, clears it so it is not reused, then closes the
     * screen.
     */
    private fun doStartVisit() {
        visitPathViewModel.safeStartVisit(VisitType.Scheduled, tappedSchedule)
        tappedSchedule = null
        finish()
    }

    private fun initCalendar() {
        // Starts with no marked dates; the schedules observer in subscribeUi fills and refreshes
        // them.
        eventDecorator = EventDecorator(Color.GRAY, arrayListOf())

        binding.calendarFilter.apply {
            addDecorators(CurrentDateDecorator(), eventDecorator)
            setOnDateChangedListener(this@VisitPathSchedulesActivity)
            setShowOtherDates(MaterialCalendarView.SHOW_ALL)
            clearSelection()
            topbarVisible = false
            setOnMonthChangedListener(this@VisitPathSchedulesActivity)
            // Selects today and filters the list to today, so the screen opens on the current day.
            GregorianCalendar.getInstance().run {
                setSelectedDate(this)
                viewModel.setFilter(this)
            }
            val now = getCurrentDate()
            // Called directly with the displayed month, so that month's schedules load and the
            // loading view shows at startup.
            onMonthChanged(this, now)
        }
    }

    fun openSchedule(schedule: VisitSchedule?) {
        // A null schedule does nothing. Only completed == true counts as finished; null or false
        // shows the start confirmation, whose positive button calls startVisit. A missing patient
        // name is shown as an empty string.
        schedule?.let {
            if(it.completed == true) {
                showMessage(this, getString(R.string.app_name), getString(R.string.visit_status_finished, "completed"))
            } else {
                showMessage(this, getString(R.string.app_name), getString(R.string.visit_start_warning, it.patient_name ?: ""), R.string.StartVisit, R.string.cancel ) { _, _ -> startVisit(it) }
            }
        }
    }

    /**
     * Shows the clock-in toolbar panel while clocked in or during a visit and hides it when
     * clocked out. Any other state leaves its visibility unchanged.
     */
    private fun setVisitPathPanel(visitPathState: VisitPathState) {
        when (visitPathState) {
            VisitPathState.ClockedOut -> setGone(findViewById(R.id.toolbar_clock_in))
            VisitPathState.ClockedIn, VisitPathState.StartedVisit -> setVisible(findViewById(R.id.toolbar_clock_in))
            else -> {
                // do nothing
            }
        }
    }

    private fun startVisit(schedule: VisitSchedule) {
        // Only one visit may run at a time, so a started visit blocks a new one before permission
        // or location is requested.
        if (visitPathViewModel.state.value == VisitPathState.StartedVisit) {
            showMessage(this, getString(R.string.app_name), getString(R.string.please_end_ongoing_visit))
            return
        }

        askLocationPermission {
            locationData = LocationLiveData.getInstance(applicationContext)
            // With location off, a non-cancelable dialog offers the system location settings.
            // Nothing is stored, so the user must tap the schedule again after turning location
            // on.
            if (!isLocationOn(this)) {
                // Show dialog to turn on location
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.TurnOnGPS)
                builder.setPositiveButton(R.string.Settings) { _, _ ->
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(intent)
                }
                builder.setNegativeButton(R.string.cancel) { _, _ -> }
                builder.setCancelable(false)

                showDialog(this, builder)
            } else {
                // Stored for doStartVisit, which the location observer calls once a usable fix
                // arrives.
                tappedSchedule = schedule
                locationData.resetLastValue()
                locationData.observe(this, locationObserver)
            }
        }
    }

    private fun subscribeUi() {
        // Update the list when the data changes
        viewModel.schedules.observe(this) { items ->
            eventDecorator.dates = items.map {
                // startTime is in seconds, so it is scaled to milliseconds; for example, 90
                // becomes 90000. Schedules on the same day give duplicate dates.
                Calendar.getInstance().apply { timeInMillis = it.startTime * 1000 }.run {
                    CalendarDay.from(this)
                }
            }
            binding.calendarFilter.invalidateDecorators()
        }

        // LiveData delivers only once the activity is started, which is after initCalendar has set
        // eventDecorator in onCreate.
        viewModel.filteredSchedules.observe(this) { items ->
            binding.feedLoading.root.visibility = View.GONE
            binding.feedList.apply {
                // Each update builds a new adapter over the new items, and a tap on a row goes to
                // openSchedule.
                adapter = VisitScheduleAdapter(items, { schedule: VisitSchedule, _: ImageView? -> openSchedule(schedule) }, false)

                // Remove all decorations list
                clearDecorations()

                if (!items.isNullOrEmpty()) {
                    addItemDecoration(
                        ScheduleTimeHeadersDecoration(context, items)
                    )
                }
            }
        }

        // The view model comes from the application rather than this activity, so clock-in time
        // and visit state are shared with other screens.
        QliqApplication.getApp().run {
            visitPathViewModel = VisitPathViewModel.getInstance(this)
            visitPathViewModel.clockInElapsedTime.observe(this@VisitPathSchedulesActivity) {
                binding.clockedInPanel.clockInTimerValue.text = AudioRecordActivity.makeTimeString(this@VisitPathSchedulesActivity, it)
            }

            visitPathViewModel.state.observe(this@VisitPathSchedulesActivity) {
                setVisitPathPanel(it)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityVisitPathSchedulesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.feedList.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@VisitPathSchedulesActivity, RecyclerView.VERTICAL, false)
        }

        setToolbar()
        setTitleText(getString(R.string.ScheduledVisits))
        subscribeUi()

        initCalendar()
    }

    override fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
        widget.invalidateDecorators()
        // Deselecting a day keeps the previous filter. Only a selection builds a new calendar from
        // the CalendarDay's year, month and day.
        if (selected) {
            viewModel.setFilter(GregorianCalendar(date.year, date.month, date.day))
        }
    }

    override fun onMonthChanged(widget: MaterialCalendarView, date: CalendarDay) {
        // The loading view stays visible until the next filteredSchedules update hides it.
        binding.feedLoading.root.visibility = View.VISIBLE
        viewModel.getSchedulesFor(date)
    }

}
