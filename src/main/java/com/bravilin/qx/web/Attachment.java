/*
 * A Java handle over a native attachment record (content type, data, hash, size, url). Every
 * accessor forwards the stored native pointer to a qxwebJNI call. Whether delete frees the native
 * record depends on the ownership flag set at construction, and finalize calls delete.
 */
package com.bravilin.qx.web;

public class Attachment {

  protected transient boolean swigCMemOwn;
  
  private transient long swigCPtr;

  /**
   * cMemoryOwn decides whether delete frees the native record or only drops the pointer.
   */
  protected Attachment(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Attachment obj) {
    // A null attachment maps to pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /* Synchronized, to prevent concurrent Java threads from destroying the underlying C++ object at the same time. */
  public synchronized void delete() {
    // The flag is cleared before the native delete, so a second call (for example from finalize
    // after an explicit delete) finds the pointer already 0 and does nothing; a non-owning handle
    // just forgets its pointer.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_Attachment(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  /**
   * After delete these accessors pass pointer 0 to native code.
   */
  public String getContentType() {
    return qxwebJNI.Attachment_contentType_get(swigCPtr, this);
  }

  public String getData() {
    return qxwebJNI.Attachment_data_get(swigCPtr, this);
  }

  public String getHash() {
    return qxwebJNI.Attachment_hash_get(swigCPtr, this);
  }

  public long getSize() {
    return qxwebJNI.Attachment_size_get(swigCPtr, this);
  }

  public String getUrl() {
    return qxwebJNI.Attachment_url_get(swigCPtr, this);
  }

  public boolean isEmpty() {
    return qxwebJNI.Attachment_isEmpty(swigCPtr, this);
  }

  public void setContentType(String value) {
    qxwebJNI.Attachment_contentType_set(swigCPtr, this, value);
  }

  public void setData(String value) {
    qxwebJNI.Attachment_data_set(swigCPtr, this, value);
  }

  public void setHash(String value) {
    qxwebJNI.Attachment_hash_set(swigCPtr, this, value);
  }

  public void setSize(long value) {
    qxwebJNI.Attachment_size_set(swigCPtr, this, value);
  }

  public void setUrl(String value) {
    qxwebJNI.Attachment_url_set(swigCPtr, this, value);
  }

  public Attachment() {
    // The no-argument form creates a fresh native record and owns it.
    this(qxwebJNI.new_Attachment(), true);
  }

}
