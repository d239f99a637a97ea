/*
 * A RadioButton that can hold an optional right-side image and can refuse toggling. The image is
 * loaded only by setRightImage, which the three-argument constructor calls when its flag is true.
 * It becomes visible only when setImageSpinner is called afterwards. The mDisableToggle flag makes
 * toggle() do nothing, so clicks stop changing the checked state.
 */
package com.bravilin.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import com.bravilin.R;

public class CenteredRadioImageButton extends RadioButton {

    Drawable image = null;
    boolean mDisableToggle;

    public CenteredRadioImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The bLoadImage flag only loads the image into the field. Call setImageSpinner afterwards to
     * actually show it.
     */
    public CenteredRadioImageButton(Context context, AttributeSet attrs, boolean bLoadImage) {
        super(context, attrs);
        if(bLoadImage){
            setRightImage();
        }
    }

    public boolean isDisableToggle() {
        return mDisableToggle;
    }

    public void setDisableToggle(boolean mDisableToggle) {
        this.mDisableToggle = mDisableToggle;
    }

    /**
     * Shows the loaded image as the right compound drawable at its intrinsic size. If no image was
     * loaded, it clears all four compound drawables.
     */
    public void setImageSpinner(){

        if (image != null) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, image, null);
        }else{
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        }
    }

    public void setRightImage(){
        image = ContextCompat.getDrawable(getContext(), R.drawable.contacts_row_down);

    }

    /**
     * Only toggle is blocked. setChecked is not overridden, so code can still change the checked
     * state directly while toggling is disabled.
     */
    @Override
    public void toggle() {
        if (mDisableToggle) {
            return;
        }
        super.toggle();
    }
}
