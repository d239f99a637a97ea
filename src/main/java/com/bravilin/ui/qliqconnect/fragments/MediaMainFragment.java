package com.bravilin.ui.qliqconnect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bravilin.R;
import com.bravilin.widget.ImageRadioGroup;

/**
 * Hosts three child list fragments in fragment_frame, switched by the filter radio group. The type
 * list is shown first.
 */
public class MediaMainFragment extends Fragment {
	private enum FragmentType {
		DateListFragment, TypeListFragment, AttachmentListFragment;
	};

	private static final String CURRENT_FRAGMENT = "current_fragment";

	/**
	 * Created eagerly. After recreation, these are replaced by tag lookups, which may return null
	 * if that child was never added. The click handlers therefore recreate on null.
	 */
	MediaDateListFragment dateListFragment = new MediaDateListFragment();
	MediaLibraryListFragment typeListFragment = new MediaLibraryListFragment();
	MediaAttachmentListFragment attachmentListFragment = new MediaAttachmentListFragment();

	private FragmentType currentFragmentType = FragmentType.TypeListFragment;

	private void initUi() {
		// The radio group is looked up in the activity's layout, not this fragment's view.
		ImageRadioGroup messagesTypeRadioGroup = (ImageRadioGroup) getActivity().findViewById(R.id.filter_media).findViewById(R.id.filters);

		messagesTypeRadioGroup.setOnCheckedChangeListener(new ImageRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(ImageRadioGroup group, int checkedId) {
				if (checkedId == R.id.tab_page) {
					onDateClick();
				} else if (checkedId == R.id.tab_pictures) {
					onTypeClick();
				} else if (checkedId == R.id.tab_photo) {
					onAttachmentClick();
				}

			}
		});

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

		// After recreation the child manager restores its fragments, so nothing is added again.
		// Each child is found by the enum name used as its tag.
		if (savedInstanceState != null) {
			dateListFragment = (MediaDateListFragment) getChildFragmentManager().findFragmentByTag(FragmentType.DateListFragment.toString());
			typeListFragment = (MediaLibraryListFragment) getChildFragmentManager().findFragmentByTag(FragmentType.TypeListFragment.toString());
			attachmentListFragment = (MediaAttachmentListFragment) getChildFragmentManager().findFragmentByTag(FragmentType.AttachmentListFragment.toString());

			FragmentType oldType = (FragmentType) savedInstanceState.getSerializable(CURRENT_FRAGMENT);
			currentFragmentType = oldType;
		} else {
			// currentFragmentType starts as TypeListFragment, so a fresh start shows the type
			// list.
			if (currentFragmentType != null) {
				if (currentFragmentType == FragmentType.DateListFragment) {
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
		// Runs after the child setup. check() fires the listener, but the matching onXClick
		// returns early because the type is already current, so no second replace happens.
		initUi();
	}

	/**
	 * Same pattern for all three switches. Return if already current, hide the outgoing child's
	 * menu, record the new type, then replace using the enum tag so the child can be found after
	 * recreation.
	 */
	public void onAttachmentClick() {
		if (currentFragmentType == FragmentType.AttachmentListFragment) {
			return;
		}
		setMenuVisibilityOnFragments(false);
		currentFragmentType = FragmentType.AttachmentListFragment;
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
	public void onSaveInstanceState(Bundle outState) {
		// Restored in onActivityCreated to pick the same child and radio button.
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
	}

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
