/*
 * Singleton insets listener that hands every view and its insets to a static MainActivity method,
 * then returns the same insets object.
 */
package com.bravilin;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;

// Forwards window insets to the drawer setup handler in MainActivity.
public final class DrawerInsetsListener implements OnApplyWindowInsetsListener
{
    /**
     * Shared stateless instance; the private constructor keeps it the only one.
     */
    public static final DrawerInsetsListener instance = new DrawerInsetsListener();

    private DrawerInsetsListener()
    {
    }

    @Override
    public final androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View view, androidx.core.view.WindowInsetsCompat insets)
    {
        MainActivity._lambda$setupDrawerContent$28(view, insets);
        return insets;
    }
}
