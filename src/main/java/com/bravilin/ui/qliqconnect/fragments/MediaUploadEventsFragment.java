/*
 * Shows the recorded events of one media upload, whose id is passed in the arguments by
 * newInstance. After the view is created, the events are read on a disk thread and each native
 * event becomes a pair of display strings. The list is then posted to the view, and an adapter is
 * installed only if the view and fragment are still alive; onDestroyView clears binding so a late
 * result is dropped.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bravilin.databinding.MediaUploadDetailsBinding;
import com.bravilin.qx.web.MediaFileUploadEvent;
import com.bravilin.qx.web.MediaFileUploadEventDao;
import com.bravilin.qx.web.MediaFileUploadEventVector;
import com.bravilin.services.AsyncManager;
import com.bravilin.ui.qliqconnect.adapters.MediaFileEventsAdapter;
import com.bravilin.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The history of one upload of a media file: each event with its time.
 */
public class MediaUploadEventsFragment extends Fragment {

    public static final String TAG = MediaUploadEventsFragment.class.getSimpleName();
    private static final String ARG_UPLOAD_ID = "upload_id";

    /**
     * One event as shown in the list: its description and time, as text.
     */
    public static class JavaMediaFileUploadEvent {
        /**
         * Event type name, followed by ": " and the message when there is one.
         */
        public String type;
        public String timestamp;

        static JavaMediaFileUploadEvent fromCpp(MediaFileUploadEvent event) {
            JavaMediaFileUploadEvent javaEvent = new JavaMediaFileUploadEvent();
            String type = event.typeToString();
            String message = event.getMessage();
            // For example type "Failed" with message "timeout" gives "Failed: timeout"; a null or
            // empty message leaves just "Failed".
            javaEvent.type = TextUtils.isEmpty(message) ? type : type + ": " + message;
            // The time text is formatted by the event itself.
            javaEvent.timestamp = event.timestampToUiText();
            return javaEvent;
        }
    }

    private MediaUploadDetailsBinding binding;

    /**
     * Only this factory sets the upload id; a fragment built any other way reads id 0.
     */
    public static MediaUploadEventsFragment newInstance(int uploadId) {
        MediaUploadEventsFragment fragment = new MediaUploadEventsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_UPLOAD_ID, uploadId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = MediaUploadDetailsBinding.inflate(inflater, container, false);
        // Vertical list; its adapter is only set once the events are loaded.
        binding.feedList.setLayoutManager(new LinearLayoutManager(requireContext()));
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the id is 0.
        final int uploadId = getArguments() != null ? getArguments().getInt(ARG_UPLOAD_ID, 0) : 0;
        AsyncManager.getInstance().diskIO().execute(() -> {
            final List<JavaMediaFileUploadEvent> events = new ArrayList<>();
            // If reading fails partway, the events converted so far are still shown, or an empty
            // list.
            try {
                MediaFileUploadEventVector vector = MediaFileUploadEventDao.selectWithUploadId(uploadId);
                for (MediaFileUploadEvent event : vector) {
                    events.add(JavaMediaFileUploadEvent.fromCpp(event));
                }
            } catch (Throwable e) {
                Log.e(TAG, "Cannot load the upload events", e);
            }
            // view.post brings the result back to the UI thread; the checks come first because
            // requireContext throws once the fragment is detached.
            view.post(() -> {
                if (binding != null && isAdded()) {
                    binding.feedList.setAdapter(new MediaFileEventsAdapter(requireContext(), events));
                }
            });
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
