/*
 * Immutable value carrying a message text with its receiver and sender identifiers. Every field is
 * nullable.
 */
package com.bravilin.ui.qliqconnect.videocall

data class QliqDataMesage(
    val receiverTwillioSid: String?,
    val message: String?,
    val senderQliqId: String?
)
