/*
 * Shows one chat message, whose id comes from the EXTRA_ID extra, and its status history. loadList
 * reads the message and its status logs on the disk IO executor, then on the main thread renders
 * the message as a list header, using a ChatListAdapter view holder, and fills
 * MessageDetailsListAdapter. The adapter's first entry is a placeholder log with status 0 that
 * getView draws as a title row showing the message's metadata uuid; every real log below it shows
 * a timestamp and status text.
 */
package com.bravilin.ui.qliqconnect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.models.qliqconnect.MessageStatusLog;
import com.bravilin.services.AsyncManager;
import com.bravilin.services.db.ChatMessageDAO;
import com.bravilin.services.db.MessageStatusLogDAO;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.adapters.ChatListAdapter;
import com.bravilin.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class MessageDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat mDateFormat = new SimpleDateFormat("MMM d hh:mm:ss aaa"); // format for dates
	protected LayoutInflater mInflater;
	protected ListView mList;
	protected MessageDetailsListAdapter mViewAdapter;
	protected ChatListAdapter mViewAdapterMessage;

	public static final String EXTRA_ID = "CHAT_ID";

	public static Intent createStartActivityIntent(final Context context, final ChatMessage chatMessage) {
		Intent detailIntent = new Intent(context, MessageDetailsActivity.class);
		detailIntent.putExtra(EXTRA_ID, chatMessage.messageId);
		
		return detailIntent;
	}

	/**
	 * Database reads run on the disk IO executor; every view change is posted to the main looper
	 * because views may only be touched there.
	 */
	private void loadList(long msgId){
		AsyncManager.getInstance().diskIO().execute(()->
		{
			try {
				ChatMessage message = ChatMessageDAO.getMessage(msgId);
				List<MessageStatusLog> mData = MessageStatusLogDAO.getMessageStatusLogs(msgId);

				Handler mainThread = new Handler(Looper.getMainLooper());
				mainThread.post(() -> {
					//skip all posts when activity in finishing state
					if (isFinishing())
						return;
					// If the message is not found, nothing is added and the list stays empty.
					if (message == null)
						return;

					mViewAdapter.clear();
					// ChatListAdapter is used only to build and bind one row view by hand, with
					// view type 1 for the user's own messages and 0 otherwise.
					mViewAdapterMessage = new ChatListAdapter(this, null, null);
					mViewAdapterMessage.addItem(message);
					// view type: 1 for messages sent by the user, 0 otherwise
					int type = message.isSentByUser() ? 1 : 0;
					RecyclerView.ViewHolder viewHolder = mViewAdapterMessage.onCreateViewHolder(null, type);
					mViewAdapterMessage.onBindViewHolder(viewHolder, 0);
					View view = viewHolder.itemView;
					view.setBackgroundColor(ContextCompat.getColor(this, R.color.background_message_detail));
					// The header is added before setAdapter, so it sits above all adapter rows and
					// adapter position 0 is the placeholder.
					mList.addHeaderView(view);

					// Placeholder entry that getView turns into the title row, because it is
					// always first and has status 0.
					MessageStatusLog statusLog = new MessageStatusLog();
					statusLog.messageId = msgId;
					statusLog.status = 0;
					mViewAdapter.add(statusLog);

					mViewAdapter.addAll(mData);
					mList.setAdapter(mViewAdapter);
					mViewAdapter.notifyDataSetChanged();
				});
			}catch(Throwable e){
				e.printStackTrace();
			}
		});
	}

	// ****************************************************************************************************
	// * SUPERCLASS
	// ****************************************************************************************************

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isFinishing()) return;

		setContentView(R.layout.base_list);

		// set title
		setTitleText(getString(R.string.message_details));

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mList = findViewById(android.R.id.list);
		mList.setOnItemClickListener(this);

		mViewAdapter = new MessageDetailsListAdapter(this);

		// Falls back to -1 when the extra is missing.
		long msgId = getIntent().getLongExtra(EXTRA_ID, -1);
		loadList(msgId);
	}

	public class MessageDetailsListAdapter extends ArrayAdapter<MessageStatusLog> {
		MessageDetailsListAdapter(final Context context) {
			super(context, 0);
		}

		@Override
		public View getView(final int position, final View v, final ViewGroup parent) {
			View view = v;
			MessageStatusLog msg = this.getItem(position);

			// Recycles convertView; both title and row visibility are set on every call, so a
			// reused view never keeps the other layout.
			if (view == null) view = mInflater.inflate(R.layout.message_detail_log, parent, false);

			LinearLayout title = view.findViewById(R.id.item_title);
			LinearLayout row = view.findViewById(R.id.item_row);
			TextView text1 = view.findViewById(R.id.text1);
			TextView text2 = view.findViewById(R.id.text2);

			if (msg != null) {
				// Only the placeholder reaches this branch, since it always holds position 0; the
				// message is read again here, on the UI thread, to show its uuid.
				if (position == 0 && msg.status == 0) {
					title.setVisibility(View.VISIBLE);
					row.setVisibility(View.GONE);

					ChatMessage chatMsg = ChatMessageDAO.getMessage(msg.messageId);
					TextView text2Title = view.findViewById(R.id.text2_title);
					text2Title.setText(chatMsg.metadata.uuid);
				} else {
					title.setVisibility(View.GONE);
					row.setVisibility(View.VISIBLE);

					if (msg.msgTimestamp != null) text1.setText(mDateFormat.format(msg.msgTimestamp.getTime()));
					text2.setText(msg.statusText());
				}
			}

			return view;
		}
	}

	/**
	 * Registered in onCreate but does nothing, so tapping a row has no effect.
	 */
	@Override
	public void onItemClick(final AdapterView<?> list, final View v, int position, final long id) {
	}
	
	/**
	 * Replaces the action bar with the chat header, shows a tinted back arrow, hides the header's
	 * chat buttons and strips the title's drawables; any exception is printed.
	 */
	@Override
	protected void setActionBar() {
		try {
			ActionBar actionBar =  getSupportActionBar();			
			if (actionBar != null) {
				actionBar.setNavigationMode(0);
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
				actionBar.setCustomView(R.layout.chat_bar_header);
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(true);
				
				Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.ic_ab_back);
				if (backIcon != null)
					backIcon.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
				actionBar.setHomeAsUpIndicator(backIcon);
		        
		        UIUtils.setGone(findViewById(R.id.edit_button),
		        		findViewById(R.id.title_cancel_button),
		        		findViewById(R.id.overflow_button),
		        		findViewById(R.id.status_chat_members),
		        		findViewById(R.id.status_button),
		        		findViewById(R.id.call_button),
		        		findViewById(R.id.video_call_button));
		        
		        TextView title = findViewById(R.id.title);
				title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
