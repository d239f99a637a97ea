package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's Account director (native pjsip library, with this app's own
 * sendInstantMessageWithCallId and onNotify): an account registers with the SIP server, sends
 * MESSAGE requests and receives MESSAGE and NOTIFY requests. The work is done by the stand-in
 * stack in pjsua2JNI, which calls the on* methods on its worker thread.
 */
public class Account {
  pjsua2JNI.Acc acc;

  public void create(AccountConfig cfg) throws Exception {
    pjsua2JNI.Account_create(this, cfg);
  }

  public void setRegistration(boolean renew) throws Exception {
    pjsua2JNI.Account_setRegistration(this, renew);
  }

  public boolean isValid() {
    return pjsua2JNI.Account_isValid(this);
  }

  public int getId() {
    return acc == null ? -1 : acc.id;
  }

  public void sendInstantMessageWithCallId(String uri, SendInstantMessageParam prm, String callId) throws Exception {
    pjsua2JNI.Account_sendInstantMessage(this, uri, prm, callId);
  }

  public synchronized void delete() {
    pjsua2JNI.Account_delete(this);
  }

  public void onRegState(OnRegStateParam prm) {
  }

  public void onInstantMessage(OnInstantMessageParam prm) {
  }

  public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
  }

  public void onNotify(OnNotifyParam prm) {
  }
}
