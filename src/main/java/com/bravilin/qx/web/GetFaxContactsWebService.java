/*
 * Java handle for a native service that retrieves fax contacts. call sends a ResultCallback to the
 * native object, and the callback's run reports only a QliqWebError, with no contacts in its
 * arguments. The class holds its own native address next to the upcast one stored by
 * BaseWebService. delete frees the derived object once and then lets the base clean up.
 */
package com.bravilin.qx.web;

public class GetFaxContactsWebService extends BaseWebService {
  private transient long swigCPtr;

  protected GetFaxContactsWebService(long cPtr, boolean cMemoryOwn) {
    // The upcast gives the base-class address BaseWebService expects, while this class keeps the
    // original.
    super(qxwebJNI.GetFaxContactsWebService_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GetFaxContactsWebService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void call(GetFaxContactsWebService.ResultCallback resultCallback) {
    // Only the callback crosses to native code; call takes no other argument.
    qxwebJNI.GetFaxContactsWebService_call(swigCPtr, this, GetFaxContactsWebService.ResultCallback.getCPtr(resultCallback), resultCallback);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_GetFaxContactsWebService(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Called after this level has given up ownership and zeroed its address, so the base sees the
    // flag already false.
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  public static class ResultCallback {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected ResultCallback(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(GetFaxContactsWebService.ResultCallback obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          qxwebJNI.delete_GetFaxContactsWebService_ResultCallback(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    protected void finalize() {
      delete();
    }

    /**
     * Carries only an error object; subclasses override it to react to completion.
     */
    public void run(QliqWebError error) {
      qxwebJNI.GetFaxContactsWebService_ResultCallback_run(swigCPtr, this, QliqWebError.getCPtr(error), error);
    }

    protected void swigDirectorDisconnect() {
      swigCMemOwn = false;
      delete();
    }

    public void swigReleaseOwnership() {
      swigCMemOwn = false;
      qxwebJNI.GetFaxContactsWebService_ResultCallback_change_ownership(this, swigCPtr, false);
    }

    public void swigTakeOwnership() {
      swigCMemOwn = true;
      qxwebJNI.GetFaxContactsWebService_ResultCallback_change_ownership(this, swigCPtr, true);
    }

    public ResultCallback() {
      this(qxwebJNI.new_GetFaxContactsWebService_ResultCallback(), true);
      // Ties the native callback to this instance so overrides of run are reached from native
      // code.
      qxwebJNI.GetFaxContactsWebService_ResultCallback_director_connect(this, swigCPtr, true, true);
    }

  }

  public GetFaxContactsWebService(WebClient webClient) {
    // The service is built over the native object behind webClient.
    this(qxwebJNI.new_GetFaxContactsWebService__SWIG_0(WebClient.getCPtr(webClient), webClient), true);
  }

  public GetFaxContactsWebService() {
    this(qxwebJNI.new_GetFaxContactsWebService__SWIG_1(), true);
  }

}
