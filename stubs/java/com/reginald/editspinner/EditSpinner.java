// Stand-in for com.reginald.editspinner.EditSpinner (com.reginald:editspinner, served by no
// registry here): a text field that also offers a drop-down list of its adapter's items; a tap
// opens the list, and picking an item puts its text in the field.
package com.reginald.editspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatEditText;

public class EditSpinner extends AppCompatEditText {

    private ListAdapter mAdapter;
    private ListPopupWindow mPopup;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private OnShowListener mOnShowListener;

    public EditSpinner(Context context) {
        super(context);
    }

    public EditSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (mPopup != null) {
            mPopup.setAdapter(adapter);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnShowListener(OnShowListener listener) {
        mOnShowListener = listener;
    }

    /** Puts the text of the adapter's item at position in the field. */
    public void selectItem(int position) {
        if (mAdapter != null && position >= 0 && position < mAdapter.getCount()) {
            setText(String.valueOf(mAdapter.getItem(position)));
            setSelection(getText().length());
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        showDropDown();
        return handled;
    }

    private void showDropDown() {
        if (mAdapter == null) {
            return;
        }
        if (mPopup == null) {
            mPopup = new ListPopupWindow(getContext());
            mPopup.setAnchorView(this);
            mPopup.setModal(true);
            mPopup.setAdapter(mAdapter);
            mPopup.setOnItemClickListener((parent, view, position, id) -> {
                selectItem(position);
                mPopup.dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                }
            });
        }
        mPopup.show();
        if (mOnShowListener != null) {
            mOnShowListener.onShow();
        }
    }

    public interface OnShowListener {
        void onShow();
    }
}
