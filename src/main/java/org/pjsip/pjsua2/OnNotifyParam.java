/*
 * Java view of a native object reached through pjsua2JNI. Its fields hold the native address and
 * whether this wrapper owns that memory. Accessors send the address to native getters and setters,
 * and delete or finalize frees the memory only when it is owned.
 */
package org.pjsip.pjsua2;

public class OnNotifyParam {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected OnNotifyParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OnNotifyParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    // Ownership is cleared before the native free and the address is zeroed afterwards. This makes
    // repeated delete calls, including the later one from finalize, do nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_OnNotifyParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public String getFromUri() {
    return pjsua2JNI.OnNotifyParam_fromUri_get(swigCPtr, this);
  }

  public SipRxData getRdata() {
    long cPtr = pjsua2JNI.OnNotifyParam_rdata_get(swigCPtr, this);
    // The wrapper is built with ownership false, so deleting it or letting it be collected never
    // frees the native rdata. A zero address yields null.
    return (cPtr == 0) ? null : new SipRxData(cPtr, false);
  }

  public String getToUri() {
    return pjsua2JNI.OnNotifyParam_toUri_get(swigCPtr, this);
  }

  public void setFromUri(String value) {
    pjsua2JNI.OnNotifyParam_fromUri_set(swigCPtr, this, value);
  }

  public void setRdata(SipRxData value) {
    pjsua2JNI.OnNotifyParam_rdata_set(swigCPtr, this, SipRxData.getCPtr(value), value);
  }

  public void setToUri(String value) {
    pjsua2JNI.OnNotifyParam_toUri_set(swigCPtr, this, value);
  }

  public OnNotifyParam() {
    this(pjsua2JNI.new_OnNotifyParam(), true);
  }

}
