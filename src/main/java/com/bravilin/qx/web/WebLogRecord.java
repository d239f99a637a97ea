/*
 * Wraps a native log record that Java code can create and free, and defines the HTTP method
 * enumeration used by WebLogRecordDao. The enumeration's integers are read from native code when
 * the class initializes, so Java holds no fixed numbers for them.
 */
package com.bravilin.qx.web;

public class WebLogRecord {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected WebLogRecord(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(WebLogRecord obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees owned native memory once, clearing the flag first, and zeroes the pointer in every case.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_WebLogRecord(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public final static class HttpMethod {
    /**
     * Each constant takes its integer from qxwebJNI through the two-argument constructor, so the
     * native library has to be loaded before this class initializes.
     */
    public final static HttpMethod NoneHttpMethod = new HttpMethod("NoneHttpMethod", qxwebJNI.WebLogRecord_NoneHttpMethod_get());
    public final static HttpMethod GetHttpMethod = new HttpMethod("GetHttpMethod", qxwebJNI.WebLogRecord_GetHttpMethod_get());
    public final static HttpMethod PostHttpMethod = new HttpMethod("PostHttpMethod", qxwebJNI.WebLogRecord_PostHttpMethod_get());
    public final static HttpMethod PutHttpMethod = new HttpMethod("PutHttpMethod", qxwebJNI.WebLogRecord_PutHttpMethod_get());
    public final static HttpMethod DeleteHttpMethod = new HttpMethod("DeleteHttpMethod", qxwebJNI.WebLogRecord_DeleteHttpMethod_get());

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * The direct slot lookup succeeds only when a native value equals its position in swigValues;
     * otherwise the scan finds it, and an unknown value throws IllegalArgumentException.
     */
    public static HttpMethod swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + HttpMethod.class + " with value " + swigValue);
    }

    private HttpMethod(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private HttpMethod(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private HttpMethod(String swigName, HttpMethod swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Order here is None, Get, Post, Put, Delete, unlike WebClient.HttpMethod, and the two types
     * are distinct, so neither can stand in for the other.
     */
    private static HttpMethod[] swigValues = { NoneHttpMethod, GetHttpMethod, PostHttpMethod, PutHttpMethod, DeleteHttpMethod };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * The new record is owned by this wrapper and freed by delete or finalize.
   */
  public WebLogRecord() {
    this(qxwebJNI.new_WebLogRecord(), true);
  }

}
