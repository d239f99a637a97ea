/*
 * Shows the members of one contact group in a list, loading them through a background cursor
 * loader whose query depends on the group's type. For on-call groups it adds a calendar header,
 * and the selected day decides which shift members are listed. The group, edit flag and
 * preselected recipients come from the bundle built by newInstance and are read in
 * onActivityCreated, which then runs initListView, initGroupDetail and loadList in that order.
 * Editing a local list or the favorites opens a selection screen for a result, and the returned
 * recipients are diffed against mOldSelectRecipients and written through the DAOs on a background
 * task. Local broadcasts reload the list after a short delay, and pausing clears the stored
 * new-contact or invite counters.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.loader.content.Loader;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.CalendarUtils;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.content.AbstractCursorLoader;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.ContactGroup;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.models.qliqconnect.OnCallGroup;
import com.bravilin.models.qliqconnect.OnCallGroup.OnCallMember;
import com.bravilin.models.qliqconnect.OnCallGroups;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.ContactDAO;
import com.bravilin.services.db.ContactGroupDAO;
import com.bravilin.services.db.LocalListDAO;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.web.GetAllOnCallGroupsService;
import com.bravilin.sip.service.Credentials;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.common.main.Session;
import com.bravilin.ui.qliqconnect.ContactDetailsActivity;
import com.bravilin.ui.qliqconnect.ContactsListActivity;
import com.bravilin.ui.qliqconnect.ContactsSelectedListActivity;
import com.bravilin.ui.qliqconnect.NotesDetailActivity;
import com.bravilin.ui.qliqconnect.SettingsActivity;
import com.bravilin.ui.qliqconnect.adapters.ContactsListAdapter;
import com.bravilin.ui.qliqconnect.misc.CurrentDateDecorator;
import com.bravilin.ui.qliqconnect.misc.EventDecorator;
import com.bravilin.utils.AvatarLetterUtils;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.PreferenceUtils;
import com.bravilin.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Contain list of {@link Contact} and {@link ContactGroup}. It display all contacts or contacts
 * it group and on parameter {@link #mEditMode} allow to edit this list.
 */
public class ContactsListFragment extends BaseListFragment
    implements AdapterView.OnItemClickListener, androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>, OnDateSelectedListener, OnMonthChangedListener {

    private static final String TAG = ContactsListFragment.class.getSimpleName();

    /**
     * Month calendar shown only for on-call groups; it lives inside mHeaderViewWithGroup and
     * reports day and month changes back to this fragment.
     */
    private MaterialCalendarView mHeaderCalendar;

    protected ListView mListView;
    private ContactsListAdapter mListAdapter;

    /**
     * Group being shown, read from arguments or saved state; most methods dereference it after
     * onActivityCreated, and its type picks both the header layout and the loader query.
     */
    private ContactGroup mContactGroup;
    /**
     * True while the membership selector is, or is about to be, open for a local list or the
     * favorites; it is passed into each new loader, which changes the query for those two types.
     */
    private boolean mEditMode;
    private View mHeaderTitle;
    private View mOnCallNotesPerDay;

    protected static final String contactGroupBundleKey = "contact_group";
    protected static final String editModeBundleKey = "EditMode";
    protected static final String showStepEditBundleKey = "ShowStepEdit";
    protected static final String recipientsBundleKey = "ItemsSelected";
    public static final int REQUEST_CODE_ADD_FOR_USER = 10;

    private View mHeaderViewWithGroup;
    /**
     * Members as they were before an edit, used as the baseline when diffing the recipients
     * returned by the selector; it is filled from the arguments first and refilled from the
     * adapter when an edit starts.
     */
    private List<IRecipient> mOldSelectRecipients = new ArrayList<>();
    private MenuItem mEditModeView;
    private ProgressDialog mProgress;
    /**
     * Set only by newInstance when it is called with editMode true, so the first edit opens the
     * selector with the recipients from the arguments instead of the adapter's current rows; it is
     * cleared after one use.
     */
    private boolean mShowStepEdit;

    private TextView mContactsHeader;
    /**
     * Selected day for the on-call view; the header text, the notes button, the calendar event
     * scan and every new loader read it.
     */
    private Calendar mCurrentDay = GregorianCalendar.getInstance();
    /**
     * Marks calendar days that have on-call members; the set of days is replaced each time
     * loadCalendarEvents finishes.
     */
    private EventDecorator mEventDecorator;

    /**
     * Listens for group-change and user-modified broadcasts, which onActivityCreated registers and
     * onDestroyView unregisters.
     */
    private final BroadcastReceiver mContactGroupReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Does nothing once the fragment is detached or the activity is finishing, so the
            // delayed work below never starts against a dead view.
            if (getActivity() == null
                || getActivity().isFinishing()
                || !isAdded()
                || !Session.getInstance().isSessionStarted()
                || intent == null)
                return;
            // The "oncall" extra tells whether the change concerns on-call schedules; without it
            // only the member list is reloaded.
            final boolean isOnCallFired = intent.getBooleanExtra("oncall", false);

            final Handler handler = new Handler();
            // The reload waits one second; after that delay the same state is not rechecked before
            // loadList runs.
            handler.postDelayed(() -> {
                try {
                    if (isOnCallFired) {
                        // Rewinds a copy to day 1 so the event scan covers the month of the
                        // selected day; mCurrentDay itself stays unchanged.
                        Calendar temp = (Calendar) mCurrentDay.clone();
                        temp.set(Calendar.DAY_OF_MONTH, 1);
                        loadCalendarEvents(temp, false);

                        // The preference flag is cleared before the service is enqueued, so later
                        // broadcasts trigger no further fetch until something sets the flag again.
                        if (QliqPreferences.isReloadOnCallGroups()) {
                            QliqPreferences.setReloadOnCallGroups(false);
                            new GetAllOnCallGroupsService(getActivity().getApplicationContext()).enqueue(null);
                        }
                    }

                    loadList();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }, 1000);
        }
    };

    /**
     * Reloads the list on presence broadcasts, 300 ms after they arrive, so member rows show
     * current presence.
     */
    private final BroadcastReceiver mPresenceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (getActivity() == null
                || getActivity().isFinishing()
                || !isAdded()
                || !Session.getInstance().isSessionStarted())
                return;

            final Handler handler = new Handler();

            handler.postDelayed(() -> {
                try {
                    loadList();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }, 300);
        }
    };


    /**
     * Linear search using equals; the diffs in saveLocalList and saveFavorites call it once per
     * recipient, so they cost old size times new size comparisons.
     */
    private static boolean existRecipient(IRecipient recipient, List<IRecipient> list) {
        for (IRecipient rec : list) {
            if (rec.equals(recipient)) return true;
        }
        return false;
    }

    private ContactsListAdapter getSearchAdapter() {
        return (mListAdapter);
    }

    /**
     * The field is set to null only when the dialog was showing and dismissed; any error during
     * dismissal is logged and not rethrown.
     */
    private void hideProgressDialog() {
        try {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Registers the decorators and listeners, selects mCurrentDay and then scans that month for
     * events with select true; when the scan finishes, onDateSelected runs and restarts the
     * loader, which is how an on-call group's list gets its first load.
     */
    private void initCalendar() {
        mEventDecorator = new EventDecorator(Color.GRAY, new ArrayList<>());
        mHeaderCalendar.addDecorators(new CurrentDateDecorator(), mEventDecorator);
        mHeaderCalendar.setOnDateChangedListener(this);
        mHeaderCalendar.setOnMonthChangedListener(this);
        mHeaderCalendar.setShowOtherDates(7);
        mHeaderCalendar.clearSelection();
        mHeaderCalendar.setSelectedDate(mCurrentDay);
        updateGroupsHeader();
        Calendar temp = (Calendar) mCurrentDay.clone();
        temp.set(Calendar.DAY_OF_MONTH, 1);
        loadCalendarEvents(temp, true);
    }

    /**
     * The header starts hidden and is shown only for a specific group with a list view present;
     * the all-contacts view never gets one.
     */
    private void initGroupDetail() {
        // create header info view
        mHeaderViewWithGroup.setVisibility(View.GONE);

        if (mContactGroup == null || mListView == null || mContactGroup.type == ContactGroup.ContactGroupType.AllContacts) {
            return;
        }
        mHeaderViewWithGroup.setVisibility(View.VISIBLE);

        // Non on-call groups show the plain title, while on-call groups swap it for the calendar
        // and set it up.
        if (mContactGroup.type != ContactGroup.ContactGroupType.OnCallGroup) {
            mHeaderTitle.setVisibility(View.VISIBLE);
            mHeaderCalendar.setVisibility(View.GONE);
        } else {
            mHeaderTitle.setVisibility(View.GONE);
            mHeaderCalendar.setVisibility(View.VISIBLE);
            initCalendar();
        }
        // The on-call header scrolls with the list as a list header, added only when no header
        // exists yet; other groups place it in the fixed headerPanel above the list instead.
        if (mContactGroup.type == ContactGroup.ContactGroupType.OnCallGroup) {
            if (mListView.getHeaderViewsCount() == 0)
                mListView.addHeaderView(mHeaderViewWithGroup);
        } else {
            FrameLayout headerPanel = getView().findViewById(R.id.headerPanel);
            headerPanel.addView(mHeaderViewWithGroup);
        }
        TextView groupName = mHeaderViewWithGroup.findViewById(R.id.group_name);
        if (groupName != null) {
            groupName.setText(mContactGroup.name);
        }


        // The click listener is cleared so the group avatar in the header is not clickable.
        ImageView avatar = mHeaderViewWithGroup.findViewById(R.id.icon_avatar);
        avatar.setOnClickListener(null);
        AvatarLetterUtils.setContactGroupAvatar(avatar, mContactGroup);
    }

    /**
     * A date counts as an event only when the group's first shift for that date has at least one
     * primary or backup member; a null group or a missing shift gives false.
     */
    private boolean isEventForDate(OnCallGroup onCallGroup, Calendar calendar) {
        boolean isEvent = false;
        if (onCallGroup != null) {
            OnCallGroup.OnCallShift onCallShift = onCallGroup.firstShiftForDate(calendar);
            if (onCallShift != null) {
                if (onCallShift.primaryMembers.size() + onCallShift.backupMembers.size() > 0) { // If exist on-call users
                    isEvent = true;
                }
            }
        }
        return isEvent;
    }

    private boolean isOnCallGroup() {
        return (mContactGroup != null && mContactGroup.type == ContactGroup.ContactGroupType.OnCallGroup);
    }

    /**
     * Scans a 58-day window for days with on-call members and marks them on the calendar; select
     * also re-selects mCurrentDay afterwards, which reloads the list.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadCalendarEvents(Calendar calendarMonth, final boolean select) {
        // Copies only the date fields into a new calendar, so the background loop can advance
        // startDate without touching the caller's calendar.
        final Calendar startDate = new GregorianCalendar(calendarMonth.get(Calendar.YEAR), calendarMonth.get(Calendar.MONTH), calendarMonth.get(Calendar.DAY_OF_MONTH));

        new AsyncTask<Void, Void, ArrayList<CalendarDay>>() {

            @Override
            protected ArrayList<CalendarDay> doInBackground(Void... params) {
                ArrayList<CalendarDay> arrayList = new ArrayList<>();
                try {
                    OnCallGroups onCallGroups = QliqGroupDAO.getOnCallGroups();
                    OnCallGroup onCallGroup = null;
                    if (onCallGroups != null && onCallGroups.message != null && onCallGroups.message.groups != null) {
                        for (OnCallGroup item : onCallGroups.message.groups) {
                            // Picks the schedule whose qliqId matches the shown group's id; when
                            // nothing matches, onCallGroup stays null and every date in the scan
                            // reports no event.
                            if (item.qliqId.equals(mContactGroup.id)) {
                                onCallGroup = item;
                                break;
                            }
                        }
                    }

                    // The window starts 14 days before calendarMonth and runs 58 days. For day 1
                    // of a month after a 30-day month, it begins on day 17 of that month and
                    // reaches past the shown month into the next one, covering days outside the
                    // month that the calendar may also show.
                    int rangeIndex = -14;
                    int countEvents = 58;
                    Log.i(TAG, "isEventForDate [in]");

                    startDate.add(Calendar.DATE, rangeIndex);
                    for (int i = 0; i < countEvents; i++) {
                        if (isEventForDate(onCallGroup, startDate)) {
                            CalendarDay day = CalendarDay.from(startDate);
                            arrayList.add(day);
                        }
                        startDate.add(Calendar.DATE, 1);
                    }
                    Log.i(TAG, "isEventForDate [out]");
                } catch (Throwable e) {
                    // Any failure is only logged, and the days found so far are still returned and
                    // drawn.
                    Log.e(TAG, e.toString());
                }
                return arrayList;
            }

            @Override
            protected void onPostExecute(ArrayList<CalendarDay> calendarDays) {
                // The result is dropped if the fragment was detached or its views released while
                // the task ran.
                if (!isAdded() || mEventDecorator == null || mHeaderCalendar == null || getActivity() == null)
                    return;

                mEventDecorator.setDates(calendarDays);
                mHeaderCalendar.invalidateDecorators();

                if (select) {
                    // Passes a CalendarDay built from a clone of mCurrentDay, so reselecting the
                    // current day rebuilds the header and restarts the loader.
                    onDateSelected(ContactsListFragment.this.mHeaderCalendar, CalendarDay.from((Calendar) mCurrentDay.clone()), true);
                }
            }
        }.execute(null, null, null);

    }

    /**
     * Builds the arguments bundle read by initMembersFromBundle; an editMode of true also sets the
     * show-step flag, so editing starts with the given recipients.
     */
    public static ContactsListFragment newInstance(ContactGroup group, List<IRecipient> selectRecipients, boolean editMode) {
        ContactsListFragment result = new ContactsListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(contactGroupBundleKey, group);
        arguments.putBoolean(editModeBundleKey, editMode);
        if (editMode)
            arguments.putBoolean(showStepEditBundleKey, true);
        BaseActivityUtils.putRecipientsToBundle(selectRecipients, recipientsBundleKey, arguments);
        result.setArguments(arguments);
        return result;
    }

    /**
     * True when at least one non-deleted member's day is active at this moment; null or empty
     * lists give false. getContactsForDate uses it to decide on the placeholder row.
     */
    private static boolean onCallUsersInCurrentTime(List<OnCallMember> users) {
        if (users != null && users.size() > 0) {
            for (OnCallMember member : users) {
                if (!TextUtils.equals(member.user.status, "deleted")) {
                    if(member.day.isActiveNow())
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears the badge data for the shown group. For a user group, the number of stored new
     * entries is subtracted from new_contacts_count: a total of 5 and 2 entries leaves 3. If the
     * result would go below zero, the counter and broadcast are skipped, but the stored set is
     * still emptied.
     */
    private void resetNewContacts() {
        //Delete unread notifications for Pending Invitations and New Contacts
        if (mContactGroup.type.equals(ContactGroup.ContactGroupType.UserGroup)) {
            Set<String> values = PreferenceUtils.getStringSet(getActivity(), mContactGroup.name);
            int countOld = values.size();
            if (countOld != 0) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                int countTotal = preferences.getInt("new_contacts_count", 0);
                countTotal -= countOld;
                if (countTotal >= 0) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("new_contacts_count", countTotal);
                    editor.apply();
                    QliqApplication.sendLocalBroadcast(new Intent("com.bravilin.ACTION_CONTACT_GROUP_CHANGED"));
                }
                PreferenceUtils.putStringSet(getActivity(), mContactGroup.name, Collections.<String>emptySet());
            }

        } else if (mContactGroup.type.equals(ContactGroup.ContactGroupType.AllContacts)) {
            // For all contacts, every group of the current user has its stored set emptied, and
            // the counter is reset to 0 outright instead of being decremented; nothing happens
            // when no own user is stored.
            QliqUser user = QliqUserDAO.getMyUser();
            if (user != null) {
                List<QliqGroup> groups = QliqGroupDAO.getGroupsOfUser(user.qliqId);
                for (QliqGroup item : groups) {
                    Set<String> value = PreferenceUtils.getStringSet(getActivity(), item.name);
                    if (value.size() > 0) {
                        PreferenceUtils.putStringSet(getActivity(), item.name, Collections.<String>emptySet());
                    }
                }
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("new_contacts_count", 0);
                editor.apply();
                QliqApplication.sendLocalBroadcast(new Intent("com.bravilin.ACTION_CONTACT_GROUP_CHANGED"));
            }

        } else if (mContactGroup.type.equals(ContactGroup.ContactGroupType.PendingInvitations)) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("new_invite_count", 0);
            editor.apply();
            QliqApplication.sendLocalBroadcast(new Intent("com.bravilin.ACTION_CONTACT_GROUP_CHANGED"));
        }


    }


    /**
     * Writes the favorites change as a diff: recipients only in the old list are removed by
     * contactId, and those only in the new list are saved, so old A,B and new B,C removes A and
     * saves C. Entries that are not QliqUser are ignored, and any failure stops the rest and is
     * only logged.
     */
    public static void saveFavorites(List<IRecipient> oldRecipients, List<IRecipient> newRecipients) {
        try {
            for (IRecipient iRecipient : oldRecipients) {
                if (!existRecipient(iRecipient, newRecipients) && iRecipient instanceof QliqUser) {
                    long contactId = ((QliqUser) iRecipient).contactId;
                    ContactDAO.removeFavoriteContactById(contactId);
                }
            }
            for (IRecipient iRecipient : newRecipients) {
                if (!existRecipient(iRecipient, oldRecipients) && iRecipient instanceof QliqUser) {
                    ContactDAO.saveFavoriteContact((QliqUser) iRecipient);
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void saveLocalList(final List<IRecipient> newRecipients) {
        showProgressDialog();

        new AsyncTask<Void, Void, Contact>() {

            @Override
            protected Contact doInBackground(Void... params) {
                try {
                    for (IRecipient recipient : mOldSelectRecipients) {
                        if (!existRecipient(recipient, newRecipients)) {
                            if (recipient instanceof QliqUser) {
                                LocalListDAO.removeContactFromList(((QliqUser) recipient).contactId, mContactGroup);
                            }
                        }
                    }
                    for (IRecipient recipient : newRecipients) {
                        if (!existRecipient(recipient, mOldSelectRecipients)) {
                            if (recipient instanceof QliqUser) {
                                LocalListDAO.addContactToList(((QliqUser) recipient).contactId, mContactGroup);
                            }
                        }
                    }
                } catch (Throwable e) {
                    Log.e(TAG, e.toString());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Contact contact) {
                // Edit mode is left even when the fragment has been detached; the baseline is
                // cleared and the list reloaded only while it is still added.
                mEditMode = false;
                if (isAdded()) {
                    mOldSelectRecipients.clear();
                    updateUi();
                    loadList();
                    hideProgressDialog();
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Refills the baseline from every row the adapter currently holds, each cast to Contact and
     * stored as an IRecipient.
     */
    private void setOldSelectRecipients() {
        mOldSelectRecipients.clear();
        if (mListAdapter != null) {
            for (int i = 0; i < mListAdapter.getCount(); i++) {
                Contact contact = (Contact) mListAdapter.getItem(i);
                mOldSelectRecipients.add((IRecipient) contact);
            }
        }
    }

    private void showProgressDialog() {
        mProgress = new ProgressDialog(getActivity());
        mProgress.setMessage(getString(R.string.please_wait));
        mProgress.setCancelable(false);

        mProgress.show();
    }

    /**
     * Today's header uses the pattern month, day, year, while other days also get the weekday name
     * in front; both use US month names and go into different string templates.
     */
    private void updateGroupsHeader() {
        String header;
        if (TimeUtils.isToday(mCurrentDay)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
            String formatDate = dateFormat.format(mCurrentDay.getTime());
            header = QliqApplication.getApp().getString(R.string.oncall_list_today, formatDate);
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US);
            String formatDate = dateFormat.format(mCurrentDay.getTime());
            header = QliqApplication.getApp().getString(R.string.oncall_list, formatDate);
        }
        mContactsHeader.setText(header);
    }

    /**
     * Returns early until the adapter exists. The edit item is shown for local lists and all
     * contacts, while on-call groups get the on-call title and the group name as the right-hand
     * title, which the notes button later reads back.
     */
    private void updateUi() {
        if (mListAdapter == null) return;

        ((BaseActivity) getActivity()).setTitleText(getString(R.string.group_info_title));
        if (mContactGroup != null && mContactGroup.type == ContactGroup.ContactGroupType.LocalList) {
            if (mEditModeView != null) {
                mEditModeView.setVisible(true);
                mEditModeView.setTitle(getString(R.string.edit));
            }
        } else if (mContactGroup != null && mContactGroup.type == ContactGroup.ContactGroupType.AllContacts) {
            if (mEditModeView != null) {
                mEditModeView.setVisible(true);
                mEditModeView.setTitle(getString(R.string.edit));
            }
        } else if(mContactGroup != null && isOnCallGroup()) {
            ((BaseActivity) getActivity()).setTitleText(getString(R.string.group_filters_oncall));
            ((BaseActivity) getActivity()).setRightTitleText(mContactGroup.name);
        }
    }

    /**
     * The adapter is created only once, so later calls keep the existing rows; it needs
     * mContactGroup to be set, because it reads the group id for the on-call mode.
     */
    protected void initListView() {
        mListView.setOnItemClickListener(this);
        mListView.setTextFilterEnabled(true);

        if (getActivity() == null || getActivity().isFinishing() || !isAdded())
            return;

        if (getSearchAdapter() == null) {
            mListAdapter = new ContactsListAdapter(getActivity(), null);
            mListAdapter.mOnCallView = isOnCallGroup();
            mListAdapter.mOnCallGroupId = mContactGroup.id;
        }
    }

    /**
     * Used both for the initial arguments and for saved state; saved state holds no show-step
     * flag, so after a restore it is false.
     */
    protected void initMembersFromBundle(Bundle arguments) {
        mContactGroup = (ContactGroup) arguments.getSerializable(contactGroupBundleKey);
        mEditMode = arguments.getBoolean(editModeBundleKey, false);
        mShowStepEdit = arguments.getBoolean(showStepEditBundleKey, false);
        mOldSelectRecipients = BaseActivityUtils.getRecipientsFromBundle(arguments, recipientsBundleKey);
    }

    @Override
    protected int getLoaderId() {
        return 7;
    }

    /**
     * Restarts the loader instead of reusing it, so a fresh ContactListCursorLoader captures the
     * current query, edit mode and selected day; without a started session nothing loads.
     */
    protected void loadList() {
        if (Session.getInstance().isSessionStarted()) {
            getActivity().getSupportLoaderManager().restartLoader(getLoaderId(), null, this);
        } else {
            Log.e(TAG, "invalid session");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Skips all setup when the activity is already finishing, so the receivers are not
        // registered in that case.
        if (getActivity().isFinishing())
            return;

        // Saved state wins over the arguments, so a recreated fragment keeps its edit mode and
        // baseline.
        initMembersFromBundle(savedInstanceState == null ? getArguments() : savedInstanceState);

        setHasOptionsMenu(true);

        if (mEditMode) {
            setEditMode(true);
        }

        initListView();
        initGroupDetail();
        mListView.setAdapter(mListAdapter);

        // On-call groups skip the direct load here, because initCalendar's event scan selects the
        // day and starts the loader when it finishes.
        if (mContactGroup.type != ContactGroup.ContactGroupType.OnCallGroup) {
            loadList();
        }

        // Register broadcast receiver
        IntentFilter filter = new IntentFilter("com.bravilin.ACTION_CONTACT_GROUP_CHANGED");
        filter.addAction("USER_MODIFIED_BROADCAST");
        QliqApplication.registerLocalReceiver(mContactGroupReceiver, filter);
        QliqApplication.registerLocalReceiver(mPresenceReceiver, new IntentFilter("com.bravilin.ACTION_PRESENCE_CHANGED"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the selector is handled; for any other result, edit mode is
        // left as it is.
        if (requestCode == REQUEST_CODE_ADD_FOR_USER && resultCode == Activity.RESULT_OK) {
            if (mContactGroup != null && mContactGroup.type == ContactGroup.ContactGroupType.LocalList) {
                List<IRecipient> selectedRecipients = BaseActivityUtils.getRecipientsFromIntent(data, ContactsListFragment.recipientsBundleKey);
                saveLocalList(selectedRecipients);
            } else if (mContactGroup != null && mContactGroup.type == ContactGroup.ContactGroupType.AllContacts) {
                List<IRecipient> selectedRecipients = BaseActivityUtils.getRecipientsFromIntent(data, ContactsListFragment.recipientsBundleKey);
                // Favorites return straight after starting the save, because that task finishes
                // the whole activity when done; setEditMode and updateUi are not reached.
                saveFavorites(selectedRecipients);
                return;
            }
            setEditMode(false);
        }
        updateUi();
    }

    public boolean onBackPressed() {
        if (mEditMode) {
            setEditMode(false);
            return true;
        }
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loading view appears only when the list is empty, so a reload over existing rows
        // keeps them visible.
        if (mListAdapter.getCount() == 0) {
            showLoadingView();
        }

        getSearchAdapter().setLoadData(true);

        // The loader gets its own calendar instance carrying mCurrentDay's date, so it stays tied
        // to the day that was selected when it was created.
        Calendar endDay = CalendarUtils.getInstance();
        CalendarUtils.copyDateTo(mCurrentDay, endDay);
        return loader = new ContactListCursorLoader(getActivity(), mQuery,
                mContactGroup, mEditMode, endDay, mListAdapter);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.base_fragment__list, container, false);

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // The header is inflated without a parent here; initGroupDetail attaches it later either
        // as a list header or inside headerPanel.
        mHeaderViewWithGroup = layoutInflater.inflate(R.layout.group_title_detail, null);
        mHeaderTitle = mHeaderViewWithGroup.findViewById(R.id.group_header);
        mHeaderCalendar = mHeaderViewWithGroup.findViewById(R.id.on_call_calendar);
        mContactsHeader = mHeaderViewWithGroup.findViewById(R.id.contacts_name);
        mOnCallNotesPerDay = mHeaderViewWithGroup.findViewById(R.id.on_call_notes);
        mFeedLoading = v.findViewById(R.id.feed_loading);

        mListView = v.findViewById(android.R.id.list);
        ViewCompat.setNestedScrollingEnabled(mListView, true);
        mListView.setOnItemClickListener(this);
        // The notes screen receives the selected day, the group id and the text of the right-hand
        // title, which updateUi sets to the group name.
        mOnCallNotesPerDay.setOnClickListener(clickedView -> {
            TextView group = (TextView) getActivity().findViewById(R.id.right_title);
            String title = group.getText().toString();
            startActivity(NotesDetailActivity.createStartActivityIntent(getActivity(), mCurrentDay, mContactGroup.id, title));
        });
        return v;
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // Decorators are redrawn on every call, but state changes only for a selection. The new
        // mCurrentDay holds just the chosen date at midnight, and the restart waits until both the
        // fragment is added and the adapter exists.
        widget.invalidateDecorators();
        if (selected) {
            mCurrentDay = new GregorianCalendar(date.getYear(), date.getMonth(), date.getDay());

            if (isAdded()) {
                updateGroupsHeader();

                if (mListAdapter != null) {
                    getActivity().getSupportLoaderManager().restartLoader(getLoaderId(), null, this);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        QliqApplication.unregisterLocalReceiver(mContactGroupReceiver);
        QliqApplication.unregisterLocalReceiver(mPresenceReceiver);
    }

    /**
     * Opens details for a contact or a nested group; for the members type, it instead hands the
     * contact to a hosting SettingsActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        if (BaseActivityUtils.hasInValidState(requireActivity()))
            return;

        // Row positions include list headers, and only on-call groups add one, so pos 1 there is
        // adapter item 0, while a click on the calendar header gives -1 and is ignored.
        int index = pos - mListView.getHeaderViewsCount();
        if(index < 0){
            return;
        }
        Object obj = mListAdapter.getItem(index);

        if (obj instanceof Contact) {
            Contact contact = (Contact) obj;

            // Contacts without an email are not clickable.
            if(TextUtils.isEmpty(contact.email))
                return;

            if (mContactGroup.type != ContactGroup.ContactGroupType.QliqMembers) {
                Intent intent = ContactDetailsActivity.createStartActivityIntent(getActivity(),
                    contact, getString(R.string.tab_contacts));
                startActivity(intent);
            } else {
                if(getActivity() instanceof SettingsActivity){
                    SettingsActivity activity = (SettingsActivity) getActivity();
                    activity.setStatusForwardingContact(contact);
                }
            }
        } else if (obj instanceof ContactGroup) {
            Intent intent = ContactsListActivity.createStartActivityIntent(getActivity(),
                (ContactGroup) obj, getString(R.string.contacts));
            startActivity(intent);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        super.onLoaderReset(loader);

        getSearchAdapter().swapCursor(null);
    }

    /**
     * Scans the month that became visible without selecting any day, so the list stays on
     * mCurrentDay.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        GregorianCalendar startDate = new GregorianCalendar(date.getYear(), date.getMonth(), date.getDay());
        loadCalendarEvents(startDate, false);
    }

    /**
     * The edit item enters edit mode only for local lists and all contacts; the call always falls
     * through to the base handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_button: {
                if (mContactGroup != null && mContactGroup.type == ContactGroup.ContactGroupType.LocalList) {
                    setEditMode(true);
                } else if (mContactGroup != null && mContactGroup.type == ContactGroup.ContactGroupType.AllContacts) {
                    setEditMode(true);
                }
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every pause, not only on leave, so badge counters are cleared as soon as the group
     * has been viewed.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideProgressDialog();
        resetNewContacts();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // On-call lists are chosen by date, so the search action is removed for them.
        if (mContactGroup != null && mContactGroup.type == ContactGroup.ContactGroupType.OnCallGroup) {
            menu.removeItem(R.id.action_search);
        }

        // Keeps the edit item so updateUi can show or hide it; until the menu is prepared,
        // updateUi skips it.
        mEditModeView = menu.findItem(R.id.edit_button);
        updateUi();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The show-step flag is not stored, so restoring from this bundle reads it back as false.
        outState.putSerializable(contactGroupBundleKey, mContactGroup);
        outState.putBoolean(editModeBundleKey, mEditMode);
        BaseActivityUtils.putRecipientsToBundle(mOldSelectRecipients, recipientsBundleKey, outState);
    }

    /**
     * For local lists and all contacts, entering edit mode opens the selector for
     * REQUEST_CODE_ADD_FOR_USER, and onActivityResult receives the choice; every other case just
     * reloads the list, which picks up the new edit flag.
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        updateUi();

        if (mEditMode && mContactGroup != null && (mContactGroup.type == ContactGroup.ContactGroupType.LocalList
            || mContactGroup.type == ContactGroup.ContactGroupType.AllContacts)) {
            Intent intent;

            // First edit from newInstance: the selector starts from the recipients that were
            // passed in, and that baseline is kept.
            if (mShowStepEdit) {
                mShowStepEdit = false;
                intent = ContactsSelectedListActivity.createStartActivityIntent(getActivity(),
                    mContactGroup, mOldSelectRecipients, null, getString(R.string.chat_message_action_save), mQuery);
            } else {
                // Later edits snapshot the shown rows as the baseline first, then preselect the
                // adapter's recipients.
                setOldSelectRecipients();
                List<IRecipient> selectedRecipients = getSearchAdapter().getRecipients();
                intent = ContactsSelectedListActivity.createStartActivityIntent(getActivity(),
                    mContactGroup, selectedRecipients, null, getString(R.string.chat_message_action_save), mQuery);
            }

            startActivityForResult(intent, REQUEST_CODE_ADD_FOR_USER);
        } else {
            loadList();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);

        // Only the contact loader carries the notes flag; it is copied onto the notes button
        // before the rows change.
        if(loader instanceof ContactListCursorLoader){
            ContactListCursorLoader itemLoader = (ContactListCursorLoader) loader;
            mOnCallNotesPerDay.setVisibility(itemLoader.mOnCallNotesPresent ? View.VISIBLE : View.GONE);

            AbstractCursorLoader abstractCursorLoader = (AbstractCursorLoader) loader;

            // Results from a canceled load are passed back to the loader instead of being shown.
            if (!abstractCursorLoader.mIsCanceled) {
                mListAdapter.changeCursor(cursor);
            } else {
                abstractCursorLoader.onCanceled(cursor);
            }
        }

        getSearchAdapter().setLoadData(false);

        hideLoadingView();
    }

    /**
     * Runs the static favorites diff against mOldSelectRecipients in the background, then closes
     * the host activity whether or not the fragment is still added.
     */
    @SuppressLint("StaticFieldLeak")
    private void saveFavorites(final List<IRecipient> newRecipients) {
        showProgressDialog();

        new AsyncTask<Void, Void, Contact>() {
            @Override
            protected Contact doInBackground(Void... params) {
                saveFavorites(mOldSelectRecipients, newRecipients);
                return null;
            }

            @Override
            protected void onPostExecute(Contact contact) {
                if (isAdded()) {
                    hideProgressDialog();
                }
                if (getActivity() != null)
                    getActivity().finish();
            }
        }.execute(null, null, null);
    }

    /**
     * Builds the cursor for one group on the loader's background thread; every input, including
     * the day, is fixed when it is constructed.
     */
    public static class ContactListCursorLoader extends AbstractCursorLoader {

        public Context context;
        public ContactGroup contactGroup;
        boolean editMode;
        int day;
        int month;
        int year;
        private final ContactsListAdapter mListAdapter;
        boolean mOnCallNotesPresent;

        ContactListCursorLoader(Context context, CharSequence query, ContactGroup contactGroup, boolean editMode, Calendar currentDay, ContactsListAdapter adapter) {
            super(context, query);
            this.charSequence = query;
            this.context = context;
            this.contactGroup = contactGroup;
            this.editMode = editMode;
            mListAdapter = adapter;

            // Calendar.MONTH is zero-based, so the third month is stored as 2 and logged as 3.
            this.year = currentDay.get(Calendar.YEAR);
            this.month = currentDay.get(Calendar.MONTH);
            this.day = currentDay.get(Calendar.DAY_OF_MONTH);
        }

        /**
         * Finds the on-call schedule for the group and lists its non-deleted members for the
         * stored day. It writes the user list, the today flag and the hours flag into the adapter
         * before returning the cursor; without schedule data it starts a fetch and returns null.
         */
        private Cursor getContactsForDate() {

            long startTime = SystemClock.elapsedRealtime();
            Log.i(TAG, "getContactsForDate [in]: " + year + "-" + (month + 1) + "-" + day);

            List<IRecipient> qliqUsers = new ArrayList<>();
            HashMap<String, Boolean> onCallFilterForUsers = new HashMap<>();

            OnCallGroup onCallGroupForID;
            OnCallGroups onCallGroups = QliqGroupDAO.getOnCallGroups();
            boolean onCallUsersInCurrentTime = false;
            Cursor resultCursor = null;

            if (onCallGroups != null && onCallGroups.message != null && onCallGroups.message.groups != null) {
                onCallGroupForID = null;
                Iterator<OnCallGroup> iterator = onCallGroups.message.groups.iterator();

                while (iterator.hasNext()) {
                    OnCallGroup item = iterator.next();
                    if (item.qliqId.equals(contactGroup.id)) {
                        onCallGroupForID = item;
                        break;
                    }
                }

                if (onCallGroupForID != null) {
                    // Also records whether the day has notes, which onLoadFinished turns into the
                    // notes button's visibility.
                    mOnCallNotesPresent = onCallGroupForID.notesForDate(year, month, day).size() > 0;
                    ArrayList<OnCallMember> onCallMembers = onCallGroupForID.membersForDate(context, year, month, day);

                    for (OnCallMember onCallMember : onCallMembers) {
                        if (TextUtils.equals(onCallMember.user.status, "deleted")) {
                            Log.i(TAG, "skipped deleted user from on call: " + onCallMember.user.qliqId);
                            continue;
                        }

                        // Rows are deduplicated by user, taxonomy code and the shift's start and
                        // end days and times plus an overnight label. A user on two different
                        // shifts appears twice, while repeated identical shifts appear once; equal
                        // start and end times use the full-day label, and a non-overnight shift
                        // uses "-".
                        String key = onCallMember.user.qliqId + "_" +
                            onCallMember.user.taxonomyCode + "_" +
                            onCallMember.user.shift.currentDay.weekDay + "_" +
                            onCallMember.user.shift.currentDay.startTime + "_" +
                            onCallMember.user.shift.currentDay.endWeekDay() + "_" +
                            onCallMember.user.shift.currentDay.endTime + "_" +
                            (onCallMember.user.shift.currentDay.isOvernight() ?
                                (getContext().getResources().getString(onCallMember.user.shift.currentDay.startTime.equals(onCallMember.user.shift.currentDay.endTime) ? R.string.fullday : R.string.overnight)) : "-");

                        if (!onCallFilterForUsers.containsKey(key)) {
                            onCallFilterForUsers.put(key, true);
                            qliqUsers.add(onCallMember.user);
                        }
                    }
                    // Checked against all members of the day, deleted ones included, although that
                    // helper skips deleted members itself.
                    onCallUsersInCurrentTime = onCallUsersInCurrentTime(onCallMembers);
                }

                Log.i(TAG, "getContactsForDate size: " + qliqUsers.size());
                mListAdapter.mQliqUsers = qliqUsers;
                mListAdapter.mIsToday = TimeUtils.isToday(year, month, day);

                // The hours flag is taken before any placeholder is inserted, so it reflects real
                // members only.
                boolean isCustomCall = qliqUsers.size() > 0;
                mListAdapter.isOnCallUsersWithHours = isCustomCall;
                boolean isToday = mListAdapter.mIsToday;
                // Today without any member on call right now: a placeholder row goes first
                boolean istNoAvailableUser = isToday && !onCallUsersInCurrentTime;
                // Example: today, two members, neither active now, gives the list null, u1, u2,
                // with the null placeholder as the first row.
                if (istNoAvailableUser)
                    qliqUsers.add(0, null);

                // True for an empty day or when the placeholder was added; passed to the cursor
                // builder together with the user list.
                boolean hasAlwaysAvailableUser = qliqUsers.size() == 0 || istNoAvailableUser;
                resultCursor = QliqUserDAO.getQliqUsersToCursor(qliqUsers, false, hasAlwaysAvailableUser);

                if (resultCursor != null) {
                    resultCursor.moveToFirst();
                }
            } else {
                Log.i(TAG, "Invalid OnCallGroups data");

                // Fetches the on-call groups synchronously on this background thread with the
                // session credentials; this load still returns null, and a later load reads the
                // stored data.
                try {
                    Session session = Session.getInstance();
                    Credentials credentials = session.getCredentials();
                    new GetAllOnCallGroupsService(context.getApplicationContext())
                        .get(credentials.getEmail(), credentials.getPasswordBase64(), true);
                } catch (Throwable e) {
                    Log.e(TAG, "Error occurred while sync OnCallGroups" + e.toString());
                }
            }

            Log.i(TAG, "getContactsForDate [out]: " + (SystemClock.elapsedRealtime() - startTime));
            return resultCursor;
        }

        @Override
        public Cursor buildCursor() {
            // No session means no cursor, and onLoadFinished then hands null to the adapter.
            if (!Session.getInstance().isSessionStarted()) {
                Log.e(TAG, "invalid session");
                return null;
            }

            Log.e(TAG, "ContactListCursorLoader loadInBackground");

            Cursor resultCursor;

            // Each group type picks its own DAO query; every branch except on-call passes the
            // current search text, while the on-call branch is filtered only by day.
            if (contactGroup.type.equals(ContactGroup.ContactGroupType.QliqAllContactsGroup)) {

                // Get all qliq contacts
                resultCursor = QliqUserDAO.getAllUsersEx(charSequence, 5, false, null);

            } else if (contactGroup.type.equals(ContactGroup.ContactGroupType.AllContacts)) {

                // Get all favorite contacts
                resultCursor = QliqUserDAO.getAllUsersEx(charSequence, 0, editMode, null);

            } else if (contactGroup.type.equals(ContactGroup.ContactGroupType.AndroidContacts)) {

                // The address book is synced into the database before querying, so this branch
                // reads the device contacts on each load.
                ContactGroupDAO.setAddressBookContacts(context.getContentResolver(), context);

                // Get all address book qliq contacts
                resultCursor = QliqUserDAO.getAllUsersEx(charSequence, 4, false, null);

            } else if (contactGroup.type.equals(ContactGroup.ContactGroupType.UserGroup)) {

                // Get qliq contacts of group
                resultCursor = ContactGroupDAO.getQliqGroupContacts(charSequence, contactGroup.id, false);

            } else if (contactGroup.type.equals(ContactGroup.ContactGroupType.LocalList)) {

                // Get local list contacts
                if (editMode) {
                    // In edit mode a local list queries all users, passing the list's name instead
                    // of reading the list's members.
                    resultCursor = QliqUserDAO.getAllUsersEx(charSequence, 0, false, contactGroup.name);
                } else {
                    resultCursor = ContactGroupDAO.getLocalGroupContacts(charSequence, contactGroup.id, false);
                }

            } else if (contactGroup.type.equals(ContactGroup.ContactGroupType.QliqMembers)) {

                // Get all qliq contacts of group
                resultCursor = ContactGroupDAO.getQliqGroupContacts(charSequence);

            } else if (contactGroup.type.equals(ContactGroup.ContactGroupType.OnCallGroup)){
                resultCursor = getContactsForDate();
            } else {
                // Unknown group types produce a null cursor, so the list shows no rows.
                Log.e(TAG, "ContactListCursorLoader - invalid group data");
                resultCursor = null;
            }

            return resultCursor;
        }
    }

    @Override
    protected int getSearchId() {
        return R.id.action_search;
    }
}
