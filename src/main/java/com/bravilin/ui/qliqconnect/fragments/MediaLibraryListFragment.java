/*
 * Shows the media library as four fixed groups (images, video, audio and documents), each with an
 * icon and the number of stored files whose MIME type is in that group's list. Tapping a group
 * opens the matching file screen. The adapter is attached in onActivityCreated; the groups are
 * then rebuilt on each resume, and whenever a "qliq.action.refresh.media" local broadcast arrives
 * between onStart and onStop.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.MediaGroup;
import com.bravilin.services.db.MediaFilesDAO;
import com.bravilin.ui.qliqconnect.adapters.MediaGroupListAdapter;
import com.bravilin.ui.qliqconnect.media.AudioFilesActivity;
import com.bravilin.ui.qliqconnect.media.DocumentFilesActivity;
import com.bravilin.ui.qliqconnect.media.ImageGridActivity;
import com.bravilin.ui.qliqconnect.media.VideoFilesActivity;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.MediaUtils;

public class MediaLibraryListFragment extends ListFragment {

	private static final String TAG = MediaLibraryListFragment.class.getSimpleName();
	private MediaGroupListAdapter mListAdapter;

	/**
	 * Rebuilds the group list on each refresh broadcast.
	 */
	protected final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadGroupList();
		}
	};

	/**
	 * Reuses an adapter the ListFragment already holds, otherwise creates one. This must run
	 * before loadGroupList, which relies on mListAdapter.
	 */
	protected void initListView() {
		final ListAdapter listAdapter = getListAdapter();
		if (listAdapter == null) {
			mListAdapter = new MediaGroupListAdapter(getActivity());
			setListAdapter(mListAdapter);
		} else {
			mListAdapter = (MediaGroupListAdapter) listAdapter;
		}
	}

	protected void loadGroupList() {
		// Skips the rebuild once the activity is finishing or the fragment is detached, when
		// getString would throw.
		if (getActivity().isFinishing() || !isAdded()) {
			return;
		}

		// Cleared first so each refresh shows the four groups once, not appended duplicates.
		mListAdapter.clear();

		try {
			MediaGroup imagesGroup = new MediaGroup();
			imagesGroup.name = getString(R.string.image_files);
			imagesGroup.groupImage = ContextCompat.getDrawable(getActivity(), R.drawable.images_group_image);
			imagesGroup.type = MediaGroup.MediaGroupType.MediaGroupTypeImages;
			// Each count loads the matching files and takes the size of the returned list.
			imagesGroup.numberOfElements = MediaFilesDAO.getMediaFilesWithMimeTypes(MediaUtils.imageTypes, false).size();
			mListAdapter.add(imagesGroup);

			MediaGroup videoGroup = new MediaGroup();
			videoGroup.name = getString(R.string.video_files);
			videoGroup.groupImage = ContextCompat.getDrawable(getActivity(), R.drawable.video_group_image);
			videoGroup.type = MediaGroup.MediaGroupType.MediaGroupTypeVideo;
			videoGroup.numberOfElements = MediaFilesDAO.getMediaFilesWithMimeTypes(MediaUtils.videoTypes, false).size();
			mListAdapter.add(videoGroup);

			MediaGroup audioGroup = new MediaGroup();
			audioGroup.name = getString(R.string.audio_files);
			audioGroup.groupImage = ContextCompat.getDrawable(getActivity(), R.drawable.audio_group_image);
			audioGroup.type = MediaGroup.MediaGroupType.MediaGroupTypeAudio;
			audioGroup.numberOfElements = MediaFilesDAO.getMediaFilesWithMimeTypes(MediaUtils.audioTypes, false).size();
			mListAdapter.add(audioGroup);

			MediaGroup filesGroup = new MediaGroup();
			filesGroup.name = getString(R.string.document_files);
			filesGroup.groupImage = ContextCompat.getDrawable(getActivity(), R.drawable.file_group_image);
			filesGroup.type = MediaGroup.MediaGroupType.MediaGroupTypeDocument;
			filesGroup.numberOfElements = MediaFilesDAO.getMediaFilesWithMimeTypes(MediaUtils.documentsTypes, false).size();
			mListAdapter.add(filesGroup);

		} catch (Exception e) {
			// A failure stops adding groups but keeps those already added; if the video count
			// throws, only the images group is listed.
			Log.w(TAG, e);
		}
		// Notified even after an error, so the list shows whatever was added.
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getActivity().isFinishing()) {
			return;
		}

		if (getActivity().findViewById(R.id.add_button) != null) {
			getActivity().findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}

		// Runs once the activity exists, since the adapter uses it as its context.
		initListView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The group's type, not its position, picks the screen to open.
		final MediaGroup mediaGroup = mListAdapter.getItem(position);

		switch (mediaGroup.type) {
		case MediaGroupTypeImages:
			startActivity(new Intent(getActivity(), ImageGridActivity.class));
			break;
		case MediaGroupTypeVideo:
			startActivity(new Intent(getActivity(), VideoFilesActivity.class));
			break;
		case MediaGroupTypeAudio:
			startActivity(new Intent(getActivity(), AudioFilesActivity.class));
			break;
		case MediaGroupTypeDocument:
			startActivity(new Intent(getActivity(), DocumentFilesActivity.class));
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		BaseActivityUtils.updateStatus((AppCompatActivity) getActivity());
		loadGroupList();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so refreshes arrive only while the fragment
		// is started.
		QliqApplication.registerLocalReceiver(mRefreshReceiver, new IntentFilter("qliq.action.refresh.media"));
	}

	@Override
	public void onStop() {
		super.onStop();
		QliqApplication.unregisterLocalReceiver(mRefreshReceiver);
	}


}
