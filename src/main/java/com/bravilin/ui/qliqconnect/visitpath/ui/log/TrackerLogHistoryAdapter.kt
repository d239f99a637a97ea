/*
 * Fills one log row per TrackerLogHistory entry. The row shows the start's date, the start and end
 * clock times, and the elapsed time as h:mm:ss. The two formatters are shared by every row this
 * adapter binds.
 */
package com.bravilin.ui.qliqconnect.visitpath.ui.log

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bravilin.databinding.TrackerLogHistoryBinding
import com.bravilin.models.qliqconnect.TrackerLogHistory
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Rows of the Visit Path log: one clock-in period or visit each, with its day, start and end
 * times and duration.
 */
class TrackerLogHistoryAdapter(private val context: Context, private val items: List<TrackerLogHistory>) :
    RecyclerView.Adapter<TrackerLogHistoryAdapter.ViewHolder>() {

    private val dateFormat = SimpleDateFormat("MMM d, yyyy", Locale.US)
    /**
     * "hh" pads the 12-hour hour to two digits, as in "09:05 AM".
     */
    private val timeFormat = SimpleDateFormat("hh:mm aa", Locale.US)

    class ViewHolder(val binding: TrackerLogHistoryBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(TrackerLogHistoryBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val start = item.startTime.time
        val end = item.endTime.time
        holder.binding.date.text = dateFormat.format(start)
        holder.binding.time.text = "${timeFormat.format(start)} - ${timeFormat.format(end)}"
        // If the end lies before the start, the duration is clamped to 0 rather than shown
        // negative. For example, 3725 seconds prints as "1:02:05". Hours do not wrap at 24.
        val seconds = ((end.time - start.time) / 1000).coerceAtLeast(0)
        holder.binding.duration.text = String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60)
    }
}
