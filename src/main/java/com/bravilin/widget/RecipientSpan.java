/*
 * Shows a recipient as a chip image inside text. A styled TextView holding the display name is
 * measured, laid out and drawn into a bitmap. That bitmap is wrapped in a BitmapDrawable and used
 * by an ImageSpan that keeps the IRecipient. toSpannableString puts the span over the display-name
 * text, so the text still holds the name while the chip is shown.
 */
package com.bravilin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.IRecipient;

public class RecipientSpan extends ImageSpan
{
    final IRecipient recipient;

    private RecipientSpan(BitmapDrawable drawable, IRecipient recipient) {
        super(drawable);
        this.recipient = recipient;
    }

    /**
     * An UNSPECIFIED spec lets the view take its natural size, and layout is needed so that
     * getWidth/getHeight are not zero. The returned drawable wraps a mutable ARGB_8888 copy of the
     * drawing cache, which is destroyed once copied.
     */
    public static BitmapDrawable convertViewToDrawable(Context ctx, View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        view.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = view.getDrawingCache();
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        view.destroyDrawingCache();

        return new BitmapDrawable(ctx.getResources(), viewBmp);
    }

    public static TextView createContactTextView(Context ctx, String name, int maxWidth, int textColor, int backgroundResId) {
        final TextView result = new TextView(ctx);

        result.setText(name);
        result.setTextColor(textColor);
        result.setGravity(Gravity.CENTER);
        // The text width is capped at maxWidth minus 10 px, with end ellipsis, only when that is
        // positive; a maxWidth of 10 or less leaves the width uncapped.
        final int resultWidth = maxWidth - 10;
        if(resultWidth>0){
            result.setMaxWidth(resultWidth);
            result.setEllipsize(TextUtils.TruncateAt.END);
        }
        result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final Resources resources = ctx.getResources();
        final int textSize = resources.getDimensionPixelSize(R.dimen.conversation_chat_to_text);
        // setTextSize takes sp, so the pixel dimension is divided by densityDpi/160; 48 px at 480
        // dpi becomes 16.
        result.setTextSize(textSize / (resources.getDisplayMetrics().densityDpi / 160f));
        result.setBackgroundResource(backgroundResId);
        int sidePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, ctx.getResources().getDisplayMetrics());
        result.setPadding(sidePadding, 0, sidePadding, 0);

        return result;
    }

    public static RecipientSpan fromRecipient(Context ctx, IRecipient recipient, int maxWidth) {
        String name = recipient.getDisplayName();
        SpannableString destinationName = new SpannableString(name);
        // An empty display name gives null, because a zero-size view could not become a bitmap;
        // callers must handle null.
        if (destinationName.length() > 0) {
            final int textColor = ContextCompat.getColor(ctx, R.color.text_main_blue);
            final TextView view = createContactTextView(ctx, name, maxWidth, textColor, R.drawable.border_blue);
            BitmapDrawable bd = convertViewToDrawable(ctx, view);
            // ImageSpan sizes itself from the drawable bounds, so the bounds are set to the
            // bitmap's intrinsic size.
            bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
            RecipientSpan span = new RecipientSpan(bd, recipient);
            return span;
        }
        return null;
    }

    public IRecipient getRecipient() {
        return recipient;
    }

    public SpannableString toSpannableString() {
        SpannableString destinationName = new SpannableString(recipient.getDisplayName());
        int strLength = destinationName.length();
        // An empty name returns the empty string without a span; EXCLUSIVE_EXCLUSIVE keeps text
        // typed at either edge out of the span.
        if(strLength>0){
            destinationName.setSpan(this, 0, strLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return destinationName;
    }

}
