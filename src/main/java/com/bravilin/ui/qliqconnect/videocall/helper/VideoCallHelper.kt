/*
 * Wraps the RTC web services for starting, joining, declining and leaving a video call, and keeps
 * the single session id the app treats as current. Callers store that id through sessionId.
 * declineCall and leaveCall clear it only when the id they are given matches it, then send the
 * request and just log the outcome. initiateCall and joinCall hand their listener straight to the
 * service, and the nested listener class splits the service's single callback into failure and
 * success.
 */
package com.bravilin.ui.qliqconnect.videocall.helper

import com.bravilin.qx.web.AbstractWebServiceListener
import com.bravilin.qx.web.QliqWebError
import com.bravilin.qx.web.RtcDeclineWebService
import com.bravilin.qx.web.RtcInitiateWebService
import com.bravilin.qx.web.RtcJoinWebService
import com.bravilin.qx.web.RtcLeaveWebService
import com.bravilin.utils.Log

object VideoCallHelper {

    const val TAG = "VideoCallHelper"
    var sessionId: String?
        get() = currentSessionId
        set(value) {
            currentSessionId = value
        }

    private var currentSessionId: String? = null

    var isCalleeConnected = false

    private fun resetSessionId() {
        currentSessionId = null
    }


    /**
     * Releases SWIG ownership when it is created and takes it back when the callback arrives, so
     * the native side holds the listener while the request is pending. The one result is then
     * routed by error.isError to exactly one of the two abstract methods.
     */
    abstract class AbstractRtcInitiateJoinWebServiceListener : RtcInitiateWebService.RequestListener() {

        init {
            swigReleaseOwnership()
        }

        override fun onRequestFinished(error: QliqWebError, sessionId: String, token: String) {
            swigTakeOwnership()
            if (error.isError) {
                onRequestFailed(error)
            } else {
                onRequestSucceeded(sessionId, token)
            }
        }

        abstract fun onRequestFailed(error: QliqWebError)

        abstract fun onRequestSucceeded(sessionId: String, token: String)
    }


    const val DECLINE_USER_DECLINED = "User declined the call"
    const val DECLINE_BUSY = "No Answer"
    const val DECLINE_IN_CALL = "User is in another call"

    fun declineCall(message: String, sessionId: String?) {
        // Only the tracked session is cleared. Declining any other id leaves currentSessionId
        // alone, and the request is sent either way.
        if (sessionId == currentSessionId) {
            resetSessionId()
        }
        RtcDeclineWebService()
            .call(sessionId, message, object : AbstractWebServiceListener() {
                override fun onRequestFailed(error: QliqWebError) {
                    Log.d(TAG, "Decline call failed")
                }

                override fun onRequestSucceeded() {
                    Log.d(TAG, "Decline call success")
                }
            })

    }


    fun initiateCall(qliqId: String, listener: AbstractRtcInitiateJoinWebServiceListener) {
        RtcInitiateWebService()
            .call(qliqId, listener)
    }

    fun joinCall(sessionId: String?, listener: AbstractRtcInitiateJoinWebServiceListener) {
        RtcJoinWebService()
            .call(sessionId, listener)
    }

    fun leaveCall(sessionId: String?) {
        if (sessionId == currentSessionId) {
            resetSessionId()
        }
        RtcLeaveWebService().call(sessionId, object : AbstractWebServiceListener() {
            override fun onRequestFailed(error: QliqWebError) {
                Log.d(TAG, "Left call failed")
            }

            override fun onRequestSucceeded() {
                Log.d(TAG, "Left call success")
                // isCalleeConnected is reset only when the leave request succeeds. If the request
                // fails, the flag keeps its old value.
                isCalleeConnected = false
            }
        })
    }
}
