/*
 * Switches the frame between three child list fragments and records the one shown in
 * currentFragmentType. That value is saved with the instance state and restored together with the
 * child fragments, which are found again by their enum-name tags. Each switch method returns early
 * if its type is already shown, hides the outgoing child's menu, then replaces the frame content.
 * Menu visibility is forwarded to the current child only. The three upload counts in the
 * activity's filter area are refreshed on resume and whenever the menu becomes visible while
 * resumed.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravilin.R;
import com.bravilin.qx.web.MediaFileUpload;
import com.bravilin.qx.web.MediaFileUploadDao;
import com.bravilin.ui.qliqconnect.UploadsMediaActivity;
import com.bravilin.ui.qliqconnect.media.AudioFilesActivity;
import com.bravilin.ui.qliqconnect.media.DocumentFilesActivity;
import com.bravilin.ui.qliqconnect.media.ImageGridActivity;
import com.bravilin.ui.qliqconnect.media.VideoFilesActivity;
import com.bravilin.widget.ImageRadioGroup;

/**
 * Hosts three child list fragments in fragment_frame. The type list is shown first; the filter
 * radio group's other icons open the list of their own type.
 */
public class MediaMainFragment extends Fragment {
	/**
	 * The constant names double as child fragment tags through toString, so renaming one stops a
	 * restored child from being found.
	 */
	private enum FragmentType {
		DateListFragment, TypeListFragment, AttachmentListFragment;
	};

	private static final String CURRENT_FRAGMENT = "current_fragment";

	/**
	 * Fresh instances for a new start. After a restore they are replaced by the children the child
	 * manager recreated, which can be null for a type that was never shown.
	 */
	MediaDateListFragment dateListFragment = new MediaDateListFragment();
	MediaLibraryListFragment typeListFragment = new MediaLibraryListFragment();
	MediaAttachmentListFragment attachmentListFragment = new MediaAttachmentListFragment();

	/**
	 * The type list is what a new start shows.
	 */
	private FragmentType currentFragmentType = FragmentType.TypeListFragment;

	private void initUi() {
		// The filter views belong to the activity's layout, so this must run after the activity
		// has its views, which onActivityCreated guarantees.
		View filterMedia = getActivity().findViewById(R.id.filter_media);
		ImageRadioGroup messagesTypeRadioGroup = (ImageRadioGroup) filterMedia.findViewById(R.id.filters);
		// Each upload row opens the upload history of its kind.
		filterMedia.findViewById(R.id.uploads_to_qliq_stor).setOnClickListener(v -> startActivity(UploadsMediaActivity.createIntent(getActivity(), MediaFileUpload.ShareType.QliqStor)));
		filterMedia.findViewById(R.id.uploads_to_emr).setOnClickListener(v -> startActivity(UploadsMediaActivity.createIntent(getActivity(), MediaFileUpload.ShareType.Emr)));
		filterMedia.findViewById(R.id.uploads_fax).setOnClickListener(v -> startActivity(UploadsMediaActivity.createIntent(getActivity(), MediaFileUpload.ShareType.Fax)));

		messagesTypeRadioGroup.setOnCheckedChangeListener(new ImageRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(ImageRadioGroup group, int checkedId) {
				// All shows the type list; each other icon opens the list of its own type, and the
				// type list stays selected so the icon can be tapped again.
				if (checkedId == R.id.tab_pictures) {
					onTypeClick();
					return;
				} else if (checkedId == R.id.tab_page) {
					startActivity(new Intent(getActivity(), DocumentFilesActivity.class));
				} else if (checkedId == R.id.tab_photo) {
					startActivity(new Intent(getActivity(), ImageGridActivity.class));
				} else if (checkedId == R.id.tab_сamera) {
					startActivity(new Intent(getActivity(), VideoFilesActivity.class));
				} else if (checkedId == R.id.tab_records) {
					startActivity(new Intent(getActivity(), AudioFilesActivity.class));
				}
				group.check(R.id.tab_pictures);

			}
		});

		// Selects the icon matching the restored or default child, so the radio group agrees with
		// what the frame shows.
		if (currentFragmentType == FragmentType.DateListFragment) {
			messagesTypeRadioGroup.check(R.id.tab_page);
		} else if (currentFragmentType == FragmentType.TypeListFragment) {
			messagesTypeRadioGroup.check(R.id.tab_pictures);
		} else if (currentFragmentType == FragmentType.AttachmentListFragment) {
			messagesTypeRadioGroup.check(R.id.tab_photo);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		if (savedInstanceState != null) {
			// The tags are the enum names used when each child was added.
			dateListFragment = (MediaDateListFragment) getChildFragmentManager().findFragmentByTag(FragmentType.DateListFragment.toString());
			typeListFragment = (MediaLibraryListFragment) getChildFragmentManager().findFragmentByTag(FragmentType.TypeListFragment.toString());
			attachmentListFragment = (MediaAttachmentListFragment) getChildFragmentManager().findFragmentByTag(FragmentType.AttachmentListFragment.toString());

			// The saved type; the restored children are already back in the frame, so nothing is
			// replaced here.
			FragmentType oldType = (FragmentType) savedInstanceState.getSerializable(CURRENT_FRAGMENT);
			currentFragmentType = oldType;
		} else {
			if (currentFragmentType != null) {
				if (currentFragmentType == FragmentType.DateListFragment) {
					// commitAllowingStateLoss lets the transaction run even if the host's state
					// has already been saved.
					getChildFragmentManager().beginTransaction().replace(R.id.fragment_frame, dateListFragment, FragmentType.DateListFragment.toString()).commitAllowingStateLoss();
				} else if (currentFragmentType == FragmentType.TypeListFragment) {
					getChildFragmentManager().beginTransaction().replace(R.id.fragment_frame, typeListFragment, FragmentType.TypeListFragment.toString()).commitAllowingStateLoss();
				} else if (currentFragmentType == FragmentType.AttachmentListFragment) {
					getChildFragmentManager().beginTransaction().replace(R.id.fragment_frame, attachmentListFragment, FragmentType.AttachmentListFragment.toString()).commitAllowingStateLoss();
				}
			} else {
				getChildFragmentManager().beginTransaction().replace(R.id.fragment_frame, typeListFragment, FragmentType.TypeListFragment.toString()).commit();
			}
		}
		initUi();
	}

	public void onAttachmentClick() {
		if (currentFragmentType == FragmentType.AttachmentListFragment) {
			return;
		}
		// Must run before currentFragmentType changes, because it targets the child of the current
		// type, which here is the outgoing one.
		setMenuVisibilityOnFragments(false);
		currentFragmentType = FragmentType.AttachmentListFragment;
		// Null after a restore in which this child was never added, so a new one is created.
		if (attachmentListFragment == null) {
			attachmentListFragment = new MediaAttachmentListFragment();
		}
		getChildFragmentManager().beginTransaction().replace(R.id.fragment_frame, attachmentListFragment, FragmentType.AttachmentListFragment.toString()).commitAllowingStateLoss();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fragment_media, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View aView = inflater.inflate(R.layout.media_main_layout, container, false);
		return aView;
	}

	public void onDateClick() {
		if (currentFragmentType == FragmentType.DateListFragment) {
			return;
		}
		setMenuVisibilityOnFragments(false);
		currentFragmentType = FragmentType.DateListFragment;
		if (dateListFragment == null) {
			dateListFragment = new MediaDateListFragment();
		}

		getChildFragmentManager().beginTransaction().replace(R.id.fragment_frame, dateListFragment, FragmentType.DateListFragment.toString()).commitAllowingStateLoss();
	}

	@Override
	public void onResume() {
		super.onResume();
		showUploadCounts();
	}

	/** The upload rows count the uploads of their kind; shown on resume and when this page is selected. */
	private void showUploadCounts() {
		View filterMedia = getActivity().findViewById(R.id.filter_media);
		((TextView) filterMedia.findViewById(R.id.uploads_to_qliq_stor_count)).setText(String.valueOf(MediaFileUploadDao.countWithShareType(MediaFileUpload.ShareType.QliqStor)));
		((TextView) filterMedia.findViewById(R.id.uploads_to_emr_count)).setText(String.valueOf(MediaFileUploadDao.countWithShareType(MediaFileUpload.ShareType.Emr)));
		((TextView) filterMedia.findViewById(R.id.uploads_fax_count)).setText(String.valueOf(MediaFileUploadDao.countWithShareType(MediaFileUpload.ShareType.Fax)));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored as a Serializable enum; onActivityCreated reads it back under the same key.
		outState.putSerializable(CURRENT_FRAGMENT, currentFragmentType);
		super.onSaveInstanceState(outState);
	}

	public void onTypeClick() {
		if (currentFragmentType == FragmentType.TypeListFragment) {
			return;
		}

		setMenuVisibilityOnFragments(false);
		currentFragmentType = FragmentType.TypeListFragment;
		if (typeListFragment == null) {
			typeListFragment = new MediaLibraryListFragment();
		}

		getChildFragmentManager().beginTransaction().replace(R.id.fragment_frame, typeListFragment, FragmentType.TypeListFragment.toString()).commitAllowingStateLoss();
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		setMenuVisibilityOnFragments(menuVisible);
		// Counts are refreshed here only once resumed; before that, onResume does it.
		if (menuVisible && isResumed()) {
			showUploadCounts();
		}
	}

	/**
	 * Only the child matching currentFragmentType is changed; the others keep their menu state.
	 */
	public void setMenuVisibilityOnFragments(boolean menuVisible) {
		if (currentFragmentType == FragmentType.DateListFragment) {
			if (dateListFragment != null) {
				dateListFragment.setMenuVisibility(menuVisible);
			}
		}
		if (currentFragmentType == FragmentType.TypeListFragment) {
			if (typeListFragment != null) {
				typeListFragment.setMenuVisibility(menuVisible);
			}
		}
		if (currentFragmentType == FragmentType.AttachmentListFragment) {
			if (attachmentListFragment != null) {
				attachmentListFragment.setMenuVisibility(menuVisible);
			}
		}
	}
}
