/*
 * Wraps an EMR upload service that extends the QliqStor upload service wrapper, along with nested
 * parameter and conversation-list types, all held behind long handles. Each subclass keeps the raw
 * handle for its own calls and hands an upcast handle to its superclass, so both levels refer to
 * the same underlying object. delete releases at the derived level when owned and clears the
 * inherited ownership flag, then calls super.delete with that flag already false.
 */
package com.bravilin.qx.web;

public class UploadToEmrWebService extends com.bravilin.qx.web.UploadToQliqStorWebService {
  private transient long swigCPtr;

  protected UploadToEmrWebService(long cPtr, boolean cMemoryOwn) {
    // The superclass receives the upcast handle, while this class keeps cPtr for its own release.
    super(qxwebJNI.UploadToEmrWebService_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UploadToEmrWebService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_UploadToEmrWebService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * A null client passes a handle of 0.
   */
  public UploadToEmrWebService(WebClient client) {
    this(qxwebJNI.new_UploadToEmrWebService__SWIG_0(WebClient.getCPtr(client), client), true);
  }

  public UploadToEmrWebService() {
    this(qxwebJNI.new_UploadToEmrWebService__SWIG_1(), true);
  }

  /**
   * Uses the same two-level handle scheme as the outer class, over the QliqStor parameter type.
   */
  public static class UploadParams extends com.bravilin.qx.web.UploadToQliqStorWebService.UploadParams {
    private transient long swigCPtr;

    protected UploadParams(long cPtr, boolean cMemoryOwn) {
      super(qxwebJNI.UploadToEmrWebService_UploadParams_SWIGUpcast(cPtr), cMemoryOwn);
      swigCPtr = cPtr;
    }

    protected static long getCPtr(UploadToEmrWebService.UploadParams obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
      delete();
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          qxwebJNI.delete_UploadToEmrWebService_UploadParams(swigCPtr);
        }
        swigCPtr = 0;
      }
      super.delete();
    }

    public UploadParams() {
      this(qxwebJNI.new_UploadToEmrWebService_UploadParams(), true);
    }

  }

  /**
   * Pairs one conversation id with a vector of message ids; the setters and getters forward
   * through its handle.
   */
  public static class ConversationMessageList {
    private transient long swigCPtr;

    protected transient boolean swigCMemOwn;

    protected ConversationMessageList(long cPtr, boolean cMemoryOwn) {
      this.swigCMemOwn = cMemoryOwn;
      this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ConversationMessageList obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
      delete();
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          qxwebJNI.delete_UploadToEmrWebService_ConversationMessageList(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    public String getConversationUuid() {
      return qxwebJNI.UploadToEmrWebService_ConversationMessageList_conversationUuid_get(swigCPtr, this);
    }

    /**
     * The returned vector is built with ownership false, so its delete releases nothing because it
     * views storage held by this object; the result is null when the handle is 0.
     */
    public StringVector getMessageUuids() {
      long cPtr = qxwebJNI.UploadToEmrWebService_ConversationMessageList_messageUuids_get(swigCPtr, this);
      return (cPtr == 0) ? null : new StringVector(cPtr, false);
    }

    public void setConversationUuid(String value) {
      qxwebJNI.UploadToEmrWebService_ConversationMessageList_conversationUuid_set(swigCPtr, this, value);
    }

    /**
     * A null value is passed as handle 0.
     */
    public void setMessageUuids(StringVector value) {
      qxwebJNI.UploadToEmrWebService_ConversationMessageList_messageUuids_set(swigCPtr, this, StringVector.getCPtr(value), value);
    }

    public ConversationMessageList() {
      this(qxwebJNI.new_UploadToEmrWebService_ConversationMessageList(), true);
    }

  }

}
