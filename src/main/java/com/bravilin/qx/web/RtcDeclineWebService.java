package com.bravilin.qx.web;

public class RtcDeclineWebService extends BaseWebService {
  private transient long swigCPtr;

  protected RtcDeclineWebService(long cPtr, boolean cMemoryOwn) {
    super(qxwebJNI.RtcDeclineWebService_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RtcDeclineWebService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_RtcDeclineWebService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void call(String sessionId, String reason, BaseWebService.RequestListener listener) {
    qxwebJNI.RtcDeclineWebService_call(swigCPtr, this, sessionId, reason, BaseWebService.RequestListener.getCPtr(listener), listener);
  }

  public RtcDeclineWebService(WebClient webClient) {
    this(qxwebJNI.new_RtcDeclineWebService__SWIG_0(WebClient.getCPtr(webClient), webClient), true);
  }

  public RtcDeclineWebService() {
    this(qxwebJNI.new_RtcDeclineWebService__SWIG_1(), true);
  }

}
