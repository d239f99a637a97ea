/*
 * Lets the user choose a presence status (online, do not disturb or away), an away message and one
 * forwarding contact, then sends the choice to the server and stores it on the local user record.
 * When the view is created, updateUI loads the stored user into the three check boxes, the message
 * field and the recipient chip input. The check listeners keep the boxes mutually exclusive and
 * record the choice in mEstablishedPresenceStatus. A forwarding contact is chosen through
 * runSelectContacts, and onActivityResult puts the first returned user in as the only chip. The
 * toolbar save button starts SetPresenceStatusAsyncTask, which sends the chosen values, saves them
 * locally on success and closes the screen.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pchmn.materialchips.ChipsInput;
import com.pchmn.materialchips.model.ChipInterface;
import com.bravilin.QliqApplication;
import com.bravilin.R;
import com.bravilin.databinding.SettingsFragmentPresenceBinding;
import com.bravilin.models.qliqconnect.ContactGroup;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.web.SetPresenceStatusService;
import com.bravilin.sip.service.Credentials;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.common.main.Session;
import com.bravilin.ui.qliqconnect.ContactsSelectedListActivity;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.utils.Log;
import com.bravilin.utils.UIUtils;

import java.util.List;

public class SettingsPresenceFragment extends Fragment {

    private static final String TAG = "SettingsPresence";

    /**
     * View binding, set in onCreateView and cleared in onDestroyView; every view access in this
     * class goes through it, so it is only usable between those two calls.
     */
    private SettingsFragmentPresenceBinding binding;
    /**
     * Status chosen on screen; null means nothing chosen, which the UI shows as online and the
     * save sends as online.
     */
    private QliqUser.EstablishedPresenceStatus mEstablishedPresenceStatus;
    /**
     * qliqId of the forwarding recipient, kept in step with the chip input by
     * setStatusForwardingUser, the chip listener and removeStatusForwardingUser; null or empty
     * means no forwarding.
     */
    private String mEstablishedForwardingQliqId;

    /**
     * Non-static inner class so it can read the fragment's chosen status and forwarding id and
     * call isAdded and getActivity when it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetPresenceStatusAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Away message as trimmed by the save button; it is sent only when the status is away.
         */
        private final String mStatus;
        private final Context mContext;
        private ProgressDialog progressDialog;

        SetPresenceStatusAsyncTask(Context context, String presenceMessage) {
            mContext = context;
            mStatus = presenceMessage;
        }

        /**
         * Runs on the UI thread and shows a please-wait dialog before the network call starts.
         */
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.please_wait));
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.i(TAG, "Updating presence status");
            // Reads both fields once into locals, so the request and the local save below use the
            // same values.
            final QliqUser.EstablishedPresenceStatus presenceStatus = mEstablishedPresenceStatus;
            final String forwardingQliqId = mEstablishedForwardingQliqId;

            Credentials crs = Session.getInstance().getCredentials();
            // Without session credentials no request is made and false is returned, which leads to
            // the no-internet toast.
            if (crs == null) return false;

            String userName = crs.getEmail();
            String password = crs.getPasswordBase64();

            // Default status when none was chosen; a null presenceStatus is therefore sent as
            // online.
            String statusValue = QliqUser.EstablishedPresenceStatus.ONLINE.getApiString();

            if (presenceStatus != null)
                statusValue = presenceStatus.getApiString();

            // Message and forwarding id stay empty unless the status is away; for example, do not
            // disturb with the typed text "In surgery" sends "" for both.
            String messageText = "";
            String forwardingUserId = "";

            if (presenceStatus == QliqUser.EstablishedPresenceStatus.AWAY) {

                messageText = mStatus;

                if (!TextUtils.isEmpty(forwardingQliqId))
                    forwardingUserId = forwardingQliqId;
            }

            // An exception from the service leaves result false, so it is handled the same way as
            // a refused request.
            Boolean result = false;
            try {
                result = new SetPresenceStatusService(mContext.getApplicationContext()).setPresenceStatus(userName, password, statusValue, messageText, forwardingUserId);
            } catch (Exception e) {
                Log.e(TAG, "Updating presence status error: " + e.toString());
            }

            // Only after the server accepts is the local user updated, with the same message and
            // forwarding id that were sent; the status stored is the chosen one, which can be null
            // even though online was sent.
            if (result) {

                QliqUser user = QliqUserDAO.getMyUser();
                user.establishedPresenceStatus = presenceStatus;
                user.establishedForwardingQliqId = forwardingQliqId;
                user.establishedPresenceMessage = messageText;

                QliqUserDAO.saveUser(user);
            }

            return result;
        }

        /**
         * Runs on the UI thread; the dialog is dismissed before the attachment check, so it closes
         * even if the fragment has already gone.
         */
        protected void onPostExecute(Boolean result) {

            UIUtils.hideProgress(progressDialog);

            if (!isAdded() || getActivity() == null || getActivity().isFinishing())
                return;

            // Every false result shows the no-internet message, whether it came from missing
            // credentials, an exception or a refusal by the server.
            if (!result) {
                Toast.makeText(getActivity(), QliqApplication.getApp().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            } else {

                // Pop the activity off of the activities back stack.
                getActivity().onBackPressed();
            }
        }
    }


    /**
     * Only records the status; nothing is sent until the save button is pressed.
     */
    protected void fireStatusChanged(QliqUser.EstablishedPresenceStatus status) {
        mEstablishedPresenceStatus = status;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10 is the request code used by runSelectContacts; a successful pick replaces any
        // existing chip.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {

            removeAllChips();
            List<Parcelable> selectedList = data.getParcelableArrayListExtra("ItemsSelected");
            if (selectedList != null && selectedList.size() > 0) {

                // Items that are not QliqUser are skipped, and the method returns after the first
                // QliqUser, so at most one forwarding recipient is kept.
                for (Object item:selectedList) {
                    if (!(item instanceof QliqUser)) {
                        continue;
                    }
                    QliqUser qliqUser = (QliqUser) item;
                    setStatusForwardingUser(qliqUser);
                    return;
                }
            }
        }
    }

    /**
     * Clearing the text also hides the delete button directly.
     */
    private void clearAwayStatusMessage() {
        binding.presenceMessage.setText("");
        binding.deletePresenceMessage.setVisibility(View.GONE);
    }

    private boolean isForwardingSet() {
        return !TextUtils.isEmpty(mEstablishedForwardingQliqId);
    }

    /**
     * Removes each chip the input reports as selected, treating each one as the QliqUser that
     * setStatusForwardingUser added.
     */
    private void removeAllChips() {
        List qliqUserList = binding.presenceRecipient.getSelectedChipList();
        if (qliqUserList != null) {
            for (QliqUser itemQliqUser : (List<QliqUser>) qliqUserList) {
                binding.presenceRecipient.removeChip(itemQliqUser);
            }
        }
    }

    /**
     * Does nothing when no forwarding id is set; otherwise it clears both the chips and the id.
     */
    private void removeStatusForwardingUser() {
        if (isForwardingSet()) {
            removeAllChips();
            mEstablishedForwardingQliqId = null;
        }
    }

    /**
     * A null user, such as an id with no local record, is ignored and leaves both the chip and the
     * id unchanged.
     */
    private void setStatusForwardingUser(QliqUser qliqUser) {
        if (qliqUser != null) {
            binding.presenceRecipient.addChip(qliqUser);
            mEstablishedForwardingQliqId = qliqUser.qliqId;
        }
    }

    /**
     * Copies the stored user into the screen. It is called at the end of onViewCreated, after the
     * listeners exist, so each setChecked that changes a box also runs that box's listener.
     */
    private void updateUI() {
        if (getActivity() == null || getActivity().isFinishing())
            return;

        QliqUser myQliqUser = QliqUserDAO.getMyUser();

        if (myQliqUser == null)
            return;

        mEstablishedPresenceStatus = myQliqUser.establishedPresenceStatus;
        mEstablishedForwardingQliqId = myQliqUser.establishedForwardingQliqId;

        binding.presenceMessage.setText(myQliqUser.establishedPresenceMessage);

        removeAllChips();
        // The forwarding chip is restored only for a stored away status that has a forwarding id;
        // removeAllChips above clears it for every other case.
        if (mEstablishedPresenceStatus != null && mEstablishedPresenceStatus == QliqUser.EstablishedPresenceStatus.AWAY && isForwardingSet()) {
            QliqUser qliqUser = QliqUserDAO.getUserWithId(mEstablishedForwardingQliqId);
            setStatusForwardingUser(qliqUser);
        }

        if (mEstablishedPresenceStatus != null) {
            switch (mEstablishedPresenceStatus) {
                case ONLINE:
                    binding.presenceOnline.setChecked(true);
                    binding.presenceDoNotDisturb.setChecked(false);
                    binding.presenceAway.setChecked(false);
                    break;
                case DO_NOT_DISTURB:
                    binding.presenceDoNotDisturb.setChecked(true);
                    binding.presenceOnline.setChecked(false);
                    binding.presenceAway.setChecked(false);
                    break;
                case AWAY:
                    binding.presenceAway.setChecked(true);
                    binding.presenceOnline.setChecked(false);
                    binding.presenceDoNotDisturb.setChecked(false);
                    break;
                // Offline leaves all three boxes unchecked; the stored status stays offline until
                // the user picks one.
                case OFFLINE:
                    binding.presenceOnline.setChecked(false);
                    binding.presenceDoNotDisturb.setChecked(false);
                    binding.presenceAway.setChecked(false);
                    break;
            }
        } else {
            // With no stored status, checking online fires its listener, which records ONLINE.
            binding.presenceOnline.setChecked(true);
            binding.presenceDoNotDisturb.setChecked(false);
            binding.presenceAway.setChecked(false);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = SettingsFragmentPresenceBinding.inflate(inflater, container, false);
        final View view = binding.getRoot();

        // While the activity is finishing, the view is returned without any listeners attached.
        if (getActivity() != null && getActivity().isFinishing())
            return view;

        // Each of the three listeners acts only when its box becomes checked and unchecks the
        // other two, so together they behave like a radio group.
        binding.presenceOnline.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                KeyboardListener.hideSoftInput(getActivity());
                binding.presenceDoNotDisturb.setChecked(false);
                binding.presenceAway.setChecked(false);
                fireStatusChanged(QliqUser.EstablishedPresenceStatus.ONLINE);
            }
        });

        binding.presenceDoNotDisturb.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                KeyboardListener.hideSoftInput(getActivity());
                binding.presenceOnline.setChecked(false);
                binding.presenceAway.setChecked(false);
                fireStatusChanged(QliqUser.EstablishedPresenceStatus.DO_NOT_DISTURB);
            }
        });

        // Away also reveals the away box. Unchecking it, which happens when another option is
        // chosen, drops the forwarding recipient and the message and hides the box.
        binding.presenceAway.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                binding.presenceMessage.requestFocus();
                binding.presenceOnline.setChecked(false);
                binding.presenceDoNotDisturb.setChecked(false);
                fireStatusChanged(QliqUser.EstablishedPresenceStatus.AWAY);
                binding.awayBox.setVisibility(View.VISIBLE);
            } else {
                removeStatusForwardingUser();
                clearAwayStatusMessage();
                binding.awayBox.setVisibility(View.GONE);
            }
        });

        binding.presenceMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete button is visible only while the message has text.
                binding.deletePresenceMessage.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        binding.deletePresenceMessage.setOnClickListener(v -> clearAwayStatusMessage());

        // Opens the contact picker with no filter; runSelectContacts does nothing unless away is
        // checked.
        view.findViewById(R.id.add_qliq_member).setOnClickListener((v) -> runSelectContacts(""));

        // Keeps mEstablishedForwardingQliqId in step with chips the user adds or removes; typing
        // in the chip field opens the picker filtered by the typed text.
        binding.presenceRecipient.addChipsListener(new ChipsInput.ChipsListener() {

            @Override
            public void onChipAdded(ChipInterface chip, int newSize) {
                mEstablishedForwardingQliqId = chip.getId().toString();
            }

            @Override
            public void onChipRemoved(ChipInterface chip, int newSize) {
                mEstablishedForwardingQliqId = null;
            }

            @Override
            public void onTextChanged(CharSequence text) {
                if (!TextUtils.isEmpty(text))
                    runSelectContacts(text.toString());
            }
        });

        // Tapping a row checks its box, which runs that box's listener.
        view.findViewById(R.id.ll_online).setOnClickListener((v) -> binding.presenceOnline.setChecked(true));
        view.findViewById(R.id.ll_do_not_disturb).setOnClickListener((v) -> binding.presenceDoNotDisturb.setChecked(true));
        view.findViewById(R.id.ll_away).setOnClickListener((v) -> binding.presenceAway.setChecked(true));

        // Turns on CHANGING animations for the ln_body container so that changes in the size of
        // its children animate.
        LayoutTransition transition = ((ViewGroup) view.findViewById(R.id.ln_body)).getLayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding so the fragment holds no views after they are destroyed.
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity == null) return;
        // Hides the activity's bottom toolbar while this screen is shown.
        UIUtils.setGone(baseActivity.findViewById(R.id.toolbar_bottom));

        ViewGroup headerLayout = baseActivity.getToolBar();
        if (headerLayout != null) {
            // Save status button
            Button saveStatusButton = headerLayout.findViewById(R.id.report_save_button);
            saveStatusButton.setVisibility(View.VISIBLE);
            // The save button lives in the activity's toolbar; the task reads the chosen status
            // and forwarding id itself, so only the trimmed message is passed in.
            saveStatusButton.setOnClickListener((v) -> {
                // Ignores taps that arrive while the fragment is not attached.
                if (!isAdded()) return;

                KeyboardListener.hideSoftInput(getActivity());
                String message = binding.presenceMessage.getText().toString().trim();
                new SetPresenceStatusAsyncTask(getActivity(), message).execute();
            });
        }
        // Runs after the listeners from onCreateView exist, so loading the stored state also
        // updates the away box and mEstablishedPresenceStatus.
        updateUI();
    }

    public void runSelectContacts(String filterText) {

        // Also reached from typing in the chip field, so the picker opens only while away is
        // selected.
        if (!binding.presenceAway.isChecked()) {
            return;
        }
        // The picker opens on the whole contact network.
        ContactGroup contactGroup = new ContactGroup();
        contactGroup.name = getString(R.string.my_qliq_network);
        contactGroup.type = ContactGroup.ContactGroupType.AllContacts;

        Intent myIntent = ContactsSelectedListActivity.createStartActivityIntent(getActivity(), contactGroup, null, getString(R.string.select_contact), getString(R.string.next_button_caption), filterText, false);
        // onActivityResult reads the selection under request code 10.
        startActivityForResult(myIntent, 10);
    }

}
