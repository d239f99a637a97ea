/*
 * Static methods forward channel-existence checks, an any-channel check and removal by uuid
 * directly to native code, with no instance needed. An instance only wraps a native pointer,
 * freeing it through delete or finalize when owned.
 */
package com.bravilin.qx.web;

public class CareChannelDao {

  protected transient boolean swigCMemOwn;
  
  private transient long swigCPtr;

  protected CareChannelDao(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CareChannelDao obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /* Synchronized, to prevent concurrent Java threads from destroying the underlying C++ object at the same time. */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // The native object is freed only when this handle owns it, and the flag is cleared first
        // so repeated calls are harmless.
        qxwebJNI.delete_CareChannelDao(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public static boolean existsWithUuid(String channelUuid) {
    return qxwebJNI.CareChannelDao_existsWithUuid(channelUuid);
  }

  public static boolean hasAny() {
    return qxwebJNI.CareChannelDao_hasAny();
  }

  public static void remove(String uuid) {
    qxwebJNI.CareChannelDao_remove(uuid);
  }

  public CareChannelDao() {
    // Creates the native object and owns it.
    this(qxwebJNI.new_CareChannelDao(), true);
  }

}
