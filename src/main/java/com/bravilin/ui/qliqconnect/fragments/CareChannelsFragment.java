/*
 * Shows care-channel conversations in a RecyclerView, as either the normal list or the archive,
 * depending on a fragment argument. loadList queries ConversationDAO on the disk-IO executor. On
 * the main thread it then builds a new CareChannelsAdapter whose clicks open ChatActivity, or the
 * archive screen for a null header row. Loads run from onActivityCreated, onResume and
 * pull-to-refresh. A pull-to-refresh on the normal list turns on that header row, and the setting
 * survives recreation through the saved state.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.AdaptableConversation;
import com.bravilin.models.qliqconnect.Conversation;
import com.bravilin.services.AsyncManager;
import com.bravilin.services.db.ConversationDAO;
import com.bravilin.ui.common.main.Session;
import com.bravilin.ui.qliqconnect.ChatActivity;
import com.bravilin.ui.qliqconnect.ConversationsChangeActivity;
import com.bravilin.ui.qliqconnect.adapters.CareChannelsAdapter;
import com.bravilin.utils.BaseActivityUtils;
import com.bravilin.utils.Log;
import com.bravilin.widget.DividerItemDecoration;

import java.util.List;

public class CareChannelsFragment extends Fragment {

    public static final String TAG = CareChannelsFragment.class.getSimpleName();
    private static final String SHOW_ARCHIVE = "show_archive";
    private static final String TEXT_TITLE = "text_title";

    private SwipeRefreshLayout mPullToRefreshLayout = null;

    private RecyclerView mListView = null;
    /**
     * Read from the arguments in onCreateView, before onActivityCreated starts the first load.
     */
    private boolean mShowArchive = false;

    /**
     * When true, a null entry is put at the top of the list, and the click handler maps it to the
     * archive screen.
     */
    private boolean showArchiveHeader;


    /**
     * Builds the archive variant: the show_archive flag and the archive title resource that
     * onActivityCreated applies.
     */
    public static CareChannelsFragment archiveInstance() {
        final CareChannelsFragment fragment = new CareChannelsFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_archive", true);
        args.putInt(TEXT_TITLE, R.string.archive_care_channels_title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stops the pull-to-refresh spinner; mPullToRefreshLayout is set only in onActivityCreated.
     */
    private void onRefreshComplete() {
        mPullToRefreshLayout.setRefreshing(false);
    }

    private void openArchiveScreen() {
        Intent intent = new Intent(getActivity(), ConversationsChangeActivity.class);
        intent.setAction("ACTION_SHOW_CARE_CHANNELS");
        startActivity(intent);
    }

    /**
     * ChatActivity receives the conversation id widened to long, plus the subject.
     */
    private void openDetailScreen(Conversation conversation) {
        final Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("CONVERSATION_ID",
                (long) conversation.conversationId);
        intent.putExtra("SUBJECT", conversation.subject);
        startActivity(intent);
    }

    public void loadList() {
        // Skips the load unless the fragment is attached, its activity is alive and the fragment
        // is marked visible.
        if(getActivity() == null || getActivity().isFinishing() || !isAdded() || !getUserVisibleHint()) {
            return;
        }
        try {
            // Without a started session nothing is queried and the current adapter stays in place.
            if (!Session.getInstance().isSessionStarted()) {
                Log.e(TAG, "load care channels - user not logged in");
                return;
            }

            AsyncManager.getInstance().diskIO().execute(() -> {
                try {
                    List<AdaptableConversation> list = ConversationDAO.getCareChannelConversationsArchived(mShowArchive);

                    // Adapter work and view changes must run on the main looper, so the result is
                    // posted there.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            // Checked again because the fragment may have detached while the query
                            // ran.
                            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) return;
                            // The header goes into the queried list only after the query, so the
                            // adapter sees position 0 as null.
                            if (showArchiveHeader) list.add(0, null);

                            CareChannelsAdapter adapter = new CareChannelsAdapter(getActivity(), list,
                                    (conversation, position) -> {
                                        if(BaseActivityUtils.hasInValidState(getContext()))
                                            return;
                                        if (conversation == null) openArchiveScreen();
                                        else openDetailScreen(conversation.conversation);
                                    });
                            mListView.setAdapter(adapter);
                            onRefreshComplete();

                        } catch (Throwable e) {
                            Log.e(TAG, e.toString());
                        }
                    });

                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e(TAG, "loadList error: " + e.toString());
                    // After a failed query the spinner is still stopped, if the fragment is still
                    // added.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (isAdded()) onRefreshComplete();
                    });
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "loadList error: " + e.toString());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the inflated view; without it none of the list wiring happens and no load starts.
        if (getView() == null || getActivity() == null) return;

        if (getArguments() != null && getArguments().containsKey(TEXT_TITLE)) {
            int title = getArguments().getInt(TEXT_TITLE, R.string.archive_care_channels_title);
            BaseActivityUtils.setTitleText(getActivity(), getString(title));
        }

        mListView = getView().findViewById(R.id.feed_list);
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        DividerItemDecoration deco = new DividerItemDecoration(getActivity(), 1);
        mListView.addItemDecoration(deco);

        mPullToRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.ptr_layout);
        mPullToRefreshLayout.setOnRefreshListener(() -> {
            // On the normal list, pull-to-refresh turns on the archive header before reloading; on
            // the archive list it only reloads.
            if (!mShowArchive) showArchiveHeader = true;
            loadList();
        });

        // Restores the header flag before the first load, using the value written in
        // onSaveInstanceState.
        if (savedInstanceState != null)
            showArchiveHeader = savedInstanceState.getBoolean("header", false);

        loadList();
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            mShowArchive = args.getBoolean("show_archive", false);
        }
        return inflater.inflate(R.layout.care_channels, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so on first display loadList can run both here and from
        // onActivityCreated, and each run builds its own adapter.
        loadList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("header", showArchiveHeader);
    }

}
