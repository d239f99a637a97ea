/*
 * Java handle for a native service that downloads a file by its server name to a local path. call
 * passes both names and a ResultCallback, whose run gets a QliqWebError and the saved path. Like
 * the other services, it stores a derived native address while BaseWebService holds the upcast
 * one. delete releases this level before calling super.delete.
 */
package com.bravilin.qx.web;

public class GetFileWebService extends BaseWebService {
  private transient long swigCPtr;

  protected GetFileWebService(long cPtr, boolean cMemoryOwn) {
    super(qxwebJNI.GetFileWebService_SWIGUpcast(cPtr), cMemoryOwn);
    // Kept after super has stored the base-class address, so both levels can free their own part.
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GetFileWebService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void call(String serverFileName, String savedFilePath, GetFileWebService.ResultCallback resultCallback) {
    // Both strings are handed to native code along with the callback's address, which is zero for
    // a null callback.
    qxwebJNI.GetFileWebService_call(swigCPtr, this, serverFileName, savedFilePath, GetFileWebService.ResultCallback.getCPtr(resultCallback), resultCallback);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_GetFileWebService(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs with the inherited ownership flag already cleared by this method.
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

    protected static long getCPtr(GetFileWebService.ResultCallback obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          qxwebJNI.delete_GetFileWebService_ResultCallback(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    protected void finalize() {
      delete();
    }

    /**
     * Receives the error and the path the file was saved to; override to handle the result in
     * Java.
     */
    public void run(QliqWebError error, String savedFilePath) {
      qxwebJNI.GetFileWebService_ResultCallback_run(swigCPtr, this, QliqWebError.getCPtr(error), error, savedFilePath);
    }

    /**
     * Drops ownership before delete, leaving the native object allocated.
     */
    protected void swigDirectorDisconnect() {
      swigCMemOwn = false;
      delete();
    }

    public void swigReleaseOwnership() {
      swigCMemOwn = false;
      qxwebJNI.GetFileWebService_ResultCallback_change_ownership(this, swigCPtr, false);
    }

    public void swigTakeOwnership() {
      swigCMemOwn = true;
      qxwebJNI.GetFileWebService_ResultCallback_change_ownership(this, swigCPtr, true);
    }

    public ResultCallback() {
      this(qxwebJNI.new_GetFileWebService_ResultCallback(), true);
      // Connects the native callback to this instance so native calls to run dispatch to Java.
      qxwebJNI.GetFileWebService_ResultCallback_director_connect(this, swigCPtr, true, true);
    }

  }

  public GetFileWebService(WebClient webClient) {
    this(qxwebJNI.new_GetFileWebService__SWIG_0(WebClient.getCPtr(webClient), webClient), true);
  }

  /**
   * Builds the service with no WebClient argument.
   */
  public GetFileWebService() {
    this(qxwebJNI.new_GetFileWebService__SWIG_1(), true);
  }

}
