package com.bravilin;

import android.view.View;

import b.g.n.r;

// Forwards window insets to the drawer setup handler in MainActivity.
public final class DrawerInsetsListener implements r
{
    /**
     * One shared instance. The private constructor stops any others from being made.
     */
    public static final DrawerInsetsListener instance = new DrawerInsetsListener();

    private DrawerInsetsListener()
    {
    }

    @Override
    public final b.g.n.f0 a(View view, b.g.n.f0 insets)
    {
        MainActivity._lambda$setupDrawerContent$28(view, insets);
        return insets;
    }
}
