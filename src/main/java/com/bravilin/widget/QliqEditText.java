/*
 * EditText that installs one QliqEditActionModeCallback for its selection menu, and also for its
 * insertion menu on API 23 and later. It sends every context-menu item id to that callback, so
 * clipboard actions go through the app ClipboardManager. It can also append an emoji filter to its
 * input filters.
 */
package com.bravilin.widget;

import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.bravilin.content.ClipboardManager;
import com.bravilin.ui.qliqconnect.misc.EmojiFilter;
import com.bravilin.utils.Compatibility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QliqEditText extends AppCompatEditText {

    QliqEditActionModeCallback actionModeCallback;

    public QliqEditText(Context context) {
        this(context, null);
    }

    public QliqEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QliqEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The same callback instance serves both menus; setCustomInsertionActionModeCallback
        // exists only from API 23, hence the version check.
        setCustomSelectionActionModeCallback(actionModeCallback = new QliqEditActionModeCallback(this));
        if(Compatibility.isCompatible(Build.VERSION_CODES.M)) {
            setCustomInsertionActionModeCallback(actionModeCallback);
        }
    }

    /**
     * Paste is allowed only when there is a cursor, meaning both selection offsets are not -1, and
     * the app clipboard holds text.
     */
    boolean canPaste() {
        return (getSelectionStart() >= 0) &&
                (getSelectionEnd() >= 0) &&
                ClipboardManager.getInstance().hasText();
    }

    public boolean canPasteText() {
        return canPaste();
    }

    public void denyEmojiInput() {
        // Copies the current filters and appends the emoji filter, so earlier filters stay; each
        // call adds one more EmojiFilter.
        List<InputFilter> inputFilters = new ArrayList<>(Arrays.asList(this.getFilters()));
        inputFilters.add(new EmojiFilter());
        InputFilter[] newInputFilters =  new InputFilter[inputFilters.size()];
        newInputFilters = inputFilters.toArray(newInputFilters);
        this.setFilters(newInputFilters);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Passes a null mode, so no action mode is finished; the result comes only from the
        // callback and super is not called.
        return actionModeCallback.onTextContextMenuItem(id, null);
    }
}
