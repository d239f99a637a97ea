/*
 * Gives fragments a title setter that forwards a string resource to the hosting BaseActivity, and
 * does nothing when the fragment is detached, the activity is finishing, or the host is another
 * activity type.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.bravilin.ui.common.main.BaseActivity;

public class BaseFragment extends Fragment {
    /**
     * Changes the activity title
     *
     * @param resId new title resource ID
     */
    public void setTitleText(int resId) {
        Activity activity = getActivity();
        if (activity != null) {
            if (!activity.isFinishing() && isAdded()) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).setTitleText(getResources().getString(resId));
                }
            }
        }
    }
}
