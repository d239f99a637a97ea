/*
 * Binds the sound notifications layout, whose root is a LinearLayout, to a ListView, a Button and
 * a TextView. Both inflate overloads end in bind, which finds each ID in turn, throws a
 * NullPointerException naming the first one missing, and otherwise builds the binding through the
 * private constructor.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bravilin.R;

/**
 * A view binding class for the layout {@code settings_fragment_sounds_notifications}. Instances can
 * be created using {@link #inflate} or {@link #bind}; the root view is available via
 * {@link #getRoot()}.
 */
public final class SettingsFragmentSoundsNotificationsBinding implements ViewBinding {
    /**
     * Each field is the found view cast to its declared class. The constructor is reachable only
     * from bind, after all three lookups succeed.
     */
    @NonNull
    public final ListView settingsSoundsNotificationProfilesList;

    @NonNull
    public final Button settingsSoundsReminderCountEdit;

    /**
     * Button is a subclass of TextView, so the cast in bind also accepts a Button under this ID.
     * The Button field, however, rejects a plain TextView.
     */
    @NonNull
    public final TextView settingsSoundsReminderCountText;

    /**
     * bind casts the root to LinearLayout, so the layout's root must be of that class.
     */
    @NonNull
    private final LinearLayout rootView;

    private SettingsFragmentSoundsNotificationsBinding(@NonNull LinearLayout rootView,
            @NonNull ListView settingsSoundsNotificationProfilesList,
            @NonNull Button settingsSoundsReminderCountEdit,
            @NonNull TextView settingsSoundsReminderCountText) {
        this.rootView = rootView;
        this.settingsSoundsNotificationProfilesList = settingsSoundsNotificationProfilesList;
        this.settingsSoundsReminderCountEdit = settingsSoundsReminderCountEdit;
        this.settingsSoundsReminderCountText = settingsSoundsReminderCountText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsFragmentSoundsNotificationsBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsFragmentSoundsNotificationsBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout root that bind expects. When
        // attachToParent is true, parent must be non-null because it is dereferenced to add the
        // view.
        View root = inflater.inflate(R.layout.settings_fragment_sounds_notifications, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks the three IDs in alphabetical order and breaks out on the first null, so only the
     * first missing ID is ever reported.
     */
    @NonNull
    public static SettingsFragmentSoundsNotificationsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.settings_sounds_notification_profiles_list;
            ListView settingsSoundsNotificationProfilesList = (ListView) rootView.findViewById(id);
            if (settingsSoundsNotificationProfilesList == null) {
                break missingId;
            }

            id = R.id.settings_sounds_reminder_count_edit;
            Button settingsSoundsReminderCountEdit = (Button) rootView.findViewById(id);
            if (settingsSoundsReminderCountEdit == null) {
                break missingId;
            }

            id = R.id.settings_sounds_reminder_count_text;
            // Checked last, so if this and the Button are both missing, the Button's ID is the one
            // named.
            TextView settingsSoundsReminderCountText = (TextView) rootView.findViewById(id);
            if (settingsSoundsReminderCountText == null) {
                break missingId;
            }

            return new SettingsFragmentSoundsNotificationsBinding((LinearLayout) rootView,
                    settingsSoundsNotificationProfilesList, settingsSoundsReminderCountEdit,
                    settingsSoundsReminderCountText);
        }
        // id holds the ID whose lookup returned null. getResourceName expands it to its
        // package:type/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
