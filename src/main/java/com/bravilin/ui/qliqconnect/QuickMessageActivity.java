package com.bravilin.ui.qliqconnect;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import androidx.core.view.MenuItemCompat;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.QuickMessage;
import com.bravilin.services.db.QuickMessageDAO;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.widget.SortableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that lets the user pick a quick message from a list and returns it to the caller.
 *
 * An edit mode allows adding, editing, deleting and reordering quick messages by drag.
 */
public class QuickMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnCreateContextMenuListener, androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Starts true because onCreate toggles it once through onEditModePressed, so a fresh launch
	 * opens in list mode.
	 */
	private boolean mEditMode = true;
	private MenuItem mEditModeView;
	private androidx.appcompat.app.AlertDialog dialog;
	private EditText input;
	private String savedInput;
	private QuickMessage msg;

	public static final String EXTRA_DIALOG = "dialog";
	public static final String EXTRA_INPUT = "input";
	public static final String EXTRA_MESSAGE = "MESSAGE";
	public static final String EXTRA_CHECK_QUICK_MESSAGES = "mCheckQuickMessages";
	public static final String EXTRA_EDIT_MODE = "mEditMode";
	public static final String EXTRA_MSG = "msg";
	public static final String TAG = QuickMessageActivity.class.getSimpleName();

	protected ListView mList;
	protected QuickMessageListAdapter mViewAdapter;
	protected String mQuery;

	private androidx.appcompat.view.ActionMode mActionMode;
	private class ActionModeCallback implements androidx.appcompat.view.ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {

			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu_quick_messages_context, menu);
			return true;
		}

		/**
		 * Called when an item in the context menu associated with an item has been clicked.
		 */
		@Override
		public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {

			int itemId = item.getItemId();
			if (itemId == R.id.quick_message_list_row_delete) {

				new androidx.appcompat.app.AlertDialog.Builder(QuickMessageActivity.this)
						.setTitle(R.string.deleteConfirmation_title)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.deleteConfirmation)
						.setNegativeButton(android.R.string.cancel, null)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

							// on OK button, delete the selected quick messages from the database
							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();

								SparseBooleanArray selected = mViewAdapter.getSelectedIds();
								List<Integer> mSelectedQuickMessages = new ArrayList<Integer>();
								// Keys are quick message ids, not list positions. Every stored
								// value is true because selectView deletes unselected keys, so the
								// valueAt check keeps them all.
								for (int i = (selected.size() - 1); i >= 0; i--) {

									if (selected.valueAt(i))
										mSelectedQuickMessages.add(selected.keyAt(i));
								}

								// clear the selection and remove the selected quick messages
								mViewAdapter.removeSelection();
								// The ids were copied before removeSelection swapped in a new
								// array. After the reload, showActionMode shows a count of zero.
								QuickMessageDAO.deleteQuickMessages(mSelectedQuickMessages);
								loadList();
								showActionMode();
							}
						})
						.show();
				return true;

			} else if (itemId == R.id.quick_message_list_row_edit) {

				// The edit item is visible only when exactly one id is selected, so keyAt(0) is
				// that message's id.
				int index = mViewAdapter.getSelectedIds().keyAt(0);
				QuickMessage quickMessage = QuickMessageDAO.getQuickMessageById(index);
				onEditPressed(quickMessage);
				return true;

			} else if (itemId == R.id.quick_message_list_row_add) {

				onAddPressed(null);
				loadList();
				return true;
			}
			return false;
		}

		@Override
		public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {

			// Returning false tells the action mode that the menu was not changed.
			return false;
		}

		@Override
		public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {

			mViewAdapter.removeSelection();
			// Closing the action mode toggles edit mode back off. mActionMode is cleared only
			// afterwards.
			onEditModePressed(null);
			mActionMode = null;
			loadList();
		}
	}

	private SortableListView.DropListener mDropListener = new SortableListView.DropListener() {
		@Override
		public void drop(int from, int to) {

			// reorder quick messages from the start position to the end
			int limit = from > to ? from : to;
			// Renumbering starts at the smaller of from and to and stops at the larger. Rows
			// outside that range keep their stored order.
			// The getCount bound stops a drop position beyond the last row.
			for (int i = Math.min(from, to); i <= limit && i < mViewAdapter.getCount(); i++) {

				// Each getItem moves the adapter's shared cursor and builds a new QuickMessage
				// from that row. The order is then written per row.
				QuickMessage quickMessage = (QuickMessage) mViewAdapter.getItem(i);

				// if this is the dragged item, then move it to its new position
				if (i == from) {

					quickMessage.displayOrder = to + 1;

					// if items are moving forward, then decrement the position
				} else if (from < to) {

					quickMessage.displayOrder = i;

					// if items are moving backward, then increment the position
				} else {

					quickMessage.displayOrder = i + 2; // +1 for zero based ordinal + 1 for the end position is 1 greater than the adjacent
				}

				QuickMessageDAO.updateQuickMessageOrder(quickMessage);
			}

			loadList();
		}
	};

	private void loadList() {

		if (mViewAdapter == null)
			mViewAdapter = new QuickMessageListAdapter(this, null);

		// retrieve all the quick messages from the database with a cursor loader
		getSupportLoaderManager().restartLoader(1, null, this);
	}

	protected void cancelSearch() {

		search("");
	}

	@Override
	public void onAddPressed(View view) {

		onEditPressed(new QuickMessage());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (isFinishing()) 
			return;
		
		ArrayList<Integer> mCheckQuickMessages = new ArrayList<Integer>();
		
		boolean hasDialog = false;

		if (savedInstanceState != null) {

			// if edit mode was set on the last pause, its now off
			mEditMode = savedInstanceState.getBoolean(EXTRA_EDIT_MODE);

			mCheckQuickMessages = (ArrayList<Integer>) savedInstanceState
					.getSerializable(EXTRA_CHECK_QUICK_MESSAGES);

			// if we need to recreate the edit text view
			hasDialog = savedInstanceState.getBoolean(EXTRA_DIALOG, false);
			if (hasDialog) {
				
				this.savedInput = savedInstanceState.getString(EXTRA_INPUT);
			}
			
			this.msg = (QuickMessage) savedInstanceState.getSerializable(EXTRA_MSG);
		}

		// toggle the view between list mode and add mode
		onEditModePressed(null);

		// Restored ids are distinct, so toggling each one marks it selected.
		if (mEditMode && (mCheckQuickMessages != null)) {

			for (int i = 0; i < mCheckQuickMessages.size(); i++) {

				int id = mCheckQuickMessages.get(i);
				mViewAdapter.toggleSelection(id);
			}

			showActionMode();
		}

		// This reopens the add/edit dialog for the saved message, with the saved input text
		// restored.
		if (hasDialog)
			onEditPressed(this.msg);
		
		getSupportLoaderManager().initLoader(1, null, this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		int[] strIds = new int[] { R.string.edit_quick_message, R.string.delete_quick_message };

		// Menu item ids 0 and 1 are the indices into strIds: edit, then delete.
		for (int i = 0; i < strIds.length; i++)
			menu.add(0, i, i, getString(strIds[i]));
	}

	@Override
	public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// The current mQuery is captured when the loader is created.
		return new QuickMessageCursorLoader(this, mQuery);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_quick_messages, menu);
		mEditModeView = menu.findItem(R.id.edit_button);

		// show the search box icon if not in edit mode
		MenuItem searchItem = menu.findItem(R.id.action_search);
		// Search is offered only in list mode.
		if (searchItem != null)
			searchItem.setVisible(mEditMode == false);
		return true;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// This closes the cursor still held by the adapter when the activity ends.
		if (mViewAdapter != null && mViewAdapter.getCursor() != null)
			mViewAdapter.getCursor().close();

		// Dismissing the dialog here keeps it from outliving the activity's window.
		if (this.dialog != null && this.dialog.isShowing()) {
			
			this.dialog.dismiss();
			this.dialog = null;
		}
	}

	@Override
	public void onEditModePressed(View view) {

		// toggle view between edit mode and just list mode
		mEditMode = !mEditMode;

		// set the view
		setContentView(R.layout.quick_message_list);

		setTitleText(getString(R.string.quick_message_list));
		setEditButtonVisible(true);
		setEditButtonText(getString(mEditMode ? R.string.done : R.string.edit));

		mList = (ListView) findViewById(android.R.id.list);
		mList.setOnItemClickListener(this);
		mList.setTextFilterEnabled(true);
		loadList();

		if (mEditMode) {

			// switch the adapter to the edit mode list
			mList.setAdapter(mViewAdapter);
			mList.setTextFilterEnabled(true);
			mList.setCacheColorHint(0);
			((SortableListView) mList).setDropListener(mDropListener);
			mList.setCacheColorHint(0);

			// started edit mode, so show the action bar
			showActionMode();

		} else {

			// switch the adapter to the view mode list
			mList.setAdapter(mViewAdapter);
			mList.setTextFilterEnabled(true);
		}
	}

	/**
	 * Modal dialog to add or edit a quick message.
	 * @param msg the quick message to edit
	 */
	public void onEditPressed(final QuickMessage msg) {

		this.msg = msg;
		input = new EditText(this);
		input.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.text_main_blue));
		input.setHintTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.text_hint));
		input.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);

		// Text saved across recreation wins over the message's own text. It is cleared once it is
		// used, so a later dialog shows the message text.
		if (this.savedInput != null) {
			
			input.setText(this.savedInput);
			input.setSelection(this.savedInput.length());
			this.savedInput = null;
			
		} else if (this.msg != null) {
			
			input.setText(msg.message);
			if (msg.message != null) {
				
				input.setSelection(msg.message.length());
			}
		}

		dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
				.setTitle(getString((msg == null || msg.quickMessageId <= 0) ? R.string.add_quick_message : R.string.edit_quick_message))
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();

		// make the soft keyboard pop up when the dialog opens
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		input.requestFocus();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {

				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						KeyboardListener.hideVirtualKeyboard(QuickMessageActivity.this);
						KeyboardListener.hideSoftInput(QuickMessageActivity.this, input);

						dialog.dismiss();
					}
				});

				// the positive button only closes the dialog when the message is not blank
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// The typed text is copied into msg even when it is then rejected as blank
						// or whitespace. An id above zero updates the stored message; any other id
						// adds a new one.
						msg.message = input.getText().toString();
						if (TextUtils.isEmpty(msg.message) || TextUtils.isEmpty(msg.message.trim())) {

							Toast.makeText(QuickMessageActivity.this, R.string.empty_quick_message_error, Toast.LENGTH_SHORT)
									.show();

						} else {

							if (msg.quickMessageId > 0) {
								QuickMessageDAO.updateQuickMessage(msg);

							} else {
								QuickMessageDAO.addQuickMessage(msg);
							}

							KeyboardListener.hideVirtualKeyboard(QuickMessageActivity.this);
							KeyboardListener.hideSoftInput(QuickMessageActivity.this, input);

							dialog.dismiss();

							loadList();
						}
					}
				});
			}
		});

		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (mEditMode) {

			// in edit mode, clicking on a row selects the item
			QuickMessage msg = (QuickMessage) mViewAdapter.getItem(position);
			if (msg != null) {

				mViewAdapter.toggleSelection(msg.quickMessageId);
				ImageView imageCheckbox = (ImageView) view.findViewById(R.id.checkmark);

				imageCheckbox.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this,
						mViewAdapter.isChecked(msg.quickMessageId) ? R.drawable.apptheme_btn_check_on_holo_light
								: R.drawable.apptheme_btn_check_off_holo_light));
				showActionMode();
			}

		} else { // select the chosen quick message and return to the last activity

			QuickMessage quickMessage = (QuickMessage) mViewAdapter.getItem(position);
			if (quickMessage != null) {

				// The chosen text goes back in the launching intent under EXTRA_MESSAGE.
				Intent intent = getIntent();
				intent.putExtra(EXTRA_MESSAGE, quickMessage.message);
				setResult(Activity.RESULT_OK, intent);

				// hide the keyboard
				KeyboardListener.hideSoftInput(this);

				// return to the last activity 
				finish();
			}
		}
	}

	@Override
	public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {

		// This drops the adapter's reference to a cursor the loader no longer provides.
		mViewAdapter.swapCursor(null);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// get selected item ID
		int id = item.getItemId();

		// switch between edit and view modes for the list
		if (id == R.id.edit_button) {

			onEditModePressed(null);
			return true;
			
		} else if (id == android.R.id.home) {

			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem searchItem = menu.findItem(R.id.action_search);

		if (searchItem != null) {

			final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

			if (searchView != null) {

				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextSubmit(String newText) {

						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {

						QuickMessageActivity.this.search(newText);
						return true;
					}
				});
			}

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

				MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {

						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {

						// Collapsing the search item clears the filter.
						cancelSearch();
						return true;
					}
				});
				
			} else if (searchView != null) {

				searchView.setOnCloseListener(new SearchView.OnCloseListener() {

					@Override
					public boolean onClose() {

						cancelSearch();
						return false;
					}
				});
			}

			if (searchView != null) {
				
				searchView.setQuery(mQuery, false);
			}
		}

		if (mEditModeView != null) {
			
			mEditModeView.setVisible(true);
			setEditButtonText(getString(mEditMode ? R.string.done : R.string.edit));
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// if edit mode was on, save which quick messages were selected
		outState.putBoolean(EXTRA_EDIT_MODE, !mEditMode);
		// EXTRA_EDIT_MODE is stored inverted so that the single toggle in onCreate lands back on
		// the current mode. The selected ids are written only while in edit mode.
		if (mEditMode) {

			ArrayList<Integer> mCheckQuickMessages = new ArrayList<Integer>();
			for (int i = 0; i < mViewAdapter.getSelectedIds().size(); i++)
				mCheckQuickMessages.add(mViewAdapter.getSelectedIds().keyAt(i));

			outState.putSerializable(EXTRA_CHECK_QUICK_MESSAGES, mCheckQuickMessages);
		}
		
		if (this.dialog != null) {
			
			// The dialog's showing state, typed text and message are saved so onCreate can reopen
			// the dialog.
			outState.putBoolean(EXTRA_DIALOG, this.dialog.isShowing());
			if (this.input != null) {
				
				outState.putString(EXTRA_INPUT, this.input.getText().toString());
			}
		}
		
		if (this.msg != null) {
			
			outState.putSerializable(EXTRA_MSG, this.msg);
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * Filters the quick message list by the given search text.
	 * @param s the search keywords
	 */
	protected void search(CharSequence s) {

		// The query is trimmed, and an unchanged query is ignored. mQuery starts null, so the
		// first search, even an empty one, is applied.
		String query = s.toString().trim();
		if (mQuery != null && mQuery.equals(query))
			return;

		mQuery = query;

		// requery the list view
		if (mViewAdapter != null)
			getSupportLoaderManager().restartLoader(1, null, this);
	}

	@Override
	public void setEditButtonText(String s) {

		if (mEditModeView != null)
			mEditModeView.setTitle(s);
	}

	@Override
	public void setEditButtonVisible(boolean b) {

		if (mEditModeView != null)
			mEditModeView.setVisible(b);
	}

	public void showActionMode() {

		// count the selected quick messages
		int checkedCount = mViewAdapter.getSelectedCount();

		// start the action mode if it is not active yet
		if (mActionMode == null) {

			ActionModeCallback mActionModeCallback = new ActionModeCallback();
			mActionMode = startSupportActionMode(mActionModeCallback); // show selections widget in action bar
		}

		// make changes to the ui in the action mode if it is active
		if (mActionMode != null) {

			checkedCount = mViewAdapter.getSelectedCount();

			mActionMode.setTitle(R.string.select_quick_messages);
			// The plural form and the number shown both use the selection count, for example 3
			// gives the plural for three.
			mActionMode.setSubtitle(getResources().getQuantityString(R.plurals.count_quick_messages, checkedCount, checkedCount));

			// show the edit item only if exactly one item is selected
			MenuItem item = mActionMode.getMenu().findItem(R.id.quick_message_list_row_edit);
			if (item != null)
				item.setVisible(mViewAdapter.getSelectedCount() == 1);

			// show the delete item if one or many items are selected
			item = mActionMode.getMenu().findItem(R.id.quick_message_list_row_delete);
			if (item != null)
				item.setVisible(mViewAdapter.getSelectedCount() > 0);
		}
	}

	@Override
	public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {

		// Only cursors from QuickMessageCursorLoader are swapped into the adapter.
		if (loader instanceof QuickMessageCursorLoader)
			mViewAdapter.swapCursor(cursor);
	}

	/**
	 * A cursor loader to return a list of quick messages that match the given search criteria.
	 */
	public static class QuickMessageCursorLoader extends androidx.loader.content.CursorLoader {

		public CharSequence charSequence;

		/**
		 * @param context
		 *            Activity context
		 * @param charSequence
		 *            search string
		 */
		QuickMessageCursorLoader(Context context, CharSequence charSequence) {

			super(context);

			this.charSequence = charSequence;
		}

		@Override
		public Cursor loadInBackground() {

			return QuickMessageDAO.getCursorQuickMessages(charSequence);
		}
	}

	public class QuickMessageListAdapter extends CursorAdapter {

		protected Context mContext;
		private SparseBooleanArray mSelectedItemsIds;

		public QuickMessageListAdapter(Context context, Cursor c) {

			super(context, c, 0);
			mContext = context;
			mSelectedItemsIds = new SparseBooleanArray();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// populate the view for the specific row
			TextView nameView = (TextView) view.findViewById(R.id.text1);
			// Rows are read by the "message" and "id" column names from the quick message cursor.
			nameView.setText(cursor.getString(cursor.getColumnIndex("message")));

			// determine whether edit mode is on
			View iconView = view.findViewById(R.id.icon);
			// The adapter reads the activity's mEditMode, so rows show the drag icon and the
			// checkbox only in edit mode.
			iconView.setVisibility(mEditMode ? View.VISIBLE : View.GONE);

			ImageView imageView = (ImageView) view.findViewById(R.id.checkmark);
			int id = cursor.getInt(cursor.getColumnIndex("id"));

			// determine whether to show the green checkbox for selecting quick messages
			imageView.setVisibility(mEditMode ? View.VISIBLE : View.GONE);

			// check the quick message item if it is selected
			if (mEditMode)
				imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(mContext, mViewAdapter.isChecked(id)
						? R.drawable.apptheme_btn_check_on_holo_light : R.drawable.apptheme_btn_check_off_holo_light));
		}

		@Override
		public Object getItem(int position) {

			QuickMessage quickMessage = null;
			if (getCursor() != null) {

				getCursor().moveToPosition(position);
				quickMessage = QuickMessageDAO.cursorToQuickMessage(getCursor());
			}

			return quickMessage;
		}

		/**
		 * This equals the number of selected items only because selectView removes keys instead of
		 * storing false.
		 */
		public int getSelectedCount() {

			return mSelectedItemsIds.size();
		}

		public SparseBooleanArray getSelectedIds() {

			return mSelectedItemsIds;
		}

		public boolean isChecked(int id) {

			return mSelectedItemsIds.get(id);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View v = LayoutInflater.from(context).inflate(R.layout.quick_message_row, parent, false);
			bindView(v, context, cursor);
			return v;
		}

		public void removeSelection() {

			// This replaces the array rather than clearing it, so a reference taken earlier from
			// getSelectedIds keeps the old selection.
			mSelectedItemsIds = new SparseBooleanArray();
		}

		public void selectView(int id, boolean value) {

			// Deleting on false keeps only true entries. getSelectedCount and the delete handler
			// depend on that.
			if (value)
				mSelectedItemsIds.put(id, value);
			else
				mSelectedItemsIds.delete(id);
		}

		public void toggleSelection(int id) {

			selectView(id, !mSelectedItemsIds.get(id));
		}
	}
}
