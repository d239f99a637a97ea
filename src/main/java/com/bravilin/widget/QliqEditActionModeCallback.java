/*
 * Runs the text-selection and insertion menus of an EditText, sending cut, copy, paste and
 * select-all through the app's ClipboardManager singleton. onCreateActionMode adds the paste
 * entry, or shows or hides it, using QliqEditText.canPasteText. Menu clicks from
 * onActionItemClicked and direct calls from QliqEditText.onTextContextMenuItem both reach
 * onTextContextMenuItem. That method works out the affected character range and then picks the
 * action. Every path reads mTextView, so a target must be set first, which the constructor does
 * through setTarget.
 */
package com.bravilin.widget;

import android.text.Selection;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.bravilin.R;
import com.bravilin.content.ClipboardManager;

public class QliqEditActionModeCallback implements ActionMode.Callback
{
    static final int ID_UNDO = android.R.id.undo;
    static final int ID_REDO = android.R.id.redo;
    static final int ID_REPLACE = android.R.id.replaceText;
    static final int ID_PASTE_AS_PLAIN_TEXT = android.R.id.pasteAsPlainText;
    static final int ID_SHARE = android.R.id.shareText;
    public static final int ID_PASTE = android.R.id.paste;
    public static final int ID_COPY = android.R.id.copy;
    public static final int ID_CUT = android.R.id.cut;
    static final int ID_SELECT_ALL = android.R.id.selectAll;

    private EditText mTextView;

    public QliqEditActionModeCallback(EditText editView) {
        setTarget(editView);
    }

    /**
     * Places the cursor at the end of the range, then replaces [min, max) with the clipboard text;
     * for example, a selection of 2..5 and a clip of "ab" turns characters 2-4 into "ab".
     */
    private void paste(int min, int max) {
        CharSequence clip = ClipboardManager.getInstance().getText();
        Selection.setSelection(mTextView.getText(), max);
        mTextView.getText().replace(min, max, clip);
    }

    private void setPrimaryClip(int min, int max) {
        CharSequence sub = mTextView.getText().subSequence(min, max);
        ClipboardManager.getInstance().setText(sub);
    }

    protected void deleteText_internal(int start, int end) {
        mTextView.getText().delete(start, end);
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return onTextContextMenuItem(item.getItemId(), mode);
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Only QliqEditText targets get paste handling; if the menu has no paste item, one is
        // added with order 1, and it is shown only while pasting is possible.
        if (mTextView instanceof QliqEditText) {
            MenuItem item = menu.findItem(ID_PASTE);
            boolean canPaste = ((QliqEditText) mTextView).canPasteText();
            if (item == null) {
                item = menu.add(Menu.NONE,
                        ID_PASTE,
                        1,
                        mTextView.getContext().getString(R.string.menu_item_paste_title));
            }
            item.setVisible(canPaste);
        }
        return true;
    }

    public boolean onTextContextMenuItem(int id, ActionMode mode)
    {
        // Without focus the range is the whole text; with focus the selection ends are ordered and
        // clamped, so selStart 7 and selEnd 3 give 3..7, and -1/-1 (no selection) gives 0..0.
        int min = 0;
        int max = mTextView.getText().length();

        if (mTextView.isFocused()) {
            final int selStart = mTextView.getSelectionStart();
            final int selEnd = mTextView.getSelectionEnd();

            min = Math.max(0, Math.min(selStart, selEnd));
            max = Math.max(0, Math.max(selStart, selEnd));
        }

        switch (id)
        {
            case ID_SELECT_ALL:
                mTextView.selectAll();
                return true;

            case ID_CUT:
                setPrimaryClip(min, max);
                deleteText_internal(min, max);
                // When the call comes from QliqEditText the mode is null, so stopTextActionMode
                // checks for null before finishing.
                stopTextActionMode(mode);
                return true;

            case ID_COPY:
                setPrimaryClip(min, max);
                stopTextActionMode(mode);
                return true;

            case ID_PASTE:
                paste(min, max);
                stopTextActionMode(mode);
                return true;

            // Ids without a case, including the undo, redo, replace, share and paste-as-plain-text
            // constants, return false as not handled.
            default:
                return false;
        }
    }

    public void onDestroyActionMode(ActionMode mode) {
    }

    public void setTarget(EditText edit) {
        mTextView = edit;
    }

    protected void stopTextActionMode(ActionMode actionMode) {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return true;
    }
}
