/*
 * A ListView subclass that adds only the XML-inflation constructor and overrides nothing, so it
 * behaves exactly as a ListView.
 */
package com.bravilin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NestedListView extends ListView {

    public NestedListView(Context context,AttributeSet attrs){
        super(context,attrs);
    }

}
