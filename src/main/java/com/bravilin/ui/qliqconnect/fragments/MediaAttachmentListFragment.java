/*
 * Lists the current user's media files sorted by the label that heads them. The label is "from"
 * the sender when a sender id is set, otherwise "to" the recipient, otherwise "from" the current
 * user.
 */
package com.bravilin.ui.qliqconnect.fragments;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.services.db.MediaFilesDAO;
import com.bravilin.services.db.QliqUserDAO;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaAttachmentListFragment extends MediaDateListFragment {
	public CharSequence getHeaderName(MediaFile image) {
		// A sender id takes precedence over a recipient id when both are set.
		if (image.fromUserId != null) {
			return getString(R.string.from_show, image.fromUserDisplayName);
		} else if (image.toUserId != null) {
			return getString(R.string.to_show, image.toUserDisplayName);
		}
		return getString(R.string.from_show, QliqUserDAO.getMyUser().getDisplayName()); 
	}
	
	@Override
	public List<MediaFile> getMediaFiles() {
		List<MediaFile> mediaFiles = MediaFilesDAO.getMediaFilesWithQliqId(QliqUserDAO.getMyUser().getQliqId());
		// Sorts the DAO's list in place, ignoring case, so files with equal labels sit next to
		// each other. The sort key repeats getHeaderName's rules, so the two must change together.
		Collections.sort(mediaFiles, new Comparator<MediaFile>() {
			
			public String getSortName(MediaFile image) {
				if (image.fromUserId != null) {
					return getString(R.string.from_show, image.fromUserDisplayName);
				} else if (image.toUserId != null) {
					return getString(R.string.to_show, image.toUserDisplayName);
				}
				return getString(R.string.from_show, QliqUserDAO.getMyUser().getDisplayName());
			}
			
			@Override
			public int compare(MediaFile lhs, MediaFile rhs) {
				return getSortName(lhs).compareToIgnoreCase(getSortName(rhs));
			}
		});
		return mediaFiles;
	}
}
