/*
 * Edits the recipients and subject of a chat. The To field shows each recipient as a RecipientSpan
 * chip followed by a space, and the regarding field autocompletes from stored conversation
 * subjects. setRecipients fills mRecipients and mSpans, then either draws chips (edit mode) or
 * writes a plain comma list; both writers raise a flag so the text watcher skips their own
 * setText. Once the watcher is attached, each user edit recomputes the text typed after the chips
 * and passes it, with the chip recipients, to ChatActivity's contact picker. Backspace at a chip's
 * end removes the whole chip and tells the host, which must implement ChatToListActionListener.
 */
package com.bravilin.ui.qliqconnect.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.IRecipient;
import com.bravilin.services.db.ConversationDAO;
import com.bravilin.ui.qliqconnect.ChatActivity;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.utils.Log;
import com.bravilin.widget.RecipientSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatToListFragment extends Fragment {

    private static final String TAG = ChatToListFragment.class.getSimpleName();

    /**
     * Reported as the recipients list by onConversationEdited; setRecipients fills it, and the
     * text watcher removes an entry when a delete breaks that recipient's chip text.
     */
    private final List<IRecipient> mRecipients = new ArrayList<>();
    /**
     * Chips in display order; the watcher and onConversationEdited read it, while
     * onDeleteKeyPressed and setRecipients replace its contents.
     */
    public List<RecipientSpan> mSpans = new ArrayList<>();

    private EditText mEdit;
    private AutoCompleteTextView mRegarding;

    private ChatToListActionListener mListener;
    /**
     * Each is true only while spanEditText or removeSpanEditText rewrites mEdit, so the watcher
     * ignores that programmatic change.
     */
    private boolean mTextSpanned, mTextDeSpanned;

    public interface ChatToListActionListener {
        public void onChatToRecipientSelected(final IRecipient recipient);

        public void onChatToRecipientRemoved(final IRecipient recipient);

        public void onConversationEdited(List<IRecipient> recipients, List<IRecipient> participants, String regarding);

        void onMessageFieldFocusRequested();
    }

    /**
     * Text the user is typing after the chips, and the field index where it begins; deletes shrink
     * it and typing outside it starts a new one.
     */
    private StringBuilder suggestedContactName = new StringBuilder();
    private int suggestedContactNamePosition;
    /**
     * Gates the call into the contact picker; it ends true inside the delayed runnable that
     * attaches the watcher.
     */
    private boolean mSelectParticipants = false;

    private TextWatcher mSuggestedWordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int after) {
            // Skips programmatic rewrites and edits that keep the length; here after is the count
            // of inserted characters, so before == after means as many characters replaced as
            // added.
            if (mTextSpanned || mTextDeSpanned || before == after) return;
            SpannableStringBuilder str = new SpannableStringBuilder();
            if (after < before) {
                // if delete action, remove char from suggested name string
                if (start >= suggestedContactNamePosition && start < suggestedContactNamePosition + suggestedContactName.length()) {
                    // Only one character is removed even if the delete covers several; e.g. a name
                    // "jo" at position 10 and a delete starting at 11 gives index 1 and leaves
                    // "j".
                    int index = start - suggestedContactNamePosition;
                    suggestedContactName.deleteCharAt(index);
                }
                // This rebuilds the expected chip prefix. The first chip whose own text is no
                // longer whole in the field is removed from mRecipients and left out of the
                // prefix. Later chips stay, so one edit drops at most one recipient. mSpans itself
                // is not changed.
                boolean spanRemoved = false;
                for (RecipientSpan span : mSpans) {
                    // Marks where this chip begins in str so its expected text length can be
                    // compared with the span's length in the field.
                    int chipStart = str.length();
                    str.append(span.toSpannableString());
                    // delete span, if this chip's own text is gone or cut in the field
                    int spanStart = ((Spanned) s).getSpanStart(span);
                    // getSpanStart is -1 once the span is gone; a chip whose text has 3 characters
                    // but whose span now covers 2 fails the length check.
                    boolean chipIntact = spanStart >= 0
                            && ((Spanned) s).getSpanEnd(span) - spanStart == str.length() - chipStart;
                    // An intact chip, or any chip after the first broken one, gets its trailing
                    // space; the first broken chip keeps its text in str but not the space.
                    if (chipIntact || spanRemoved) {
                        str.append(" ");
                    } else {
                        mRecipients.remove(span.getRecipient());
                        spanRemoved = true;
                    }
                }
            } else {
                // Starts a new name when none is in progress or the insert is outside the current
                // one; e.g. a name at position 10 of length 2 accepts starts 10 to 12, and a start
                // of 13 moves the position to 13.
                if (suggestedContactName.length() == 0 || start < suggestedContactNamePosition || start > suggestedContactNamePosition + suggestedContactName.length()) {
                    suggestedContactNamePosition = start;
                    suggestedContactName = new StringBuilder();
                }
                // For a pure insert (before 0) this is the inserted text; whitespace at its ends
                // is trimmed, so a typed space adds nothing to the name.
                suggestedContactName.append(s.subSequence(start + before, start + after).toString().trim());
                // An insert cannot break a chip here, so the prefix is every chip plus its space.
                for (RecipientSpan span : mSpans) {
                    str.append(span.toSpannableString());
                    str.append(" ");
                }
            }
            // Built from mSpans, so it still includes a recipient the delete branch just dropped
            // from mRecipients.
            List<IRecipient> recipients = new ArrayList<>();
            for (RecipientSpan span : mSpans) {
                recipients.add(span.getRecipient());
            }


            String suggestName = "";
            // Whatever follows the rebuilt prefix is the search text; e.g. a 10-character prefix
            // and a 12-character field give the last 2 characters, while a field no longer than
            // the prefix leaves it empty.
            if (str.toString().length() < s.length())
                suggestName = s.toString().substring(str.toString().length(), s.length());

            if (mSelectParticipants) {
                // The request code 7 and the current chip recipients go to ChatActivity's picker
                // together with the search text.
                if (getActivity() instanceof ChatActivity)
                    ((ChatActivity) getActivity()).runSelectContacts(7, recipients, R.string.select_add_participants, suggestName);
            }
        }


    };

    /**
     * Loads known conversation subjects off the main thread and sets them as the regarding field's
     * suggestions. The anonymous task holds the fragment, so the result is dropped if the fragment
     * is detached or its activity finishing by then. A failed lookup is logged and gives an empty
     * set, so the field gets an empty adapter.
     */
    @SuppressLint("StaticFieldLeak")
    private void fillRegardingAutoComplete() {
        if (!isAdded() || getActivity() == null) return;
        new AsyncTask<Void, Void, Set<String>>() {
            @Override
            protected Set<String> doInBackground(Void... args) {
                try {
                    return ConversationDAO.getConversationSubjects();
                } catch (Throwable tr) {
                    Log.e(TAG, tr.toString(), tr);
                    return new HashSet<>();
                }
            }

            @Override
            protected void onPostExecute(Set<String> subjects) {
                // Errors while building the adapter are logged rather than thrown out of
                // onPostExecute.
                try {
                    if (!isAdded() || getActivity() == null || getActivity().isFinishing())
                        return;
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.auto_complete_row);
                    for (String str : subjects) adapter.add(str);
                    mRegarding.setAdapter(adapter);
                } catch (Throwable tr) {
                    Log.e(TAG, tr.toString(), tr);
                }
            }
        }.execute();
    }

    /**
     * Handles backspace with no selection: if the caret sits exactly at the end of a chip, the
     * chip's text and span go in one step and true consumes the key, so no single character is
     * deleted. The replace fires the watcher while mSpans still holds the removed chip; mSpans is
     * rebuilt afterwards from the spans left in the field. Otherwise false lets the EditText
     * handle the key.
     */
    private boolean onDeleteKeyPressed() {

        final Editable text = mEdit.getText();

        int start = Selection.getSelectionStart(text);
        int end = Selection.getSelectionEnd(text);

        if (start == end) {
            // An empty query range at the caret can return a chip that ends there; only the first
            // chip found is checked.
            RecipientSpan[] spans = text.getSpans(start, end, RecipientSpan.class);
            RecipientSpan[] totalSpans = text.getSpans(0, text.length(), RecipientSpan.class);
            Log.e(TAG, "spans.lenght: " + spans.length + ", totalSpans.length: " + totalSpans.length);
            if (spans.length > 0) {
                RecipientSpan span = spans[0];
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);

                if (spanEnd == start) {
                    text.replace(spanStart, spanEnd, "");
                    text.removeSpan(span);
                    mListener.onChatToRecipientRemoved(span.getRecipient());
                    spans = text.getSpans(0, text.length(), RecipientSpan.class);
                    mSpans = new ArrayList<>(Arrays.asList(spans));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes plain display names joined by comma and space, e.g. names A and B give "A, B ", with
     * the caret at the start; the in-progress name is cleared and mTextDeSpanned hides the rewrite
     * from the watcher.
     */
    private void removeSpanEditText() {
        mTextDeSpanned = true;
        StringBuilder str = new StringBuilder();
        suggestedContactName = new StringBuilder();
        int i = 0;
        for (RecipientSpan span : mSpans) {
            str.append(span.getRecipient().getDisplayName());
            if (i != mSpans.size() - 1) {
                str.append(",");
            }
            str.append(" ");
            ++i;
        }
        mEdit.setText(str);
        mEdit.setSelection(0);
        suggestedContactName = new StringBuilder();
        mTextDeSpanned = false;
    }


    /**
     * Draws each chip plus a space and puts the caret at the end so typing continues after the
     * chips; mTextSpanned hides the rewrite from the watcher.
     */
    private void spanEditText() {
        mTextSpanned = true;
        SpannableStringBuilder str = new SpannableStringBuilder();
        for (RecipientSpan span : mSpans) {
            str.append(span.toSpannableString());
            str.append(" ");
        }
        mEdit.setText(str);
        mEdit.setSelection(mEdit.getText().length());
        suggestedContactName = new StringBuilder();
        mTextSpanned = false;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Returns before any setup when the activity is gone, so neither suggestions nor the
        // watcher are installed.
        if (getActivity() == null || getActivity().isFinishing()) return;
        fillRegardingAutoComplete();
        if (savedInstanceState != null) {
            suggestedContactName = new StringBuilder(savedInstanceState.getString("suggestedContactName", ""));
            suggestedContactNamePosition = savedInstanceState.getInt("suggestedContactNamePosition");
            mTextSpanned = savedInstanceState.getBoolean("mTextSpanned");
            mTextDeSpanned = savedInstanceState.getBoolean("mTextDeSpanned");
        }

        // The watcher is attached 150 ms later, so text set in mEdit before then does not reach
        // the contact picker.
        mEdit.postDelayed(() -> {
            mSelectParticipants = false;
            mEdit.addTextChangedListener(mSuggestedWordWatcher);
            mSelectParticipants = true;
        },150);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a clearer message when the host activity lacks the listener
            // interface.
            mListener = (ChatToListActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The parent activity must implement ChatToListActionListener");
        }
    }

    /**
     * Sends mRecipients as recipients and the current chips' recipients as participants, with the
     * regarding text; the lists differ after setRecipients with an old list or after the watcher
     * drops a recipient.
     */
    public void onConversationEdited() {
        List<IRecipient> recipients = new ArrayList<>();
        for (RecipientSpan span : mSpans) {
            recipients.add(span.getRecipient());
        }
        mListener.onConversationEdited(mRecipients, recipients, mRegarding.getText().toString());
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_to, container, false);

        mRegarding = view.findViewById(R.id.chat_regarading_edit);
        mRegarding.requestFocus();

        mEdit = view.findViewById(R.id.chat_to_edit);
        int inputType = mEdit.getInputType();
        // visible-password variation keeps the keyboard from offering suggestions
        inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        mEdit.setInputType(inputType);
        // Only the down event of the delete key is consumed, and only when onDeleteKeyPressed
        // removed a chip.
        mEdit.setOnKeyListener((v, keyCode, event) ->
                keyCode == KeyEvent.KEYCODE_DEL &&
                        event.getAction() == KeyEvent.ACTION_DOWN && onDeleteKeyPressed());

        // The keyboard's Next action on the subject field asks the host to focus the message
        // field.
        mRegarding.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                mListener.onMessageFieldFocusRequested();
                return true;
            }
            return false;
        });


        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("suggestedContactName", suggestedContactName.toString());
        outState.putInt("suggestedContactNamePosition", suggestedContactNamePosition);
        outState.putBoolean("mTextSpanned", mTextSpanned);
        outState.putBoolean("mTextDeSpanned", mTextDeSpanned);
    }

    /**
     * Draws chips for newRecipients but keeps oldRecipients in mRecipients, so
     * onConversationEdited reports the old list as recipients and the new one as participants. The
     * order matters: the inner call overwrites mRecipients, which is then replaced.
     */
    public void setRecipients(List<IRecipient> oldRecipients, List<IRecipient> newRecipients, boolean editMode) {
        setRecipients(newRecipients, editMode);
        mRecipients.clear();
        mRecipients.addAll(oldRecipients);
    }

    public void setRegarding(String title) {
        mRegarding.setText(title);
    }

    /**
     * Replaces both lists with newRecipients, one chip per recipient sized by mEdit's current
     * width, which is 0 before layout. Edit mode shows chips and opens the keyboard; otherwise the
     * field gets a plain name list.
     */
    public void setRecipients(List<IRecipient> newRecipients, boolean editMode) {
        mRecipients.clear();
        mRecipients.addAll(newRecipients);

        mSpans.clear();
        for (IRecipient recipient : newRecipients) {
            RecipientSpan span = RecipientSpan.fromRecipient(getActivity(), recipient, mEdit.getWidth());
            mSpans.add(span);
        }
        if (editMode) {
            spanEditText();
            KeyboardListener.showSoftInput(requireActivity(), mEdit);
        } else {
            removeSpanEditText();
        }
    }

}
