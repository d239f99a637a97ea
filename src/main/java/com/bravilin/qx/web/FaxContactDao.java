/*
 * Runs a filtered contact search in native code and returns the matches as a native-backed vector.
 */
package com.bravilin.qx.web;

public class FaxContactDao {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected FaxContactDao(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FaxContactDao obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static FaxContactVector search(String filter, int limit, int skip) {
    // filter, limit and skip are passed to native code unchanged, and the FaxContactVector wrapper
    // is built with ownership true.
    return new FaxContactVector(qxwebJNI.FaxContactDao_search(filter, limit, skip), true);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_FaxContactDao(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public FaxContactDao() {
    this(qxwebJNI.new_FaxContactDao(), true);
  }
}
