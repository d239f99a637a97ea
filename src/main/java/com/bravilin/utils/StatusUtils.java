/*
 * Maps a user's established presence status to the icon, label and colors used on contact rows,
 * and applies them to the given views. Each lookup returns a sentinel or a default color for a
 * null or unmapped status, and the set methods turn those into blank text or a hidden icon. The
 * text method prefers the user's own presence message over the generic status label.
 */
package com.bravilin.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.QliqUser;

public class StatusUtils {
	/**
	 * -1 is never a valid resource id, so callers compare against it to detect an unmapped status.
	 */
	public static final int UNDEFINED_DRAWABLE_ID = -1;
	private static final int UNDEFINED_STRING_ID = -1;
	public static final String STATUS_ACTIVE = "active";	

	/**
	 * Returns UNDEFINED_DRAWABLE_ID for null or for any status outside the five handled ones.
	 */
	public static int getDrawableIdForStatus(QliqUser.EstablishedPresenceStatus status) {

		if (status != null) {
			switch (status) {
			case ONLINE:
				return R.drawable.status_icon_online;
			case OFFLINE:
				return R.drawable.status_icon_offline;
			case PAGER_USER:
				return R.drawable.status_icon_pager_only;
			case DO_NOT_DISTURB:
				return R.drawable.status_icon_do_not_distrub;
			case AWAY:
				return R.drawable.status_icon_away;
			}
		}
		return UNDEFINED_DRAWABLE_ID;
	}


	private static int getStringIdForStatus(QliqUser.EstablishedPresenceStatus status) {

		if (status != null) {
			switch (status) {
			case ONLINE:
				return R.string.status_icon_online;
			case OFFLINE:
				return R.string.status_icon_offline;
			case PAGER_USER:
				return R.string.status_icon_pager_only;
			case DO_NOT_DISTURB:
				return R.string.status_icon_do_not_distrub;
			case AWAY:
				return R.string.status_icon_away;
			}
		}
		return UNDEFINED_STRING_ID;
	}

	public static void setActionForStatusText(TextView tvContactStatus, QliqUser user,  final Context context) {
		setActionForStatusText(tvContactStatus, user, context, true);
	}

	/**
	 * With a null user the text is cleared, and a null context falls back to the application
	 * context. Passing false for bCheckColor leaves the current text color as it is. An unmapped
	 * status with no custom message shows an empty string.
	 */
	public static void setActionForStatusText(TextView tvContactStatus, QliqUser user,  Context context, boolean bCheckColor) {
		if (user!=null && tvContactStatus!=null) {
			if (context==null) {
				context = QliqApplication.getApp();
			}
			if (bCheckColor) {
				tvContactStatus.setTextColor(getShadowColorForStatus(user.getPresenceStatus(), context));
			}
			if (!TextUtils.isEmpty(user.establishedPresenceMessage)) {
				tvContactStatus.setText(user.establishedPresenceMessage);
			} else {
				int thisTextId = getStringIdForStatus(user.getPresenceStatus());
				if (thisTextId != UNDEFINED_STRING_ID) {
                    tvContactStatus.setText(context.getResources().getString(thisTextId));
				} else {
					tvContactStatus.setText("");
				}
			}
		} else if (tvContactStatus!=null) {
			tvContactStatus.setText(null);
		}

	}


    /**
     * The icon is made INVISIBLE rather than GONE, so it keeps its layout space when there is no
     * user or no mapped status.
     */
    public static void setActionForStatusImage(ImageView ivContactStatus, QliqUser user) {
		if (ivContactStatus==null) {
			return;
		}
        if (user != null) {
            ivContactStatus.setVisibility(View.VISIBLE);
             QliqUser.EstablishedPresenceStatus status = user.getPresenceStatus();
            if (status != null) {
                int thisDrawableId = getDrawableIdForStatus(status);
                if (thisDrawableId != UNDEFINED_DRAWABLE_ID) {
                    ivContactStatus.setImageResource(thisDrawableId);
                } else {
                    ivContactStatus.setVisibility(View.INVISIBLE);
                }
            } else {
                ivContactStatus.setVisibility(View.INVISIBLE);
            }
        } else {
            ivContactStatus.setVisibility(View.INVISIBLE);
        }
    }

	/**
	 * Only a status string exactly equal to active gives the blue color; null or any other status
	 * gives gray. Visibility is set to VISIBLE only when a user is present, so a null user leaves
	 * visibility unchanged. The view must not be null.
	 */
	public static void setActionForColorContactName(TextView ivContactName, QliqUser user, Context context) {
		if (user == null) {
			ivContactName.setTextColor(Color.GRAY);
		} else {
			if (user.status != null) {
				if (user.status.equals(STATUS_ACTIVE)) {
					ivContactName.setTextColor(ContextCompat.getColor(context, R.color.text_color_blue));
				} else {
					ivContactName.setTextColor(Color.GRAY);
				}
			} else {
				ivContactName.setTextColor(Color.GRAY);
			}
			ivContactName.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts from the secondary-text color and keeps it for null or unlisted statuses. PAGER_USER
	 * has no case here, so it keeps that default, unlike in getColorForStatus.
	 */
	private static int getShadowColorForStatus(QliqUser.EstablishedPresenceStatus status, Context context) {
		int color = ContextCompat.getColor(context, R.color.contacts_secondary_text);
	    if (status != null) {
		    switch (status) {
		        case ONLINE:
                    color = ContextCompat.getColor(context, R.color.shadow_online);
                    break;
			    case AWAY:
                    color = ContextCompat.getColor(context, R.color.shadow_away);
                    break;
			    case DO_NOT_DISTURB:
                    color = ContextCompat.getColor(context, R.color.shadow_dnd);
                    break;
                case OFFLINE:
                    color = ContextCompat.getColor(context, R.color.shadow_offline);
                    break;
			    default:
		    }
	    }
	    return  color;
	}

    /**
     * Uses the same fallback as the shadow colors, but gives each of the five statuses, including
     * PAGER_USER, its own color.
     */
    public static int getColorForStatus(QliqUser.EstablishedPresenceStatus status, Context context) {
        int color = ContextCompat.getColor(context, R.color.contacts_secondary_text);
        if (status != null) {
            switch (status) {
                case ONLINE:
                    color = ContextCompat.getColor(context, R.color.online);
                    break;
                case AWAY:
                    color = ContextCompat.getColor(context, R.color.away);
                    break;
                case DO_NOT_DISTURB:
                    color = ContextCompat.getColor(context, R.color.dnd);
                    break;
                case OFFLINE:
                    color = ContextCompat.getColor(context, R.color.offline);
                    break;
                case PAGER_USER:
                    color = ContextCompat.getColor(context, R.color.pager_only);
                    break;
                default:
            }
        }
        return  color;
    }
}
