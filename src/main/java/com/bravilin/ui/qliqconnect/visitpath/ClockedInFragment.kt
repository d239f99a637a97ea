/*
 * Shows the clocked-in screen of the visit path: a running clock-in timer, last visit times,
 * clock-out and start-visit buttons, a slide control for distress mode and a GPS switch. All state
 * lives in the shared viewModel. The fragment observes clockInElapsedTime and calls clockOut,
 * setDistressed and isGpsVisitPath on it. The GPS switch is hidden when location permission and
 * location services are both on. Tapping it, or the check posted after view creation, runs
 * checkGps, which requests permission and starts or stops location updates. Last visit times are
 * reloaded on a background thread on every resume.
 */
package com.bravilin.ui.qliqconnect.visitpath

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.bravilin.QliqApplication
import com.bravilin.R
import com.bravilin.models.qliqconnect.TrackerLogHistory
import com.bravilin.models.qliqconnect.VisitPathDistressed
import com.bravilin.models.qliqconnect.VisitPathEvent
import com.bravilin.services.AsyncManager
import com.bravilin.services.db.TrackerLogDAO
import com.bravilin.ui.common.main.BaseActivity
import com.bravilin.ui.qliqconnect.media.AudioRecordActivity
import com.bravilin.ui.qliqconnect.visitpath.extensions.isLocationOn
import com.bravilin.ui.qliqconnect.visitpath.extensions.performHapticFeedback
import com.bravilin.ui.qliqconnect.visitpath.ui.schedules.ChooseScheduleActivity
import com.bravilin.utils.SecurityUtils
import com.bravilin.utils.UIUtils
import com.bravilin.widget.SlideToActView

open class ClockedInFragment: VisitPathFragment() {
    // Flag is required to avoid onChecked callback invoked when  manually set to allow/disallow
    private var skipGpsSwitchVisibility = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.vp_clocked_in, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the last visit labels reflect visits ended on other screens.
        checkLastVisit()
        if (!skipGpsSwitchVisibility) {
            checkGpsSwitchVisibility()
        }
        // Cleared here so that later resumes recheck the switch against the current permission and
        // location state.
        skipGpsSwitchVisibility = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleText(R.string.TrackerClockIn)
        setClockOutSpinner()

        view.findViewById<View>(R.id.clockOut)?.setOnClickListener { doClockOut() }
        view.findViewById<View>(R.id.startVisit)?.setOnClickListener { chooseVisitFromSchedules() }

        setDistressed()

        viewModel.apply {
            // Bound to viewLifecycleOwner, so the observer stops when this view is destroyed. Each
            // elapsed value is formatted by AudioRecordActivity.makeTimeString.
            clockInElapsedTime.observe(viewLifecycleOwner) {
                view.findViewById<TextView>(R.id.clockInTimerValue)
                    ?.text = AudioRecordActivity.makeTimeString(requireActivity(), it)
            }
        }
        val gpsSwitch = view.findViewById<SwitchCompat>(R.id.gpsSwitch)
        gpsSwitch.setOnClickListener { checkGps(true) }
        // Raised before the switch is restored so that the first onResume does not override the
        // state settled by the posted checkGps(false).
        skipGpsSwitchVisibility = true
        gpsSwitch.isChecked = viewModel.isGpsVisitPath

        // Runs on a later main-thread message instead of inside onViewCreated. Passing manual as
        // false means a location service that is off shows a dialog rather than opening settings
        // directly.
        gpsSwitch.postDelayed({
            checkGps(false)
        }, 0)
    }

    private fun checkGps(manual: Boolean) {
        // The call may be posted and run after the fragment is detached. Without this guard,
        // requireActivity would throw.
        if (!isAdded) return
        val gpsSwitch = view?.findViewById<SwitchCompat>(R.id.gpsSwitch)
        if (gpsSwitch?.isChecked == true) {
            // setGpsSwitchVisible(true) both shows the switch and unchecks it.
            setGpsSwitchVisible(true)
            (requireActivity() as BaseActivity).askLocationPermission {
                QliqApplication.getApp().locationManager.startLocationUpdate()
                viewModel.isGpsVisitPath = true
                if (!isLocationOn()) {
                    // A user tap goes straight to the location settings screen. The automatic
                    // check asks first, with a Settings or Cancel dialog.
                    if (!manual) {
                        val builder = AlertDialog.Builder(requireActivity()).apply {
                            setMessage(getString(R.string.TurnOnGPS))
                            setPositiveButton(R.string.Settings) { _, _ ->
                                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                            }
                            setNegativeButton(R.string.cancel) { _, _ -> }
                        }
                        UIUtils.showDialog(requireActivity(), builder)
                    } else {
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                } else {
                    // With location on, the switch is hidden. This also sets it checked, and the
                    // GPS description is shown in its place.
                    setGpsSwitchVisible(false)
                }
            }
        } else {
            // When the switch is off and the check is automatic, nothing happens. Only a user tap
            // asks to confirm turning GPS off.
            if (manual) {
                val builder = AlertDialog.Builder(requireActivity()).apply {
                    setTitle(getString(R.string.GPSSettings))
                    setMessage(getString(R.string.TurnOffGPSMessage))
                    setPositiveButton(R.string.ok) { _, _ ->
                        viewModel.isGpsVisitPath = false
                        QliqApplication.getApp().locationManager.stopLocationUpdate()
                    }
                    // Cancel hides the switch and re-checks it, leaving location updates and
                    // isGpsVisitPath unchanged.
                    setNegativeButton(R.string.cancel) { _, _ ->
                        setGpsSwitchVisible(false)
                    }
                }
                UIUtils.showDialog(requireActivity(), builder)
            }
        }
    }

    /** Check current Switch - if both location is ON and permission not need to allow - hide Switch */
    private fun checkGpsSwitchVisibility() {
        // Example: with permission granted and location on, the argument is false and the switch
        // is hidden. If either one is missing, the switch is shown.
        setGpsSwitchVisible(!(viewModel.isLocationPermissionEnabled() && isLocationOn()))
    }

    private fun chooseVisitFromSchedules() {
        Intent(requireActivity(), ChooseScheduleActivity::class.java).apply {
            startActivity(this)
        }
    }

    private fun doClockOut() {
        // Both branches confirm before calling clockOut. Only the message differs: in distress
        // mode it warns that clocking out ends distress.
        if (viewModel.distressed == VisitPathDistressed.on) {

            UIUtils.showMessage(
                requireActivity(),
                null,
                getString(R.string.cancel_distress_mode),
                R.string.TrackerClockOut,
                R.string.alert_dialog_cancel
            )
            { _, _ ->
                viewModel.clockOut()
            }

        } else {
            UIUtils.showMessage(
                requireActivity(),
                null,
                getString(R.string.clock_out_confirm),
                R.string.TrackerClockOut,
                R.string.alert_dialog_cancel
            )
            { _, _ ->
                viewModel.clockOut()
            }
        }
    }

    private fun setDistressValue() {
        val distressedButton = view?.findViewById<SlideToActView>(R.id.distressed)
        // The names are inverted. distressOFF() paints the active state (red, labelled "Distress
        // ON", reversed slide), and distressON() paints the idle one.
        if (viewModel.distressed == VisitPathDistressed.on) {
            distressOFF()
            distressedButton?.isReversed = true

        } else {
            distressON()
            distressedButton?.isReversed = false
        }
    }

    private fun setGpsSwitchVisible(visible: Boolean) {
        view?.findViewById<SwitchCompat>(R.id.gpsSwitch)?.let {
            // The checked state is always the inverse of visibility: a shown switch is unchecked
            // and a hidden one is checked. gpsDescription is visible exactly when the switch is
            // hidden.
            it.isChecked = !visible
            it.visibility  = if (visible) View.VISIBLE else View.GONE
        }
        view?.findViewById<TextView>(R.id.gpsDescription)?.let {
            it.visibility  = if (visible) View.GONE  else View.VISIBLE
        }
    }

    open fun checkLastVisit() {

        // The DAO query runs off the main thread. Results are posted to the main looper because
        // the views may only be touched there.
        AsyncManager.getInstance().execute {
            try {

                // requireActivity here can throw if the fragment is already detached. The catch
                // below absorbs that.
                val startVisitList: List<TrackerLogHistory>? = TrackerLogDAO.getHistoryFor(
                    SecurityUtils.getLoggedUserId((requireActivity())),
                    VisitPathEvent.endvisit, null
                )
                Handler(Looper.getMainLooper()).post {
                    val lastClockIn = view?.findViewById<TextView>(R.id.lastClockIn)
                    val lastClockOut = view?.findViewById<TextView>(R.id.lastClockOut)
                    // isAdded is checked again because the post can land after detach, and
                    // getString needs an attached fragment. Both labels come from the first entry
                    // of the endvisit history.
                    if (startVisitList != null && startVisitList.size > 0 && isAdded) {
                        lastClockIn?.text = getString(
                            R.string.LastVisitIn,
                            startVisitList.first().startTime.toFullDate()
                        )
                        lastClockOut?.text = getString(
                            R.string.LastVisitOut,
                            startVisitList.first().endTime.toFullDate()
                        )
                    } else {
                        // A null or empty history clears both labels.
                        lastClockIn?.text = null
                        lastClockOut?.text = null
                    }
                }
            } catch (ex: Throwable) {
                // Any failure in the query or lookup is only printed, so the labels keep their
                // previous text.
                ex.printStackTrace()
            }
        }
    }

    fun distressOFF() {
        view?.findViewById<SlideToActView>(R.id.distressed)?.apply {
            text = "Distress ON"
            // Both outer colours are red for the active distress state.
            setOuterColor(ContextCompat.getColor(requireActivity(), R.color.red))
            setOuterColor2(ContextCompat.getColor(requireActivity(), R.color.red))
            setIconColor(ContextCompat.getColor(requireActivity(), R.color.white))
        }

        val distressedDescription = view?.findViewById<TextView>(R.id.distressedDescription)
        distressedDescription?.text = getString(R.string.tap_to_off)
    }

    fun distressON() {
        view?.findViewById<SlideToActView>(R.id.distressed)?.apply {
            text = "Distress OFF"
            // The idle look uses the main blue outer colour, with red as the second colour.
            setOuterColor(ContextCompat.getColor(requireActivity(), R.color.text_main_blue))
            setOuterColor2(ContextCompat.getColor(requireActivity(), R.color.red))
            setIconColor(ContextCompat.getColor(requireActivity(), R.color.white))
        }
        val distressedDescription = view?.findViewById<TextView>(R.id.distressedDescription)
        distressedDescription?.text = getString(R.string.tap_and_hold)
    }


    open fun setDistressed() {
        val button = view?.findViewById<SlideToActView>(R.id.distressed)

        // The listener is installed first, then setDistressValue paints the control for the
        // current viewModel state.
        button?.onSlideToActAnimationEventListener =
            object : SlideToActView.OnSlideToActAnimationEventListener {
                // At the start of the completion animation, the control gives haptic feedback and
                // is repainted for the state being entered. The viewModel is not changed yet.
                override fun onSlideCompleteAnimationStarted(view: SlideToActView, threshold: Float) {
                    if (button != null) {
                        button.performHapticFeedback(true)
                    }
                    if (viewModel.distressed == VisitPathDistressed.off) {
                        distressOFF()
                    } else {
                        distressON()
                    }
                }

                override fun onSlideCompleteAnimationEnded(view: SlideToActView) {
                    // The viewModel flips only when the animation ends. From off it calls
                    // setDistressed(true, distressOn), and from on it calls setDistressed(false,
                    // distressOff).
                    if (viewModel.distressed == VisitPathDistressed.off) {
                        viewModel.setDistressed(true, VisitPathEvent.distressOn)
                    } else {
                        viewModel.setDistressed(false, VisitPathEvent.distressOff)
                    }
                }

                // Reset animations need no action. The control is repainted only on completion.
                override fun onSlideResetAnimationStarted(view: SlideToActView) {}

                override fun onSlideResetAnimationEnded(view: SlideToActView) {}
            }

        setDistressValue()
    }
}
