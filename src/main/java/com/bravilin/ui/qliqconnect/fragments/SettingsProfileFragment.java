/*
 * Sets the host activity's title to the profile settings string, then returns Fragment's default
 * view, which inflates no layout of its own here.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bravilin.R;
import com.bravilin.ui.common.main.BaseActivity;

public class SettingsProfileFragment extends Fragment {

    public static SettingsProfileFragment newInstance() {
        SettingsProfileFragment fragment = new SettingsProfileFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast requires the host to be a BaseActivity.
        BaseActivity activity = (BaseActivity) getActivity();
        activity.setTitleText(getResources().getString(R.string.settings_profile));

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
