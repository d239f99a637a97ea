/*
 * Holds the fixed id, label, info text and avatar that b_2 exposes; values are set only in the
 * constructors and the getters return them as given, with any field a constructor leaves out
 * staying null.
 */
package com.pchmn.materialchips.i;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class a implements b_2 {

    private Object id;
    private String label;
    private String info;
    private Uri avatarUri;
    private Drawable avatarDrawable;

    /**
     * Each constructor sets at most one avatar source, Uri or Drawable, so the getter for the
     * other one returns null.
     */
    public a(Object id, Uri avatarUri, String label, String info) {
        this.id = id;
        this.avatarUri = avatarUri;
        this.label = label;
        this.info = info;
    }

    @Override
    public Drawable getAvatarDrawable() {
        return avatarDrawable;
    }

    @Override
    public Uri getAvatarUri() {
        return avatarUri;
    }

    @Override
    public Object getId() {
        return id;
    }

    @Override
    public String getInfo() {
        return info;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public a(Object id, Drawable avatarDrawable, String label, String info) {
        this.id = id;
        this.avatarDrawable = avatarDrawable;
        this.label = label;
        this.info = info;
    }


    /**
     * The constructors without an id leave getId returning null.
     */
    public a(Uri avatarUri, String label, String info) {
        this.avatarUri = avatarUri;
        this.label = label;
        this.info = info;
    }

    public a(Drawable avatarDrawable, String label, String info) {
        this.avatarDrawable = avatarDrawable;
        this.label = label;
        this.info = info;
    }

    public a(String label, String info) {
        this.label = label;
        this.info = info;
    }
}
