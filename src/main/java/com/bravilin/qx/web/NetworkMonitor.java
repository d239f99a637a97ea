/*
 * Java handle to a native network monitor that is told when connectivity changes. instance returns
 * a non-owned wrapper around a shared native object, or null when native code returns 0.
 * notifyNetworkChanged passes the online flag on to native code.
 */
package com.bravilin.qx.web;

public class NetworkMonitor {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected NetworkMonitor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NetworkMonitor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static NetworkMonitor instance() {
    long cPtr = qxwebJNI.NetworkMonitor_instance();
    // Marked not owned, so delete or finalize on this wrapper never frees the shared instance.
    return (cPtr == 0) ? null : new NetworkMonitor(cPtr, false);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_NetworkMonitor(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public void notifyNetworkChanged(boolean online) {
    // Pass true when the device has gone online and false when it has gone offline.
    qxwebJNI.NetworkMonitor_notifyNetworkChanged(swigCPtr, this, online);
  }

  public NetworkMonitor() {
    this(qxwebJNI.new_NetworkMonitor(), true);
  }

}
