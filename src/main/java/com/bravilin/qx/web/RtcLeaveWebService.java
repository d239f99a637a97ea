package com.bravilin.qx.web;

public class RtcLeaveWebService extends BaseWebService {
  private transient long swigCPtr;

  protected RtcLeaveWebService(long cPtr, boolean cMemoryOwn) {
    super(qxwebJNI.RtcLeaveWebService_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RtcLeaveWebService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_RtcLeaveWebService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void call(String sessionId, BaseWebService.RequestListener listener) {
    qxwebJNI.RtcLeaveWebService_call(swigCPtr, this, sessionId, BaseWebService.RequestListener.getCPtr(listener), listener);
  }

  public RtcLeaveWebService(WebClient webClient) {
    this(qxwebJNI.new_RtcLeaveWebService__SWIG_0(WebClient.getCPtr(webClient), webClient), true);
  }

  public RtcLeaveWebService() {
    this(qxwebJNI.new_RtcLeaveWebService__SWIG_1(), true);
  }

}
