/*
 * A fix is valid only if it is non-null, its accuracy is at most 1000 m, and it is no older than
 * 180000 ms; a fix 200 s old fails.
 */
@file:JvmName("LocationLiveDataKt")

package com.bravilin.domain.location

import android.location.Location

import com.bravilin.domain.location.LocationLiveData.Companion.ACCURACY
import com.bravilin.domain.location.LocationLiveData.Companion.FRESH_PERIOD_IN_MIN

import java.util.concurrent.TimeUnit

fun Location?.isValidLocation(): Boolean =
    this != null
            && accuracy <= ACCURACY
            && System.currentTimeMillis() - time <= TimeUnit.MINUTES.toMillis(FRESH_PERIOD_IN_MIN.toLong())
