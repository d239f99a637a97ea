/*
 * Wraps a native object through pjsua2JNI. Instance methods pass the stored native address plus
 * this to the matching native function, and static methods call native functions with no instance.
 * delete or finalize frees the native object only when this wrapper owns it. The public
 * constructor creates and owns a new native object, while the protected one adopts an existing
 * address with the ownership it is given.
 */
package org.pjsip.pjsua2;

public class QliqSip {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected QliqSip(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(QliqSip obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    // Ownership is dropped before the native free and the address is zeroed after it, so a second
    // delete or the later finalize does nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_QliqSip(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public SWIGTYPE_p_core__Crypto crypto() {
    // Returns a wrapper that never frees the address it holds, or null when the native call gives
    // 0.
    long cPtr = pjsua2JNI.QliqSip_crypto(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_core__Crypto(cPtr, false);
  }

  public void init(String qliqId, String email, String publicKey, String privateKey, String privateKeyPassword, String logFilePath) {
    pjsua2JNI.QliqSip_init(swigCPtr, this, qliqId, email, publicKey, privateKey, privateKeyPassword, logFilePath);
  }

  public boolean initPingServer(String host, int port, int transportType) {
    return pjsua2JNI.QliqSip_initPingServer(swigCPtr, this, host, port, transportType);
  }

  public boolean pingServer() {
    return pjsua2JNI.QliqSip_pingServer(swigCPtr, this);
  }

  public boolean saveKeysForUser(String userName, String password, String privateKey, String publicKey) {
    return pjsua2JNI.QliqSip_saveKeysForUser(swigCPtr, this, userName, password, privateKey, publicKey);
  }

  public static int currentThreadId() {
    return pjsua2JNI.QliqSip_currentThreadId();
  }

  public static boolean isValidUtf8(SipRxData rxData) {
    // A null rxData reaches the native side as address 0 through getCPtr.
    return pjsua2JNI.QliqSip_isValidUtf8(SipRxData.getCPtr(rxData), rxData);
  }

  public static String mimeTypeEncrypted() {
    return pjsua2JNI.QliqSip_mimeTypeEncrypted();
  }

  public static String mimeTypeUndecipherable() {
    return pjsua2JNI.QliqSip_mimeTypeUndecipherable();
  }

  public static void sendLogoutRequest(int accId, String deviceKey) {
    pjsua2JNI.QliqSip_sendLogoutRequest(accId, deviceKey);
  }

  public static boolean shouldUseIPv6(String host) {
    return pjsua2JNI.QliqSip_shouldUseIPv6(host);
  }

  public static void shutdownAllTransports() {
    pjsua2JNI.QliqSip_shutdownAllTransports();
  }

  public QliqSip() {
    this(pjsua2JNI.new_QliqSip(), true);
  }

}
