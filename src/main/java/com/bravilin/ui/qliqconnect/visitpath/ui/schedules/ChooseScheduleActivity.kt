/*
 * Lists the schedules that `VisitSchedulesViewModel` reports as not finished and lets the user
 * start a visit for one of them, or an ad-hoc visit with no schedule. A tap on a row goes through
 * `openSchedule`, and a tap on the ad-hoc panel goes straight to `startVisit`. `startVisit` blocks
 * a second concurrent visit, asks for location permission, and checks that location is on. It then
 * stores the tapped schedule and observes `LocationLiveData`. The first valid, non-mock fix starts
 * the visit through the shared `VisitPathViewModel` and closes the screen.
 */
package com.bravilin.ui.qliqconnect.visitpath.ui.schedules

import android.app.ProgressDialog
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.bravilin.QliqApplication
import com.bravilin.R
import com.bravilin.databinding.ActivityVisitPathSchedulesBinding
import com.bravilin.domain.location.LocationLiveData
import com.bravilin.domain.location.isValidLocation
import com.bravilin.models.qliqconnect.VisitPathState
import com.bravilin.models.qliqconnect.VisitSchedule
import com.bravilin.models.qliqconnect.VisitType
import com.bravilin.ui.common.main.BaseActivity
import com.bravilin.ui.qliqconnect.visitpath.VisitPathViewModel
import com.bravilin.ui.qliqconnect.visitpath.extensions.isLocationOn
import com.bravilin.ui.qliqconnect.visitpath.extensions.isMockLocation
import com.bravilin.utils.AvatarLetterUtils
import com.bravilin.utils.UIUtils

class ChooseScheduleActivity : BaseActivity() {
    private var locationProgressDialog: ProgressDialog? = null
    private val viewModel: VisitSchedulesViewModel by viewModels()

    private lateinit var binding: ActivityVisitPathSchedulesBinding

    lateinit var visitPathViewModel: VisitPathViewModel

    /**
     * Carries the selection from `startVisit` to the location callback, with null standing for an
     * ad-hoc visit; `doStartVisit` clears it after use.
     */
    var tappedSchedule: VisitSchedule? = null

    /**
     * Assigned inside the permission callback, before `locationObserver` is registered, which is
     * the only order in which the observer can read it.
     */
    lateinit var locationData: LocationLiveData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVisitPathSchedulesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.feedList.setHasFixedSize(true)
        binding.feedList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        setToolbar()
        setTitleText(getString(R.string.ScheduledVisits))
        binding.adHocVisitPanel.visibility = View.VISIBLE
        binding.adHocVisitPanelDelimiter.visibility = View.VISIBLE
        AvatarLetterUtils.setQliqUserAvatar(binding.adHocVisitAvatar, null, "?")
        findViewById<View>(R.id.toolbar_clock_in)?.visibility = View.GONE
        binding.calendarFilter.visibility = View.GONE
        subscribeUi()
        // The ad-hoc panel passes a null schedule, and the checkbox is looked up inside the tapped
        // panel.
        binding.adHocVisitPanel.setOnClickListener { startVisit(null, it.findViewById(R.id.checkboxHolder)) }
    }

    /**
     * A null schedule does nothing. `completed` is compared with `true`, so a null value counts as
     * not completed and the visit starts.
     */
    private fun openSchedule(schedule: VisitSchedule?, checkbox: ImageView?) {
        schedule?.let {
            if (it.completed == true) {
                UIUtils.showMessage(this, getString(R.string.app_name),
                        getString(R.string.visit_status_finished, "completed"))
            } else {
                startVisit(it, checkbox)
            }
        }
    }

    private fun startVisit(schedule: VisitSchedule?, checkbox: ImageView?) {
        // Only one visit may run at a time, so an ongoing visit must be ended before another
        // starts.
        if (visitPathViewModel.state.value == VisitPathState.StartedVisit) {
            UIUtils.showMessage(this, getString(R.string.app_name), getString(R.string.please_end_ongoing_visit))
        } else {
            askLocationPermission { _ ->
                locationData = LocationLiveData.getInstance(applicationContext)
                if (!isLocationOn(this)) {
                    UIUtils.showDialog(this, AlertDialog.Builder(this)
                            .setMessage(getString(R.string.TurnOnGPS))
                            .setPositiveButton(R.string.Settings) { _, _ ->
                                startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS"))
                            }
                            .setNegativeButton(R.string.cancel) { _, _ -> }
                            .setCancelable(false))
                } else {
                    checkbox?.setImageResource(R.drawable.contact_checked)
                    this.tappedSchedule = schedule
                    locationProgressDialog = ProgressDialog.show(this, null, getString(R.string.WaitingForLocation),
                            true, true);
                    // The value is reset before observing, so the new observer starts from a
                    // cleared value.
                    locationData.resetLastValue()
                    locationData.observe(this, locationObserver)
                }
            }
        }

    }

    private fun doStartVisit() {
        visitPathViewModel.safeStartVisit(VisitType.Scheduled, tappedSchedule)
        tappedSchedule = null
        finish()
    }

    /**
     * Null or invalid fixes are ignored and the progress dialog stays up. The first valid fix
     * stops observation, so at most one start happens per request. A mock fix hides the dialog
     * without starting anything, and the user must tap again.
     */
    private val locationObserver = Observer<Location?> { location ->
        if (location != null && location.isValidLocation()) {
            locationData.removeObservers(this)
            UIUtils.hideProgress(locationProgressDialog)
            if (location.isMockLocation()) {
                UIUtils.showMessage(this, null, getString(R.string.mock_location))
            } else {
                doStartVisit()
            }
        }
    }

    private fun subscribeUi() {
        viewModel.notFinishedSchedules.observe(this) { list ->
            binding.feedLoading.root.visibility = View.GONE
            // A new adapter is built on each emission, with `openSchedule` as its row-tap
            // callback.
            binding.feedList.adapter = VisitScheduleAdapter(list, this::openSchedule, true)
        }
        viewModel.getSchedulesFor(CalendarDay.today(), 2)
        // `startVisit` reads this, and `subscribeUi` runs in `onCreate` before the ad-hoc click
        // listener is attached.
        visitPathViewModel = VisitPathViewModel.getInstance(QliqApplication.getApp())
    }
}
