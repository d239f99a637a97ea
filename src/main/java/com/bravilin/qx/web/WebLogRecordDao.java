/*
 * Static entry points hand request and response details for web calls to native code, with each
 * request keyed by an integer id. The class is also wrapped as an owned pointer like the other
 * wrappers. Each write comes in two forms: one returns a result directly, and one ending in
 * InQueue returns nothing. flushQueueToDatabase reports a boolean.
 */
package com.bravilin.qx.web;

public class WebLogRecordDao {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected WebLogRecordDao(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Static and independent of any instance, like the other operations here.
   */
  public static boolean flushQueueToDatabase() { return qxwebJNI.WebLogRecordDao_flushQueueToDatabase(); }

  protected static long getCPtr(WebLogRecordDao obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_WebLogRecordDao(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Converts the method to its native integer with swigValue, so a null httpMethod throws
   * NullPointerException before native code runs.
   */
  public static int insertRequest(int dbHandle, WebLogRecord.HttpMethod httpMethod, String resourceName, String body) { return qxwebJNI.WebLogRecordDao_insertRequest(dbHandle, httpMethod.swigValue(), resourceName, body); }

  /**
   * Takes the request id from the caller, whereas insertRequest returns an int instead.
   */
  public static void insertRequestToQueue(int requestId, int dbHandle, WebLogRecord.HttpMethod httpMethod, String resourceName, String body) { qxwebJNI.WebLogRecordDao_insertRequestToQueue(requestId, dbHandle, httpMethod.swigValue(), resourceName, body); }

  public static boolean updateJsonError(int requestId, int jsonError) { return qxwebJNI.WebLogRecordDao_updateJsonError(requestId, jsonError); }

  public static void updateJsonErrorInQueue(int requestId, int jsonError) { qxwebJNI.WebLogRecordDao_updateJsonErrorInQueue(requestId, jsonError); }

  public static boolean updateResponse(int requestId, int status, int responseCode, int jsonError, String body) { return qxwebJNI.WebLogRecordDao_updateResponse(requestId, status, responseCode, jsonError, body); }

  public static void updateResponseInQueue(int requestId, int status, int responseCode, int jsonError, String body) { qxwebJNI.WebLogRecordDao_updateResponseInQueue(requestId, status, responseCode, jsonError, body); }

  public WebLogRecordDao() {
    this(qxwebJNI.new_WebLogRecordDao(), true);
  }

}
