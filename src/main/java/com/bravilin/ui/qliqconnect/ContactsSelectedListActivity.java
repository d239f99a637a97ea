/*
 * Shows a list of contacts for a contact group from which the user picks recipients, and returns
 * the picked recipients to the caller. Launch extras or saved state fill the fields.
 * ContactSelectedListCursorLoader queries the database by group type and search text.
 * onLoadFinished puts the selected recipients' rows ahead of the loaded rows and hands the result
 * to the adapter. Search edits restart the loader, local broadcasts schedule a reload two seconds
 * later, and pausing clears the "new contact" markers kept in preferences. Save returns the
 * selection with RESULT_OK and back returns RESULT_CANCELED.
 */
package com.bravilin.ui.qliqconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;

import androidx.core.view.ViewCompat;

import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.content.AbstractCursorLoader;
import com.bravilin.models.qliqconnect.ContactGroup;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.services.db.ContactGroupDAO;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.web.GetPagedContactsService;
import com.bravilin.services.web.SearchContactsService;
import com.bravilin.sip.service.Credentials;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.common.main.Session;
import com.bravilin.ui.qliqconnect.adapters.ContactsSelectedListAdapter;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.Compatibility;
import com.bravilin.utils.PreferenceUtils;
import com.bravilin.widget.QliqEditActionModeCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactsSelectedListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    public final static int REQ_CODE_SELECTED_CONTACTS = 10;

    protected Handler mHandler;
    /**
     * Latest cursor from the loader, kept so the adapter's check listener can merge it again with
     * the selected rows.
     */
    protected Cursor mCursor;
    protected AbsListView mListView;
    /**
     * Current trimmed search text; when it is non-empty, selected rows are not placed at the top
     * and onCreate skips the first load.
     */
    protected String mQuery;
    private ContactGroup mContactGroup;
    private String mTitleText;
    private String mBackButtonText;
    private ContactsSelectedListAdapter mListAdapter;
    /**
     * Selection the screen was opened with; onCreate gives it to the adapter as the starting
     * checked set.
     */
    private List<IRecipient> mOldSelectRecipients = new ArrayList<IRecipient>();
    /**
     * When false, the save item is hidden and a single tap returns the tapped recipient at once.
     */
    private boolean mMultiSelected = true;
    /**
     * Save menu item, looked up in onPrepareOptionsMenu.
     */
    private MenuItem mEditModeView;

    /**
     * Loader created by onCreateLoader; set back to null once that loader finishes or resets, and
     * cancelLoading uses it to stop an in-flight query.
     */
    protected AbstractCursorLoader loader;
    /**
     * search() only reloads once this is true, and onPrepareOptionsMenu sets it after the search
     * view is wired.
     */
    protected boolean mRunSearch = false;
    /**
     * Whether selected recipients are listed above the loaded rows.
     */
    protected boolean mShowSelected=true;


    /**
     * Same as the full form, with multi-select and show-selected both on.
     */
    public static Intent createStartActivityIntent(Context context, ContactGroup group,
                                                   List<IRecipient> selectRecipients, String titleText, String actionButtonText, String filterText) {
        return createStartActivityIntent(context,group,selectRecipients,titleText,actionButtonText,filterText,true);
    }

    /**
     * Same as the full form, with show-selected on.
     */
    public static Intent createStartActivityIntent(Context context, ContactGroup group,
                                                   List<IRecipient> selectRecipients, String titleText, String actionButtonText, String filterText,
                                                   boolean bMultiSelected) {
        return createStartActivityIntent(context,group,selectRecipients,titleText,actionButtonText,filterText,bMultiSelected,true);
    }

    /**
     * Writes every value as an extra under the same keys that onSaveInstanceState uses, so
     * initMembersFromBundle can read either bundle.
     */
    public static Intent createStartActivityIntent(Context context, ContactGroup group,
                                                   List<IRecipient> selectRecipients, String titleText, String actionButtonText, String filterText,
                                                   boolean bMultiSelected,boolean bShowSelected) {
        Intent intent = new Intent(context, ContactsSelectedListActivity.class);
        intent.putExtra("ContactGroup", group);
        intent.putExtra("TitleText", titleText);
        intent.putExtra("BackButtonText", actionButtonText);
        intent.putExtra("FilterText", filterText);
        intent.putExtra("MultiSelect", bMultiSelected);
        intent.putExtra("ShowSelect", bShowSelected);
        BaseActivityUtils.putRecipientsToIntent(selectRecipients, "ItemsSelected", intent);
        return intent;
    }

    private ContactsSelectedListAdapter getSearchAdapter() {
        return mListAdapter;
    }

    /**
     * The bundle is either the launch extras or saved state. MultiSelect and ShowSelect are
     * unboxed to primitives, so both keys must hold Boolean values.
     */
    protected void initMembersFromBundle(Bundle savedInstanceState) {
        mContactGroup = (ContactGroup) savedInstanceState.getSerializable("ContactGroup");
        mTitleText = (String) savedInstanceState.getSerializable("TitleText");
        mBackButtonText = (String) savedInstanceState.getSerializable("BackButtonText");
        mQuery = (String) savedInstanceState.getSerializable("FilterText");
        mMultiSelected = (Boolean) savedInstanceState.getSerializable("MultiSelect");
        mShowSelected = (Boolean) savedInstanceState.getSerializable("ShowSelect");
        mOldSelectRecipients = BaseActivityUtils.getRecipientsFromBundle(savedInstanceState, "ItemsSelected");
    }


    /**
     * Saves the current search text under FilterText, so a recreated screen reopens with that
     * search, and saves the selection the screen was opened with.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ContactGroup", mContactGroup);
        outState.putSerializable("MultiSelect", mMultiSelected);
        outState.putSerializable("ShowSelect", mShowSelected);

        outState.putSerializable("TitleText", mTitleText);
        outState.putSerializable("FilterText", mQuery);
        outState.putSerializable("BackButtonText", mBackButtonText);
        BaseActivityUtils.putRecipientsToBundle(mOldSelectRecipients, "ItemsSelected", outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        Bundle bundle = getIntent().getExtras();

        setContentView(R.layout.base_fragment__list);
        // Saved state takes priority over the launch extras.
        initMembersFromBundle((savedInstanceState == null) ? bundle : savedInstanceState);

        mListView = ( AbsListView) findViewById(android.R.id.list);
            ViewCompat.setNestedScrollingEnabled(mListView, true);
        mListView.setOnItemClickListener(this);


        initListView();
        // initListView must run first because it creates the adapter.
        mListAdapter.setSelectRecipients(mOldSelectRecipients);
        if (TextUtils.isEmpty(mQuery)) {
            loadList();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_selected_contacts, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The adapter toggles the tapped row's checkbox. In single-select mode the tap then goes
     * through the save path, returning the selection at once.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ImageView checkbox = (ImageView) view.findViewById(R.id.local_list_row_checkbox);
        getSearchAdapter().onCheck((IRecipient) getSearchAdapter().getItem(position), checkbox, position);
        if (!mMultiSelected) {
            onOptionsItemSelected(mEditModeView);
        }
    }

    /**
     * Clears the tracked loader only if it is the one being reset, then detaches the data from the
     * adapter.
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {

        if (this.loader == loader) {
            this.loader = null;
        }
        getSearchAdapter().swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Sends the adapter's current selection back under ItemsSelected and closes the screen.
        if (id == R.id.edit_button) {

            Intent result = new Intent();
            BaseActivityUtils.putRecipientsToIntent(getSearchAdapter().getSelectRecipients(), "ItemsSelected", result);
            setResult(RESULT_OK, result);
            finish();

        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs whenever the screen leaves the foreground, so the new-contact markers for the shown
        // group are consumed on first view.
        resetNewContacts();
    }


    /**
     * The effect depends on the group type; types other than the three handled here change
     * nothing.
     */
    private void resetNewContacts() {

        if (mContactGroup == null) return;

        // For a user group, a preference string set keyed by the group name holds the ids of its
        // new members. Its size is subtracted from the global new-contacts count. Example: a count
        // of 5 and a set of 2 stores 3 and broadcasts. A count of 1 and a set of 3 gives -2, so
        // the count and the broadcast are skipped, but the set is still emptied.
        if (mContactGroup.type.equals(ContactGroup.ContactGroupType.UserGroup)) {
            Set<String> qliqIds = PreferenceUtils.getStringSet(this, mContactGroup.name);
            int currentValue = qliqIds.size();
            // An empty set means nothing is new, so the count is left alone and no broadcast is
            // sent.
            if (currentValue == 0) return;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            int newContactsCounter = settings.getInt("new_contacts_count", 0);
            newContactsCounter -= currentValue;
            if (newContactsCounter >= 0) {
                SharedPreferences.Editor editor = settings.edit();

                editor.putInt("new_contacts_count", newContactsCounter);
                editor.apply();
                // This activity also listens for this action. Because onPause comes before onStop,
                // the receiver is still registered and schedules its own reload.
                Intent intent = new Intent("com.bravilin.ACTION_CONTACT_GROUP_CHANGED");
                QliqApplication.sendLocalBroadcast(intent);
            }
            PreferenceUtils.putStringSet(this,mContactGroup.name,Collections.<String>emptySet());
        } else if (mContactGroup.type.equals(ContactGroup.ContactGroupType.AllContacts)) {
            // Without a current user, nothing is reset, including the count.
            if (QliqUserDAO.getMyUser() == null) {
                return;
            }
            List<QliqGroup> groups = QliqGroupDAO.getGroupsOfUser(QliqUserDAO.getMyUser().qliqId);
            for (QliqGroup group : groups){
                Set<String> qliqIds = PreferenceUtils.getStringSet(this, group.name);
                if (qliqIds.size() > 0) {
                     PreferenceUtils.putStringSet(this,group.name,Collections.<String>emptySet());
                }
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("new_contacts_count", 0);
            editor.apply();
            Intent intent = new Intent("com.bravilin.ACTION_CONTACT_GROUP_CHANGED");
            QliqApplication.sendLocalBroadcast(intent);
        } else if (mContactGroup.type.equals(ContactGroup.ContactGroupType.PendingInvitations)) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("new_invite_count", 0);
            editor.apply();
            Intent intent = new Intent("com.bravilin.ACTION_CONTACT_GROUP_CHANGED");
            QliqApplication.sendLocalBroadcast(intent);

        }
    }

    /**
     * Wires the search view on each prepare and restores any saved query into it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            SearchView searchView = (SearchView) searchItem.getActionView();
            if (searchView != null) {
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returning false leaves submit handling to the SearchView's default
                        // behaviour; results already follow each text change.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {

                        // Text changes are ignored while the search item is hidden.
                        if (searchItem.isVisible()) {
                            search(newText);
                        }
                        return true;

                    }
                });
            }
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing runs search with an empty string, which reloads the full list.
                    cancelSearch();
                    return true;
                }
            });

            if (searchView != null) {
                String query = mQuery;
                if (!TextUtils.isEmpty(query)) {
                    // A restored non-empty query reopens the search field so the user can see the
                    // active filter.
                    searchItem.expandActionView();
                }
                // Set before setQuery so that edits from here on reload the list. The restored
                // text itself equals mQuery, so search returns early for it.
                mRunSearch = true;
                searchView.setQuery(query, false);

                // The inner text field of the SearchView is found by id to set the hint colour and
                // attach the edit action callbacks.
                EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);
                editText.setHintTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.text_hint));
                editText.setText(query);
                if (!TextUtils.isEmpty(query)) {
                    editText.setSelection(query.length());
                }

                actionModeCallback = new QliqEditActionModeCallback(editText);
                editText.setCustomSelectionActionModeCallback(actionModeCallback);
                // setCustomInsertionActionModeCallback exists only from API 23; older versions
                // fall back to a context menu on the field.
                if (Compatibility.isCompatible(23)) {
                    editText.setCustomInsertionActionModeCallback(actionModeCallback);
                } else {
                    registerForContextMenu(editText);
                }
            }
        }

        // Captured for updateUi and for the single-select path in onItemClick.
        mEditModeView = menu.findItem(R.id.edit_button);

        updateUi();

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Title precedence is mTitleText first, then the group name for a local list, or the
     * edit-favorites string for all contacts in multi-select mode. The save item's title ends up
     * as mBackButtonText.
     */
    private void updateUi() {
        if (mListAdapter == null) return;
        mEditModeView.setTitle(getString(R.string.chat_message_action_save));
        if (!TextUtils.isEmpty(mTitleText)) setTitleText(mTitleText);

        if (mContactGroup != null && (mContactGroup.type == ContactGroup.ContactGroupType.LocalList)) {
            setTitleText(mContactGroup.name);
        } else if (mContactGroup != null && (mContactGroup.type == ContactGroup.ContactGroupType.AllContacts)) {
            if (mEditModeView != null
                    && mMultiSelected)
                setTitleText(getString(R.string.edit_favorites));
        }

        if (mEditModeView != null) {
            mEditModeView.setVisible(mMultiSelected);
            mEditModeView.setTitle(mBackButtonText);
        }

    }

    /**
     * Failures are logged, not thrown, because this runs from a delayed handler callback.
     */
    protected void onReload() {
        try {
            loadList();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts loader 0x9 so that onCreateLoader builds a new loader with the current query and
     * group.
     */
    protected void loadList() {
        getSupportLoaderManager().restartLoader(0x9, null, this);

        if (mContactGroup != null) {
            // For all contacts, the new-member id sets of every group are merged into one set for
            // highlighting. Other groups use only the set stored under their own name.
            if (mContactGroup.type.equals(ContactGroup.ContactGroupType.AllContacts)) {
                Set<String> newQliqId = new HashSet<String>();
                List<QliqGroup> groups = QliqGroupDAO.getGroups();
                for (QliqGroup group :groups) {
                    Set<String> qliqIds = PreferenceUtils.getStringSet(ContactsSelectedListActivity.this, group.name);
                    if (qliqIds.size() != 0) {
                        newQliqId.addAll(qliqIds);
                    }
                }
                mListAdapter.setNewUsersQliqIds(newQliqId);
            } else {
                Set<String> qliqIds = PreferenceUtils.getStringSet(ContactsSelectedListActivity.this, mContactGroup.name);
                mListAdapter.setNewUsersQliqIds(qliqIds);
            }
        }
    }

    /**
     * The adapter is created only once and reused on later calls.
     */
    protected void initListView() {
        mListView.setOnItemClickListener(this);
        mListView.setTextFilterEnabled(true);

        if (getSearchAdapter() == null && mListAdapter == null) {
            mListAdapter = new ContactsSelectedListAdapter(this, null);
            mListAdapter.setMultiSelected(mMultiSelected);
        }
        mListView.setAdapter(mListAdapter);


        // The adapter calls this when a row's checked state changes. After a 20 ms delay the list
        // is rebuilt so the selected rows stay on top, then the list scrolls to make up for the
        // row that moved.
        mListAdapter.setListener((recipient, nScroll, nRowHeight, bInsert, nOffset) ->
                mListView.postDelayed(() -> {

                        // During a search, selected rows are not merged, so only a refresh is
                        // needed.
                        if (!TextUtils.isEmpty(mQuery)) {
                            getSearchAdapter().notifyDataSetChanged();
                        } else {
                            MergeCursor mergeCursor;
                            Cursor recipientsCursor = getSelectedDataAsCursor();
                            if (recipientsCursor != null && mShowSelected) {
                                mergeCursor = new MergeCursor(new Cursor[]{
                                        recipientsCursor,
                                        mCursor});
                            } else {
                                mergeCursor = new MergeCursor(new Cursor[]{mCursor});
                            }

                            getSearchAdapter().swapCursor(mergeCursor);
                            if (getSearchAdapter().getCursor() != null && !getSearchAdapter().getCursor().isClosed()) {
                                getSearchAdapter().getCursor().moveToFirst();
                            }
                            getSearchAdapter().notifyDataSetChanged();
                            int nMoveDistance = 0;
                            // Scroll distance example: nScroll is 300 and nRowHeight is 60. An
                            // insert with one selected gives 300, and with more selected gives
                            // 240. A removal with the first visible position at or before nOffset
                            // gives -300 when none are left, or else -240.
                            if (bInsert) {
                                if (getSearchAdapter().getSelectRecipients().size() == 1) {
                                    nMoveDistance += nScroll;
                                } else {
                                    nMoveDistance += nScroll - nRowHeight;
                                }
                            } else {
                                if (mListView.getFirstVisiblePosition() <= nOffset) {
                                    if (getSearchAdapter().getSelectRecipients().size() == 0) {
                                        nMoveDistance += nScroll;
                                    } else {
                                        nMoveDistance += nScroll - nRowHeight;
                                    }
                                    nMoveDistance = -nMoveDistance;
                                }
                            }

                            // A zero distance skips the extra refresh and the scroll.
                            if (nMoveDistance != 0) {
                                getSearchAdapter().notifyDataSetChanged();
                                mListView.smoothScrollBy(nMoveDistance, 1);
                                mListView.invalidate();
                            }
                        }
                }, 20));


    }




    /* ***************************************************************************
     *
     *
     *
     * These methods/objects connect the assorted loaders to the UI
     *
     * **************************************************************************
     */


    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Marks the adapter as loading; onLoadFinished clears the mark.
        getSearchAdapter().setLoadData(true);
        // The loader captures mQuery and mContactGroup as they are at this moment.
        loader = new ContactSelectedListCursorLoader(this, mQuery, mContactGroup);
        return loader;
    }

    /**
     * Merge cases: with no selected cursor (always the case during a search) or show-selected off,
     * only the loaded rows are shown. With no loaded cursor, only the selected rows are shown.
     * With both, the selected rows come first. With neither, the result is null.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {

        if (this.loader == loader) {
            this.loader = null;
        }
        mCursor = cursor;
        MergeCursor mergeCursor;
        Cursor recipientsCursor = getSelectedDataAsCursor();
        if ((recipientsCursor == null && mCursor!= null) || !mShowSelected) {
            mergeCursor = new MergeCursor(new Cursor[]{mCursor});
        }else if(recipientsCursor != null && mCursor== null){
            mergeCursor = new MergeCursor(new Cursor[]{recipientsCursor});
        }else if(recipientsCursor != null) {
            mergeCursor = new MergeCursor(new Cursor[]{
                    recipientsCursor,
                    mCursor});
        } else{
            mergeCursor = null;
        }



        // A canceled loader's result is not shown; its cursor goes to onCanceled.
        if (loader instanceof ContactSelectedListCursorLoader) {
            if (!((ContactSelectedListCursorLoader) loader).mIsCanceled) {
                    mListAdapter.changeCursor(mergeCursor);

            } else {
                ((ContactSelectedListCursorLoader) loader).onCanceled(cursor);
            }
        }
        getSearchAdapter().setLoadData(false);
    }

    public void cancelLoading() {
        if (loader != null) {
            loader.cancelLoading();
        }
    }

    /**
     * The search text is trimmed, so adding or removing surrounding spaces does not start a new
     * load.
     */
    protected void search(CharSequence charSequence) {

        String query = charSequence.toString().trim();
        if (mQuery != null && mQuery.equals(query)) {
            // search not modified
            return;
        }

        // Stops any in-flight query before the text changes, so an older result is not shown.
        cancelLoading();
        mQuery = query;
        if (mListAdapter != null && mRunSearch) {
            boolean newFilter = !TextUtils.isEmpty(query);
            // Tells the adapter whether a filter is active.
            mListAdapter.setExistFilter(newFilter);
            loadList();
        }
    }

    /**
     * Debounces reloads. The first request schedules a reload 2000 ms later, and further requests
     * in that window are dropped while waitToReload is true. onDestroy removes any pending reload.
     */
    public void enqueueReload() {
        if (!waitToReload) {
            waitToReload = true;
            mHandler.postDelayed(() -> {
                waitToReload = false;
                onReload();
            }, 2000);
        }
    }

    protected void cancelSearch() {
        search("");
    }

    private boolean waitToReload;
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("USER_MODIFIED_BROADCAST");
        intentFilter.addAction("com.bravilin.ACTION_CONTACT_GROUP_CHANGED");
        intentFilter.addAction("com.bravilin.ACTION_PRESENCE_CHANGED");
        QliqApplication.registerLocalReceiver(mUpdateReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        QliqApplication.unregisterLocalReceiver(mUpdateReceiver);
    }


    /**
     * Returns null during a search so that selected rows are not pinned. Otherwise it builds a
     * user cursor from the adapter's current selection.
     */
    public Cursor getSelectedDataAsCursor(){
        if (!TextUtils.isEmpty(mQuery)){
            return null;
        }
        return QliqUserDAO.getQliqUsersToCursor(getSearchAdapter().getSelectRecipients());
    }

    @Override
    public void onBackPressed() {
        // The caller receives no selection.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }


    /**
     * Builds the list cursor for a search text and group.
     */
    public static class ContactSelectedListCursorLoader extends AbstractCursorLoader {
        public ContactGroup contactGroup;
        ContactSelectedListCursorLoader(Context context, CharSequence query, ContactGroup contactGroup) {
            super(context, query);
            this.contactGroup = contactGroup;
        }

        @Override
        public Cursor buildCursor() {
            Cursor cursor = null;
            // When the search text is not blank and a paged contact download is in progress for
            // the session's account, a server search runs first. Its exceptions are logged and the
            // local query still runs.
            if (charSequence != null && TextUtils.getTrimmedLength(charSequence) > 0) {
                Credentials credentials = Session.getInstance().getCredentials();
                if (GetPagedContactsService.isInProgress(context, credentials.getEmail())) {
                    SearchContactsService service = new SearchContactsService(context, credentials.getEmail(), credentials.getPasswordBase64());
                    try {
                        service.search(charSequence.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // With no group, the query returns groups and contacts together. A group type not
            // listed here leaves the cursor null.
            if (contactGroup == null) {
                cursor = QliqGroupDAO.getCursorGroupsAndContacts(charSequence, false, true);
            } else {
                if (contactGroup.type.equals(ContactGroup.ContactGroupType.QliqAllContactsGroup)) {
                        cursor = QliqUserDAO.getAllUsersEx(charSequence, 5, false,null);
                } else if (contactGroup.type.equals(ContactGroup.ContactGroupType.AllContacts)) {
                    cursor = QliqUserDAO.getAllUsersEx(charSequence, 0, true,null);
                } else

                    if (contactGroup.type.equals(ContactGroup.ContactGroupType.AndroidContacts)) {
                    cursor = QliqUserDAO.getAllUsersEx(charSequence, 4, false,null);
                } else if (contactGroup.type.equals(ContactGroup.ContactGroupType.UserGroup)) {
                    cursor = ContactGroupDAO.getQliqGroupContacts(charSequence, contactGroup.id, false);
                }else if (contactGroup.type.equals(ContactGroup.ContactGroupType.LocalList)){
                    cursor = QliqUserDAO.getAllUsersEx(charSequence, 0, false,contactGroup.name);
                }else if (contactGroup.type.equals(ContactGroup.ContactGroupType.QliqMembers)){
                    cursor = ContactGroupDAO.getQliqGroupContacts(charSequence);
                }

            }

            return cursor;
        }
    }



    /* ***************************************************************************
     *
     *
     *
     * Inner Classes
     *
     *
     *
     * **************************************************************************
     */

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        // Every listened action only schedules the debounced reload; errors are logged so the
        // receiver never throws.
        @Override
        public void onReceive(Context v, Intent i) {
            try {
                enqueueReload();
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    };

}
