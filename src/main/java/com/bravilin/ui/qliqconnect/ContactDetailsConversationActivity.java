/*
 * Shows the conversations of either one contact or one group in a ConversationsListFragment, and
 * starts a new chat with that contact's user or that group from a floating button or from the
 * menu. The contact or group comes from the intent extras on first creation and from saved state
 * afterwards, and onSaveInstanceState stores both again. With neither present the activity
 * finishes. The other menu items open settings, local-list creation, invitations or the photo
 * source dialog, or log out, through base-class methods.
 */
package com.bravilin.ui.qliqconnect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.github.clans.fab.FloatingActionButton;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.models.qliqconnect.QliqGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.qliqconnect.fragments.ConversationsListFragment;

import java.util.ArrayList;

public class ContactDetailsConversationActivity extends AbstractContactDetailActivity {

    /**
     * Keys shared by the intent extras and saved state; each factory puts only one of them, so the
     * other one reads back as null.
     */
    private static String KEY_CONTACT = "contact";
    private static String KEY_QLIQ_GROUP = "qliqGroup";

    private QliqGroup qliqGroup;

    public static Intent createStartActivityIntent(Context context, Contact contactDetail) {
        Intent intent = new Intent(context, ContactDetailsConversationActivity.class);
        intent.putExtra(KEY_CONTACT, contactDetail);
        return intent;
    }

    public static Intent createStartActivityIntent(Context context, QliqGroup qliqGroup) {
        Intent intent = new Intent(context, ContactDetailsConversationActivity.class);
        intent.putExtra(KEY_QLIQ_GROUP, qliqGroup);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // First creation reads from the launch intent and recreation reads from the bundle filled
        // by onSaveInstanceState.
        if (savedInstanceState == null) {
            contactDetail = (Contact) getIntent().getSerializableExtra(KEY_CONTACT);
        } else {
            contactDetail = (Contact) savedInstanceState.getSerializable(KEY_CONTACT);
        }

        if (savedInstanceState == null) {
            qliqGroup = (QliqGroup) getIntent().getSerializableExtra(KEY_QLIQ_GROUP);
        } else {
            qliqGroup = (QliqGroup) savedInstanceState.getSerializable(KEY_QLIQ_GROUP);
        }


        setContentView(R.layout.base_activity_list);
        // The contact takes precedence when both the contact and the group are set.
        if (contactDetail != null){
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_content, ConversationsListFragment.newInstance(contactDetail));
            transaction.commit();
        } else if (qliqGroup != null){
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_content, ConversationsListFragment.newInstance(qliqGroup));
            transaction.commit();
        } else {
            // Neither extra was supplied; finish() does not return, so the button setup below
            // still runs.
            finish();
        }
        FloatingActionButton createConvers = (FloatingActionButton) findViewById(R.id.fab_new_conversation);
        // Configured only when the layout contains the button.
        if (createConvers != null) {

            createConvers.show(true);
            createConvers.setColorNormal(ContextCompat.getColor(this, R.color.color_primary));

            createConvers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<IRecipient> sendTo = new ArrayList<>();
                    if (contactDetail != null) {
                        // A contact with no matching QliqUser leaves sendTo empty, and then no
                        // chat is opened.
                        QliqUser user = QliqUserDAO.getUserWithContactId(contactDetail.contactId);
                        if (user != null) {
                            sendTo.add(user);
                        }
                    } else if (qliqGroup != null){
                        sendTo.add(qliqGroup);
                    }
                    if (sendTo.size() > 0) {
                        Intent intent = ChatActivity.createChatActivityIntent(ContactDetailsConversationActivity.this, sendTo);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_CONTACT, contactDetail);
        outState.putSerializable(KEY_QLIQ_GROUP, qliqGroup);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.setting) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        // Same recipient logic as the floating button; the item is consumed even when no chat is
        // opened.
        if (itemId == R.id.add_conversation) {
            ArrayList<IRecipient> sendTo = new ArrayList<>();
            if (contactDetail != null){
                QliqUser user = QliqUserDAO.getUserWithContactId(contactDetail.contactId);
                if (user != null){
                    sendTo.add(user);
                }
            } else if (qliqGroup != null){
                sendTo.add(qliqGroup);
            }
            if (sendTo.size() > 0){
                Intent intent = ChatActivity.createChatActivityIntent(this, sendTo);
                startActivity(intent);
            }
            return true;
        }
        if (itemId == R.id.add_contact) {
            addInvitation();
            return true;
        }
        if (itemId == R.id.add_group) {
            Intent createNew = new Intent(this, CreateNewLocalListActivity.class);
            // Started for a result with request code 1.
            startActivityForResult(createNew, 1);
            return true;
        }
        // The file item and the photo item both open the same photo source dialog.
        if (itemId == R.id.add_file) {
            createPhotoSourceDialog().show();
            return true;
        }
        if (itemId == R.id.add_photo) {
            createPhotoSourceDialog().show();
            return true;
        }
        if (itemId == R.id.log_out) {
            logOut();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
