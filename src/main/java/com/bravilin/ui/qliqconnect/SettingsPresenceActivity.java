package com.bravilin.ui.qliqconnect;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bravilin.R;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.fragments.SettingsPresenceFragment;

/**
 * Hosts the presence settings (status, message, forwarding) under the settings toolbar, whose
 * save button the fragment wires.
 */
public class SettingsPresenceActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = "SettingsPresenceFragment";

    /**
     * The toolbar of the settings layout is used instead of the base action bar.
     */
    @Override
    protected void setActionBar() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.settings_activity);
        setToolbar();
        setTitleText(getString(R.string.presence));

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new SettingsPresenceFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }
}
