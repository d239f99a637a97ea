/*
 * Wraps a native object whose one operation, processFhirAttachment, is static. That method passes
 * the JSON text to the native side and returns its boolean answer, so no instance is needed for
 * it. Instances only carry the ownership and delete logic.
 */
package com.bravilin.qx.web;

public class FhirProcessor {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FhirProcessor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FhirProcessor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static boolean processFhirAttachment(String json) {
    return qxwebJNI.FhirProcessor_processFhirAttachment(json);
  }

  /**
   * Frees the native object at most once, by clearing the flag and the address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_FhirProcessor(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public FhirProcessor() {
    this(qxwebJNI.new_FhirProcessor(), true);
  }

}
