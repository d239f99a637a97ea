/*
 * Exercises the real-time chat web services end to end: runAll asks the initiate service to start
 * a session with the stored id, and a local broadcast receiver registered in the constructor
 * reacts to incoming video chat events. An INVITE event triggers a join of that event's session,
 * and a successful join immediately calls leave on the same session, so one invitation drives the
 * chain join then leave. Each service object is created lazily on first use and reused by later
 * calls. Results are only logged, and a failure ends the chain at that step.
 */
package com.bravilin.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bravilin.QliqApplication;
import com.bravilin.qx.web.AbstractWebServiceListener;
import com.bravilin.qx.web.QliqWebError;
import com.bravilin.qx.web.RtcDeclineWebService;
import com.bravilin.qx.web.RtcInitiateWebService;
import com.bravilin.qx.web.RtcJoinWebService;
import com.bravilin.qx.web.RtcLeaveWebService;
import com.bravilin.services.sip.VideoChatEvent;
import com.bravilin.utils.Log;

public class TestRtcWebServices {

    private static final String TAG = TestRtcWebServices.class.getSimpleName();
    private String mQliqId;
    private RtcInitiateWebService mInitiateWebService;
    private RtcJoinWebService mJoinWebService;
    private RtcLeaveWebService mLeaveWebService;
    private RtcDeclineWebService mDeclineWebService;

    /**
     * The receiver is registered as soon as the object is built, so invitations are handled even
     * before runAll is called; DECLINE events are only logged and start no request.
     */
    public TestRtcWebServices(String qliqId) {
        mQliqId = qliqId;
        QliqApplication.registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final VideoChatEvent event = VideoChatEvent.fromIntent(intent);
                if (event.type == VideoChatEvent.Type.INVITE) {
                    Log.i(TAG, "Received video chat invitation from " + event.qliqId);
                    testJoin(event.sessionId);
                } else if (event.type == VideoChatEvent.Type.DECLINE) {
                    Log.i(TAG, "Callee " + event.qliqId + " declined video chat invitation");
                }
            }
        }, new IntentFilter("com.bravilin.VideoChatEvent.VIDEO_CHAT_EVENT"));
    }

    /**
     * Declines the given session with the reason "busy", creating the decline service on the first
     * call and reusing it afterwards.
     */
    private void testDecline(String sessionId) {
        Log.i(TAG, "Testing decline");
        if (mDeclineWebService == null) {
            mDeclineWebService = new RtcDeclineWebService();
        }
        mDeclineWebService.call(sessionId, "busy", new AbstractWebServiceListener() {
            @Override
            public void onRequestFailed(QliqWebError error) {
                Log.e(TAG, "Failed to decline video chat, error: " + error);
            }

            @Override
            public void onRequestSucceeded() {
                Log.i(TAG, "Declined video chat");
            }
        });
    }

    /**
     * Starts a chat with the given user; the returned session id is logged and the token is not
     * used further.
     */
    private void testInitiate(String qliqId) {
        Log.i(TAG, "Testing initiate");
        if (mInitiateWebService == null) {
            mInitiateWebService = new RtcInitiateWebService();
        }
        mInitiateWebService.call(qliqId, new AbstractRtcInitiateJoinWebServiceListener() {
            @Override
            public void onRequestFailed(QliqWebError error) {
                Log.e(TAG, "Failed to initiate video chat, error: " + error);
            }

            @Override
            public void onRequestSucceeded(String sessionId, String token) {
                Log.i(TAG, "Initiated video chat, session id: " + sessionId);
            }
        });
    }

    /**
     * The success callback's sessionId parameter shadows this method's argument, so leave is
     * called with the id reported back by the join request, not the one passed in here.
     */
    private void testJoin(final String sessionId) {
        Log.i(TAG, "Testing join");
        if (mJoinWebService == null) {
            mJoinWebService = new RtcJoinWebService();
        }
        mJoinWebService.call(sessionId, new AbstractRtcInitiateJoinWebServiceListener() {
            @Override
            public void onRequestFailed(QliqWebError error) {
                Log.e(TAG, "Failed to join video chat, error: " + error);
            }

            @Override
            public void onRequestSucceeded(String sessionId, String token) {
                Log.i(TAG, "Joined video chat, session id: " + sessionId);

                testLeave(sessionId);
            }
        });
    }

    private void testLeave(String sessionId) {
        Log.i(TAG, "Testing leave");
        if (mLeaveWebService == null) {
            mLeaveWebService = new RtcLeaveWebService();
        }
        mLeaveWebService.call(sessionId, new AbstractWebServiceListener() {
            @Override
            public void onRequestFailed(QliqWebError error) {
                Log.e(TAG, "Failed to leave video chat, error: " + error);
            }

            @Override
            public void onRequestSucceeded() {
                Log.i(TAG, "Left video chat");

            }
        });
    }

    /**
     * Requests a garbage collection and then runs pending finalizers; listeners whose ownership is
     * still released to the native side stay alive through this.
     */
    public void gc() {
        System.gc();
        System.runFinalization();
    }

    /**
     * Adapter that turns the single onRequestFinished callback into separate failure and success
     * methods. Ownership passes to the native side at construction and returns to Java when the
     * request finishes, so each instance is meant to serve one request.
     */
    abstract static class AbstractRtcInitiateJoinWebServiceListener extends RtcInitiateWebService.RequestListener {
        public AbstractRtcInitiateJoinWebServiceListener() {
            // keep the native side from releasing the listener until the request finishes
            swigReleaseOwnership();
        }

        @Override
        public void onRequestFinished(final QliqWebError error, String sessionId, String token) {
            // Ownership is taken back before dispatching, so from here the Java garbage collector
            // alone decides the listener's lifetime. The error object is dereferenced right after,
            // so this callback relies on it never being null.
            swigTakeOwnership();
            if (error.isError()) {
                onRequestFailed(error);
            } else {
                onRequestSucceeded(sessionId, token);
            }
        }

        public abstract void onRequestFailed(final QliqWebError error);

        public abstract void onRequestSucceeded(String sessionId, String token);
    }

    /**
     * Only initiate is started here; join and leave run from the invitation receiver set up in the
     * constructor.
     */
    public void runAll() {
        testInitiate(mQliqId);
    }

}
