package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's SipRxData (native pjsip library): a received SIP message, valid while
 * the callback that hands it out runs. The message itself is held by the stand-in stack in
 * pjsua2JNI under the pointer.
 */
public class SipRxData {
  private transient long swigCPtr;

  protected SipRxData(long cPtr, @SuppressWarnings("unused") boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SipRxData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public String getWholeMsg() {
    return pjsua2JNI.SipRxData_wholeMsg_get(swigCPtr, this);
  }
}
