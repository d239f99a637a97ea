/*
 * Runs the clocked-out screen: pressing clock-in asks for fine location permission, checks that
 * location services are on, then watches LocationLiveData until a valid fix arrives and calls
 * viewModel.clockIn unless the fix is a mock location. While this runs the clock-in button stays
 * disabled and the wait panel is shown, and dialog buttons or hideLocationProgress turn it back
 * on. Separately, each view creation loads the user's clock-out history on a background thread and
 * posts the first entry's times to the screen on the main thread. Binding is valid only between
 * onCreateView and onDestroyView.
 */
package com.bravilin.ui.qliqconnect.visitpath

import android.Manifest
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.github.florent37.runtimepermission.RuntimePermission
import com.bravilin.R
import com.bravilin.databinding.VpClockedOutBinding
import com.bravilin.domain.location.LocationLiveData
import com.bravilin.domain.location.isValidLocation
import com.bravilin.models.qliqconnect.VisitPathEvent
import com.bravilin.services.AsyncManager
import com.bravilin.services.db.TrackerLogDAO
import com.bravilin.ui.qliqconnect.visitpath.extensions.isLocationOn
import com.bravilin.ui.qliqconnect.visitpath.extensions.isMockLocation
import com.bravilin.utils.SecurityUtils
import com.bravilin.utils.UIUtils

class ClockedOutFragment : VisitPathFragment() {

    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null then.
     */
    private val binding: VpClockedOutBinding get() = _binding!!
    private var _binding: VpClockedOutBinding? = null
    /**
     * Set in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var locationData : LocationLiveData


    /**
     * Null values and invalid fixes are ignored and observation goes on, so the wait lasts until
     * the first valid location arrives.
     */
    private val locationObserver = Observer<Location?> { location ->
        location?.let {
            if (isValidLocation(it)) {
                // Removed before acting, so a later emission cannot start a second clock-in from
                // the same tap.
                locationData.removeObservers(viewLifecycleOwner)
                // A mock fix ends the wait with a message and no clock-in.
                if (isMockLocation(location)) {
                    hideLocationProgress()
                    UIUtils.showMessage(requireActivity(), null,
                        getString(R.string.mock_location))
                } else {
                    setClockOutSpinner()
                    viewModel.clockIn()
                    hideLocationProgress()
                }
            }
        }
    }


    private fun checkLastClockOut() {
        // The DAO query runs off the main thread, and the view updates are posted back to the main
        // looper.
        AsyncManager.getInstance().execute {
            try {
                val items = TrackerLogDAO.getHistoryFor(
                    SecurityUtils.getLoggedUserId(requireActivity()),
                    VisitPathEvent.clockout,
                    null
                )

                Handler(Looper.getMainLooper()).post {
                    items?.let {
                        // An empty or null result leaves both labels as the layout set them;
                        // isAdded skips the update if the fragment was removed while the query
                        // ran.
                        if (items.size > 0 && isAdded) {
                            binding.lastClockOut.visibility = View.VISIBLE
                            binding.lastClockIn.visibility = View.VISIBLE
                            // Both labels come from the first item: its startTime gives the
                            // clock-in line and its endTime the clock-out line.
                            binding.lastClockIn.text = getString(
                                R.string.LastClockIn, items.first().startTime.toFullDate()
                            )
                            binding.lastClockOut.text = getString(
                                R.string.LastClockOut, items.first().endTime.toFullDate()
                            )
                        }
                    }
                }

            } catch (t: Throwable) {
                // Any Throwable is printed and swallowed, including requireActivity failing once
                // the fragment is detached, so the labels just stay unchanged.
                t.printStackTrace()
            }

        }

    }

    private fun doClockIn() {
        // With location services off, a non-cancelable dialog forces a choice, and both buttons
        // re-enable clock-in; opening Settings does not resume the clock-in, so the user must tap
        // again.
        if (!isLocationOn(this)) {
            val alertDialogBuilder = AlertDialog.Builder(requireActivity()).apply {
                setMessage(getString(R.string.TurnOnGPS))
                setPositiveButton(R.string.Settings) { di, i ->
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    binding.clockIn.isEnabled = true
                }
                setNegativeButton(R.string.cancel) { di, i ->
                    binding.clockIn.isEnabled = true
                }
                setCancelable(false)
            }
            UIUtils.showDialog(requireActivity(), alertDialogBuilder)
        } else {
            binding.locationWaitPanel.visibility = View.VISIBLE
            // A LiveData hands a new observer its current value straight away, so the stored value
            // is reset before observing.
            locationData.resetLastValue()
            // Tied to the view lifecycle, so the observer is dropped when the view is destroyed
            // even if no valid fix came.
            locationData.observe(
                this@ClockedOutFragment.viewLifecycleOwner,
                locationObserver
            )
        }
    }

    /**
     * Called after a valid fix in both the mock and the normal branch.
     */
    private fun hideLocationProgress() {
        binding.clockIn.isEnabled = true
        binding.locationWaitPanel.visibility = View.GONE
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the root view itself.
        _binding = VpClockedOutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The application context is passed to the shared instance so it does not hold on to the
        // activity.
        locationData = LocationLiveData.getInstance(requireActivity().applicationContext)
        setTitleText(R.string.Tracker)
        setSpinnerValue(binding.clockOutRemindIn, R.array.remind_in)

        binding.clockIn.setOnClickListener {
            // Disabled at once so repeated taps do not start several permission requests.
            binding.clockIn.isEnabled = false
            val denyMessage = getString(R.string.LocationPermission)
            // The rationale is the deny message followed directly by the rationale text, with no
            // separator.
            val rationaleMessage = "$denyMessage${
                getString(
                    R.string.rationale_location
                )
            }"

            // Accepted goes to doClockIn; a plain denial offers to retry; a permanent denial can
            // only point to the app settings.
            RuntimePermission.askPermission(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .onAccepted { result ->
                    doClockIn()
                }
                .onDenied { result ->
                    AlertDialog.Builder(requireActivity()).apply {
                        setMessage(denyMessage)
                        setTitle(R.string.PermissionRequired)
                        setPositiveButton(R.string.alert_dialog_yes) { di, i ->
                            if (!viewModel.isLocationPermissionEnabled()) {
                                result.goToSettings()
                            } else {
                                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                            }
                            result.askAgain()
                        }
                        setNegativeButton(R.string.alert_dialog_no) { dialog, i ->
                            binding.clockIn.isEnabled = true
                            dialog.dismiss()
                        }
                        setCancelable(false)
                    }.let {
                        UIUtils.showDialog(requireActivity(), it)
                    }
                }
                .onForeverDenied { result ->
                    AlertDialog.Builder(requireActivity()).apply {
                        setMessage(rationaleMessage)
                        setTitle(R.string.PermissionRequired)
                        setPositiveButton(R.string.setting) { di, i ->
                            result.goToSettings()
                            // Re-enabled straight away because goToSettings leaves the screen; on
                            // return the user must tap clock-in again.
                            binding.clockIn.isEnabled = true
                        }
                        setNegativeButton(R.string.not_now) { dialog, i ->
                            binding.clockIn.isEnabled = true
                            dialog.dismiss()
                        }
                        setCancelable(false)
                    }
                        .let {
                            UIUtils.showDialog(requireActivity(), it)
                        }
                }
                .ask()

        }
        // Runs on every view creation, regardless of the clock-in button.
        checkLastClockOut()
    }
}
