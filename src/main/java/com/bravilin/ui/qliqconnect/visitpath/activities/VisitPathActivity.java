package com.bravilin.ui.qliqconnect.visitpath.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.databinding.ActivityVisitPathBinding;
import com.bravilin.models.qliqconnect.VisitPathState;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.visitpath.ClockedInFragment;
import com.bravilin.ui.qliqconnect.visitpath.ClockedOutFragment;
import com.bravilin.ui.qliqconnect.visitpath.StartVisitFragment;
import com.bravilin.ui.qliqconnect.visitpath.VisitPathViewModel;

/**
 * The Visit Path screen: shows the clocked-out, clocked-in or started-visit page, following the
 * state of the shared VisitPathViewModel.
 */
public class VisitPathActivity extends BaseActivity {

    private VisitPathState mShownState;

    /**
     * The toolbar of activity_visit_path is used instead of the base action bar.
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
        ActivityVisitPathBinding binding = ActivityVisitPathBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setToolbar();
        setTitleText(getString(R.string.visit_path_service_title));

        VisitPathViewModel viewModel = VisitPathViewModel.Companion.getInstance(QliqApplication.getApp());
        if (savedInstanceState != null) {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
            if (current != null) {
                mShownState = VisitPathState.fromValue((int) QliqPreferences.getVisitPathState());
            }
        }
        showState(VisitPathState.fromValue((int) QliqPreferences.getVisitPathState()));
        viewModel.getState().observe(this, this::showState);
    }

    private void showState(VisitPathState state) {
        if (state == null || state == mShownState || isFinishing()) {
            return;
        }
        mShownState = state;
        Fragment fragment;
        switch (state) {
            case ClockedIn:
                fragment = new ClockedInFragment();
                break;
            case StartedVisit:
                fragment = new StartVisitFragment();
                break;
            default:
                fragment = new ClockedOutFragment();
                break;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_frame, fragment)
                .commitAllowingStateLoss();
    }
}
