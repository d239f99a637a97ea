package com.bravilin.ui.qliqconnect;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bravilin.R;
import com.bravilin.databinding.EditCareChannelBinding;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.qx.web.Encounter;
import com.bravilin.qx.web.EncounterDao;
import com.bravilin.qx.web.Patient;
import com.bravilin.utils.AvatarLetterUtils;
import com.bravilin.utils.BaseActivityUtils;

import java.util.List;

/**
 * The participants of a care channel, under a header with its patient and admit date. Adding and
 * removing participants and the result work as in ContactsPreviewSelectedListActivity.
 */
public class CareChannelDetailActivity extends ContactsPreviewSelectedListActivity {

    private static final String EXTRA_CONVERSATION_UUID = "CONVERSATION_UUID";

    public static Intent createStartActivityIntent(Context context, String conversationUuid,
                                                   List<IRecipient> recipients, String subject) {
        Intent intent = new Intent(context, CareChannelDetailActivity.class);
        BaseActivityUtils.putRecipientsToIntent(recipients, EXTRA_RECIPIENTS, intent);
        intent.putExtra(EXTRA_SUBJECT, subject);
        intent.putExtra(EXTRA_CONVERSATION_UUID, conversationUuid);
        return intent;
    }

    @Override
    protected void initViews(String subject) {
        EditCareChannelBinding binding = EditCareChannelBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitleText(getString(R.string.care_channel));
        setListView(binding.list);
        binding.addButton.setOnClickListener(this::onAddParticipants);
        binding.feedLoading.getRoot().setVisibility(View.GONE);

        String uuid = getIntent().getStringExtra(EXTRA_CONVERSATION_UUID);
        Encounter encounter = uuid != null ? EncounterDao.selectOneByUuid(uuid) : null;
        if (encounter != null && encounter.getPatient() != null) {
            Patient patient = encounter.getPatient();
            String name = patient.fullName();
            binding.contactNameHead.setText(name);
            binding.contactEmailHead.setText(patient.getEmail());
            binding.contactStatusHead.setText(encounter.summaryTextForRecentsList());
            binding.admitDateValue.setText(encounter.getPeriodStart());
            AvatarLetterUtils.setQliqUserAvatar(binding.contactAvatarImg, null, name);
            binding.iconStatus.setVisibility(View.GONE);
            binding.contactPanel.setVisibility(View.VISIBLE);
        } else {
            binding.contactPanel.setVisibility(View.GONE);
        }
    }
}
