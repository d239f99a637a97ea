// Stand-in for com.pchmn.materialchips.ChipsInput of MaterialChipsInput (served by no registry
// here): a field that holds chips above a text input. Chips are added and removed by the code or
// by their delete button; listeners hear of each change and of the typed text.
package com.pchmn.materialchips;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pchmn.materialchips.model.ChipInterface;

import java.util.ArrayList;
import java.util.List;

public class ChipsInput extends ScrollView {

    private final LinearLayout mContent;
    private final EditText mEditText;
    private final List<ChipInterface> mChips = new ArrayList<>();
    private final List<ChipView> mChipViews = new ArrayList<>();
    private final List<ChipsListener> mListeners = new ArrayList<>();

    public ChipsInput(Context context) {
        this(context, null);
    }

    public ChipsInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mEditText = new EditText(context);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (ChipsListener listener : new ArrayList<>(mListeners)) {
                    listener.onTextChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mContent.addView(mEditText);
        addView(mContent);
    }

    /**
     * A new, empty chip view for one chip; subclasses may adjust it.
     */
    public ChipView getChipView() {
        return new ChipView(getContext());
    }

    public void addChip(final ChipInterface chip) {
        ChipView chipView = getChipView();
        chipView.bind(chip, v -> removeChip(chip));
        mChips.add(chip);
        mChipViews.add(chipView);
        mContent.addView(chipView, mContent.getChildCount() - 1);
        for (ChipsListener listener : new ArrayList<>(mListeners)) {
            listener.onChipAdded(chip, mChips.size());
        }
    }

    public void removeChip(ChipInterface chip) {
        int index = mChips.indexOf(chip);
        if (index < 0) {
            return;
        }
        mChips.remove(index);
        mContent.removeView(mChipViews.remove(index));
        for (ChipsListener listener : new ArrayList<>(mListeners)) {
            listener.onChipRemoved(chip, mChips.size());
        }
    }

    /**
     * A copy, so callers may remove chips while they walk it.
     */
    public List<? extends ChipInterface> getSelectedChipList() {
        return new ArrayList<>(mChips);
    }

    public void addChipsListener(ChipsListener listener) {
        mListeners.add(listener);
    }

    public interface ChipsListener {
        void onChipAdded(ChipInterface chip, int newSize);

        void onChipRemoved(ChipInterface chip, int newSize);

        void onTextChanged(CharSequence text);
    }
}
