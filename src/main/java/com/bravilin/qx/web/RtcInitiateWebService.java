package com.bravilin.qx.web;

/**
 * Web service used to initiate VoIP / RTC call.
 * On completion the listener receives the session ID and token ID.
 */
public class RtcInitiateWebService extends BaseWebService {
  private transient long swigCPtr;

  protected RtcInitiateWebService(long cPtr, boolean cMemoryOwn) {
    super(qxwebJNI.RtcInitiateWebService_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RtcInitiateWebService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_RtcInitiateWebService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void call(String qliqId, RequestListener listener) {
    qxwebJNI.RtcInitiateWebService_call(swigCPtr, this, qliqId, RequestListener.getCPtr(listener), listener);
  }

  public RtcInitiateWebService(WebClient webClient) {
    this(qxwebJNI.new_RtcInitiateWebService__SWIG_0(WebClient.getCPtr(webClient), webClient), true);
  }

  public RtcInitiateWebService() {
    this(qxwebJNI.new_RtcInitiateWebService__SWIG_1(), true);
  }

  public static class RequestListener {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected RequestListener(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(RequestListener obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          qxwebJNI.delete_RtcInitiateWebService_RequestListener(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    @Override
    protected void finalize() {
      delete();
    }

    public void onRequestFinished(QliqWebError error, String sessionId, String tokenId) {
      qxwebJNI.RtcInitiateWebService_RequestListener_onRequestFinished(swigCPtr, this, QliqWebError.getCPtr(error), error, sessionId, tokenId);
    }

    public RequestListener() {
      this(qxwebJNI.new_RtcInitiateWebService_RequestListener(), true);
      qxwebJNI.RtcInitiateWebService_RequestListener_director_connect(this, swigCPtr, true, true);
    }

    public void swigReleaseOwnership() {
      swigCMemOwn = false;
      qxwebJNI.RtcInitiateWebService_RequestListener_change_ownership(this, swigCPtr, false);
    }

    public void swigTakeOwnership() {
      swigCMemOwn = true;
      qxwebJNI.RtcInitiateWebService_RequestListener_change_ownership(this, swigCPtr, true);
    }

    protected void swigDirectorDisconnect() {
      swigCMemOwn = false;
      delete();
    }

  }

}
