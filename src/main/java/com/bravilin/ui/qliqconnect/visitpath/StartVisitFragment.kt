/*
 * Shows the visit that is in progress and lets the user set an end-of-visit reminder, pick a visit
 * type, end the visit or clock out. The view binding is created in onCreateView and cleared in
 * onDestroyView, and onViewCreated wires every control between those two points. The reminder
 * period, the visit type, the elapsed time and the clock-out and end-visit actions all go through
 * the inherited viewModel. The details of a scheduled visit are read from QliqPreferences when one
 * is stored.
 */
package com.bravilin.ui.qliqconnect.visitpath

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bravilin.QliqPreferences
import com.bravilin.R
import com.bravilin.databinding.VpStartedVisitBinding
import com.bravilin.models.qliqconnect.VisitType
import com.bravilin.ui.qliqconnect.media.AudioRecordActivity
import com.bravilin.ui.qliqconnect.visitpath.ui.schedules.FinishScheduledVisitActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class StartVisitFragment : ClockedInFragment() {
    private var _binding: VpStartedVisitBinding? = null

    // This property is only valid between onCreateView and onDestroyView.
    val binding get() = _binding!!

    override fun checkLastVisit() {
        // do nothing
    }

    private fun askForVisitType() {
        val types = resources.getTextArray(R.array.visit_type_titles)
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.StartVisitType)
            .setItems(types) { _, i ->
                val type = VisitType.fromValue(i)
                // The label is looked up by the value of the resolved VisitType, not by the tapped
                // index i.
                binding.visitTypeInfo.setText(types[type.toValue().toInt()])
                viewModel.setVisitPathType(type, true)
            }
            .setOnCancelListener {
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun endVisit() {
        // A stored visit schedule sends the user to FinishScheduledVisitActivity; otherwise the
        // visit is ended through the viewModel at once.
        if (QliqPreferences.getVisitSchedule() != null) {
            startActivity(Intent(requireActivity(), FinishScheduledVisitActivity::class.java))
        } else {
            viewModel.endVisit()
        }
    }

    private fun setEndVisitReminder(text: String) {
        // set next end visit reminder
        viewModel.endVisitReminder = visitTextToPeriod(text)
    }

    // set next end of visit reminder
    private fun setEndVisitSpinner() {
        val reminder = viewModel.endVisitReminder
        // Zero means no reminder is stored yet, so the period of the entry currently shown is
        // saved; for example, "30 mins" stores 1800000.
        if (reminder == 0L) {
            setEndVisitReminder(binding.visitRemindIn.text.toString())
        } else {
            var i = 0
            // The index passed to selectItem is that of the entry whose period equals the stored reminder.
            for (item in resources.getStringArray(R.array.remind_visit_in)) {
                // The loop does not stop at the first match, and any text other than the three
                // listed maps to 60 minutes, so the last entry whose period matches is selected.
                if (visitTextToPeriod(item) == reminder) {
                    binding.visitRemindIn.selectItem(i)
                }
                i++
            }
        }
        // Each later pick overwrites the stored reminder with the period of the new text.
        binding.visitRemindIn.setOnItemClickListener { _, _, _, _ ->
            setEndVisitReminder(
                binding.visitRemindIn.text.toString()
            )
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setSchedule() {
        val callDetails = QliqPreferences.getVisitSchedule()
        if (callDetails != null) {
            val calendar = Calendar.getInstance()
            // The schedule times are in seconds and are scaled to milliseconds; for example,
            // 1700000000 becomes 1700000000000.
            calendar.timeInMillis = callDetails.startTime * 1000L
            val startTime = timeFormat.format(calendar.time)

            calendar.timeInMillis = callDetails.endTime * 1000L
            val endTime = timeFormat.format(calendar.time)

            // The calendar is reset to the start time, so the date shown is the start day even
            // when the end time falls on a later day.
            calendar.timeInMillis = callDetails.startTime * 1000L
            val date = dateFormat.format(calendar.time)

            binding.time.setText("$startTime - $endTime $date")
            binding.clockInTimerLabel.setText(callDetails.patient_name)
            binding.address.setText(callDetails.address)
            binding.notes.setText(callDetails.service_description)
        }
    }

    // converts visit time to millis
    private fun visitTextToPeriod(text: String) = when (text) {
        "15 mins" -> 15 * 60 * 1000L
        "30 mins" -> 30 * 60 * 1000L
        "45 mins" -> 45 * 60 * 1000L
        else -> 60 * 60 * 1000L
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = VpStartedVisitBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, reading binding throws until onCreateView runs again.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitleText(R.string.Visit)

        setSpinnerValue(binding.visitRemindIn, R.array.remind_visit_in)
        // Entry 0 is selected before setEndVisitSpinner, so a zero reminder is saved from this
        // default.
        binding.visitRemindIn.selectItem(0)

        setEndVisitSpinner()

        // The clock-out view belongs to the activity layout, and the ?. call leaves it unwired
        // when the activity has no such view.
        requireActivity().findViewById<View>(R.id.clockOut)?.setOnClickListener {
            viewModel.clockOut()
        }

        binding.endVisit.setOnClickListener { endVisit() }
        viewModel.visitElapsedTime.observe(viewLifecycleOwner) {
            binding.visitTimerValue.text = AudioRecordActivity.makeTimeString(requireActivity(), it)
        }

        // visit type
        var visitType = viewModel.visitPathType
        // With VisitType.None the label keeps its text from the layout.
        if (visitType != VisitType.None) {
            val types = resources.getTextArray(R.array.visit_type_titles)
            binding.visitTypeInfo.setText(types[visitType.toValue().toInt()])
        }

        binding.visitTypeInfo.setOnClickListener { askForVisitType() }

        setSchedule()
    } // end onViewCreated

    companion object {
        /**
         * Both formatters are shared by every instance, and Locale.US fixes the month names and
         * the AM/PM markers.
         */
        private val timeFormat = SimpleDateFormat("hh:mm aa", Locale.US)
        private val dateFormat = SimpleDateFormat("MMM d, yyyy", Locale.US)
    }

} // end fragment class
