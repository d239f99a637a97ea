/*
 * Pairs a VisitSchedule with actual start and end times, a status defaulting to completed, and two
 * optional signatures.
 */
package com.bravilin.models.qliqconnect

import java.io.Serializable

data class VisitDetail(
    val schedule: com.bravilin.models.qliqconnect.VisitSchedule,
    var actualStartTime: Long,
    var actualEndTime: Long = 0,
    var visit_status: String? = "completed",
    var signatoryDetail: SignatureDetail?=null,
    var careGiveSignatureDetail: SignatureDetail?=null
) : Serializable
