/*
 * Shows visit schedules as RecyclerView rows with a time range, patient name, address, service
 * description, a status label and a distance. The adapter passes each position's item to
 * VisitViewHolder.onBind, which fills the row text, works out the label from startTime against the
 * current time, and starts a background location lookup. That lookup posts its result back to the
 * row only if the row still shows the same schedule. dialogChooser switches rows between checkbox
 * and time display and changes the wording for past start times. Tapping a row calls the callback
 * with the bound item and the row's checkbox view.
 */
package com.bravilin.ui.qliqconnect.visitpath.ui.schedules

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bravilin.R
import com.bravilin.databinding.VisitScheduleRowBinding
import com.bravilin.domain.location.LocationLiveData
import com.bravilin.models.qliqconnect.VisitSchedule
import com.bravilin.services.AsyncManager
import com.bravilin.services.web.VPScheduleLocationAPIService
import com.bravilin.utils.AvatarLetterUtils
import com.bravilin.utils.UnixTimestamp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class VisitScheduleAdapter(
    private val items: List<VisitSchedule>?,
    private val callback: ((item: VisitSchedule, checkboxHolder: ImageView?) -> Unit)?,
    private val dialogChooser: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

    /**
     * Returns null for a null list or a position past the end, and onBind then clears the row
     * instead of failing.
     */
    fun getItem(position: Int): VisitSchedule? {
        return if (items == null || position >= items.size) null else items[position]
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates VisitViewHolder.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as VisitViewHolder).onBind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = VisitScheduleRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VisitViewHolder(binding, dialogChooser, callback)
    }

    class VisitViewHolder(val binding: VisitScheduleRowBinding, private val dialogChooser: Boolean, private val callback: ((item: VisitSchedule, checkboxHolder: ImageView?) -> Unit)? = null) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The listener reads the item field at click time, so it acts on whatever schedule the row
         * was last bound to; a row bound to null ignores clicks.
         */
        init {
            itemView.setOnClickListener {
                // The local copy lets the mutable item property be smart-cast to non-null.
                val item = item
                if (item != null) {
                    callback?.invoke(item, it.findViewById(R.id.checkboxHolder))
                }
            }
        }

        var item: VisitSchedule? = null

        @SuppressLint("SetTextI18n")
        private fun setDistance(schedule: VisitSchedule?) {
            // Cleared first so a recycled row never shows the previous schedule's distance while
            // the lookup runs or when it finds nothing.
            binding.distance.text = null
            val scheduleId = schedule?.id ?: return
            // With no current location value, no lookup starts and the distance stays blank.
            val location = LocationLiveData.getInstance(itemView.context).value ?: return
            // The service call runs on a background thread, and the view is touched only inside
            // itemView.post on the main thread.
            AsyncManager.getInstance().execute {
                try {
                    val scheduleLocation = VPScheduleLocationAPIService(itemView.context).getLocationForSchedule(scheduleId)
                    if (scheduleLocation != null) {
                        itemView.post {
                            // the row may have been rebound to another schedule meanwhile
                            if (item?.id == scheduleId) {
                                // meters to miles
                                val diff = location.distanceTo(scheduleLocation) / 1609.0
                                // Values above one mile are truncated to whole miles, so 2.7 shows
                                // "2 miles", while 804 m gives about 0.4997 and shows "0.5 mile".
                                if (diff > 1) {
                                    binding.distance.setText(diff.toInt().toString() + " miles")
                                } else {
                                    // String.format uses the device's default locale, so the
                                    // decimal separator follows the device settings.
                                    val str = String.format("%.1f", diff)
                                    binding.distance.setText(str + " mile")
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                    // distance stays empty when the location lookup fails
                }
            }
        }

        private fun setLabel(schedule: VisitSchedule?) {
            // A null schedule or a start time of 0 hides the label, but its text and colour are
            // still set below.
            val startTime = (schedule?.startTime ?: 0)
            binding.statusTextView.visibility = if (startTime <= 0) View.GONE else View.VISIBLE
            var statusTxt = ""
            val now = UnixTimestamp.now()
            // Precedence is completed, then failure type, then the comparison of start time with
            // now.
            if (schedule?.completed == true) {
                statusTxt = "Completed"
                binding.statusTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.ss_color_completed))
            } else if (schedule?.failure_type == "aborted" || schedule?.failure_type == "cancelled" || schedule?.failure_type == "rescheduled") {
                binding.statusTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.ss_color_aborted))
                // capitalize turns "aborted" into "Aborted".
                statusTxt = schedule?.failure_type!!.capitalize(Locale.getDefault())
            } else {
                // Seconds until the start; positive means the visit is still ahead.
                val offset = startTime - now.unixTimestamp
                if (startTime == now.unixTimestamp) {
                    statusTxt += "Starts now"
                    binding.statusTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.ss_color_start_now))
                } else if (startTime > now.unixTimestamp) {
                    // For example, 240 s ahead gives "Starts in a few minutes" and 7200 s ahead
                    // gives "Starts in 2 hours".
                    if (offset < 5 * 60) {
                        statusTxt += "Starts in a few minutes"
                    } else {
                        statusTxt += "Starts in " + getIntervalString(offset)
                    }
                    binding.statusTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.ss_color_start_in))
                } else {
                    // In chooser mode, past visits get fixed text instead of the delay length.
                    if (dialogChooser) {
                        statusTxt = "Past scheduled time"
                    } else {
                        // For example, a visit that started 5400 s ago shows "Delayed by 1 hour",
                        // because minutes are dropped from one hour up.
                        val delay = now.unixTimestamp - startTime
                        statusTxt = "Delayed by " + getIntervalString(delay)
                    }
                    binding.statusTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.ss_color_delayed))
                }
            }
            binding.statusTextView.text = statusTxt
        }

        @SuppressLint("SetTextI18n")
        fun onBind(item: VisitSchedule?) {
            // Stored before setDistance, so the posted distance callback compares its id with this
            // schedule.
            this.item = item
            binding.time.text = null
            item?.let {
                // startTime and endTime are seconds, turned into milliseconds. They are formatted
                // in the device time zone, for example "14:30 Mon - 15:30 Mon".
                binding.time.text = "${dateFormat.format(Calendar.getInstance().also { it.timeInMillis = (item.startTime * 1000L) }.time)} - ${dateFormat.format(Calendar.getInstance().also { it.timeInMillis = (item.endTime * 1000L) }.time)}"
            }
            // Chooser mode shows the checkbox holder and hides the time holder; normal mode does
            // the reverse.
            binding.timeHolder.visibility = if (dialogChooser) View.GONE else View.VISIBLE
            binding.checkboxHolder.visibility = if (dialogChooser) View.VISIBLE else View.GONE
            binding.contactName.text = item?.patient_name
            binding.address.text = item?.address
            binding.notes.text = item?.service_description

            AvatarLetterUtils.setQliqUserAvatar(binding.iconAvatar, null, item?.patient_name)
            setLabel(item)
            setDistance(item)
        }
    }

    companion object {
        /**
         * One formatter is shared by every row and is used only from onBind.
         */
        private val dateFormat = SimpleDateFormat("HH:mm E", Locale.US)

        /**
         * The sign is ignored and minutes are dropped from one hour up. 93600 s gives "1 day 2 hours",
         * and anything under one hour gives whole minutes, such as "25 minutes".
         */
        fun getIntervalString(intervalSeconds: Long) : String {
            val interval = abs(intervalSeconds)
            val days = TimeUnit.SECONDS.toDays(interval).toInt()
            // Hours left after whole days: 7200 s gives 0 days and 2 hours, so the result is "2
            // hours".
            val hours = TimeUnit.SECONDS.toHours(interval) - (days * 24)
            var str = ""
            if (days > 0) {
                str += "$days day${if (days > 1) "s " else " "}"
            }
            if (hours > 0) {
                str += "${hours} hour${if (hours > 1) "s " else " "}"
            }
            // Minutes appear only under one hour: 59 s gives "0 minutes" and 60 s gives "1
            // minute".
            if (days == 0 && hours == 0L) {
                val minutes = TimeUnit.SECONDS.toMinutes(interval)
                str += "$minutes minute${if (minutes == 1L) "" else "s"}"
            }
            // trim removes the space left after "day " or "hours ".
            return str.trim()
        }
    }
}
