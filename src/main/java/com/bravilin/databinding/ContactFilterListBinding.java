/*
 * Binds the contact_filter_list layout: a LinearLayout root holding a loading section and a list.
 * bind finds the view with id feed_loading and wraps it in its own LoadingFeedsBinding. It then
 * finds the list under the platform id and stores both with the root. It throws
 * NullPointerException naming the first id it cannot find.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bravilin.R;

/**
 * A view binding class for the view {@code R.layout.contact_filter_list}.
 * <p>
 * An instance of this class can be obtained by calling its {@link #inflate(LayoutInflater, ViewGroup, boolean) inflate} method.
 */
@SuppressWarnings("ALL")
public final class ContactFilterListBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * A nested binding rather than a raw view, so callers reach the loading section's children
     * through feedLoading's own fields.
     */
    @NonNull
    public final LoadingFeedsBinding feedLoading;

    @NonNull
    public final ListView list;

    private ContactFilterListBinding(@NonNull LinearLayout rootView,
            @NonNull LoadingFeedsBinding feedLoading, @NonNull ListView list) {
        this.rootView = rootView;
        this.feedLoading = feedLoading;
        this.list = list;
    }

    @NonNull
    public LinearLayout getRoot() {
        // Returns the LinearLayout root; feedLoading and list live inside it.
        return rootView;
    }

    @NonNull
    public static ContactFilterListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContactFilterListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflated root is returned for binding. Attaching, when
        // asked, is done by addView below and requires a non-null parent.
        View root = inflater.inflate(R.layout.contact_filter_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContactFilterListBinding bind(@NonNull View rootView) {
        // The first missing view breaks out of the block and is reported by its resource name.
        int id;
        missingId: {
            id = R.id.feed_loading;
            // Found as plain View because only LoadingFeedsBinding.bind, on the next line, works
            // with its children.
            View feedLoading = rootView.findViewById(id);
            if (feedLoading == null) {
                break missingId;
            }
            LoadingFeedsBinding binding_feedLoading = LoadingFeedsBinding.bind(feedLoading);

            // Platform id, not the app's R. A missing list would be reported as android:id/list.
            id = android.R.id.list;
            ListView list = rootView.findViewById(id);
            if (list == null) {
                break missingId;
            }

            // The cast to LinearLayout comes last, so a root of another class fails with
            // ClassCastException only after both lookups succeed.
            return new ContactFilterListBinding((LinearLayout) rootView, binding_feedLoading, list);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
