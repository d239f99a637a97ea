package com.bravilin.ui.qliqconnect;

import android.content.Intent;
import android.os.Bundle;

import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.fragments.GroupJoinFragment;
import com.bravilin.ui.qliqconnect.fragments.GroupLeaveFragment;
import com.bravilin.ui.qliqconnect.fragments.GroupSelectionListFragment;

public class GroupJoinLeaveActivity extends BaseActivity {
    public static final String ACTION_LEAVE = "leave";
    public static final String ACTION_JOIN = "join";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        // The action must be "join" or "leave", compared ignoring case; any other action throws,
        // as does a null action. The fragment is added only on first creation.
        if (savedInstanceState == null && getIntent() != null) {
            Intent intent = getIntent();
            GroupSelectionListFragment fragment = null;

            if (intent.getAction().equalsIgnoreCase(ACTION_JOIN)) {
                fragment = new GroupJoinFragment();
            } else if (intent.getAction().equalsIgnoreCase(ACTION_LEAVE)) {
                fragment = new GroupLeaveFragment();
            }
            if (fragment == null) {
                throw new RuntimeException("unknown action");
            }

            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment, "f")
                    .commit();
        }
    }
}
