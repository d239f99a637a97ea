/*
 * Settings screen that hosts either the main settings fragment or the error-report fragment,
 * chosen by the EXTRA_SEND_ERROR intent flag. After creation it may show an upgrade suggestion one
 * second later, if an update is available and the remind-me-later date has passed.
 * setStatusForwardingContact stores a Qliq contact as the forwarding target on the local user
 * record in the background and then goes back. Back handling hides the soft keyboard and finishes
 * directly when the activity was started by an intent with categories.
 */
package com.bravilin.ui.qliqconnect;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bravilin.MainActivity;
import com.bravilin.R;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.qliqconnect.fragments.SettingsMainFragment;
import com.bravilin.ui.qliqconnect.fragments.SettingsReportErrorFragment;
import com.bravilin.utils.AppInfo;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.utils.Log;

import java.util.Date;

public class SettingsActivity extends QxActivity {
    /**
     * Boolean intent extra; true opens the error-report fragment instead of the main settings.
     */
    public static final String EXTRA_SEND_ERROR = "EXTRA_SEND_ERROR";
    /**
     * Delay in milliseconds before the upgrade suggestion appears.
     */
    private static final int UPDATE_MESSAGE_DELAY = 1000 ;

    public View.OnFocusChangeListener keyBoardListener;

    @Override
    protected void setActionBar() {

    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // An intent carrying any category just finishes this activity instead of taking the
        // default back path.
        if(intent != null && intent.getCategories() != null) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing())
            return;

        setContentView(R.layout.settings_activity);

        setToolbar();

        setTitleText(getString(R.string.settings_title));

        keyBoardListener = new KeyboardListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Both fragments are added under the tag "SettingsMainFragment", so after recreation the
        // restored one is found and nothing new is added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SettingsMainFragment");
        if (fragment == null) {
            boolean error = getIntent().getBooleanExtra(EXTRA_SEND_ERROR, false);
            transaction.add(R.id.fragment_container, error? SettingsReportErrorFragment.newInstance() : SettingsMainFragment.newInstance(), "SettingsMainFragment");
        }
        transaction.commit();
        // Runs the commit at once so the fragment exists before onCreate returns.
        getSupportFragmentManager().executePendingTransactions();

        Date updateRemindMeLaterDate = MainActivity.getUpdateRemindMeLaterDate(this);
        // True only once the current time is past the stored remind-me-later date.
        boolean doRemindMeLater = new Date().after(updateRemindMeLaterDate);

        if(AppInfo.getInstance().isUpdateAvailable(SettingsActivity.this) && doRemindMeLater) {
            mHandler.postDelayed(() -> SettingsActivity.this.showUpgradeSuggested() , UPDATE_MESSAGE_DELAY);
        }
    }

    /**
     * Created along with the activity on the main thread, so the delayed upgrade prompt runs on
     * the main looper.
     */
    private final Handler mHandler = new Handler();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button behaves like back.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("StaticFieldLeak")
    public void setStatusForwardingContact(final Contact sender) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (sender.isQliqUsers) {
                    QliqUser qliqtor = QliqUserDAO.getUserWithContactId(sender.contactId);

                    QliqUser me = QliqUserDAO.getUserWithId(QliqUserDAO.getMyUser().qliqId);
                    me.establishedForwardingQliqId = qliqtor.qliqId;
                    QliqUserDAO.saveUser(me);
                } else {
                    Log.e("BaseActivity", "Cannot set non qliq user as status recipient");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onBackPressed();
            }
        }.execute();
    }

    @Override
    public void onBackPressed(View view) {
        // using getCurrentFocus to get the lastly focused view
        View focus = getCurrentFocus();
        if(focus != null) {
            KeyboardListener.hideSoftInput(this, focus);
        }
        super.onBackPressed();

    }
}
