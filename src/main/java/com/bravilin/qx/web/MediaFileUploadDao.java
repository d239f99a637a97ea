/*
 * Queries stored upload records through static methods. Each method turns its enum arguments into
 * int codes and forwards them to qxwebJNI. The select methods wrap each returned handle as an
 * owning MediaFileUpload or MediaFileUploadVector, so the caller must delete() the result or wait
 * for finalization. An instance holds its own handle with the same delete and finalize pattern,
 * but no query uses it.
 */
package com.bravilin.qx.web;

public class MediaFileUploadDao {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected MediaFileUploadDao(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static int countSuccessfulWithShareType(MediaFileUpload.ShareType shareType, boolean archived) {
    return qxwebJNI.MediaFileUploadDao_countSuccessfulWithShareType(shareType.swigValue(), archived);
  }

  /**
   * The one-argument overload passes no archived flag, which lets it reach a separate qxwebJNI
   * entry from the two-argument countWithShareType.
   */
  public static int countWithShareType(MediaFileUpload.ShareType shareType) {
    return qxwebJNI.MediaFileUploadDao_countWithShareType__SWIG_0(shareType.swigValue());
  }

  public static int countWithShareTypeAndStatus(MediaFileUpload.ShareType shareType, MediaFileUpload.OnClientStatus status) {
    return qxwebJNI.MediaFileUploadDao_countWithShareTypeAndStatus(shareType.swigValue(), status.swigValue());
  }

  protected static long getCPtr(MediaFileUploadDao obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static MediaFileUpload selectOneToResume() {
    // Wraps the returned handle as owned without testing for 0, so this never returns null; a 0
    // handle gives a wrapper whose calls all pass 0.
    return new MediaFileUpload(qxwebJNI.MediaFileUploadDao_selectOneToResume(), true);
  }

  public static MediaFileUpload selectOneToResumeYoungerThenDays(int days) {
    return new MediaFileUpload(qxwebJNI.MediaFileUploadDao_selectOneToResumeYoungerThenDays(days), true);
  }

  public static MediaFileUpload selectOneWithId(int id) {
    return new MediaFileUpload(qxwebJNI.MediaFileUploadDao_selectOneWithId(id), true);
  }

  public static MediaFileUpload selectOneWithMediaFileId(int mediaFileId) {
    return new MediaFileUpload(qxwebJNI.MediaFileUploadDao_selectOneWithMediaFileId(mediaFileId), true);
  }

  public static MediaFileUploadVector selectWithShareType(MediaFileUpload.ShareType shareType, int skip, int limit) {
    // skip and limit go straight to qxwebJNI for paging; for example, skip 20 and limit 10 asks
    // for the third page of ten records.
    return new MediaFileUploadVector(qxwebJNI.MediaFileUploadDao_selectWithShareType(shareType.swigValue(), skip, limit), true);
  }

  /**
   * Zeroes the handle even when this wrapper does not own it, so a repeated call does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_MediaFileUploadDao(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public static int countWithShareType(MediaFileUpload.ShareType shareType, boolean archived) {
    return qxwebJNI.MediaFileUploadDao_countWithShareType__SWIG_1(shareType.swigValue(), archived);
  }

  public MediaFileUploadDao() {
    this(qxwebJNI.new_MediaFileUploadDao(), true);
  }

}
