/*
 * Java handle for a native service that looks up a contact's public key. call passes a contact id
 * and a ResultCallback to the native object. ResultCallback is a director wrapper: a subclass
 * overrides run to receive a QliqWebError and the key in Java. The class keeps its own native
 * address alongside the upcast one given to BaseWebService, and delete releases its own object
 * before the base part.
 */
package com.bravilin.qx.web;

public class GetContactPubKeyWebService extends BaseWebService {
  /**
   * Address of the native object as this class, kept apart from the base-class address passed to
   * super.
   */
  private transient long swigCPtr;

  protected GetContactPubKeyWebService(long cPtr, boolean cMemoryOwn) {
    // The native address is converted to the base-class address before BaseWebService stores it.
    super(qxwebJNI.GetContactPubKeyWebService_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GetContactPubKeyWebService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void call(String contactQliqId, GetContactPubKeyWebService.ResultCallback resultCallback) {
    qxwebJNI.GetContactPubKeyWebService_call(swigCPtr, this, contactQliqId, GetContactPubKeyWebService.ResultCallback.getCPtr(resultCallback), resultCallback);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_GetContactPubKeyWebService(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs after the ownership flag, which is inherited, has already been cleared here, then lets
    // the base wrapper clear its own address.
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

    protected static long getCPtr(GetContactPubKeyWebService.ResultCallback obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          qxwebJNI.delete_GetContactPubKeyWebService_ResultCallback(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    protected void finalize() {
      delete();
    }

    /**
     * Subclasses override this to receive the outcome; the base version forwards to the native
     * implementation.
     */
    public void run(QliqWebError error, String contactPubKey) {
      qxwebJNI.GetContactPubKeyWebService_ResultCallback_run(swigCPtr, this, QliqWebError.getCPtr(error), error, contactPubKey);
    }

    /**
     * Clears ownership first, so delete only zeroes the address and does not free the native
     * callback.
     */
    protected void swigDirectorDisconnect() {
      swigCMemOwn = false;
      delete();
    }

    /**
     * Hands ownership of the native callback to the native side; this wrapper will no longer free
     * it.
     */
    public void swigReleaseOwnership() {
      swigCMemOwn = false;
      qxwebJNI.GetContactPubKeyWebService_ResultCallback_change_ownership(this, swigCPtr, false);
    }

    public void swigTakeOwnership() {
      swigCMemOwn = true;
      qxwebJNI.GetContactPubKeyWebService_ResultCallback_change_ownership(this, swigCPtr, true);
    }

    public ResultCallback() {
      this(qxwebJNI.new_GetContactPubKeyWebService_ResultCallback(), true);
      // Links the new native callback to this Java object so that native calls to run reach a Java
      // override.
      qxwebJNI.GetContactPubKeyWebService_ResultCallback_director_connect(this, swigCPtr, true, true);
    }

  }

  public GetContactPubKeyWebService(WebClient webClient) {
    this(qxwebJNI.new_GetContactPubKeyWebService__SWIG_0(WebClient.getCPtr(webClient), webClient), true);
  }

  /**
   * Builds the service without a WebClient, using whatever default the native constructor applies.
   */
  public GetContactPubKeyWebService() {
    this(qxwebJNI.new_GetContactPubKeyWebService__SWIG_1(), true);
  }

}
