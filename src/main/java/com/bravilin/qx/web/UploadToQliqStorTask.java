/*
 * Wraps an upload task held behind a long handle. Instance methods start a file upload, a
 * conversation upload or a re-upload, each passing the handles of its parameter objects and a
 * RequestListener callback to qxwebJNI. Static methods act on pending and stored uploads without
 * an instance. delete releases the underlying object at most once, and only when owned.
 */
package com.bravilin.qx.web;

public class UploadToQliqStorTask {
  private transient long swigCPtr;

  protected transient boolean swigCMemOwn;

  protected UploadToQliqStorTask(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  protected static long getCPtr(UploadToQliqStorTask obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_UploadToQliqStorTask(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static void deleteAllUploads() {
    qxwebJNI.UploadToQliqStorTask_deleteAllUploads();
  }

  /**
   * daysOld is forwarded unchanged.
   */
  public static void deleteOldUploads(int daysOld) {
    qxwebJNI.UploadToQliqStorTask_deleteOldUploads(daysOld);
  }

  public static void processChangeNotification(String subject, String payload) {
    qxwebJNI.UploadToQliqStorTask_processChangeNotification(subject, payload);
  }

  public static void resumePendingUploads() {
    qxwebJNI.UploadToQliqStorTask_resumePendingUploads();
  }

  /**
   * Each wrapper argument goes over as both a handle and the object itself; a null wrapper gives
   * handle 0.
   */
  public void reupload(MediaFileUpload upload, String publicKey, BaseWebService.RequestListener resultCallback) {
    qxwebJNI.UploadToQliqStorTask_reupload(swigCPtr, this, MediaFileUpload.getCPtr(upload), upload, publicKey, BaseWebService.RequestListener.getCPtr(resultCallback), resultCallback);
  }

  /**
   * The message list is of type ExportConversation.ConversationMessageList, not the list nested in
   * UploadToEmrWebService.
   */
  public void uploadConversation(UploadToQliqStorWebService.UploadParams uploadParams, ExportConversation.ConversationMessageList messageList, String publicKey, BaseWebService.RequestListener resultCallback) {
    qxwebJNI.UploadToQliqStorTask_uploadConversation(swigCPtr, this, UploadToQliqStorWebService.UploadParams.getCPtr(uploadParams), uploadParams, ExportConversation.ConversationMessageList.getCPtr(messageList), messageList, publicKey, BaseWebService.RequestListener.getCPtr(resultCallback), resultCallback);
  }

  public void uploadFile(UploadToQliqStorWebService.UploadParams uploadParams, String filePath, String displayFileName, String thumbnail, String publicKey, BaseWebService.RequestListener resultCallback) {
    qxwebJNI.UploadToQliqStorTask_uploadFile(swigCPtr, this, UploadToQliqStorWebService.UploadParams.getCPtr(uploadParams), uploadParams, filePath, displayFileName, thumbnail, publicKey, BaseWebService.RequestListener.getCPtr(resultCallback), resultCallback);
  }

  public UploadToQliqStorTask() {
    this(qxwebJNI.new_UploadToQliqStorTask(), true);
  }

}
