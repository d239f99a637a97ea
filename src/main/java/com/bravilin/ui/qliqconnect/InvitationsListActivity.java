package com.bravilin.ui.qliqconnect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentTransaction;

import com.github.clans.fab.FloatingActionButton;
import com.bravilin.R;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.fragments.InvitationsFragment;

/**
 * Lists invitations; the floating button opens InviteInputEmailMobileActivity to send a new one.
 */
public class InvitationsListActivity extends BaseActivity {

    private static final String INVITATIONS_FRAGMENT = "InvitationsFragment";

    public static Intent createStartActivityIntent(Context context) {
        Intent intent = new Intent(context, InvitationsListActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_list);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_new_conversation);
        fab.setOnClickListener(v ->
                startActivity(new Intent(InvitationsListActivity.this, InviteInputEmailMobileActivity.class)));
        fab.setImageResource(R.drawable.fab_add);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Looked up by tag, so after recreation the restored fragment is reused instead of a
        // second one being added.
        InvitationsFragment invitationsFragment = (InvitationsFragment) getSupportFragmentManager().findFragmentByTag(INVITATIONS_FRAGMENT);
        if (invitationsFragment == null) {
            invitationsFragment = InvitationsFragment.newInstance();
            transaction.add(R.id.fragment_content, invitationsFragment, INVITATIONS_FRAGMENT);
        }
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_invitations, menu);
        return true;
    }
}
