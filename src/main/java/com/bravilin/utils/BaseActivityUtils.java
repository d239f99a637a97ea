/*
 * Static helpers for activities: unwrapping a Context to its Activity, copying recipient lists
 * into and out of Bundles and Intents, checking an activity's lifecycle, and filling title,
 * subtitle, logo, add and status views. Recipient lists pass through getArrayListFromList on the
 * way in and getRecipientsFromArrayList on the way out, and both keep only QliqUser and QliqGroup
 * entries. Most view setters look first in the support action bar's custom view and fall back to
 * the activity's own layout. Status-related setters end in updateStatus, which finds the
 * status_button image the same way and sets it to GONE.
 */
package com.bravilin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.QliqUserDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: These are utility methods for Android activities.
 * There are some routines to set up title bar, title, back button properties and utilities to show
 * particular layout.
 */
public class BaseActivityUtils {
    private static final String TAG = BaseActivityUtils.class.getSimpleName();

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity. Returns
     * null when the chain ends without one, such as for an application context or a Context that
     * is not a wrapper.
     */
    public static Activity getActivity(Context context) {
        Context currentCtx = context;
        while (currentCtx instanceof ContextWrapper) {
            if (currentCtx instanceof Activity) {
                return (Activity) currentCtx;
            }
            currentCtx = ((ContextWrapper) currentCtx).getBaseContext();
        }
        return null;
    }

    /**
     * Copies only QliqUser and QliqGroup entries into a new ArrayList so the result can be stored
     * as one Serializable extra. A null list yields an empty list, and other IRecipient types are
     * dropped.
     */
    private static ArrayList<IRecipient> getArrayListFromList(List<IRecipient> list) {
        ArrayList<IRecipient> result = new ArrayList<>();
        if (list != null) {
            for (IRecipient object : list) {
                if (object instanceof QliqUser || object instanceof QliqGroup) {
                    result.add(object);
                }
            }
        }
        return result;
    }

    /**
     * Reverse of getArrayListFromList: casts each element to IRecipient and keeps only users and
     * groups. An element that is not an IRecipient throws ClassCastException. Null or empty input
     * gives an empty list, never null.
     */
    private static List<IRecipient> getRecipientsFromArrayList(ArrayList arrayList) {
        List<IRecipient> result = new ArrayList<>();
        if (arrayList != null && arrayList.size() > 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                IRecipient recipient = (IRecipient) arrayList.get(i);
                if (recipient instanceof QliqUser || recipient instanceof QliqGroup) {
                    result.add(recipient);
                }
            }
        }
        return result;
    }

    /**
     * Reads the list that putRecipientsToBundle stored under recipientsTag; a null bundle or a
     * missing key gives an empty list.
     */
    public static List<IRecipient> getRecipientsFromBundle(Bundle bundle, String recipientsTag) {
        if (bundle != null) {
            return getRecipientsFromArrayList((ArrayList) bundle.getSerializable(recipientsTag));
        }
        return getRecipientsFromArrayList(null);
    }

    /**
     * Intent counterpart of getRecipientsFromBundle; a null intent or an absent extra also yields
     * an empty list.
     */
    public static List<IRecipient> getRecipientsFromIntent(Intent intent, String recipientsTag) {
        if (intent != null) {
            return getRecipientsFromArrayList(intent.getParcelableArrayListExtra(recipientsTag));
        }
        return getRecipientsFromArrayList(null);
    }

    /**
     * Returns false when the context has no Activity or the activity is finishing. For a
     * FragmentActivity it returns true only while the lifecycle is below RESUMED (for example
     * CREATED or STARTED), and for any other Activity it returns true.
     */
    public static boolean hasInValidState(Context ctx) {
        boolean retval;

        Activity host = getActivity(ctx);
        if (host == null || host.isFinishing()) {
            retval = false;
        } else if (host instanceof FragmentActivity) {
            Lifecycle lifecycle = ((FragmentActivity) host).getLifecycle();
            Lifecycle.State currentState = lifecycle.getCurrentState();
            retval = !currentState.isAtLeast(Lifecycle.State.RESUMED);
        } else {
            retval = true;
        }

        return retval;
    }

    /**
     * Does nothing when bundle or list is null; an empty list is still stored, as an empty
     * ArrayList.
     */
    public static void putRecipientsToBundle(List<IRecipient> list, String recipientsTag, Bundle bundle) {
        if (bundle != null && list != null) {
            bundle.putSerializable(recipientsTag, getArrayListFromList(list));
        }
    }

    /**
     * Same filtering and null rules as putRecipientsToBundle, but stored as an Intent extra.
     */
    public static void putRecipientsToIntent(List<IRecipient> list, String recipientsTag, Intent intent) {
        if (intent != null && list != null) {
            intent.putExtra(recipientsTag, getArrayListFromList(list));
        }
    }

    /**
     * Only touches the layout's add_button when the activity has no support action bar; with one,
     * the call does nothing.
     */
    public static void setAddButtonVisible(AppCompatActivity activity, boolean isVisible) {
        if (activity.getSupportActionBar() == null) {
            if (activity.findViewById(R.id.add_button) != null) {
                activity.findViewById(R.id.add_button).setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Returns without change when a support action bar is set. Otherwise it toggles the layout's
     * status_button and then calls updateStatus, which sets the status image it finds to GONE.
     */
    public static void setBackButtonTextAndStatusVisibility(AppCompatActivity activity, String chatName, boolean isVisible) {
        if (activity.getSupportActionBar() != null) {
            return;
        }
        View statusButton = activity.findViewById(R.id.status_button);
        if (statusButton != null) {
            statusButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        updateStatus(activity);
    }

    /**
     * Skips finishing activities. Toggles title_button and status_button in the activity layout,
     * then updateStatus hides the status image it locates, in the action bar custom view if there
     * is one.
     */
    public static void setLogoButtonAndStatusVisible(AppCompatActivity activity, boolean isVisible) {
        if (activity.isFinishing()) {
            return;
        }

        View logoButton = activity.findViewById(R.id.title_button);
        if (logoButton != null) {
            logoButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        View statusButton = activity.findViewById(R.id.status_button);
        if (statusButton != null) {
            statusButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        updateStatus(activity);
    }

    /**
     * Same toggling as setLogoButtonAndStatusVisible but without the updateStatus call, so
     * status_button keeps the requested visibility.
     */
    public static void setLogoVisible(AppCompatActivity activity, boolean isVisible) {
        if (activity.isFinishing()) {
            return;
        }

        View logoButton = activity.findViewById(R.id.title_button);
        if (logoButton != null) {
            logoButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        View statusButton = activity.findViewById(R.id.status_button);
        if (statusButton != null) {
            statusButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Looks up subtitle in the action bar's custom view when both exist, otherwise in the activity
     * layout. When the view is found it sets the text and makes it VISIBLE; otherwise it does
     * nothing.
     */
    public static void setSubtitleText(AppCompatActivity activity, CharSequence subtitle) {
        ActionBar bar = activity.getSupportActionBar();
        TextView sub;
        if (bar != null && bar.getCustomView() != null) {
            sub = bar.getCustomView().findViewById(R.id.subtitle);
        } else {
            sub = activity.findViewById(R.id.subtitle);
        }
        if (sub != null) {
            sub.setText(subtitle);
            sub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resource-id variant of setSubtitleText with the same lookup order and visibility rule.
     */
    public static void setSubtitleText(AppCompatActivity activity, int subtitleId) {
        ActionBar bar = activity.getSupportActionBar();
        if (bar != null && bar.getCustomView() != null) {
            TextView sub = bar.getCustomView().findViewById(R.id.subtitle);
            if (sub != null) {
                sub.setText(subtitleId);
                sub.setVisibility(View.VISIBLE);
            }
        } else {
            TextView sub = activity.findViewById(R.id.subtitle);
            if (sub != null) {
                sub.setText(subtitleId);
                sub.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Method will set text on action bar title component.
     */
    public static void setTitleText(Activity activity, CharSequence title) {
        // The cast throws ClassCastException if the activity is not an AppCompatActivity.
        setTitleText(((AppCompatActivity) activity), title);
    }

    /**
     * Without a context, the result of show() is returned as is. With one, the platform title divider
     * is recoloured if the current theme has it.
     */
    public static AlertDialog showDialog(final Context ctx, final AlertDialog.Builder builder) {
        if (ctx == null) {
            return builder.show();
        } else {
            AlertDialog d = builder.show();
            // The divider id is resolved by name in the android package at runtime. The view is
            // recoloured only when the shown dialog returns a view for that id.
            final int dividerId = ctx.getResources().getIdentifier("titleDivider", "id", "android");
            View divider = d.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(ctx.getResources().getColor(R.color.text_blue));
            }
            return d;
        }
    }

    /**
     * Shows the recipient's presence icon as the right-hand compound drawable of the layout's
     * title. A null context or a missing title view returns early, and a null recipient clears all
     * compound drawables.
     */
    public static void updateChatMembersStatus(Activity context, QliqUser recipient) {
        if (context == null) {
            return;
        }

        TextView title = context.findViewById(R.id.title);
        if (title == null) {
            return;
        }

        if (recipient != null) {
            if (title.getVisibility() != View.VISIBLE) {
                title.setVisibility(View.VISIBLE);
            }

            QliqUser.EstablishedPresenceStatus status = recipient.getPresenceStatus();
            int resourceId = StatusUtils.getDrawableIdForStatus(status);
            // StatusUtils returns -1 for a status with no drawable; in that case the drawable is
            // cleared and the status is logged.
            if (resourceId != -1) {
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, resourceId, 0);
            } else {
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                Log.e(TAG, "Invalid user presence status : " + status);
            }
        } else {
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Takes the current user from QliqUserDAO.getMyUser() and delegates to the private overload.
     */
    public static void updateStatus(AppCompatActivity activity) {
        QliqUser myUser = QliqUserDAO.getMyUser();
        updateStatus(activity, myUser);
    }

    /**
     * Method will set text on action bar title component.
     */
    public static void setTitleText(AppCompatActivity activity, CharSequence title) {
        ActionBar bar = activity.getSupportActionBar();
        // Prefers the title view in the action bar's custom view. Without a custom view it falls
        // back to the activity layout and does nothing if that layout has no title view.
        if (bar != null && bar.getCustomView() != null) {
            ((TextView) bar.getCustomView().findViewById(R.id.title)).setText(title);
            ((TextView) bar.getCustomView().findViewById(R.id.title)).setVisibility(View.VISIBLE);
        } else if (activity.findViewById(R.id.title) != null) {
            ((TextView) activity.findViewById(R.id.title)).setText(title);
            activity.findViewById(R.id.title).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds status_button in the action bar custom view when present, otherwise in the activity
     * layout, and sets it to GONE. A missing view returns early, and any Throwable from the lookup
     * is caught and its stack trace printed.
     */
    private static void updateStatus(AppCompatActivity activity, QliqUser user) {
        if (activity == null) {
            return;
        }

        try {
            ImageView status = null;
            ActionBar bar = activity.getSupportActionBar();
            if (bar != null && bar.getCustomView() != null) {
                status = bar.getCustomView().findViewById(R.id.status_button);
            } else {
                status = activity.findViewById(R.id.status_button);
            }
            if (status == null) {
                return;
            }
            status.setVisibility(View.GONE);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Resource-id variant of setTitleText with the same lookup order; when no title view is found,
     * nothing changes.
     */
    public static void setTitleText(AppCompatActivity activity, int titleId) {
        ActionBar bar = activity.getSupportActionBar();
        TextView title;
        if (bar != null && bar.getCustomView() != null) {
            title = bar.getCustomView().findViewById(R.id.title);
        } else {
            title = activity.findViewById(R.id.title);
        }
        if (title != null) {
            title.setText(titleId);
            title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides status first, then for a non-null user makes it visible and sets the presence
     * drawable; with a null user it stays GONE. A null activity or a null status returns early.
     */
    public static void updateStatus(AppCompatActivity activity, QliqUser user, ImageView status) {
        if (activity == null) {
            return;
        }
        if (status == null) {
            return;
        }

        status.setVisibility(View.GONE);

        if (user != null) {
            if (status.getVisibility() != View.VISIBLE) {
                status.setVisibility(View.VISIBLE);
            }
            QliqUser.EstablishedPresenceStatus establishedPresenceStatus = user.getPresenceStatus();
            int resourceId = StatusUtils.getDrawableIdForStatus(establishedPresenceStatus);
            // A value of -1 means the status has no drawable: the previously set image stays and
            // the status is logged.
            if (resourceId != -1) {
                status.setImageResource(resourceId);
            } else {
                Log.e(TAG, "Invalid user presence status : " + establishedPresenceStatus);
            }
        }
    }
}
