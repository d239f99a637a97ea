/*
 * Models an on-call group as received in JSON and answers who is on call on a given date. A group
 * holds shifts, each with a date range, a weekly schedule of OnCallDay entries and per-date
 * overrides. appendShiftsForDate picks, for each shift covering a date, the override for that date
 * or else the schedule entry for its weekday, and emits a cloned shift whose currentDay holds the
 * chosen hours. shiftsForDate and firstShiftForDate also look at the previous day for hours
 * running past midnight, and membersForDate resolves the member ids of those shifts to users and
 * sorts them.
 */
package com.bravilin.models.qliqconnect;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.web.GetContactInfoService;
import com.bravilin.utils.Log;
import com.bravilin.utils.TimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class OnCallGroup extends QliqGroup implements Serializable {
    private static final long serialVersionUID = 1;
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String TAG = QliqGroup.class.getSimpleName();

    /**
     * Group-level member list; the date lookups below take their members from shifts and
     * overrides, not from this list.
     */
    @SerializedName("members") public ArrayList<String> members;
    @SerializedName("parent_group") public QliqGroup parentGroup;
    @SerializedName("shifts") public ArrayList<OnCallShift> shifts;
    @SerializedName("status") public String status;
    @SerializedName("last_updated_epoch") public long lastUpdated;
    /**
     * Notes per member, searched by notesForUser.
     */
    @SerializedName("member_notes") public ArrayList<MemberNotes> memberNotes;

    /**
     * A shift runs from startDate to endDate (yyyy-MM-dd) and repeats weekly by its schedules
     * entries; an override replaces the schedule on its single date.
     */
    public static class OnCallShift implements Serializable {
        @SerializedName("backup_members") public ArrayList<String> backupMembers;
        @SerializedName("end_date") public String endDate;
        @SerializedName("name") public String name;
        @SerializedName("primary_members") public ArrayList<String> primaryMembers;
        @SerializedName("schedules") public ArrayList<OnCallDay> schedules;
        @SerializedName("start_date") public String startDate;
        @SerializedName("overrides") public ArrayList<OnCallOverride> overrides;
        /**
         * Set only on the copies built by appendShiftsForDate, to the hours chosen for the
         * requested date; being transient, neither Java serialization nor Gson's default settings
         * write it.
         */
        public transient OnCallDay currentDay;

        /**
         * Copies into new member and schedule lists with cloned days, so callers can set
         * currentDay or swap member lists without touching the group's own shift; overrides are
         * not carried over.
         */
        public OnCallShift clone() {
            OnCallShift shift = new OnCallShift();
            shift.name = name;
            shift.startDate = startDate;
            shift.endDate = endDate;

            shift.primaryMembers = new ArrayList<String>();
            for (String m : this.primaryMembers) {
                shift.primaryMembers.add(m);
            }

            shift.backupMembers = new ArrayList<String>();
            for (String m : this.backupMembers) {
                shift.backupMembers.add(m);
            }

            shift.schedules = new ArrayList<OnCallDay>();
            for (OnCallDay sch : this.schedules) {
                shift.schedules.add(sch.clone());
            }
            if (this.currentDay != null) {
                shift.currentDay = this.currentDay.clone();
            }
            return shift;
        }
    }

    /**
     * Links a member's qliq_id to that member's notes; see notesForUser.
     */
    public static class MemberNotes implements Serializable {
        @SerializedName("qliq_id") public String qliqId;
        @SerializedName("notes") public ArrayList<Note> notes;
    }

    public static class Note implements Serializable {
        @SerializedName("author") public String author;
        @SerializedName("note") public String note;
    }

    /**
     * Hours for one weekday, with weekDay expected as a US English three-letter abbreviation
     * ("Mon".."Sun") and times as zero-padded "HH:mm" strings, which lets the string comparisons
     * below order times correctly.
     */
    public static class OnCallDay implements Serializable {
        @SerializedName("enabled") public boolean enabled;
        @SerializedName("end_time") public String endTime;
        @SerializedName("start_time") public String startTime;
        @SerializedName("week_day") public String weekDay;

        public OnCallDay clone() {
            OnCallDay day = new OnCallDay();
            day.weekDay = this.weekDay;
            day.startTime = this.startTime;
            day.endTime = this.endTime;
            day.enabled = this.enabled;
            return day;
        }

        /**
         * Returns the next weekday's abbreviation, wrapping "Sun" to "Mon"; any other input yields
         * an empty string, which matches no weekday.
         */
        public static String incrementWeekDay(String weekDay) {
            if (TextUtils.equals(weekDay, "Mon")) {
                return "Tue";
            } else if (TextUtils.equals(weekDay, "Tue")) {
                return "Wed";
            } else if (TextUtils.equals(weekDay, "Wed")) {
                return "Thu";
            } else if (TextUtils.equals(weekDay, "Thu")) {
                return "Fri";
            } else if (TextUtils.equals(weekDay, "Fri")) {
                return "Sat";
            } else if (TextUtils.equals(weekDay, "Sat")) {
                return "Sun";
            } else if (TextUtils.equals(weekDay, "Sun")) {
                return "Mon";
            }

            return "";
        }

        /**
         * Maps Mon..Sun to 1..7 for sorting; unrecognised values give 0 and so sort before Monday.
         */
        public static int weekDayToInt(String weekDay) {
            if (TextUtils.equals(weekDay, "Mon")) {
                return 1;
            } else if (TextUtils.equals(weekDay, "Tue")) {
                return 2;
            } else if (TextUtils.equals(weekDay, "Wed")) {
                return 3;
            } else if (TextUtils.equals(weekDay, "Thu")) {
                return 4;
            } else if (TextUtils.equals(weekDay, "Fri")) {
                return 5;
            } else if (TextUtils.equals(weekDay, "Sat")) {
                return 6;
            } else if (TextUtils.equals(weekDay, "Sun")) {
                return 7;
            }

            return 0;
        }

        /**
         * Compares "HH:mm" strings: a start at or after the end means the hours cross midnight,
         * e.g. 20:00-08:00 gives true, and equal times such as 08:00-08:00 also count as crossing,
         * covering a full 24 hours.
         */
        public boolean endsOnNextDay() {
            return startTime.compareTo(endTime) >= 0;
        }

        /**
         * Excludes hours ending exactly at "00:00": 18:00-00:00 ends on the next day but covers no
         * time on it, so it is not treated as spilling over.
         */
        public boolean isOvernight() {
            return endsOnNextDay() && !TextUtils.equals(endTime, "00:00");
        }

        /**
         * Weekday on which the hours end, e.g. "Sat" with 22:00-06:00 gives "Sun".
         */
        public String endWeekDay() {
            return endsOnNextDay() ? incrementWeekDay(weekDay) : weekDay;
        }

        public boolean isActiveNow() {
            Calendar now = Calendar.getInstance();
            return isActiveAt(now);
        }

        /**
         * Parsing only "HH:mm" puts all three times on the same epoch day, so the Date comparisons
         * compare time of day alone. On weekDay it is active from startTime (inclusive) until
         * endTime, or until midnight when the hours cross it; on the following day an overnight
         * entry stays active up to and including endTime. Example: Mon 20:00-08:00 checked at Tue
         * 07:30 takes the second branch and returns true; at Tue 08:30 it returns false.
         */
        public boolean isActiveAt(Calendar calendar) {
            boolean active = false;
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // Locale.US keeps the "E" output as "Mon".."Sun" to match weekDay whatever the device
            // locale.
            SimpleDateFormat weekDayFormat = new SimpleDateFormat("E", Locale.US);
            String calWeekDay = weekDayFormat.format(calendar.getTime());

            try {
                // hour and minute are not zero-padded, e.g. "9:5"; SimpleDateFormat's default
                // lenient parsing still reads this as 09:05.
                Date time1 = format.parse(hour + ":" + minute);
                Date time2 = format.parse(startTime);
                Date time3 = format.parse(endTime);

                if (TextUtils.equals(weekDay, calWeekDay)) {
                    boolean afterStart = time1.after(time2) || time1.equals(time2);
                    if (endsOnNextDay()) {
                        return afterStart;
                    }else {
                        return afterStart && (time3.after(time1) || time3.equals(time1) || TextUtils.equals(startTime, endTime));
                    }
                } else if (isOvernight() && TextUtils.equals(endWeekDay(), calWeekDay)) {
                    return time3.after(time1) || time3.equals(time1);
                } else {
                    return active;
                }
            } catch (Throwable throwable) {
                // Any exception, such as a null or unparsable time, makes the day inactive rather
                // than failing the caller.
                throwable.printStackTrace();
                return false;
            }
        }

        /**
         * Tells whether endTime has already passed at the given moment, comparing "HH:mm" strings.
         * For hours within one day only the time is compared, not the weekday: 08:00-17:00 at
         * 17:30 gives true. For hours crossing midnight the comparison runs only when the moment
         * falls on endWeekDay, so Mon 20:00-08:00 gives true at Tue 09:00 but false at Mon 23:00.
         * Errors are logged and give false.
         */
        public boolean isPastDateTime(Calendar startDate) {
            try {
                boolean weekDateMath = false;
                if (endsOnNextDay()) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("E", Locale.US);
                    String startWeekDay = dateFormat.format(startDate.getTime());
                    // A moment on any other weekday, including the start day of hours ending at
                    // 00:00, is reported as not past.
                    if ((TextUtils.equals(endTime, "00:00") && TextUtils.equals(startWeekDay, weekDay)) || !TextUtils.equals(endWeekDay(), startWeekDay)) {
                        weekDateMath = false;
                    } else {
                        weekDateMath = true;
                    }
                } else {
                    weekDateMath = true;
                }

                if (weekDateMath) {
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
                    String pastTime = timeFormat.format(startDate.getTime());
                    // Strictly less: at exactly endTime the hours are not yet past.
                    if (endTime.compareTo(pastTime) < 0) {
                        return true;
                    }
                }
                return false;
            } catch (Throwable throwable) {
                Log.e("OnCallGroup", "Error occurred while calling OnCallDay.isPastDateTime: " + throwable.toString());
                return false;
            }
        }
    }

    /**
     * Replaces the weekly schedule of its shift on one date (yyyy-MM-dd); when enabled its hours
     * apply, and its member lists, when non-null, replace the shift's.
     */
    public static class OnCallOverride implements Serializable {
        @SerializedName("date") public String date;
        @SerializedName("end_time") public String endTime;
        @SerializedName("notes") public String notes;
        @SerializedName("start_time") public String startTime;
        @SerializedName("enabled") public boolean enabled;
        @SerializedName("primary_members") public ArrayList<String> primaryMembers;
        @SerializedName("backup_members") public ArrayList<String> backupMembers;
        /**
         * Parsed form of date, filled on first use by appendShiftsForDate and reused after that.
         */
        public Date mDate;
    }

    /**
     * Pairs a user with the hours (day) and role through which that user is on call for a date;
     * built by addMembersFromArray.
     */
    public static class OnCallMember extends QliqUser {
        public QliqUser user;
        public boolean isBackup;
        public OnCallDay day;

        public boolean isActiveAtTime() {
            return false;
        }
    }

    /**
     * Orders members: those active at the current clock time first, then by weekday number, then
     * by start time, then primaries before backups, then by display name. Activity comes from
     * isActiveNow, so it depends on the present moment, not on the date the list was built for.
     */
    private class OnCallMemberComparator implements Comparator<OnCallMember> {
        @Override
        public int compare(OnCallMember lhs, OnCallMember rhs) {
            boolean isLhsActive = lhs.day.isActiveNow();
            boolean isRhsActive = rhs.day.isActiveNow();
            if (isLhsActive && !isRhsActive) {
                return -1;
            } else if (!isLhsActive && isRhsActive) {
                return 1;
            } else {
                int lhsWeekDay = OnCallDay.weekDayToInt(lhs.day.weekDay);
                int rhsWeekDay = OnCallDay.weekDayToInt(rhs.day.weekDay);
                if (lhsWeekDay < rhsWeekDay) {
                    return -1;
                } else if (lhsWeekDay > rhsWeekDay) {
                    return 1;
                } else {
                    // Zero-padded "HH:mm" strings order the same way as the times, so a plain
                    // string comparison suffices.
                    int res = lhs.day.startTime.compareTo(rhs.day.startTime);
                    if (res == 0) {
                        // if day is same then sort by primary first then secondary
                        if (!lhs.isBackup && rhs.isBackup) {
                            res = -1;
                        } else if (lhs.isBackup && !rhs.isBackup) {
                            res = 1;
                        } else {
                            // if primary/secondary status is same then sort by name
                            res = lhs.user.getDisplayName().compareTo(rhs.user.getDisplayName());
                        }
                    }

                    return res;
                }
            }
        }
    }

    /**
     * Wraps override hours in an OnCallDay so the OnCallDay time logic applies to them; weekDay
     * comes from the date itself because an override has none.
     */
    private static OnCallDay overrideToDay(OnCallOverride override, String weekDay) {
        OnCallDay day = new OnCallDay();
        day.enabled = override.enabled;
        day.startTime = override.startTime;
        day.endTime = override.endTime;
        day.weekDay = weekDay;
        return day;
    }

    private static boolean isOvernightDay(OnCallDay day) {
        return day.startTime.compareTo(day.endTime) >= 0;
    }

    /**
     * For each shift whose date range holds calendar, an override dated that day decides alone;
     * otherwise the first schedule entry with the same weekday does. A disabled override or a
     * disabled schedule entry adds nothing. onlyOvernight keeps only hours that spill into the
     * next day, and firstOne stops after the first shift added. Results are appended to the shifts
     * parameter, which shadows the field of the same name.
     */
    private void appendShiftsForDate(Calendar calendar, boolean onlyOvernight, ArrayList<OnCallShift> shifts, boolean firstOne) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("E", Locale.US);
        String weekDay = dateFormat.format(calendar.getTime());
        boolean appendOne;
        OnCallDay effectiveDay;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        Calendar overrideDate = Calendar.getInstance();

        for(OnCallShift shift : this.shifts) {
            try {
                Date startDate1 = sdf.parse(shift.startDate);
                Date endDate1 = sdf.parse(shift.endDate);
                startDate.setTime(startDate1);
                endDate.setTime(endDate1);

                // Shift dates parse to local midnight, so a midnight calendar on startDate or
                // endDate counts as inside; a calendar with a later time on endDate falls after it
                // and is excluded.
                if (!calendar.before(startDate) && !calendar.after(endDate)) {
                    appendOne = false;
                    for (OnCallOverride over : shift.overrides) {
                        if (over.mDate == null) {
                            over.mDate = sdf.parse(over.date);
                        }
                        overrideDate.setTime(over.mDate);
                        if (TimeUtils.isSameDay(calendar, overrideDate)) {
                            // Set before enabled is checked: a disabled override on this date
                            // still blocks the schedule fallback below, taking the shift off call
                            // that day.
                            appendOne = true;
                            if (over.enabled) {
                                OnCallDay override = overrideToDay(over, weekDay);
                                effectiveDay = null;
                                if (onlyOvernight) {
                                    if (override.isOvernight()) {
                                        effectiveDay = override;
                                    }
                                } else {
                                    effectiveDay = override;
                                }

                                if (effectiveDay != null) {
                                    // Cloning leaves the group's own shift untouched when
                                    // currentDay and the member lists are changed.
                                    OnCallShift newShift = shift.clone();
                                    newShift.currentDay = effectiveDay.clone();
                                    // When present, the copy takes the override's member lists
                                    // themselves, not copies of them.
                                    if (over.primaryMembers != null) {
                                        newShift.primaryMembers = over.primaryMembers;
                                    }
                                    if (over.backupMembers != null) {
                                        newShift.backupMembers = over.backupMembers;
                                    }
                                    shifts.add(newShift);
                                    if (firstOne) {
                                        return;
                                    }
                                }

                                // Only the first override dated this day is considered.
                                break;
                            }
                        }

                        if (appendOne) {
                            break;
                        }
                    }

                    // No override for this date, so the weekly schedule decides.
                    if (!appendOne) {
                        for(OnCallDay day : shift.schedules) {
                            if (weekDay.equals(day.weekDay)) {
                                appendOne = false;
                                effectiveDay = null;
                                if (day.enabled) {
                                    if (onlyOvernight) {
                                        if (day.isOvernight()) {
                                            appendOne = true;
                                            effectiveDay = day;
                                        }
                                    } else {
                                        appendOne = true;
                                        effectiveDay = day;
                                    }
                                }

                                if (appendOne) {
                                    OnCallShift newShift = shift.clone();
                                    newShift.currentDay = effectiveDay.clone();
                                    shifts.add(newShift);
                                    if (firstOne) {
                                        return;
                                    }
                                }
                                // Only the first schedule entry with this weekday is used, whether
                                // or not it added a shift.
                                break;
                            }
                        }
                    }
                }
            } catch (Throwable throwable) {
                // A parse error or other failure skips this shift only; later shifts are still
                // checked.
                Log.e("OnCallGroup", "Error occurred while getting shiftsForDate: " + throwable.toString());
            }
        }
    }

    /**
     * Collects every shift with hours on the date, then adds overnight hours from the previous day
     * that run into it; e.g. for a Tuesday, Monday 20:00-08:00 is included.
     */
    private ArrayList<OnCallShift> shiftsForDate(Calendar calendar) {
        ArrayList<OnCallShift> shifts = new ArrayList();
        appendShiftsForDate(calendar, false, shifts, false);

        // Cloned so the caller's calendar is not moved back a day.
        Calendar todayCal = (Calendar)calendar.clone();
        todayCal.add(Calendar.DAY_OF_MONTH, -1);
        appendShiftsForDate(todayCal, true, shifts, false);

        return shifts;
    }

    /**
     * Returns the first shift with hours starting on the date, or failing that the first overnight
     * one from the previous day, or null when there is neither.
     */
    public OnCallShift firstShiftForDate(Calendar calendar) {
        ArrayList<OnCallShift> shifts = new ArrayList();
        appendShiftsForDate(calendar, false, shifts, true);
        if (shifts.size() > 0) {
            return shifts.get(0);
        }

        Calendar todayCal = (Calendar)calendar.clone();
        todayCal.add(Calendar.DAY_OF_MONTH, -1);
        appendShiftsForDate(todayCal, true, shifts, true);
        if (shifts.size() > 0) {
            return shifts.get(0);
        }

        return null;
    }

    /**
     * Resolves each id to a user, first from the local database and then from the server; ids that
     * resolve to no user are logged and skipped. Each user found is tagged with its role in
     * taxonomyCode and with its shift, which changes the QliqUser object returned by the lookup.
     */
    private void addMembersFromArray(Context context, ArrayList<String> from, OnCallShift shift, boolean isBackup, ArrayList<OnCallMember> members) {
        for(String m : from) {
            OnCallMember member = null;

            QliqUser user = QliqUserDAO.getUserWithId(m, false);
            if (user == null) {
                Log.e(TAG, "OnCall group contact not found, trying to get from server: " + m);
                try {
                    user = new GetContactInfoService(context).getContactById(m);
                } catch (Throwable err) {
                    Log.e(TAG, "Error occurred while getting contact " + m + ": " + err.toString());
                }
            }

            if (user != null) {
                member = new OnCallMember();
                member.user = user;
                member.day = shift.currentDay;
                member.isBackup = isBackup;
                user.taxonomyCode = isBackup ? "backup" : "primary";
                user.shift = shift;
                members.add(member);
            } else {
                Log.e(TAG, "OnCall group contact not found: " + m);
            }
        }
    }


    /**
     * month is zero-based as in GregorianCalendar, so 0 is January. The primaries, then the
     * backups, of each shift from shiftsForDate become members, sorted by OnCallMemberComparator;
     * a user on two shifts appears twice.
     */
    public ArrayList<OnCallMember> membersForDate(Context context, int year, int month, int day) {
        ArrayList<OnCallMember> members = new ArrayList();
        Calendar calendar = new GregorianCalendar(year, month, day);
        ArrayList<OnCallShift> shifts = shiftsForDate(calendar);
        boolean isToday = TimeUtils.isToday(calendar);
        Calendar date2 = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        Log.i(TAG, "membersForDate: " + sdf.format(calendar.getTime()));
        Log.i(TAG, "membersForDate2: " + year + "-" + (month + 1) + "-" + day + " today=" + isToday);

        for(OnCallShift shift : shifts) {
            addMembersFromArray(context, shift.primaryMembers, shift, false, members);
            addMembersFromArray(context, shift.backupMembers, shift, true, members);
        }

        Collections.sort(members, new OnCallMemberComparator());
        return members;
    }

    /**
     * Gathers non-empty notes from overrides dated on the given day (month zero-based) in shifts
     * covering it, whether enabled or not; the returned notes carry no author. A shift that fails
     * to parse is logged and skipped.
     */
    public ArrayList<Note> notesForDate(int year, int month, int day) {
        Calendar calendar = new GregorianCalendar(year, month, day);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        Log.i(TAG, "notesForDate1: " + sdf.format(calendar.getTime()));
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        Calendar overrideDate = Calendar.getInstance();
        ArrayList<Note> notes = new ArrayList();

        for(OnCallShift shift : shifts) {
            try {
                Date startDate1 = sdf.parse(shift.startDate);
                Date endDate1 = sdf.parse(shift.endDate);
                startDate.setTime(startDate1);
                endDate.setTime(endDate1);
                if (!calendar.before(startDate) && !calendar.after(endDate)) {
                    for(OnCallOverride over : shift.overrides) {
                        overrideDate.setTime(sdf.parse(over.date));
                        if (TimeUtils.isSameDay(calendar, overrideDate) && !TextUtils.isEmpty(over.notes)) {
                            Note note = new Note();
                            note.note = over.notes;
                            notes.add(note);
                        }
                    }
                }
            } catch (Throwable throwable) {
                Log.e("OnCallGroup", "Error occurred while getting notesForDate: " + throwable.toString());
            }
        }

        return notes;
    }

    /**
     * Returns the stored notes list of the first entry whose qliqId matches, not a copy, so
     * changes to it change the group; returns a new empty list when nothing matches or there are
     * no member notes.
     */
    public ArrayList<Note> notesForUser(String qliqId) {
        if (this.memberNotes != null) {
            for(MemberNotes mn : this.memberNotes) {
                if (mn.qliqId.equals(qliqId)) {
                    return mn.notes;
                }
            }
        }

        return new ArrayList<>();
    }
}
