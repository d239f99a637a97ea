/*
 * Getters for an id, label, info text and an avatar given as Uri or Drawable.
 */
package com.pchmn.materialchips.i;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public interface b_2 {
    Drawable getAvatarDrawable();

    Uri getAvatarUri();

    Object getId();

    String getInfo();

    String getLabel();
}
