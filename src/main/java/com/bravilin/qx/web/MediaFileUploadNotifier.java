/*
 * Exposes a native notifier with which subscriber wrappers register for upload change callbacks.
 * instance returns a wrapper that does not own the shared notifier, so deleting that wrapper does
 * not free it. The public constructor creates a separate notifier that the wrapper owns.
 */
package com.bravilin.qx.web;

public class MediaFileUploadNotifier {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected MediaFileUploadNotifier(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MediaFileUploadNotifier obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns null when the native side yields address zero; otherwise returns a borrowing wrapper.
   */
  public static MediaFileUploadNotifier instance() {
    long cPtr = qxwebJNI.MediaFileUploadNotifier_instance();
    return (cPtr == 0) ? null : new MediaFileUploadNotifier(cPtr, false);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_MediaFileUploadNotifier(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Passes both the subscriber's native address and the wrapper itself; a null subscriber sends
   * address zero.
   */
  public void subscribe(MediaFileUploadSubscriber subscriber) {
    qxwebJNI.MediaFileUploadNotifier_subscribe(swigCPtr, this, MediaFileUploadSubscriber.getCPtr(subscriber), subscriber);
  }

  public void unsubscribe(MediaFileUploadSubscriber subscriber) {
    qxwebJNI.MediaFileUploadNotifier_unsubscribe(swigCPtr, this, MediaFileUploadSubscriber.getCPtr(subscriber), subscriber);
  }

  public MediaFileUploadNotifier() {
    this(qxwebJNI.new_MediaFileUploadNotifier(), true);
  }

}
