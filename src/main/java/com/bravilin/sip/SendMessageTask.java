/*
 * Wraps one outgoing chat message request so that it can be queued on the SIP worker thread and
 * sent there later. All fourteen arguments are stored in final public fields when the task is
 * built. When the worker runs the task, those fields are passed unchanged to the owning service's
 * dispatchMessage. The task keeps no state of its own beyond those values.
 */
package com.bravilin.sip;

import com.bravilin.models.qliqconnect.ChatMessage;
import com.bravilin.pjsip.SipMessageStatusListener;

/**
 * Class wraps message sending request context to be executed on worker thread.
 * 
 */
public final class SendMessageTask implements Runnable {
		
	/**
	 * The service whose dispatchMessage performs the send when the task runs.
	 */
	public final SipService service;
	
	public final String toQliqId;
	public final String content;
	public final boolean offline;
	public final boolean pushNotify;
	public final String callId;
	public final ChatMessage.Priority priority;
	public final String alsoNotify; 
	public final String serverContext;
	public final String status;
	public final long createdAt;
	public final String conversationUuid;
	public final SipMessageStatusListener statusListener;
	public final Object userData;
	
	public SendMessageTask(SipService service, String toQliqId,
			String content, boolean offline, boolean pushNotify, String callId,
			ChatMessage.Priority priority, String alsoNotify, String serverContext,
			String status, long createdAt, String conversationUuid,
			SipMessageStatusListener statusListener, Object userData) {
		
		this.service = service;
		this.toQliqId = toQliqId;
		this.content = content;
		this.offline = offline;
		this.pushNotify = pushNotify;
		this.callId = callId;
		this.priority = priority;
		this.alsoNotify = alsoNotify;
		this.serverContext = serverContext;
		this.status = status;
		this.createdAt = createdAt;
		this.conversationUuid = conversationUuid;
		this.statusListener = statusListener;
		this.userData = userData;
	}

	/**
	 * Runs on whichever thread executes the task; SipService.sendMessage queues it on the
	 * service's single worker thread.
	 */
	@Override
	public final void run() {
		
		// Arguments go across in the same order as the constructor took them. Nothing is checked
		// here, so null or empty values reach the SIP layer as given.
		service.dispatchMessage(
				toQliqId, 
				content, 
				offline, 
				pushNotify, 
				callId, 
				priority, 
				alsoNotify, 
				serverContext, 
				status, 
				createdAt, 
				conversationUuid, 
				statusListener,
				userData);
		
	}

}
