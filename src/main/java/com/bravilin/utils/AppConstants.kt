/*
 * Intent extra key names shared by screens that pass conversation data.
 */
package com.bravilin.utils

object AppConstants {

    const val INTENT_EXTRA_QLIQ_ID = "qliqId"
    const val INTENT_EXTRA_CONVERSATION_ID = "conversationId"
}
