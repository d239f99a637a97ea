/*
 * Hosts a three-segment contacts screen (contact filters, groups, favorites) and swaps the
 * matching child list fragment into R.id.fragment_frame when a segment is tapped. The segment
 * buttons live in the activity's own layout and are wired in onActivityCreated, after which
 * initViews builds the two filter adapters and restores the checked segment. Tapping a segment
 * that is already checked, or tapping near its right edge, opens a popup list of filters instead.
 * The current segment and both filter indexes are shared state that every handler reads, and they
 * survive recreation through the saved-state bundle. Choosing the on-call group filter also starts
 * a background update and reports its progress in the activity's toolbar banner.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.florent37.runtimepermission.RuntimePermission;
import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.services.web.BaseService;
import com.bravilin.services.web.GetOnCallGroupUpdatesService;
import com.bravilin.sip.service.Credentials;
import com.bravilin.ui.common.main.Session;
import com.bravilin.utils.Log;
import com.bravilin.widget.CenteredRadioImageButton;
import com.bravilin.widget.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.List;

public class ContactsMainFragment extends Fragment {

    /**
     * Tags used both when adding children and when finding them again after the fragment is
     * recreated, so each tag must stay paired with its child type.
     */
    private static final String FILTERS_FRAGMENT = "filters_fragment";
    private static final String GROUPS_FRAGMENT = "groups_fragment";
    private static final String FAVORITIES_FRAGMENT = "favorities_fragment";
    /**
     * Keys for the three values written in onSaveInstanceState and read back in onActivityCreated.
     */
    private static final String CURRENT_FRAGMENT = "current_fragment";
    private static final String CURRENT_CONTACTS_FILTER = "current_contact_filter";
    private static final String CURRENT_GROUP_FILTER = "current_group_filter";

    /**
     * Broadcast action that switches the groups list to the on-call filter.
     */
    public final static String SELECT_ON_CALL_BROADCAST = "SELECT_ON_CALL_BROADCAST";

    /**
     * Segment controls found in the activity's view tree, not in this fragment's layout, so they
     * are only valid after onActivityCreated has run.
     */
    private SegmentedRadioGroup mRadioGroup;
    private CenteredRadioImageButton mFiltersRb;
    private CenteredRadioImageButton mGroupsRb;
    private CenteredRadioImageButton mFavoritiesRb;

    /**
     * Created eagerly for a fresh start; after recreation these are replaced by whatever the child
     * fragment manager returns for each tag, which may be null for a child never shown.
     */
    ContactFiltersListFragment contactFiltersListFragment = new ContactFiltersListFragment();
    ContactGroupsListFragment contactGroupsListFragment = new ContactGroupsListFragment();
    FavoritesListFragment favoritesListFragment = new FavoritesListFragment();

    /**
     * Starts on the filters segment, matching the child added in onActivityCreated when there is
     * no saved state.
     */
    private FragmentType currentFragmentType = FragmentType.ContactFiltersListFragment;

    private enum FragmentType {
        ContactFiltersListFragment, ContactGroupsListFragment, FavoritesListFragment;
    }

    /**
     * Both filters are positions in their adapters, since getFilterByPos returns its argument
     * unchanged; 4 is the last contact filter entry and 2 is the on-call group entry.
     */
    private int mContactFilter = 0;
    private int mGroupFilter = 0;

    private ArrayAdapter<String> mContactsFilterAdapter;
    private ArrayAdapter<String> mGroupsFilterAdapter;
    /**
     * Set by the touch listener just before the click handler runs, and tells the click handler
     * the user hit the spinner edge of the button.
     */
    private boolean mClickSpin;
    /**
     * Maps the stored segment type to its child; the result can be null when a restored tag lookup
     * found nothing, which callers such as onActivityResult check for.
     */
    private Fragment getCurrentFragment() {

        if (currentFragmentType == FragmentType.ContactFiltersListFragment) {
            return contactFiltersListFragment;
        }
        if (currentFragmentType == FragmentType.ContactGroupsListFragment) {
           return contactGroupsListFragment;
        }
        if (currentFragmentType == FragmentType.FavoritesListFragment) {
            return favoritesListFragment;
        }

        /* Fall back to the groups list if anything is wrong. */
        return contactGroupsListFragment;
    }

    /**
     * Callback for the on-call update; posting to the main looper lets it change views on
     * whichever thread the service reports from, and the activity check skips the work once the
     * screen is gone.
     */
    private void handleOnCallUpdateResult(final BaseService.Result result) {

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            final View bannerPanelView = getActivity().findViewById(R.id.toolbar_top_panel);
            final TextView bannerTextView = bannerPanelView.findViewById(R.id.toolbar_banner);
            final View progressView = bannerPanelView.findViewById(R.id.toolbar_banner_progress);

            // On failure the banner stays visible with a red message and no spinner. On success it
            // is hidden and reset to the gray updating text with the spinner shown, because
            // onGroupFiltersClick sets the text and visibility but not the color.
            if (result.isError()) {
                bannerPanelView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                bannerTextView.setText(R.string.updating_failed);
                bannerTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                bannerPanelView.setVisibility(View.GONE);
                bannerTextView.setText(R.string.updating);
                progressView.setVisibility(View.VISIBLE);
                bannerTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            }
        });

    }

    /**
     * Builds the popup adapters once, sets the button labels from the stored filter indexes and
     * checks the segment matching currentFragmentType, so it must run after the buttons are found.
     */
    private void initViews() {
        //FILTERS
        List<String> contactsFilters = new ArrayList<>();
        contactsFilters.add(getString(R.string.contact_filters_qliq));
        contactsFilters.add(getString(R.string.contact_filters_available));
        contactsFilters.add(getString(R.string.contact_filters_dnd));
        contactsFilters.add(getString(R.string.contact_filters_away));
        // Order matters: position 4 is the entry that needs the READ_CONTACTS permission in the
        // filters popup.
        contactsFilters.add(getString(R.string.contact_filters_android));

        // The adapter is built once and its getItem reads the list captured at creation, so the
        // lists built on later calls do not change what it shows.
        if (mContactsFilterAdapter == null) {
            mContactsFilterAdapter = new ArrayAdapter<String>(this.getActivity(), R.layout.filter_row, contactsFilters) {
                public String getItem(int position) {
                    return contactsFilters.get(position);
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Inflate the custom layout
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.filter_row, parent, false);
                    }
                    TextView textView = convertView.findViewById(R.id.text1);
                    textView.setText(getItem(position));
                    return convertView;
                }
            };
        }

        List<String> groupFilters = new ArrayList<>();
        if (mGroupsFilterAdapter == null) {
            mGroupsFilterAdapter = new ArrayAdapter<String>(this.getActivity(), R.layout.filter_row, groupFilters) {
                public String getItem(int position) {
                    return groupFilters.get(position);
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Inflate the custom layout
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.filter_row, parent, false);
                    }
                    TextView textView = convertView.findViewById(R.id.text1);
                    textView.setText(getItem(position));
                    return convertView;
                }
            };
        }
        // Entries are added after the adapter wraps the list, which still works because the
        // adapter reads the same list; position 2 is the on-call entry used by selectOnCallGroups
        // and by the banner update in onGroupFiltersClick.
        groupFilters.add(getString(R.string.group_filters_org));
        groupFilters.add(getString(R.string.group_filters_my));
        groupFilters.add(getString(R.string.group_filters_oncall));

        mFiltersRb.setOnClickListener(mSelectorOnClick);
        mGroupsRb.setOnClickListener(mSelectorOnClick);
        mFavoritiesRb.setOnClickListener(mSelectorOnClick);

        // Favorites gets no touch listener because it has no popup.
        mGroupsRb.setOnTouchListener(mTouchListener);
        mFiltersRb.setOnTouchListener(mTouchListener);
        // Labels come from the stored indexes, so a restored filter shows its own name rather than
        // the default.
        mFiltersRb.setText(mContactsFilterAdapter.getItem(mContactFilter));
        mGroupsRb.setText(mGroupsFilterAdapter.getItem(mGroupFilter));

        if (currentFragmentType == FragmentType.ContactFiltersListFragment) {
            mRadioGroup.check(mFiltersRb.getId());
        }
        else
        if (currentFragmentType == FragmentType.ContactGroupsListFragment) {
            mRadioGroup.check(mGroupsRb.getId());
        }
        else
        if (currentFragmentType == FragmentType.FavoritesListFragment) {
            mRadioGroup.check(mFavoritiesRb.getId());
        }
    }

    /**
     * Marks a touch as a spinner tap when its x falls within the last 20 pixels of the button; for
     * a 300 pixel wide button, x 285 is inside the 280 to 300 range and sets mClickSpin.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int x = (int) event.getX();
            mClickSpin = false;
            if (view == mFiltersRb || view == mGroupsRb) {
                int w = view.getWidth();
                if (x <= w && x >= w - 20)
                    mClickSpin = true;
            }
            // Returning false leaves the event unconsumed, so the normal click still follows and
            // reads mClickSpin.
            return false;
        }
    };

    /**
     * A tap on an unchecked filter or group segment switches to its list, while a tap on an
     * already checked one, or on its spinner edge, opens the filter popup; favorites always just
     * switches.
     */
    View.OnClickListener mSelectorOnClick = new View.OnClickListener() {
        public void onClick(final View view) {
            if (view == mFiltersRb) {
                if (((CenteredRadioImageButton) view).isChecked() || mClickSpin) {
                    onContactFiltersClickWithPopup();
                } else {
                    // Passing true asks the list to load even if nothing changed, unlike a popup
                    // pick, which passes false.
                    onContactFiltersClick(true);
                }
            }
            else
            if (view == mGroupsRb) {
                if (((CenteredRadioImageButton) view).isChecked() || mClickSpin) {
                    onGroupFiltersClickWithPopup();
                } else {
                    onGroupFiltersClick();
                }
            }
            else
            if (view == mFavoritiesRb) {
                onFavoritiesClick();
            }
        }
    };

    /**
     * Selects the group filter at the given position and shows the groups list.
     * */
    private void selectGroups(int viewNumber) {
        // Any failure here, such as a position outside the group adapter, is printed and ignored,
        // leaving the previous selection in place.
        try {
            mGroupFilter = getFilterByPos(viewNumber);
            mGroupsRb.setText(mGroupsFilterAdapter.getItem(viewNumber));

            onGroupFiltersClick();

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // On recreation the children already exist in the child fragment manager, so they are
        // looked up by tag rather than added again.
        if (savedInstanceState != null ) {
            contactFiltersListFragment = (ContactFiltersListFragment) getChildFragmentManager().findFragmentByTag(FILTERS_FRAGMENT);
            contactGroupsListFragment = (ContactGroupsListFragment) getChildFragmentManager().findFragmentByTag(GROUPS_FRAGMENT);
            favoritesListFragment = (FavoritesListFragment) getChildFragmentManager().findFragmentByTag(FAVORITIES_FRAGMENT);
            currentFragmentType = (FragmentType) savedInstanceState.getSerializable(CURRENT_FRAGMENT);
            mContactFilter = savedInstanceState.getInt(CURRENT_CONTACTS_FILTER);
            mGroupFilter = savedInstanceState.getInt(CURRENT_GROUP_FILTER);
        } else {
            // Fresh start: show the contact filters list, matching the default
            // currentFragmentType.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_frame, contactFiltersListFragment, FILTERS_FRAGMENT)
                    .commit();
        }

        View view = getActivity().findViewById(R.id.filter_contacts);
        mRadioGroup = (SegmentedRadioGroup) view.findViewById(R.id.segment_members);
        mFiltersRb = (CenteredRadioImageButton) view.findViewById(R.id.filters_page);
        // Both filter segments get the spinner image and have toggling disabled, which lets a
        // second tap reach the popup logic instead of unchecking them.
        mFiltersRb.setRightImage();
        mFiltersRb.setDisableToggle(true);
        mFiltersRb.setImageSpinner();
        mGroupsRb = (CenteredRadioImageButton) view.findViewById(R.id.groups_page);
        mGroupsRb.setRightImage();
        mGroupsRb.setDisableToggle(true);
        mGroupsRb.setImageSpinner();
        mFavoritiesRb = (CenteredRadioImageButton) view.findViewById(R.id.favorities_page);

        initViews();

        // Registered here and unregistered in onDestroyView; any SELECT_ON_CALL_BROADCAST then
        // switches to the on-call groups.
        QliqApplication.registerLocalReceiver(mUiReceiver, new IntentFilter(SELECT_ON_CALL_BROADCAST));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards results to the visible child only, since it is the one likely to have started
        // the request.
        if (getCurrentFragment() != null) {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Switches to the contact filters list if another segment is showing, then always asks the
     * child to load the current filter.
     */
    public void onContactFiltersClick(boolean bLoadAlways) {
        mFiltersRb.setChecked(true);

        if (currentFragmentType!= FragmentType.ContactFiltersListFragment) {
            currentFragmentType = FragmentType.ContactFiltersListFragment;

            if (contactFiltersListFragment == null) {
                contactFiltersListFragment = new ContactFiltersListFragment();
            }

            // Arguments are set before the replace so the child can read the filter and load flag
            // when it is attached.
            Bundle bundle = new Bundle();
            bundle.putInt("filter", mContactFilter);
            // Indicate that we want new data.
            bundle.putBoolean("load_immediately", true);
            contactFiltersListFragment.setArguments(bundle);

            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_frame, contactFiltersListFragment, FILTERS_FRAGMENT)
                    .commitAllowingStateLoss();
            // Running the transaction at once makes sure the child is attached before
            // loadContactList is called on it below.
            getChildFragmentManager().executePendingTransactions();
        }
        contactFiltersListFragment.loadContactList(mContactFilter, bLoadAlways);
    }

    /**
     * Opens a popup of contact filters just under the filters button; its width is the button plus
     * two thirds of the groups button, for example 300 plus 200 gives 500.
     */
    public void onContactFiltersClickWithPopup() {
        mFiltersRb.getLocationOnScreen(locationFilters);
        Point p = new Point(locationFilters[0], locationFilters[1]);
        ViewGroup layout = (LinearLayout) getActivity().findViewById(R.id.popup);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupLayout = inflater.inflate(R.layout.filter_popup_layout, layout);
        final PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setContentView(popupLayout);
        popupWindow.setWidth(mFiltersRb.getWidth() + mGroupsRb.getWidth() * 2 / 3);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);

        final ListView listView = (ListView) popupLayout.findViewById(android.R.id.list);
        if (listView != null) {
            listView.setOnItemClickListener((parent, itemView, position, id) -> {
                popupWindow.dismiss();
                int filterByPos = getFilterByPos(position);
                // The device contacts entry needs READ_CONTACTS, so the filter is applied only
                // once the permission is granted; a plain denial offers to ask again and a
                // permanent denial offers to open settings.
                if (filterByPos == 4) {
                    RuntimePermission.askPermission(getActivity())
                            .request(Manifest.permission.READ_CONTACTS)
                            .onAccepted((result) -> {
                                onSelectItem(position);
                            })
                            .onDenied((result) -> {
                                //notify the user
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.permissions_contacts)
                                        .setPositiveButton(R.string.alert_dialog_yes,
                                                (dialog, which) -> //ask again
                                                        result.askAgain())
                                        .setNegativeButton(R.string.alert_dialog_no,
                                                (dialog, which) -> dialog.dismiss())
                                        .show();
                            })
                            .onForeverDenied((result) -> {
                                //show a dialog to explain the permission and redirect to settings
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(getString(R.string.permissions_contacts)+" "+getString(R.string.rationale_contacts))
                                        .setPositiveButton(R.string.setting,
                                                (dialog, which) ->
                                                        result.goToSettings()
                                        )
                                        .setNegativeButton(R.string.not_now, null)
                                        .show();
                            })
                            .ask();
                }
                else {
                    onSelectItem(position);
                }
            });
            listView.setAdapter(mContactsFilterAdapter);
        }

        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.popup_border));
        // The popup y position adds the button's bottom to its screen top, placing the popup below
        // the button.
        popupWindow.showAtLocation(popupLayout, Gravity.NO_GRAVITY, p.x, p.y + mFiltersRb.getBottom());
    }

    /**
     * Converts a list position to a filter value; currently the two are the same.
     */
    public int getFilterByPos(int position) {
        return position;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_groups, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_main_layout, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        QliqApplication.unregisterLocalReceiver(mUiReceiver);
    }

    /**
     * Favorites has no filter or arguments, so nothing happens when it is already the current
     * segment.
     */
    public void onFavoritiesClick() {
        if (currentFragmentType != FragmentType.FavoritesListFragment) {

            currentFragmentType = FragmentType.FavoritesListFragment;

            if (favoritesListFragment == null) {
                favoritesListFragment = new FavoritesListFragment();
            }
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_frame, favoritesListFragment, FAVORITIES_FRAGMENT)
                        .commitAllowingStateLoss();
                getChildFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Shows the groups list with the current group filter, reloading it every time; when the
     * filter is the on-call entry it also starts a server update and shows the toolbar banner
     * while it runs.
     */
    public void onGroupFiltersClick() {

        mGroupsRb.setChecked(true);

        if (currentFragmentType != FragmentType.ContactGroupsListFragment) {

            currentFragmentType = FragmentType.ContactGroupsListFragment;

            if (contactGroupsListFragment == null) {
                contactGroupsListFragment = new ContactGroupsListFragment();
            }

            Bundle bundle = new Bundle();
            bundle.putInt("filter", mGroupFilter);
            // Indicate that we want new data.
            bundle.putBoolean("load_immediately", true);
            contactGroupsListFragment.setArguments(bundle);

            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_frame, contactGroupsListFragment, GROUPS_FRAGMENT)
                    .commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }

        contactGroupsListFragment.loadGroupList(mGroupFilter);

        if (mGroupFilter == 2) {

            final Credentials creds = Session.getInstance().getCredentials();
            // Without stored credentials the list is still loaded but no update is started and the
            // banner is left unchanged.
            if (creds == null) {
                return; // Nothing to do
            }

            final View bannerPanelView = getActivity().findViewById(R.id.toolbar_top_panel);
            final TextView bannerTextView = bannerPanelView.findViewById(R.id.toolbar_banner);
            bannerPanelView.setVisibility(View.VISIBLE);
            bannerTextView.setText(R.string.updating);
            bannerPanelView.findViewById(R.id.toolbar_banner_progress).setVisibility(View.VISIBLE);
            try {
                GetOnCallGroupUpdatesService service =
                        new GetOnCallGroupUpdatesService(getActivity().getApplicationContext());

                // The result comes back through handleOnCallUpdateResult, which hides the banner
                // on success or marks it failed.
                service.enqueue(creds.getEmail(), creds.getPasswordBase64(), this::handleOnCallUpdateResult);

            } catch (Throwable error) {
                // If creating or queueing the service throws, the banner reports failure at once,
                // in the same style as a failed result.
                Log.e(ContactsMainFragment.class.getSimpleName(), error.toString());
                bannerPanelView.findViewById(R.id.toolbar_banner_progress).setVisibility(View.GONE);
                bannerTextView.setText(R.string.updating_failed);
                bannerTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            }

        }
    }

    /**
     * Shared buffer that both popup methods fill with a button's screen position before reading
     * it.
     */
    int[] locationFilters = new int[2];

    /**
     * Same popup as the contact filters one but anchored under the groups button and sized from
     * the favorites button; a pick stores the filter, relabels the button and reloads through
     * onGroupFiltersClick.
     */
    public void onGroupFiltersClickWithPopup() {
        mGroupsRb.getLocationOnScreen(locationFilters);
        Point p = new Point(locationFilters[0], locationFilters[1]);
        ViewGroup layout = (LinearLayout) getActivity().findViewById(R.id.popup);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupLayout = inflater.inflate(R.layout.filter_popup_layout, layout);
        final PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setContentView(popupLayout);
        popupWindow.setWidth(mGroupsRb.getWidth() + mFavoritiesRb.getWidth() * 2 / 3);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);

        final ListView listView = (ListView) popupLayout.findViewById(android.R.id.list);
        if (listView != null) {
            listView.setOnItemClickListener((parent, itemView, position, id) -> {
                popupWindow.dismiss();
                mGroupFilter = getFilterByPos(position);
                mGroupsRb.setText(mGroupsFilterAdapter.getItem(position));
                onGroupFiltersClick();
            });
            listView.setAdapter(mGroupsFilterAdapter);
        }

        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.popup_border));
        popupWindow.showAtLocation(popupLayout, Gravity.NO_GRAVITY, p.x, p.y + mGroupsRb.getBottom());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The enum is stored as a Serializable and cast back in onActivityCreated.
        outState.putSerializable(CURRENT_FRAGMENT, currentFragmentType);
        outState.putInt(CURRENT_CONTACTS_FILTER, mContactFilter);
        outState.putInt(CURRENT_GROUP_FILTER, mGroupFilter);
        super.onSaveInstanceState(outState);
    }

    /**
     * Applies a contact filter picked in the popup; passing false lets the child skip reloading
     * when it judges nothing changed.
     */
    void onSelectItem(int position) {
        mContactFilter = getFilterByPos(position);
        mFiltersRb.setText(mContactsFilterAdapter.getItem(position));
        mFiltersRb.setChecked(true);
        onContactFiltersClick(false);
    }

    /**
     * Position 2 is the on-call entry, so this also triggers the on-call update in
     * onGroupFiltersClick.
     */
    public void selectOnCallGroups() {
        selectGroups(2);
    }

    /**
     * Position 1 is the second group filter entry.
     */
    public void selectPersonalGroups() {
        selectGroups(1);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment.isAdded()) {
            currentFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * Reacts to any SELECT_ON_CALL_BROADCAST regardless of its extras.
     */
    private BroadcastReceiver mUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            selectOnCallGroups();
        }
    };

}
