/*
 * Offers two static operations. insertToDatabaseOrQueue hands a body and callId to qxwebJNI, and
 * flushQueueToDatabase returns the boolean that qxwebJNI reports for the flush. An instance
 * carries only a handle with the owned delete and finalize lifecycle.
 */
package com.bravilin.qx.web;

public class PushNotificationLogRecordDao {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected PushNotificationLogRecordDao(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static boolean flushQueueToDatabase() {
    return qxwebJNI.PushNotificationLogRecordDao_flushQueueToDatabase();
  }

  protected static long getCPtr(PushNotificationLogRecordDao obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static void insertToDatabaseOrQueue(String body, String callId) {
    qxwebJNI.PushNotificationLogRecordDao_insertToDatabaseOrQueue(body, callId);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_PushNotificationLogRecordDao(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public PushNotificationLogRecordDao() {
    this(qxwebJNI.new_PushNotificationLogRecordDao(), true);
  }

}
