/*
 * Looks up one media record by int id through qxwebJNI and returns it as an owning MediaFile, so
 * the caller must delete() it or leave its release to finalization.
 */
package com.bravilin.qx.web;

public class MediaFileDao {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected MediaFileDao(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MediaFileDao obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_MediaFileDao(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MediaFileDao() {
    this(qxwebJNI.new_MediaFileDao(), true);
  }

  static public MediaFile selectOneWithId(int databaseId) {
    // Ownership true: the returned wrapper releases the record.
    return new MediaFile(qxwebJNI.MediaFileDao_selectOneWithId(databaseId), true);
  }

}
