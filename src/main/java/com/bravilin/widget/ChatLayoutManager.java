/*
 * A vertical LinearLayoutManager with reverseLayout on, so adapter item 0 sits at the bottom and
 * the list grows upward, as a chat thread does.
 */
package com.bravilin.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ChatLayoutManager extends LinearLayoutManager {

    public ChatLayoutManager(Context context) {
        super(context, LinearLayoutManager.VERTICAL, true);
    }
}
