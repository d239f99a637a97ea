/*
 * Shows a calendar in a draggable bottom sheet where the user picks one day as a filter, kept in a
 * view model shared with the hosting activity. Picking a day posts the date to the view model. Its
 * LiveData then drives the header text, whether the reset and clear controls are shown, and the
 * calendar selection. Sheet drag offsets set three observable opacities, and their callbacks push
 * the values onto the header, description and calendar views. The binding exists only between
 * onCreateView and onDestroyView, and the wiring is done in onActivityCreated, after the view
 * exists.
 */
package com.bravilin.ui.qliqconnect.visitpath

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.ObservableFloat
import androidx.databinding.Observable
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.bravilin.databinding.FragmentVisitPathFilterBinding
import com.bravilin.ui.qliqconnect.misc.CurrentDateDecorator
import com.bravilin.ui.qliqconnect.misc.EventDecorator
import com.bravilin.ui.qliqconnect.visitpath.extensions.doOnApplyWindowInsets
import com.bravilin.ui.qliqconnect.visitpath.extensions.lerp
import com.bravilin.ui.qliqconnect.visitpath.ui.BottomSheetBehavior
import com.bravilin.utils.UIUtils
import com.bravilin.utils.UnixTimestamp

import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale

class VisitPathFilterFragment : Fragment(), OnDateSelectedListener {
    companion object {
        /**
         * The slideOffset value at which the header text reaches full opacity.
         */
        private const val ALPHA_HEADER_MAX = 0.67f

        /**
         * The slideOffset value at which the description text reaches full opacity.
         */
        private const val ALPHA_DESC_MAX = 0.0f

        /**
         * The slideOffset value when the bottom sheet begins to change the header text.
         */
        private const val ALPHA_CHANGEOVER = .33f

        /**
         * The starting opacity of the filter contents.
         */
        private const val ALPHA_CONTENT_START_ALPHA = 0.2f

        /**
         * The ending opacity of the filter contents.
         */
        private const val ALPHA_CONTENT_END_ALPHA = 1f
    }

    private var _binding: FragmentVisitPathFilterBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * the view's lifetime.
     */
    private val binding get()= _binding!!
    /**
     * Scoped to the activity, so any other fragment of the same activity that asks for this type
     * sees the same filter.
     */
    private val viewModel: VisitPathFilterViewModel by activityViewModels()

    private var mEventDecorator: EventDecorator? = null
    /**
     * Gets the opacity of the filter options header's header text.
     */
    private val headerAlpha = ObservableFloat(1f)
    /**
     * Opacity of the selected-date text and the clear shortcut; it rises as the sheet moves toward
     * collapsed.
     */
    private val descriptionAlpha = ObservableFloat(1f)
    /**
     * Opacity applied to the calendar view by the callback registered in onActivityCreated.
     */
    private val recyclerviewAlpha = ObservableFloat(1f)
    private val contentFadeInterpolator = LinearOutSlowInInterpolator()

    /**
     * Assigned in onActivityCreated and read by the click and slide handlers, so nothing may touch
     * it earlier.
     */
    private lateinit var behavior: BottomSheetBehavior<*>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentVisitPathFilterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Adds a today marker and an event decorator that starts with no days, sends date taps to
     * onDateSelected and starts with nothing selected.
     */
    private fun initCalendar() {
        val selectedDateColor = -0x777778
        mEventDecorator = EventDecorator(selectedDateColor, ArrayList<CalendarDay>())
        binding.calendarFilter.addDecorators(
            CurrentDateDecorator(),
            mEventDecorator
        )
        binding.calendarFilter.setOnDateChangedListener(this)
        binding.calendarFilter.setShowOtherDates(7)
        binding.calendarFilter.clearSelection()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initCalendar()
    }

    /**
     * Converts a value in the range [min, max] to the range [0, 1]. When [min] > [max] the converted
     * value is the complement to one: 1 - value.
     */
    private fun slideOffsetToAlpha(value: Float, min: Float, max: Float) : Float {
        // With the header bounds 0.33 and 0.67, an offset of 0.5 gives 0.17 / 0.34 = 0.5; with the
        // description bounds 0.33 and 0, an offset of 0.165 gives -0.165 / -0.33 = 0.5.
        val alpha = ((value - min) / (max - min))
        // Clamping keeps offsets outside the band, including the -1 passed for unsettled states,
        // from giving alpha below 0 or above 1.
        return alpha.coerceIn(0f, 1f)
    }

    /**
     * Only the observable values are set here; the views change through the callbacks added in
     * onActivityCreated.
     */
    private fun updateFilterContentsAlpha(slideOffset: Float) {
        // With a filter set, the header fades in above 0.33 and the description fades in below it;
        // with none, the header stays fully shown and the description hidden at any offset.
        if (viewModel.filterData.value != null) {
            headerAlpha.set(slideOffsetToAlpha(slideOffset, ALPHA_CHANGEOVER, ALPHA_HEADER_MAX))
            descriptionAlpha.set(slideOffsetToAlpha(slideOffset, ALPHA_CHANGEOVER, ALPHA_DESC_MAX))
        } else {
            headerAlpha.set(1f)
            descriptionAlpha.set(0f)
        }
        // The calendar moves between 0.2 and full opacity, eased by the decelerating interpolator
        // so most of the change comes early in the drag.
        recyclerviewAlpha.set(
            lerp(
                ALPHA_CONTENT_START_ALPHA, ALPHA_CONTENT_END_ALPHA,
                contentFadeInterpolator.getInterpolation(slideOffset)
            )
        )
    }

    /**
     * Formats the day as weekday, full month, two-digit day and four-digit year in US English,
     * shows clear and reset only while a filter exists, and mirrors the value into the calendar
     * selection.
     */
    private fun updateFilterHeader(tm: UnixTimestamp?) {
        if (tm != null) {
            val sdf = SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US)
            binding.filterDescriptionTags.text = sdf.format(tm.time)
            UIUtils.setVisible(binding.filterDescriptionTags, binding.clearFiltersShortcut, binding.reset)
        } else {
            binding.filterDescriptionTags.text = null
            UIUtils.setGone(binding.filterDescriptionTags, binding.clearFiltersShortcut, binding.reset)
        }
        binding.calendarFilter.setSelectedDate(tm)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Tied to the view lifecycle; a newly attached observer gets the latest value at once, so
        // a recreated view shows the current filter.
        viewModel.filterData.observe(viewLifecycleOwner) {
            updateFilterHeader(it)
        }

        // Clearing sets the value synchronously, and the observer then hides both controls again.
        binding.reset.setOnClickListener { viewModel.clearFilter() }
        binding.clearFiltersShortcut.setOnClickListener { viewModel.clearFilter() }

        val filters = binding.filterSheet
        behavior = BottomSheetBehavior.from(filters)

        // Captured once, so each inset dispatch adds to the original values and not to already
        // padded ones.
        val initialPeekHeight = behavior.peekHeight
        val initialBottomMargin = (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0;
        view?.doOnApplyWindowInsets { v, insets, _ ->
            // Keep the peek area and the bottom margin clear of the system gesture insets
            behavior.peekHeight = insets.getSystemGestureInsets().bottom + initialPeekHeight
            val params = v.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = initialBottomMargin + insets.getSystemWindowInsetBottom()
            v.layoutParams = params
        }

        behavior.addBottomSheetCallback(
            // This fades the filter contents while the sheet is dragged.
            object : BottomSheetBehavior.BottomSheetCallback {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    updateFilterContentsAlpha(slideOffset)
                }
            })
        binding.collapseArrow.setOnClickListener {
            // When the behavior skips the collapsed state, the arrow hides the sheet instead.
            if (behavior.skipCollapsed) {
                behavior.state = BottomSheetBehavior.STATE_HIDDEN
            } else {
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        binding.expand.setOnClickListener { behavior.state = BottomSheetBehavior.STATE_EXPANDED }

        // The sheet needs to be laid out before its initial alpha can be applied.
        if (ViewCompat.isLaidOut(filters) && !filters.isLayoutRequested) {
            // Expanded maps to offset 1 and collapsed to 0. Any other state passes -1, which with
            // a filter set clamps the header to 0 and the description to 1, since (-1 - 0.33) / (0
            // - 0.33) is about 4.
            val alpha = when (behavior.state) {
                BottomSheetBehavior.STATE_EXPANDED -> 1f
                BottomSheetBehavior.STATE_COLLAPSED -> 0f
                else -> -1f
            }
            updateFilterContentsAlpha(alpha)
        } else {
            filters.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so the initial opacity is applied on the first layout only,
                    // not on later ones.
                    view.removeOnLayoutChangeListener(this)

                    val alpha = when (behavior.state) {
                        BottomSheetBehavior.STATE_EXPANDED -> 1f
                        BottomSheetBehavior.STATE_COLLAPSED -> 0f
                        else -> -1f
                    }
                    updateFilterContentsAlpha(alpha)
                }
            })
        }

        // Reset and the arrow take clicks only while the header opacity is above zero, so fully
        // faded controls stop responding.
        headerAlpha.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                val alpha = headerAlpha.get()
                binding.filtersLabel.alpha = alpha
                binding.reset.alpha = alpha
                binding.collapseArrow.alpha = alpha
                binding.reset.isClickable = alpha > 0f
                binding.collapseArrow.isClickable = alpha > 0f
            }
        })
        // The clear shortcut follows the same rule, taking clicks only while its opacity is above
        // zero.
        descriptionAlpha.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                val alpha = descriptionAlpha.get()
                binding.filterDescriptionTags.alpha = alpha
                binding.clearFiltersShortcut.alpha = alpha
                binding.clearFiltersShortcut.isClickable = alpha > 0f
            }
        })
        recyclerviewAlpha.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                binding.calendarFilter.alpha = recyclerviewAlpha.get()
            }
        })
    }

    /**
     * Redraws decorators for the new selection. Only a selection sets the filter, so deselecting a
     * day leaves the filter as it was.
     */
    override fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
        widget.invalidateDecorators()
        if (selected) {
            // Builds a local-time calendar at midnight from the picked day's fields.
            viewModel.setFilter(GregorianCalendar(date.getYear(), date.getMonth(), date.getDay()))
        }
    }
}
