package com.bravilin.domain.location

import android.location.Location

/**
 * Plain-call form of [Location.isValidLocation], for callers that pass the location as an
 * argument.
 */
fun isValidLocation(location: Location?): Boolean = location.isValidLocation()
