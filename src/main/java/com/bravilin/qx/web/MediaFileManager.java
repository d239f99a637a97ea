/*
 * Static operations on media records. Each passes a MediaFile or MediaFileUpload to the matching
 * qxwebJNI call as its getCPtr handle plus the object itself, so a null argument arrives as handle
 * 0. This class has no fields, so the two directory paths are read and written only through
 * qxwebJNI. download reports back through a ResultCallback, whose run method receives a record id
 * and an error string.
 */
package com.bravilin.qx.web;

public class MediaFileManager {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected MediaFileManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MediaFileManager obj) {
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
        qxwebJNI.delete_MediaFileManager(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MediaFileManager() {
    this(qxwebJNI.new_MediaFileManager(), true);
  }

  static public String decryptedDirPath() {
    return qxwebJNI.MediaFileManager_decryptedDirPath();
  }

  static public String mediaFilesDirPath() {
    return qxwebJNI.MediaFileManager_mediaFilesDirPath();
  }

  static public void setDecryptedDirPath(String path) {
    qxwebJNI.MediaFileManager_setDecryptedDirPath(path);
  }

  static public void setMediaFilesDirPath(String path) {
    qxwebJNI.MediaFileManager_setMediaFilesDirPath(path);
  }

  /**
   * remove and randomEncryptedPath each have two forms, and each form maps to its own qxwebJNI
   * entry with the suffix __SWIG_0 or __SWIG_1.
   */
  static public boolean remove(MediaFile mediaFile) {
    return qxwebJNI.MediaFileManager_remove__SWIG_0(MediaFile.getCPtr(mediaFile), mediaFile);
  }

  static public String computeEncryptedPath(MediaFile mediaFile) {
    return qxwebJNI.MediaFileManager_computeEncryptedPath(MediaFile.getCPtr(mediaFile), mediaFile);
  }

  static public String computeDecryptedPath(MediaFile mediaFile) {
    return qxwebJNI.MediaFileManager_computeDecryptedPath(MediaFile.getCPtr(mediaFile), mediaFile);
  }

  static public boolean isDownloadInProgress(MediaFile mediaFile) {
    return qxwebJNI.MediaFileManager_isDownloadInProgress(MediaFile.getCPtr(mediaFile), mediaFile);
  }

  static public String randomEncryptedPath(String proposedFileName) {
    return qxwebJNI.MediaFileManager_randomEncryptedPath__SWIG_0(proposedFileName);
  }

  static public boolean decrypt(MediaFile mediaFile) {
    return qxwebJNI.MediaFileManager_decrypt(MediaFile.getCPtr(mediaFile), mediaFile);
  }

  static public String randomEncryptedPath() {
    return qxwebJNI.MediaFileManager_randomEncryptedPath__SWIG_1();
  }

  static public boolean remove(MediaFileUpload upload) {
    return qxwebJNI.MediaFileManager_remove__SWIG_1(MediaFileUpload.getCPtr(upload), upload);
  }

  /**
   * Returns qxwebJNI's boolean; the callback goes over as handle and object, and its handle is 0
   * if callback is null.
   */
  static public boolean download(MediaFile mediaFile, ResultCallback callback) {
    return qxwebJNI.MediaFileManager_download(MediaFile.getCPtr(mediaFile), mediaFile, ResultCallback.getCPtr(callback), callback);
  }

  static public boolean setArchived(MediaFileUpload upload, boolean archived) {
    return qxwebJNI.MediaFileManager_setArchived(MediaFileUpload.getCPtr(upload), upload, archived);
  }

  static public boolean removeDecrypted(MediaFile mediaFile) {
    return qxwebJNI.MediaFileManager_removeDecrypted(MediaFile.getCPtr(mediaFile), mediaFile);
  }

  /**
   * Callback whose constructor creates its counterpart through qxwebJNI and connects this instance
   * to it; run forwards to qxwebJNI. Ownership can be switched at run time with
   * swigReleaseOwnership and swigTakeOwnership.
   */
  static public class ResultCallback {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected ResultCallback(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(ResultCallback obj) {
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
          qxwebJNI.delete_MediaFileManager_ResultCallback(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    /**
     * Receives a record id and an error string; the class is not final, so a subclass can override
     * this method.
     */
    public void run(int mediaFileId, String error) {
      qxwebJNI.MediaFileManager_ResultCallback_run(swigCPtr, this, mediaFileId, error);
    }

    public ResultCallback() {
      this(qxwebJNI.new_MediaFileManager_ResultCallback(), true);
      // Connecting right after the counterpart is created ties it to this Java instance, so calls
      // coming from the other side can reach an overriding run.
      qxwebJNI.MediaFileManager_ResultCallback_director_connect(this, swigCPtr, true, true);
    }

    /**
     * Drops ownership first, so delete() only zeroes the handle and does not call
     * delete_MediaFileManager_ResultCallback.
     */
    protected void swigDirectorDisconnect() {
      swigCMemOwn = false;
      delete();
    }

    /**
     * After this, delete() and finalize() no longer release the counterpart, and qxwebJNI is told
     * of the change as well.
     */
    public void swigReleaseOwnership() {
      swigCMemOwn = false;
      qxwebJNI.MediaFileManager_ResultCallback_change_ownership(this, swigCPtr, false);
    }

    /**
     * Reverses swigReleaseOwnership, making this wrapper responsible again for releasing the
     * counterpart in delete().
     */
    public void swigTakeOwnership() {
      swigCMemOwn = true;
      qxwebJNI.MediaFileManager_ResultCallback_change_ownership(this, swigCPtr, true);
    }

  }

}
