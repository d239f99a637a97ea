/*
 * Shared helper that returns a row's settings_group_name view as a CompoundButton.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.bravilin.R;

class BaseSettingsFragment extends Fragment {
    CompoundButton getCheckBox(View view) {
        return (CompoundButton) view.findViewById(R.id.settings_group_name);
    }
}
