/*
 * A Java handle to a native change-notification processor. Callers report session start and
 * finish, network, foreground and device-status changes, and pass SIP messages as JSON strings.
 * They also drive processing with processOne and onProcessingFinished. A listener set through
 * setListener receives notifications from the native side. Every method forwards the stored
 * pointer, so all calls after delete pass pointer 0.
 */
package com.bravilin.qx.web;

public class ChangeNotificationProcessor {

  protected transient boolean swigCMemOwn;

  private transient long swigCPtr;

  protected ChangeNotificationProcessor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ChangeNotificationProcessor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void clearDontLoadNextFromDatabaseIfReason(String getFromDatabaseDisableReason, String ifReasonIs) {
    // Both reason strings go to native code together.
    qxwebJNI.ChangeNotificationProcessor_clearDontLoadNextFromDatabaseIfReason(swigCPtr, this, getFromDatabaseDisableReason, ifReasonIs);
  }

  /* Synchronized, to prevent concurrent Java threads from destroying the underlying C++ object at the same time. */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_ChangeNotificationProcessor(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public void onDeviceStatusChanged(DeviceStatus status) {
    // A null status is passed as pointer 0.
    qxwebJNI.ChangeNotificationProcessor_onDeviceStatusChanged(swigCPtr, this, DeviceStatus.getCPtr(status), status);
  }

  public void onForegroundStatusChanged(boolean isForeground) {
    qxwebJNI.ChangeNotificationProcessor_onForegroundStatusChanged(swigCPtr, this, isForeground);
  }

  public void onNetworkChanged(boolean isOnline) {
    qxwebJNI.ChangeNotificationProcessor_onNetworkChanged(swigCPtr, this, isOnline);
  }

  /**
   * Reports two ids, one per numbered database argument.
   */
  public void onProcessingFinished(int cnId, int cnIdRealmDb) {
    qxwebJNI.ChangeNotificationProcessor_onProcessingFinished(swigCPtr, this, cnId, cnIdRealmDb);
  }

  public void onSessionFinishing() {
    qxwebJNI.ChangeNotificationProcessor_onSessionFinishing(swigCPtr, this);
  }

  public void onSessionStarted() {
    qxwebJNI.ChangeNotificationProcessor_onSessionStarted(swigCPtr, this);
  }

  public void onSipMessage(String msgJson) {
    qxwebJNI.ChangeNotificationProcessor_onSipMessage(swigCPtr, this, msgJson);
  }

  /**
   * Two overloads map to separate native entry points: one takes a notification id from the
   * database, the other takes no id.
   */
  public void processOne(int cnIdFromDatabase) {
    qxwebJNI.ChangeNotificationProcessor_processOne__SWIG_0(swigCPtr, this, cnIdFromDatabase);
  }

  public void processOne() {
    qxwebJNI.ChangeNotificationProcessor_processOne__SWIG_1(swigCPtr, this);
  }

  public void setDeviceUuid(String deviceUuid) {
    qxwebJNI.ChangeNotificationProcessor_setDeviceUuid(swigCPtr, this, deviceUuid);
  }

  public void setDontLoadNextFromDatabase(boolean dontLoad, String reasonTag) {
    // The flag is sent together with a reason tag; clearDontLoadNextFromDatabaseIfReason also
    // takes reason strings.
    qxwebJNI.ChangeNotificationProcessor_setDontLoadNextFromDatabase(swigCPtr, this, dontLoad, reasonTag);
  }

  public void setListener(ChangeNotificationListener listener) {
    // Only the listener's pointer and reference are passed for the call. This class stores no Java
    // reference to it, so the caller must keep the listener reachable, because its finalize
    // deletes an owned native listener.
    qxwebJNI.ChangeNotificationProcessor_setListener(swigCPtr, this, ChangeNotificationListener.getCPtr(listener), listener);
  }

  public ChangeNotificationProcessor(String deviceUuid) {
    // Both constructors create a native processor that this handle owns, one seeded with a device
    // uuid and one without.
    this(qxwebJNI.new_ChangeNotificationProcessor__SWIG_0(deviceUuid), true);
  }

  public ChangeNotificationProcessor() {
    this(qxwebJNI.new_ChangeNotificationProcessor__SWIG_1(), true);
  }

}
