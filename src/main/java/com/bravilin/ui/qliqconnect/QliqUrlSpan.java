/*
 * Clickable link span that sends tel links to the app's phone handling and leaves every other
 * scheme to the default URLSpan behavior.
 */
package com.bravilin.ui.qliqconnect;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import com.bravilin.utils.PhoneUtils;

public class QliqUrlSpan extends URLSpan {
    private final Context mContext;

    public QliqUrlSpan(Context context, String url) {
        super(url);
        mContext = context;
    }

    @Override
    public void onClick(View widget) {
        final Uri uri = Uri.parse(getURL());

        // TextUtils.equals tolerates a link with no scheme, which falls to the default branch.
        if(TextUtils.equals(uri.getScheme(), "tel")){
            PhoneUtils.onPhoneUrlPressed(mContext, uri);
        }else{
            super.onClick(widget);
        }
    }
}
