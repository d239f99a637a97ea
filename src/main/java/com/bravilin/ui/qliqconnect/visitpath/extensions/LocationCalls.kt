package com.bravilin.ui.qliqconnect.visitpath.extensions

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.location.Location

import androidx.fragment.app.Fragment

/*
 * Argument and receiver forms of the checks and intents in Activity.kt and Context.kt, for
 * callers that use the other form.
 */

fun isLocationOn(activity: Activity): Boolean = activity.isLocationOn()

fun isLocationOn(fragment: Fragment): Boolean = fragment.isLocationOn()

fun Location?.isMockLocation(): Boolean = isMockLocation(this)

fun getOpenVisitPathIntent(context: Context): PendingIntent = context.getOpenVisitPathIntent()

fun getEndVisitPendingIntent(context: Context): PendingIntent = context.getEndVisitPendingIntent()
