/*
 * Handles the pjsua2 callbacks for one SIP account and turns them into app actions: incoming
 * MESSAGE requests, delivery status of sent messages, NOTIFY events and registration changes. Each
 * callback records network activity and checks that the raw packet is valid UTF-8. It then reads
 * headers from the whole message text, with headerValue or with regular expressions. Results leave
 * as local broadcasts, as calls on the shared Sip object (received messages, key pair, server time
 * delta, resend scheduling), or by removing entries from its mSentMessagesBySeq map. State kept
 * between callbacks is the last registration code, the 5xx restart flag and the pending message
 * dump count.
 */
package com.bravilin.pjsip;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.services.sip.QliqConnect;
import com.bravilin.services.web.GetKeyPairService;
import com.bravilin.services.web.UpdateSipCredentialsService;
import com.bravilin.sip.api.SipUri;
import com.bravilin.sip.service.Credentials;
import com.bravilin.utils.Crypto;
import com.bravilin.utils.Log;
import com.bravilin.utils.MD5;
import com.bravilin.utils.NetworkActiviyIndicator;
import com.bravilin.utils.NetworkUtils;
import com.bravilin.utils.UnixTimestamp;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.OnNotifyParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.QliqSip;
import org.pjsip.pjsua2.SWIGTYPE_p_void;
import org.pjsip.pjsua2.SipRxData;
import org.pjsip.pjsua2.pjsip_status_code;

class MyAccount extends Account
{
    AccountConfig       cfg;
    private Sip mSip;
    /**
     * Registration code from the previous onRegState call, starting at 0. It lets a 401 trigger a
     * credentials update only when the prior code was not also 401.
     */
    private int previousRegistrationStatusCode;
    /**
     * Set when a 5xx error caused a SIP restart and cleared by the next 200, so each run of 5xx
     * errors causes at most one restart.
     */
    private boolean mWasSipRestartedOn5xxError;
    /**
     * Count of pending messages and notifies announced by the last reginfo NOTIFY.
     * onMessageDumpFinished sends its broadcast only while this is above zero, then sets it to
     * zero.
     */
    private int mPendingMessagesAndNotifiesCount;

    MyAccount(Sip sip, AccountConfig config)
    {
        super();
        cfg = config;
        mSip = sip;
    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        NetworkActiviyIndicator.getInstance().registerSipActivity();
        ++mSip.mStatReceivedMessages;

        String from = SipUri.undecorateSipUri(prm.getFromUri());
        String to = SipUri.undecorateSipUri(prm.getToUri());
        String contentType = prm.getContentType();
        String contentText = prm.getMsgBody();

        SipRxData rxData = prm.getRdata();
        // A message whose raw data fails the UTF-8 check is dropped, with only a log line.
        if(QliqSip.isValidUtf8(rxData)) {

            String wholeMsg = rxData.getWholeMsg();

            // For the undecipherable content type the message is not delivered. This branch
            // instead checks whether our key pair needs to be downloaded again.
            if (TextUtils.equals(contentType, QliqSip.mimeTypeUndecipherable())) {

                Context context = mSip.getContext();
                String xhash = null;
                // The pattern needs whitespace before the header name and takes the value up to
                // the next whitespace.
                Pattern regex = Pattern.compile("\\sX-hash: ([^\\s]+)");
                Matcher m = regex.matcher(wholeMsg);
                if (m.find()) {
                    xhash = m.group(1);
                }

                // If X-hash equals the MD5 of our current public key, downloading the key pair
                // again would give the same key, so nothing is done.
                if (MD5.equals(xhash, MD5.md5(Crypto.getInstance().publicKeyString())))
                {
                    Log.e("Sip", "Cannot decrypt message but xhash matches our value, there is no point in getting key pair");
                }
                else if(!TextUtils.isEmpty(xhash) && mSip.mStaleXhashes.contains(xhash))
                {
                    Log.e("Sip", "Cannot decrypt message to: "+to+" and xhash: "+xhash+" is on stale xhashes list, there is no point in getting key pair");
                }
                else
                {
                    // Otherwise our key pair is downloaded with the saved credentials and stored
                    // through setKeyPair. The hash of the new public key is then compared with
                    // X-hash.
                    Credentials credentials = mSip.getService().getCredentials();
                    GetKeyPairService service = new GetKeyPairService(context);
                    try
                    {
                        service.getKeyPair(credentials.getEmail(), credentials.getPasswordBase64(), mSip.getMyUser().qliqId);
                        Crypto c = Crypto.getInstance();
                        mSip.setKeyPair(credentials.getEmail(), credentials.getPasswordPlain(), c.privateKeyString(), c.publicKeyString());

                        String downloadedXhash = MD5.md5(Crypto.getInstance().publicKeyString());

                        // A mismatch after the download means X-hash does not match our newly
                        // downloaded key. Adding it to mStaleXhashes makes later messages with the
                        // same hash skip the download.
                        if(!TextUtils.isEmpty(xhash) && !MD5.equals(xhash, downloadedXhash))
                        {
                            Log.e("Sip", "Downloaded key pair but xhash doesn't match one from message, adding it to list of stale xhahes");
                            mSip.mStaleXhashes.add(xhash);
                        }
                    }
                    catch (Exception e) {
                        // A failed download is only logged; nothing here retries it.
                        Log.e("Sip", "Cannot get self key pair: ", e);

                    }
                }
            }
            else
            {
                final String xSenderHeader = "X-sender";
                // X-sender replaces the user part of the From URI and keeps the domain, so from
                // 100@d with X-sender 200 becomes 200@d. The code expects from to contain '@'.
                String senderHeaderValue = headerValue(xSenderHeader, wholeMsg);
                if(!TextUtils.isEmpty(senderHeaderValue)) {
                    String fromName = senderHeaderValue;
                    String fromNoName = from.substring(from.indexOf('@'));
                    String impersonated = fromName + fromNoName;
                    Log.i("Sip", "Changing from URI, original: " + from + ", impersonated: " + impersonated, new Object[0]);
                    from = impersonated;
                }

                final String xMsgControlHeader = "X-msg-control";
                String msgControl = headerValue(xMsgControlHeader, wholeMsg);
                if(!TextUtils.isEmpty(msgControl))
                {
                    String callId = headerValue("Call-ID", wholeMsg);
                    String xCreated = headerValue("X-created", wholeMsg);
                    // When processMessageControlHeader reports true, the message is consumed and
                    // never reaches onMessageReceived.
                    if(Sip.processMessageControlHeader(callId, msgControl, xCreated))
                    {
                        return;
                    }
                }

                String fromQliqId = Sip.qliqIdFromSipUri(from);
                String toQliqId = Sip.qliqIdFromSipUri(to);
                // On the normal path both URIs are reduced to qliq ids, and the body, the content
                // type and every X- header are passed to Sip.
                mSip.onMessageReceived(fromQliqId, toQliqId, contentText, contentType, getExtraHeaders(wholeMsg));
            }
        }
        else
        {
            Log.e("Sip", "Ignoring message due to invalid UTF-8");
        }
    }


    /**
     * Handles the delivery result for a message we sent. It finds the message by sequence number
     * and hands it to onSipMessageStatus.
     */
    @Override
    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
        NetworkActiviyIndicator.getInstance().registerSipActivity();
        int status;

        SipRxData rxData = prm.getRdata();
        if(QliqSip.isValidUtf8(rxData)) {
            String wholeMsg = rxData.getWholeMsg();
            String callId = headerValue("Call-ID", wholeMsg);

            String toQliqId = Sip.qliqIdFromSipUri(SipUri.undecorateSipUri(prm.getToUri()));
            status = prm.getCodeWithoutValidation();

            // The pointer value of the user data is read as the message sequence number, which is
            // the key the sent message is stored under in mSentMessagesBySeq.
            long seq = SWIGTYPE_p_void.getCPtr(prm.getUserData());

            Log.d("Sip", "on_pager_status2: callId: " + callId + ", status: " + status, new Object[0]);

            // When no To id can be derived, the status is only logged and the sent message stays
            // in the map.
            if (!TextUtils.isEmpty(toQliqId)) {


                SipMessage message = mSip.mSentMessagesBySeq.get(seq);
                if (message != null)
                    onSipMessageStatus(message, status);
                else
                    Log.e("Sip", "on_pager_status cannot find sent message by seq: " + seq);
            } else {
                Log.e("Sip", "on_pager_status cannot find to buddy");
            }
        }
        else
        {
            Log.e("Sip", "Ignoring instant message status due to invalid UTF-8");
        }
    }



    /**
     * Removes the message from the pending map first, so each status is consumed once. An
     * undecipherable reply schedules a resend instead of telling the listener. Any other code goes
     * to the listener, with null and zero for the remaining arguments.
     */
    void onSipMessageStatus(SipMessage msg, int status)
    {
        mSip.mSentMessagesBySeq.remove(msg.seq);

        if(status == pjsip_status_code.PJSIP_SC_UNDECIPHERABLE.swigValue())
        {
            mSip.scheduleMessageResend(msg, msg.toQliqId);
        }
        else if(msg.listener != null)
        {
            msg.listener.onSipMessageStatusChanged(msg, msg.callId, status, null, 0, 0, 0);
        }
        else
        {
            Log.d("Sip", "on_pager_status msg listener is null");
        }
    }

    /**
     * Dispatches a NOTIFY by the id= parameter of its X-Event header: m-status, recipient-status,
     * opened/acked/deleted/recalled, reginfo and message-end. Any other id is counted as processed
     * without further action.
     */
    @Override
    public void onNotify(OnNotifyParam prm) {
        NetworkActiviyIndicator.getInstance().registerSipActivity();
        ++mSip.mStatReceivedNotifies;

        SipRxData rxData = prm.getRdata();
        if(QliqSip.isValidUtf8(rxData)) {
            String wholeMsg = rxData.getWholeMsg();
            boolean processed = false;

            // Appending ';' makes the last parameter end in ';' as well, because every parameter
            // pattern below requires a trailing ';'.
            String xEvent = headerValue("X-Event", wholeMsg) + ";";
            String callId = headerValue("Call-ID", wholeMsg);

            int status = 0;
            // A number right after "X-Event: " is taken as the status, so "X-Event: 202;..." gives
            // 202. Without one, status stays 0.
            Pattern regex = Pattern.compile("X-Event: (\\d+);");
            Matcher m = regex.matcher(wholeMsg);
            if (m.find()) {
                status = Integer.valueOf(m.group(1));
            }

            Log.i("Sip", "SIP notify: xevent: " + xEvent + "; callId: " + callId + ", status: " + status, new Object[0]);

            regex = Pattern.compile("id=(.+?);");
            m = regex.matcher(xEvent);
            if(m.find()) {

                final String eventTypeGroup = m.group(1);

                if ("m-status".equals(eventTypeGroup)) {

                    int deliveredToCount = 0;
                    int totalRecipientCount = 0;
                    boolean deliveredTo = false;
                    String deliveredToQliqId = null;

                    // deliveredTo ends up true only when delivered-to, rcount and dcount are all
                    // present. If rcount or dcount is missing it is set back to false, but
                    // deliveredToQliqId keeps its value.
                    regex = Pattern.compile("delivered-to=(.+?);");
                    m = regex.matcher(xEvent);
                    if (m.find()) {
                        deliveredToQliqId = m.group(1);
                        deliveredTo = true;
                        regex = Pattern.compile("rcount=(\\d+);");
                        m = regex.matcher(xEvent);
                        if(m.find()) {
                            totalRecipientCount = Integer.parseInt(m.group(1));

                            regex = Pattern.compile("dcount=(\\d+);");
                            m = regex.matcher(xEvent);
                            if (m.find()) {
                                deliveredToCount = Integer.parseInt(m.group(1));
                            } else {
                                deliveredTo = false;
                            }
                        }
                        else
                        {
                            deliveredTo = false;
                        }
                    }

                    int deliveredAt = 0;
                    regex = Pattern.compile("delivered-at=(.+?);");
                    m = regex.matcher(xEvent);
                    if (m.find()) {
                        deliveredAt = Integer.parseInt(m.group(1));
                    }

                    // A broadcast is sent when full delivery data is present, or for a failure: a
                    // positive non-2xx status (404 qualifies, since 404/100 is 4) together with a
                    // call id and a delivered-to id. A 202 without dcount is only logged.
                    if (deliveredTo || ((status / 100) != 2 && status > 0 && !TextUtils.isEmpty(callId) && !TextUtils.isEmpty(deliveredToQliqId))) {
                        Intent intent = new Intent("com.bravilin.sip.service.PENDING_MESSAGE_STATUS_CHANGED");
                        intent.putExtra("callId", callId);
                        intent.putExtra("status", status);
                        if(!TextUtils.isEmpty(deliveredToQliqId)) {
                            intent.putExtra("deliveredToQliqId", deliveredToQliqId);
                            intent.putExtra("deliveredToCount", deliveredToCount);
                            intent.putExtra("totalRecipientCount", totalRecipientCount);
                            intent.putExtra("deliveredAt", deliveredAt);
                        }

                        QliqApplication.sendLocalBroadcast(intent);
                    }
                    else
                    {
                        Log.e("Sip", "fail to process \"m-status\"");
                    }

                    // Marked processed even when only a log line was written.
                    processed = true;

                } else if ("recipient-status".equals(eventTypeGroup)) {

                    regex = Pattern.compile("recipient-id=(.+?);");
                    m = regex.matcher(xEvent);
                    String qliqId = m.find() ? m.group(1) : null;

                    String statusText = null;
                    // The status, status-code and rcount patterns need a space before the name, so
                    // they match only a parameter whose name starts right after a space.
                    regex = Pattern.compile(" status=(.+?);");
                    m = regex.matcher(xEvent);
                    if (m.find()) {
                        statusText = m.group(1);
                    }

                    int statusCode = 0;
                    regex = Pattern.compile(" status-code=(\\d+?);");
                    m = regex.matcher(xEvent);
                    if (m.find()) {
                        statusCode = Integer.parseInt(m.group(1));
                    }


                    int totalRecipientCount = 0;
                    regex = Pattern.compile(" rcount=(\\d+?);");
                    m = regex.matcher(xEvent);
                    if(m.find()) {
                        totalRecipientCount = Integer.parseInt(m.group(1));
                    }

                    int createdAt = 0;
                    // The creation time comes from the at= value of the separate X-sent header.
                    // The \b keeps the pattern from matching inside a longer parameter name.
                    String xSent = headerValue("X-sent", wholeMsg);
                    if (!TextUtils.isEmpty(xSent)) {
                        regex = Pattern.compile("\\bat=(\\d+?);");
                        m = regex.matcher(xSent);
                        if (m.find()) {
                            createdAt = Integer.parseInt(m.group(1));
                        }
                    }

                    // Checked in this order: recipient-id, status text, then a status-code of at
                    // least 1. The first missing value is logged and nothing is broadcast.
                    if(TextUtils.isEmpty(qliqId))
                    {
                        Log.e("Sip", "Invalid NOTIFY received, 'recipient-id' is missing: " + xEvent);
                    }
                    else if(TextUtils.isEmpty(statusText))
                    {
                        Log.e("Sip", "Invalid NOTIFY received, 'status' is missing: " + xEvent);
                    }
                    else if(statusCode < 1)
                    {
                        Log.e("Sip", "Invalid NOTIFY received, 'status-code' is missing: " + xEvent);
                    }
                    else
                    {
                        Intent intent = new Intent("com.bravilin.sip.service.ACTION_SIP_RECIPIENT_STATUS");
                        intent.putExtra("callId", callId);
                        intent.putExtra("statusText", statusText);
                        intent.putExtra("status", statusCode);
                        intent.putExtra("recipientQliqId", qliqId);
                        intent.putExtra("serverSentAt", createdAt);
                        intent.putExtra("totalRecipientCount", totalRecipientCount);

                        QliqApplication.sendLocalBroadcast(intent);
                    }

                    processed = true;
                } else if ("opened".equals(eventTypeGroup) || "acked".equals(eventTypeGroup) || "deleted".equals(eventTypeGroup) || "recalled".equals(eventTypeGroup)) {

                    // Both by= and " at=" are required. If either is missing no broadcast is sent,
                    // but the NOTIFY still counts as processed.
                    regex = Pattern.compile("by=(.+?);");
                    m = regex.matcher(xEvent);
                    if (m.find()) {
                        String deliveredByQliqId = m.group(1);

                        regex = Pattern.compile(" at=(.+?);");
                        m = regex.matcher(xEvent);
                        if (m.find()) {
                            int at = Integer.parseInt(m.group(1));

                            int deliveredToCount = 0;
                            int totalRecipientCount = 0;
                            regex = Pattern.compile("rcount=(\\d+);");
                            m = regex.matcher(xEvent);
                            if(m.find()) {
                                totalRecipientCount = Integer.parseInt(m.group(1));
                                regex = Pattern.compile("count=(\\d+);");
                                m = regex.matcher(xEvent);
                                if(m.find()) {
                                    deliveredToCount = Integer.parseInt(m.group(1));
                                }
                            }

                            String eventType = "opened";

                            // A deleted event with reason=recall is reported as recalled. A
                            // deleted event with any other reason, or no reason, is reported as
                            // deleted.
                            if ("opened".equals(eventTypeGroup)) {
                                eventType = "com.bravilin.sip.service.ACTION_SIP_MESSAGE_OPENED";
                            } else if ("acked".equals(eventTypeGroup)) {
                                eventType = "com.bravilin.sip.service.ACTION_SIP_MESSAGE_ACKED";

                            } else if ("deleted".equals(eventTypeGroup)) {
                                regex = Pattern.compile(" reason=(.+?);");
                                m = regex.matcher(xEvent);
                                if (m.find()) {
                                    String reason = m.group(1);
                                    if ("recall".equals(reason)) {
                                        eventType = "com.bravilin.sip.service.ACTION_SIP_MESSAGE_RECALLED";
                                    } else {
                                        eventType = "com.bravilin.sip.service.ACTION_SIP_MESSAGE_DELETED";
                                    }
                                } else {
                                    eventType = "com.bravilin.sip.service.ACTION_SIP_MESSAGE_DELETED";
                                }
                            } else if ("recalled".equals(eventTypeGroup)) {
                                eventType = "com.bravilin.sip.service.ACTION_SIP_MESSAGE_RECALLED";
                            }

                            Intent intent = new Intent(eventType);

                            // All four event kinds use the same extra names, including the
                            // "opened" ones.
                            intent.putExtra("callId", callId);
                            intent.putExtra("status", status);

                            intent.putExtra("openedByQliqId", deliveredByQliqId);
                            intent.putExtra("openedRecipientCount", deliveredToCount);
                            intent.putExtra("totalRecipientCount", totalRecipientCount);
                            intent.putExtra("openedAt", at);
                            QliqApplication.sendLocalBroadcast(intent);

                        }

                    }

                    processed = true;

                } else if ("reginfo".equals(eventTypeGroup)) {
                    // tse is compared with the local Unix time, and the stored delta is local
                    // minus server time: local 1000 and tse 990 give 10. A missing tse resets the
                    // delta to 0.
                    regex = Pattern.compile(" tse=(.+?);");
                    m = regex.matcher(xEvent);
                    if (m.find()) {
                        long serverTimestamp = Integer.parseInt(m.group(1));
                        long currentTimestamp = UnixTimestamp.now().getUnixTimestamp();
                        long serverTimeDelta = currentTimestamp - serverTimestamp;
                        mSip.setServerTimeDelta(serverTimeDelta);
                    }
                    else
                    {
                        mSip.setServerTimeDelta(0);
                    }

                    regex = Pattern.compile(" pending-messages=(.+?);");
                    m = regex.matcher(xEvent);
                    if (m.find()) {
                        mPendingMessagesAndNotifiesCount = Integer.parseInt(m.group(1));
                    }
                    else
                    {
                        mPendingMessagesAndNotifiesCount = 0;
                    }

                    Intent intent = new Intent("com.bravilin.sip.service.ACTION_SIP_REGINFO_RECEIVED");
                    intent.putExtra("pendingCount", mPendingMessagesAndNotifiesCount);
                    QliqApplication.sendLocalBroadcast(intent);

                    // With nothing pending the count is set to 1. This lets onMessageDumpFinished
                    // pass its above-zero check, send the finished broadcast and set the count
                    // back to zero.
                    if (mPendingMessagesAndNotifiesCount < 1) {
                        /* If there are no messages to dump, mark it as
                         * completed.*/
                        mPendingMessagesAndNotifiesCount = 1;
                        onMessageDumpFinished(false);
                    }
                } else if ("message-end".equals(eventTypeGroup)) {
                    // Ends the dump announced by reginfo. A second message-end finds the count at
                    // 0 and sends nothing.
                    onMessageDumpFinished(false);
                } else {
                    // Unknown event ids count as processed; reginfo and message-end do not.
                    processed = true;
                }

                if (processed) {
                    increaseReceivedMessagesAndNotifiesCount();
                }
            }
        }
        else
        {
            Log.e("Sip", "Ignoring NOTIFY due to invalid UTF-8");
        }
    }

    private void increaseReceivedMessagesAndNotifiesCount() {
    }

    /**
     * Sends MESSAGES_DOWNLOADED at most once per dump announced by reginfo, because the broadcast
     * needs a count above zero and the count is zeroed here. Both callers in this class pass false
     * for error.
     */
    private void onMessageDumpFinished(boolean error) {
        if (mPendingMessagesAndNotifiesCount > 0) {
            mPendingMessagesAndNotifiesCount = 0;
            Intent intent = new Intent("com.bravilin.sip.service.ACTION_SIP_MESSAGES_DOWNLOADED");
            intent.putExtra("error",error);
            QliqApplication.sendLocalBroadcast(intent);
        }
    }

    /**
     * Updates the registration flags in Sip and reacts to the code. A 200 clears the 5xx flag, the
     * first 401 in a row refreshes SIP credentials, and a 408 or one 5xx while online asks the SIP
     * service to go online again. A REGISTRATION_CHANGED broadcast follows unless a reconnect
     * replaced it.
     */
    @Override
    public void onRegState(OnRegStateParam prm) {

        NetworkActiviyIndicator.getInstance().registerSipActivity();

        pjsip_status_code reg_status_code = prm.getCode();
        int code = reg_status_code.swigValue();
        // Counts as registered only for a 200 whose expiration is not -1.
        boolean authorized = (code == 200 && prm.getExpiration() != -1);

        Context context = mSip.getContext();

        Log.i("Sip", "Reg state changed: " + authorized);

        mSip.mIsRegistered = authorized;

        if (authorized) {
            mSip.mIsOfflineDueToConnectionLoss = false;
        }

        boolean notifyOnline = false;
        boolean notifyStatusChanged = true;

        // The expectation of a new message is cleared whatever the outcome. A log line is added
        // when registration did not return 200.
        if(mSip.mIsNewMessageExpected)
        {
            if(code != 200)
            {
                Log.e("Sip", "There is a pending message because PUSH was received but registration failed with status: " + code);
            }
            mSip.mIsNewMessageExpected = false;
        }


        // The old value is saved before the field is overwritten, so the 401 check sees the code
        // from the previous call.
        int previousRegStatusCode = previousRegistrationStatusCode;
        previousRegistrationStatusCode = code;

        if(code == 200)
        {
            mWasSipRestartedOn5xxError = false;
        }
        else if(code == 401)
        {
            // Only the first 401 of a run calls the service. A 401 directly after another 401 does
            // nothing more.
            if(previousRegStatusCode != 401) {
                try {
                    Log.e("Sip", "Got 401 SIP registration status, calling update_sip_credentials service");
                    UpdateSipCredentialsService service = new UpdateSipCredentialsService(context);
                    if(!service.execute())
                    {
                        // Error code 100 from the service logs the user out and erases the saved
                        // credentials. Other failures are only logged.
                        if(service.getRequestResult() != null && service.getRequestResult().errorCode == 100)
                        {
                            QliqConnect.logoutAndEraseSavedCredentials(context, null, "Logging out due to 'invalid credentials' error for update_sip_credentials");
                        }
                        Log.e("Sip", "Call to update_sip_credentials failed");
                    }
                    else
                    {
                        // After a successful update the service is told to go online, and the
                        // status broadcast is skipped.
                        notifyOnline = true;
                        notifyStatusChanged = false;
                    }
                } catch (Exception e) {
                    Log.e("Sip", "Exception while update_sip_credentials: " + e.toString());
                }
            }
        }
        else if(code == 408)
        {
            //means timeout
            Log.w("Sip", "Registering Timedout. Restarting SIP");
            // A 408 asks for a reconnect and still sends the status broadcast.
            notifyOnline = true;
        }
        else if(code / 100 == 5)
        {
            // For example, a 503 while online restarts SIP and sets the flag. A following 503 is
            // only logged, and a 200 clears the flag.
            if(mWasSipRestartedOn5xxError)
            {
                /* This condition means we got 5xx error start,
                 * restarted SIP and got again 5xx. If we got one more
                 * 5xx, probably we got into faulty loop of restarting
                 * SIP */
                Log.i("Sip", "Got " + code + " error but already tried SIP restarted, doing nothing");
            }
            else
            {
                if(!NetworkUtils.hasInternetConnection(context))
                {
                    Log.i("Sip", "Got " + code + " error but we are offline, doing nothing");
                }
                else
                {
                    Log.i("Sip", "Got " + code + " error and we are online, restarting SIP");
                    notifyOnline = true;
                    notifyStatusChanged = false;
                    mWasSipRestartedOn5xxError = true;
                }
            }
        }


        if(notifyOnline) {
            mSip.getSipService().onConnectivityOnline();
        }

        // A null context skips only the broadcast; notifyOnline has already been handled above.
        if(notifyStatusChanged && context != null) {
            Intent intent = new Intent("com.bravilin.sip.service.REGISTRATION_CHANGED");

            intent.putExtra("registered", authorized);
            intent.putExtra("status", code);

            QliqApplication.sendLocalBroadcast(intent);
        }
    }

    /**
     * Returns the value of the first header named exactly name (case-sensitive, preceded by a
     * CRLF), or null when there is none. It skips one character after the colon, normally the
     * space, and stops at the next CRLF, so "Call-ID: abc" gives "abc". The code expects a CRLF
     * after the header.
     */
    private String headerValue(String name, String wholeMessage)
    {
        String xSenderHeaderStart = "\r\n" + name + ":";
        String v = null;
        int xSenderHeaderStartIndex = wholeMessage.indexOf(xSenderHeaderStart);
        if(xSenderHeaderStartIndex > -1)
        {
            int xSenderHeaderEndIndex = wholeMessage.indexOf("\r\n", xSenderHeaderStartIndex + xSenderHeaderStart.length());
            v = wholeMessage.substring(xSenderHeaderStartIndex + xSenderHeaderStart.length()+1, xSenderHeaderEndIndex);
        }

        return v;
    }



    /**
     * Collects every header whose name starts with X- into a map from the full name, prefix
     * included, to its value. For example "\r\nX-created: 5\r\n" gives X-created mapped to 5. A
     * repeated name keeps its last value, and a line that fails to parse is logged while the scan
     * goes on.
     */
    private HashMap<String, String> getExtraHeaders(String wholeMessage)
    {
        HashMap<String, String> result = new HashMap<>();
        String search = "\r\nX-";
        int index = wholeMessage.indexOf(search);
        while(index != -1)
        {
            try {
                int start = index + 2;
                int valuePos = wholeMessage.indexOf(":", index);
                String name = wholeMessage.substring(start, valuePos);

                String value = wholeMessage.substring(valuePos + 2, wholeMessage.indexOf("\r\n", valuePos));

                result.put(name, value);
            }
            catch (Exception e)
            {
                Log.e("Sip", "Cannot parse message for extra headers", e);
            }

            // Moving past the current match before searching again makes sure the loop ends.
            index = index + search.length();
            index = wholeMessage.indexOf(search, index);
        }

        return result;
    }


}
