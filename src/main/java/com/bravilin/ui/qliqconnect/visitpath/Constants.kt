/*
 * Shared constants for this package: numeric ids 8989 to 8993 and 9996, string keys and tags, two
 * alarm sound types, a delay, a geofence radius, and a reminder limit of 5 * 60 = 300 seconds.
 */
package com.bravilin.ui.qliqconnect.visitpath

const val CLOCK_OUT_ALARM_ID = 8989
const val VISIT_PATH_ALARM_ID = 8990
const val VISIT_PATH_GEOFENCE = 8991
const val END_VISIT_ID = 8992
const val VISIT_PATH_JOB_ID = 8993
const val VISIT_PATH_INTENT_ID = 9996
const val ALARM_ID = "alarm_id"
const val ALARM_SOUND_TYPE_ALARM = 1
const val ALARM_SOUND_TYPE_NOTIFICATION = 2
const val DEFAULT_MAX_ALARM_REMINDER_SECS = 5 * 60
const val INCREASE_VOLUME_DELAY = 3000L
const val GEOFENCE_RADIUS_IN_METERS = 200f
const val VISIT_PATH_GEOFENCE_ID = "visit_geofence"
const val SILENT = "silent"
