package com.bravilin.ui.qliqconnect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bravilin.databinding.NotesDetailBinding;
import com.bravilin.models.qliqconnect.OnCallGroup;
import com.bravilin.models.qliqconnect.OnCallGroups;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.QliqGroupDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.adapters.NoteListAdapter;
import com.bravilin.utils.AvatarLetterUtils;
import com.bravilin.utils.StatusUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The notes of an on-call group: either one member's notes (with the member in the header and a
 * button to message them) or the group's notes for one day.
 */
public class NotesDetailActivity extends BaseActivity {

    private static final String EXTRA_QLIQ_ID = "QLIQ_ID";
    private static final String EXTRA_DAY = "DAY";
    private static final String EXTRA_GROUP_ID = "ON_CALL_GROUP_ID";
    private static final String EXTRA_TITLE = "TITLE";

    private NotesDetailBinding binding;

    /**
     * Notes of the member with this qliq id in the on-call group.
     */
    public static Intent createStartActivityIntent(Context context, String qliqId, String onCallGroupId, String title) {
        Intent intent = new Intent(context, NotesDetailActivity.class);
        intent.putExtra(EXTRA_QLIQ_ID, qliqId);
        intent.putExtra(EXTRA_GROUP_ID, onCallGroupId);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    /**
     * Notes of the on-call group for this day.
     */
    public static Intent createStartActivityIntent(Context context, Calendar day, String onCallGroupId, String title) {
        Intent intent = new Intent(context, NotesDetailActivity.class);
        intent.putExtra(EXTRA_DAY, day != null ? day.getTimeInMillis() : System.currentTimeMillis());
        intent.putExtra(EXTRA_GROUP_ID, onCallGroupId);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    private static OnCallGroup findGroup(String groupId) {
        OnCallGroups groups = QliqGroupDAO.getOnCallGroups();
        if (groupId != null && groups != null && groups.message != null && groups.message.groups != null) {
            for (OnCallGroup group : groups.message.groups) {
                if (groupId.equals(group.qliqId)) {
                    return group;
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        binding = NotesDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setToolbar();
        setTitleText(getIntent().getStringExtra(EXTRA_TITLE));

        OnCallGroup group = findGroup(getIntent().getStringExtra(EXTRA_GROUP_ID));
        String qliqId = getIntent().getStringExtra(EXTRA_QLIQ_ID);
        ArrayList<OnCallGroup.Note> notes = new ArrayList<>();

        if (!TextUtils.isEmpty(qliqId)) {
            if (group != null) {
                notes = group.notesForUser(qliqId);
            }
            final QliqUser user = QliqUserDAO.getUserWithId(qliqId);
            if (user != null) {
                binding.contactNameHead.setText(user.getDisplayName());
                binding.contactEmailHead.setText(user.email);
                AvatarLetterUtils.setQliqUserAvatar(binding.contactAvatarImg, user);
                StatusUtils.setActionForStatusImage(binding.iconStatus, user);
                StatusUtils.setActionForStatusText(binding.contactStatusHead, user, this);
                binding.contactDetailPanel.setVisibility(View.VISIBLE);
                binding.fabNewConversation.setVisibility(View.VISIBLE);
                binding.fabNewConversation.setOnClickListener(v -> {
                    ArrayList<QliqUser> users = new ArrayList<>();
                    users.add(user);
                    startActivity(ChatActivity.createChatActivityIntent(this, users));
                });
            } else {
                binding.contactDetailPanel.setVisibility(View.GONE);
                binding.fabNewConversation.setVisibility(View.GONE);
            }
            binding.feedListHeader.setVisibility(View.GONE);
        } else {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(getIntent().getLongExtra(EXTRA_DAY, System.currentTimeMillis()));
            if (group != null) {
                notes = group.notesForDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            }
            binding.contactDetailPanel.setVisibility(View.GONE);
            binding.fabNewConversation.setVisibility(View.GONE);
            binding.feedListHeader.setVisibility(View.VISIBLE);
            binding.feedListHeader.setText(DateFormat.getDateInstance(DateFormat.LONG).format(day.getTime()));
        }

        binding.feedList.setLayoutManager(new LinearLayoutManager(this));
        binding.feedList.setAdapter(new NoteListAdapter(this, notes));
    }
}
