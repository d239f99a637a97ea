/*
 * Wraps the native SIP stack so that nearly every stack operation runs on one dedicated worker
 * thread, in the order it was requested. Most public methods post a runnable to a Handler bound to
 * that thread and return at once. loadStack, sipStart and sipStop instead post a ReturnRunnable
 * and block the caller on its semaphore until the worker has run it. The listener,
 * clock-adjustment, credential and statistics calls, toSipMessage, dispatchMessage and destroy go
 * straight to the stack on the caller's thread.
 */
package com.bravilin.sip;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.pjsip.Sip;
import com.bravilin.pjsip.SipMessage;
import com.bravilin.pjsip.SipMessageStatusListener;
import com.bravilin.services.sip.JsonMessageListener;
import com.bravilin.sip.api.SipProfile;
import com.bravilin.sip.service.Credentials;
import com.bravilin.utils.Log;
import com.bravilin.utils.UnixTimestamp;

import java.util.Map;
import java.util.concurrent.Semaphore;

public class SipService {
	
	private static final String TAG = SipService.class.getSimpleName();
	
	private Sip mPjSip;

	/**
	 * Bound to the worker looper, so every posted task runs on that one thread, first in, first
	 * out.
	 */
	private volatile SipServiceExecutor mServiceHandler;

	private volatile Looper mServiceLooper;
	
	public SipService(Sip pjSip) {

		mPjSip = pjSip;
		
		// getLooper blocks until the new thread has prepared its looper, so the handler below is
		// bound to a live queue.
		HandlerThread worker = new HandlerThread("SipService.Executor");
		worker.start();
		
		mServiceLooper = worker.getLooper();
		mServiceHandler = new SipServiceExecutor(mServiceLooper);

		Log.i(TAG, "Created SIP Service");
	}
	
	private SipServiceExecutor getExecutor() { return mServiceHandler; }
	
	public void addAccount(final SipProfile newProfile, final Credentials credentials) {
		
		// Posted rather than run here, so it runs after any earlier queued stack work.
		getExecutor().execute( new SipRunnable() { @Override protected void doRun() {
			mPjSip.addAccount(newProfile, credentials);
		}});
	}
	
	public void addJsonMessageListener(String type, String command,
			String subject, JsonMessageListener listener) {
		
		mPjSip.addJsonMessageListener(type, command, subject, listener);
	}

	public UnixTimestamp adjustTimeForNetwork(final UnixTimestamp correctTimestampNow) {
		return mPjSip.adjustTimeForNetwork(correctTimestampNow);
	}	
	
	public UnixTimestamp adjustedTimeFromNetwork(final UnixTimestamp time) {
		return mPjSip.adjustedTimeFromNetwork(time);
	}
	
	public void changeAccount(final SipProfile newProfile) {
		
		getExecutor().execute(new SipRunnable() {
			@Override protected void doRun() { mPjSip.changeAccount(newProfile); }
		});
	}

	/**
	 * The stack's destroy runs on the calling thread, before any tasks still queued. Once the
	 * looper has quit, later posts to the handler are dropped, and a blocking call such as
	 * sipStart would then wait forever.
	 */
	public void destroy()
	{
		mPjSip.destroy();
		
		Log.i(TAG, "Stopping sip service...");
		
		// Stop the worker thread's looper once the messages already queued have run.
		mServiceLooper.quitSafely();
	}
	
	public Credentials getCredentials() {
		return mPjSip.getCredentials();
	}
	
	public long getStatReceivedMessages() {
		return mPjSip.getStatReceivedMessages();
	}
	
	public long getStatReceivedNotifies() {
		return mPjSip.getStatReceivedNotifies();
	}
	
	public long getStatSentMessages() {
		return mPjSip.getStatSentMessages();
	}
	
	/**
	 * Blocks until the worker has tried to load the stack. Calling it from the worker thread
	 * itself would deadlock, because the wait can only end when that same thread runs the task.
	 * The same holds for sipStart and sipStop.
	 */
	public boolean loadStack() {
		
		ReturnRunnable fn = new SyncLoadStackRunnable();
		getExecutor().execute(fn);
		return (Boolean)fn.getResult();
	}
	
	public void onConnectivityOnline() {

		getExecutor().execute(new SipRunnable() {
			
			@Override
			protected void doRun() {
				mPjSip.onConnectivityOnline();
			}
		});
	}
	
	public void pingServerAndShutdownTransportsOnFailure() {
		
		getExecutor().execute(new SipRunnable() {
			@Override protected void doRun() { mPjSip.pingServerAndShutdownTransportsOnFailure(); }
		});
	}

	public void processRemoteNotificationWithQliqMessage(final Map<String,String> data) {
		
		getExecutor().execute(new SipRunnable() {
			@Override protected void doRun() { mPjSip.processRemoteNotificationWithQliqMessage(data); }
		});
	}

	/**
	 * The current profile is read before the restart and registered again afterwards. Because all
	 * three steps run inside one task, no other queued stack call can run between them.
	 */
	public void restart() { 
		
		getExecutor().execute(new SipRunnable() {
			
			@Override
			protected void doRun() throws SameThreadException {
				SipProfile currentProfile = mPjSip.getProfile();
				mPjSip.sipRestart();
				mPjSip.addAccount(currentProfile, getCredentials());
			}
		});
	}

	public void sendDeletedStatus(final String callId, final String serverContext, final SipMessageStatusListener listener) {

		getExecutor().execute(() -> mPjSip.sendDeletedStatus(callId, serverContext, listener));
	}

	/**
	 * The send is deferred: a SendMessageTask is queued, and it calls dispatchMessage on the
	 * worker thread.
	 */
	public void sendMessage(final String toQliqId, final String content,
			final boolean offline, final boolean pushNotify, final String callId,
			final ChatMessage.Priority priority, final String alsoNotify, final String serverContext, final String status,
			final long createdAt, final String conversationUuid, 
			final SipMessageStatusListener statusListener, final Object userData) {

		getExecutor().execute(new SendMessageTask(this, 
				toQliqId, content, offline, pushNotify, callId, priority, alsoNotify, serverContext, status, createdAt, 
				conversationUuid, statusListener, userData));
	}

	public void sendOpenedStatus(final String toQliqId, final String callId,final String serverContext,
			final SipMessageStatusListener listener) {
		
		getExecutor().execute(() -> mPjSip.sendOpenedStatus(toQliqId, callId, serverContext, listener));
	}

	public void sendPlainTextMessage(final SipMessage msg) {
		getExecutor().execute(() -> mPjSip.sendPlainTextMessage(msg));
	}

	public void sendRecalledStatus(final String qliqId, final String callId, final String serverContext, 
			final String alsoNotify, final SipMessageStatusListener listener) {
		
		getExecutor().execute(() -> mPjSip.sendRecalledStatus(qliqId, callId, serverContext, alsoNotify, listener));
	}

	public void setRegistered(final boolean registered, final boolean logout) {
		
		getExecutor().execute(() -> mPjSip.setRegistered(registered, logout) );
	}
	
	public boolean sipStart() {
		
		ReturnRunnable fn = new ReturnRunnable() {

			@Override
			protected Object runWithReturn() throws SameThreadException {
				return mPjSip.sipStart();
			}
		};

		getExecutor().execute(fn);
		return (Boolean) fn.getResult();
	}
	
	public void sipStop() {
		
		Log.i(TAG, "sipStop");
		ReturnRunnable fn = new ReturnRunnable() {
			
			@Override
			protected Object runWithReturn() throws SameThreadException {
				mPjSip.sipStop();
				return null;
			}
		};
		getExecutor().execute(fn);
		// The result is always null and is ignored; the call only waits until the stop has run on
		// the worker.
		fn.getResult();
	}
	
	public SipMessage toSipMessage(final String toQliqId, final String content, final boolean offline, 
			final boolean pushNotify, final String callId, final ChatMessage.Priority priority, final String alsoNotify, 
			final String serverContext, final String status, final long createdAt, final String conversationUuid, 
			final SipMessageStatusListener statusListener,
			final Object userData) {
		
		return mPjSip.toSipMessage(toQliqId, content, offline, pushNotify, callId, priority, alsoNotify, serverContext, status, 
				createdAt, conversationUuid, statusListener, userData);
	}
	
	public void sendMessage(final SipMessage message) {

		Log.i(TAG, "Sip Service [sendMessage] : " + message.callId);
		
		getExecutor().execute(() -> mPjSip.sendMessage(message));
	}
	
	/**
	 * Calls the stack directly on the current thread; SendMessageTask relies on this to do the
	 * actual send from the worker.
	 */
	public void dispatchMessage(String toQliqId, String content,
			boolean offline, boolean pushNotify, String callId, ChatMessage.Priority priority,
			String alsoNotify, String serverContext, String status,
			long createdAt, String conversationUuid,
			SipMessageStatusListener statusListener, Object userData) {
		
		mPjSip.sendMessage(toQliqId, content, offline, pushNotify, callId, priority, alsoNotify, serverContext, status, 
				createdAt, conversationUuid, statusListener, userData);
	}

	public class SameThreadException extends Exception {

		private static final long serialVersionUID = -905639124232613768L;

		public SameThreadException() {
			super("Should be launched from a single worker thread");
		}
	}
	
	class SyncLoadStackRunnable extends ReturnRunnable {
		
		@Override
		protected Object runWithReturn() {
			
			try {
				// Any Throwable from loading, including a native linking error, is logged and
				// reported as false, so the Boolean cast in loadStack always receives a value.
				if(mPjSip.tryToLoadStack())
					return true;
			} catch (Throwable e) {
				Log.e(TAG, "Cannot load SIP stack", e);
			}
			return false;
		}
	};
	
	public class SipServiceExecutor extends Handler {

		SipServiceExecutor(Looper looper) {
			super(looper);
		}
		
		/**
		 * Catching every Throwable keeps the worker looper alive, so one failing task does not
		 * stop the tasks queued after it.
		 */
		private void executeInternal(final Runnable command) {
			
			try {
				command.run();
			} catch(Throwable e) {
				e.printStackTrace();
				Log.e(TAG, "run task: " + command 
						+ ": " + e.getClass().getCanonicalName() + ": " + e.getMessage());
			}
		}
		
		/**
		 * The message code is always 0. The runnable travels in obj, which handleMessage checks
		 * for.
		 */
		public void execute(Runnable r) { Message.obtain(this, 0, r).sendToTarget(); }

		@Override
		public void handleMessage(Message msg) {
			
			final Object recipient = msg.obj;
	
			if(recipient instanceof Runnable) {				
				executeInternal((Runnable)recipient);
			} else {
				Log.e(TAG, "can't handle msg: " + msg);
			}
		}
	}
	
	/**
	 * Method throws <code>SameThreadException</code> to force usage on single thread running service.
	 *
	 */
	public abstract static class SipRunnable implements Runnable{
		
		/**
		 * Only SameThreadException is handled here. Other exceptions reach executeInternal, which
		 * logs them.
		 */
		public void run() {
			
			try{
				doRun();
			}catch(SameThreadException e){
				Log.e(TAG, "Not done from same thread");
			}
		}
		
		protected abstract void doRun() throws SameThreadException;
	}
	
	/**
	 * Version of <code>SipRunnable</code> that is able to return result wrapped into an object.
	 *
	 */
	public abstract class ReturnRunnable extends SipRunnable {
		
		private Object resultObject;
		
		/**
		 * Starts with no permits, so getResult waits until doRun has released one. Each run
		 * releases exactly one permit, so a second getResult call after a single run blocks. The
		 * release and acquire also make resultObject visible to the waiting thread.
		 */
		private Semaphore runSemaphore = new Semaphore(0);

		private void setResult(Object aObject) {
			this.resultObject = aObject;
			runSemaphore.release();
		}
		
		protected abstract Object runWithReturn() throws SameThreadException;
		
		@Override
		public void doRun() throws SameThreadException {
			// The waiter is released whatever runWithReturn() does; if it throws, the result is null.
			Object result = null;
			try {
				result = runWithReturn();
			} finally {
				setResult(result);
			}
		}

		/**
		 * Waits for task's completion.
		 * 
		 * @return result of the task, if any, can be null.
		 */
		public Object getResult(){
			
			try {
				// If the thread is interrupted, the wait goes on until the task has run and the
				// interrupt flag is set again afterwards.
				runSemaphore.acquire();
			} catch (InterruptedException e) {
				Log.e(TAG, "Can't acquire run semaphore... problem...");
				runSemaphore.acquireUninterruptibly();
				Thread.currentThread().interrupt();
			}
			
			return resultObject;
		}
	}
}
