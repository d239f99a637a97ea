/*
 * Java handle for a native service that fetches a device status. Requests go through call, and
 * ResultCallback.run carries back a QliqWebError and a DeviceStatus. The static processResponse
 * hands a JSON string straight to native code without any instance. Memory follows the pattern of
 * the other services: a derived address and an upcast base address, with delete releasing this
 * part before calling super.
 */
package com.bravilin.qx.web;

public class GetDeviceStatusWebService extends BaseWebService {
  /**
   * Native address of the object as this class; BaseWebService keeps the upcast one.
   */
  private transient long swigCPtr;

  protected GetDeviceStatusWebService(long cPtr, boolean cMemoryOwn) {
    super(qxwebJNI.GetDeviceStatusWebService_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GetDeviceStatusWebService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Static: it touches no instance state and only forwards the JSON to native code.
   */
  public static void processResponse(String json) {
    qxwebJNI.GetDeviceStatusWebService_processResponse(json);
  }

  public void call(GetDeviceStatusWebService.ResultCallback resultCallback) {
    // A null callback is passed to native code as address zero.
    qxwebJNI.GetDeviceStatusWebService_call(swigCPtr, this, GetDeviceStatusWebService.ResultCallback.getCPtr(resultCallback), resultCallback);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_GetDeviceStatusWebService(swigCPtr);
      }
      swigCPtr = 0;
    }
    // By this point the inherited ownership flag is false, so the base delete only clears the base
    // address.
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

    protected static long getCPtr(GetDeviceStatusWebService.ResultCallback obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          qxwebJNI.delete_GetDeviceStatusWebService_ResultCallback(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    protected void finalize() {
      delete();
    }

    /**
     * Override point for the result; the Java object is the director of the native callback.
     */
    public void run(QliqWebError error, DeviceStatus deviceStatus) {
      qxwebJNI.GetDeviceStatusWebService_ResultCallback_run(swigCPtr, this, QliqWebError.getCPtr(error), error, DeviceStatus.getCPtr(deviceStatus), deviceStatus);
    }

    /**
     * Clears ownership before delete, so the native callback is left allocated and only the Java
     * link is dropped.
     */
    protected void swigDirectorDisconnect() {
      swigCMemOwn = false;
      delete();
    }

    public void swigReleaseOwnership() {
      swigCMemOwn = false;
      qxwebJNI.GetDeviceStatusWebService_ResultCallback_change_ownership(this, swigCPtr, false);
    }

    /**
     * Makes this wrapper the owner again, so delete will free the native callback.
     */
    public void swigTakeOwnership() {
      swigCMemOwn = true;
      qxwebJNI.GetDeviceStatusWebService_ResultCallback_change_ownership(this, swigCPtr, true);
    }

    public ResultCallback() {
      this(qxwebJNI.new_GetDeviceStatusWebService_ResultCallback(), true);
      // Connects the native callback to this Java instance so that run, when invoked natively,
      // dispatches to a Java override.
      qxwebJNI.GetDeviceStatusWebService_ResultCallback_director_connect(this, swigCPtr, true, true);
    }

  }

  public GetDeviceStatusWebService(WebClient webClient) {
    // Binds the service to the native side of webClient; the no-argument form omits it.
    this(qxwebJNI.new_GetDeviceStatusWebService__SWIG_0(WebClient.getCPtr(webClient), webClient), true);
  }

  public GetDeviceStatusWebService() {
    this(qxwebJNI.new_GetDeviceStatusWebService__SWIG_1(), true);
  }

}
