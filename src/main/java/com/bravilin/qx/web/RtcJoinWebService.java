package com.bravilin.qx.web;

public class RtcJoinWebService extends RtcInitiateWebService {
  private transient long swigCPtr;

  protected RtcJoinWebService(long cPtr, boolean cMemoryOwn) {
    super(qxwebJNI.RtcJoinWebService_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RtcJoinWebService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_RtcJoinWebService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @Override
  protected void finalize() {
    delete();
  }

  public RtcJoinWebService(WebClient webClient) {
    this(qxwebJNI.new_RtcJoinWebService__SWIG_0(WebClient.getCPtr(webClient), webClient), true);
  }

  public RtcJoinWebService() {
    this(qxwebJNI.new_RtcJoinWebService__SWIG_1(), true);
  }

}
