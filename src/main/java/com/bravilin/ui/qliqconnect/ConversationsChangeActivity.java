/*
 * Hosts one conversation list fragment chosen by the launch intent's action: archived
 * conversations filtered by contact or group extras, or care channels. Both hide the
 * new-conversation button, and any other action throws.
 */
package com.bravilin.ui.qliqconnect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bravilin.R;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.fragments.CareChannelsFragment;
import com.bravilin.ui.qliqconnect.fragments.ConversationsListFragment;

public class ConversationsChangeActivity extends BaseActivity {

    public static final String ACTION_SHOW_ARCHIVE = "show_archive";
    public static final String ACTION_SHOW_CARE_CHANNELS = "ACTION_SHOW_CARE_CHANNELS";

    public static final String INTENT_CONTACT_FILTER_ID = "CONTACT_FILTER_ID";
    public static final String INTENT_QLIQ_GROUP_FILTER_ID = "QLIQ_GROUP_FILTER_ID";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing is built if the base class has already decided to finish.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.base_activity_list);

        // On recreation the fragment manager restores the fragment, so adding it again would
        // create a duplicate.
        if (savedInstanceState == null && getIntent() != null) {

            Fragment fragment = null;
           Intent intent = getIntent();

            if (ACTION_SHOW_ARCHIVE.equalsIgnoreCase(intent.getAction())) {
                    // -1 stands for no contact filter when the extra is absent.
                    long contactFilterId = intent.getLongExtra(INTENT_CONTACT_FILTER_ID, -1);
                    String qliqGroupFilterId = intent.getStringExtra(INTENT_QLIQ_GROUP_FILTER_ID);
                    fragment = ConversationsListFragment.archiveInstance(contactFilterId, qliqGroupFilterId);
                findViewById(R.id.fab_new_conversation).setVisibility(View.GONE);
            }else if (ACTION_SHOW_CARE_CHANNELS.equalsIgnoreCase(intent.getAction())) {
                fragment =  CareChannelsFragment.archiveInstance();
                findViewById(R.id.fab_new_conversation).setVisibility(View.GONE);
            }
            // An intent with any other action, or none at all, stops the activity with a
            // RuntimeException.
            if (fragment == null){
                throw  new RuntimeException("unknown action");
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_content, fragment)
                    .commit();
        }
    }
}
