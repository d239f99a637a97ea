/*
 * Offers a static query that returns the events recorded for one upload id as a native vector. An
 * instance holds only its own owned native handle, which delete or finalize releases.
 */
package com.bravilin.qx.web;

public class MediaFileUploadEventDao {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected MediaFileUploadEventDao(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MediaFileUploadEventDao obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * The returned vector owns the native result and frees it on delete or finalize.
   */
  public static MediaFileUploadEventVector selectWithUploadId(int uploadId) {
    return new MediaFileUploadEventVector(qxwebJNI.MediaFileUploadEventDao_selectWithUploadId(uploadId), true);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_MediaFileUploadEventDao(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public MediaFileUploadEventDao() {
    this(qxwebJNI.new_MediaFileUploadEventDao(), true);
  }

}
