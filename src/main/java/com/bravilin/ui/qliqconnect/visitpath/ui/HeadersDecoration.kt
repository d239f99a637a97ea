/*
 * Turns a map of adapter positions to date labels into list headers. getItemOffsets opens a gap of
 * headerHeight above each row whose position is a key, and onDraw paints that key's label into the
 * gap. The two subclasses build the map once, at construction, by formatting the timestamps that
 * the index functions return with a fixed US-locale pattern. So the labels stay as they were when
 * the decoration was made.
 */
package com.bravilin.ui.qliqconnect.visitpath.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bravilin.models.qliqconnect.TrackerLogHistory
import com.bravilin.models.qliqconnect.VisitSchedule
import com.bravilin.ui.qliqconnect.visitpath.indexSessionHeaders
import com.bravilin.ui.qliqconnect.visitpath.ui.schedules.indexSchedulesHeaders
import com.bravilin.utils.UnixTimestamp
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Draws a header label above the first row of each group of a list; [headers] maps adapter
 * positions to the labels shown there.
 */
open class HeadersDecoration(context: Context, private val headers: Map<Int, String>) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, context.resources.displayMetrics)
        color = 0xFF757575.toInt()
        isFakeBoldText = true
    }
    /**
     * The gap is 2.2 text heights. For example, 14sp at a density of 2 and a font scale of 1 gives
     * a 28px text size, so the gap is 61.6px, truncated to 61px.
     */
    private val headerHeight = (paint.textSize * 2.2f).toInt()
    private val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Only the top edge is offset. Rows with no label get no gap at all.
        outRect.set(0, if (headers.containsKey(position)) headerHeight else 0, 0, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val label = headers[parent.getChildAdapterPosition(child)] ?: continue
            // The gap's vertical centre is headerHeight/2 above the child's top. Subtracting half
            // of (descent + ascent) moves the baseline down so the glyphs are centred on it,
            // because ascent is negative. Adding translationY keeps the label with the row while
            // it animates.
            val baseline = child.top + child.translationY - headerHeight / 2f - (paint.descent() + paint.ascent()) / 2f
            // The label is indented 16dp past the list's left padding.
            c.drawText(label, parent.paddingLeft + padding, baseline, paint)
        }
    }
}

/** Hour headers ("9:00 AM") over a day's visit schedules. */
class ScheduleTimeHeadersDecoration(context: Context, schedules: List<VisitSchedule>) :
    HeadersDecoration(context, labels(indexSchedulesHeaders(schedules), "h:mm a"))

/** Day headers over the Visit Path log. */
class VisitPathHeadersDecoration(context: Context, history: List<TrackerLogHistory>) :
    HeadersDecoration(context, labels(indexSessionHeaders(history), "EEEE, MMMM d, yyyy"))

/**
 * One formatter serves the whole map. Locale.US keeps the day and month names in English whatever
 * the device language. If a position occurs twice, associate keeps the last label.
 */
private fun labels(index: List<Pair<Int, UnixTimestamp>>, pattern: String): Map<Int, String> {
    val format = SimpleDateFormat(pattern, Locale.US)
    return index.associate { (position, time) -> position to format.format(time.time) }
}
