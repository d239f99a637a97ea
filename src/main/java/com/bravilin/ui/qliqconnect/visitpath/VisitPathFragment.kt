/*
 * Sets up the clock-out reminder dropdown and the log button, storing the chosen reminder period
 * in milliseconds on VisitPathViewModel. onViewCreated fills the dropdown from the remind_in
 * string array and wires the log button. setClockOutSpinner, which needs the view to exist, then
 * syncs the dropdown with the stored period and stores each later pick.
 */
package com.bravilin.ui.qliqconnect.visitpath

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter

import com.bravilin.QliqApplication
import com.bravilin.R
import com.bravilin.ui.qliqconnect.fragments.BaseFragment
import com.bravilin.ui.qliqconnect.visitpath.ui.log.VisitPathLogActivity
import com.bravilin.utils.KeyboardListener
import com.reginald.editspinner.EditSpinner

open class VisitPathFragment : BaseFragment() {
    companion object {
        /**
         * Durations in milliseconds: 60,000 and 3,600,000.
         */
        const val ONE_MIN = (60 * 1000).toLong()
        const val ONE_HOUR = (60 * 60 * 1000).toLong()
    }

    lateinit var viewModel: VisitPathViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = VisitPathViewModel.getInstance(QliqApplication.getApp())
        val clockOutSpinner = view.findViewById<EditSpinner>(R.id.clockOutRemindIn)
        setSpinnerValue(clockOutSpinner, R.array.remind_in)
        clockOutSpinner.selectItem(9)
        view.findViewById<View>(R.id.visitPathLog).setOnClickListener {
            startActivity(Intent(requireActivity(), VisitPathLogActivity::class.java))
        }
    }

    /**
     * Any text not listed falls to 12 hours; for example, "45 mins" gives 45 × 60,000 = 2,700,000.
     */
    private fun clockOutTextToPeriod(s: String): Long {
        return when(s) {
            "30 mins" -> 30 * ONE_MIN
            "45 mins" -> 45 * ONE_MIN
            "15 mins" -> 15 * ONE_MIN
            "1 hour" -> 1 * ONE_HOUR
            "2 hours" -> 2 * ONE_HOUR
            "3 hours" -> 3 * ONE_HOUR
            "4 hours" -> 4 * ONE_HOUR
            "5 hours" -> 5 * ONE_HOUR
            "6 hours" -> 6 * ONE_HOUR
            "7 hours" -> 7 * ONE_HOUR
            "8 hours" -> 8 * ONE_HOUR
            "9 hours" -> 9 * ONE_HOUR
            "10 hours" -> 10 * ONE_HOUR
            "11 hours" -> 11 * ONE_HOUR
            else -> 12 * ONE_HOUR
        }
    }

    private fun setClockOutReminder(s: String){
        viewModel.clockOutReminder = clockOutTextToPeriod(s)
    }

    fun setClockOutSpinner(){
        val clockOutSpinner = view?.findViewById<EditSpinner>(R.id.clockOutRemindIn)
        val period = viewModel.clockOutReminder
        // A zero period counts as unset, so the current dropdown text is stored. With no view, the
        // text is "null", which maps to the 12-hour default.
        if(period == 0L){
            setClockOutReminder(clockOutSpinner?.text.toString())
        } else {
            // Each matching entry is selected in turn, so if several labels map to the stored
            // period, the last one stays selected.
            resources.getStringArray(R.array.remind_in).forEachIndexed { index, s ->
                if (clockOutTextToPeriod(s) == period) clockOutSpinner?.selectItem(index)
            }
        }
        clockOutSpinner?.setOnItemClickListener { _, _, _, _ ->
            setClockOutReminder(clockOutSpinner.text.toString())
        }
    }

    fun setSpinnerValue(spinner: EditSpinner, resSpinnerValues: Int) {
        val adapter = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_spinner_dropdown_item,
            resources.getStringArray(resSpinnerValues)
        )
        spinner.setAdapter(adapter)
        // Hides the soft keyboard each time the dropdown opens; requireActivity throws if the
        // fragment is detached by then.
        spinner.setOnShowListener { KeyboardListener.hideSoftInput(requireActivity()) }
    }
}
