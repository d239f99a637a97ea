/*
 * Wraps a native web service object and holds the types its calls share. WebServiceErrorCode is a
 * class-based enum whose numeric values are read from native code when the class loads. swigToEnum
 * turns a raw number back into a constant. RequestListener is a native listener whose
 * onRequestFinished can be overridden in Java: the constructor links the native object to the Java
 * instance, and the ownership methods decide which side frees it.
 */
package com.bravilin.qx.web;

public class BaseWebService {

  protected transient boolean swigCMemOwn;
  
  private transient long swigCPtr;

  /**
   * Only this protected constructor exists here, so instances come from subclasses or native code
   * that supplies a pointer.
   */
  protected BaseWebService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(BaseWebService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /* Synchronized, to prevent concurrent Java threads from destroying the underlying C++ object at the same time. */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // An owned handle cannot be released from Java: the flag is cleared and the call throws,
        // leaving the pointer set. A non-owned handle just drops its pointer.
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  public final static class WebServiceErrorCode {
    /**
     * Each constant takes its number from a native getter, and the two-argument constructor also
     * moves swigNext past that number.
     */
    public final static WebServiceErrorCode JsonSchemaValidationWebServiceErrorCode = new WebServiceErrorCode("JsonSchemaValidationWebServiceErrorCode", qxwebJNI.BaseWebService_JsonSchemaValidationWebServiceErrorCode_get());
    public final static WebServiceErrorCode InvalidCredentialsWebServiceErrorCode = new WebServiceErrorCode("InvalidCredentialsWebServiceErrorCode", qxwebJNI.BaseWebService_InvalidCredentialsWebServiceErrorCode_get());
    public final static WebServiceErrorCode EnforceVersionUpgradeWebServiceErrorCode = new WebServiceErrorCode("EnforceVersionUpgradeWebServiceErrorCode", qxwebJNI.BaseWebService_EnforceVersionUpgradeWebServiceErrorCode_get());
    public final static WebServiceErrorCode MiscIssueWebServiceErrorCode = new WebServiceErrorCode("MiscIssueWebServiceErrorCode", qxwebJNI.BaseWebService_MiscIssueWebServiceErrorCode_get());
    public final static WebServiceErrorCode ClientHasStaleDataWebServiceErrorCode = new WebServiceErrorCode("ClientHasStaleDataWebServiceErrorCode", qxwebJNI.BaseWebService_ClientHasStaleDataWebServiceErrorCode_get());
    public final static WebServiceErrorCode NotContactAnymoreWebServiceErrorCode = new WebServiceErrorCode("NotContactAnymoreWebServiceErrorCode", qxwebJNI.BaseWebService_NotContactAnymoreWebServiceErrorCode_get());
    public final static WebServiceErrorCode NotMemberOfGroupWebServiceErrorCode = new WebServiceErrorCode("NotMemberOfGroupWebServiceErrorCode", qxwebJNI.BaseWebService_NotMemberOfGroupWebServiceErrorCode_get());
    public final static WebServiceErrorCode PublicKeyNotSetWebServiceErrorCode = new WebServiceErrorCode("PublicKeyNotSetWebServiceErrorCode", qxwebJNI.BaseWebService_PublicKeyNotSetWebServiceErrorCode_get());
    public final static WebServiceErrorCode AccessDeniedWebServiceErrorCode = new WebServiceErrorCode("AccessDeniedWebServiceErrorCode", qxwebJNI.BaseWebService_AccessDeniedWebServiceErrorCode_get());
    public final static WebServiceErrorCode NoUpdateSinceLastUpdatedEpoch = new WebServiceErrorCode("NoUpdateSinceLastUpdatedEpoch", qxwebJNI.BaseWebService_NoUpdateSinceLastUpdatedEpoch_get());
    public final static WebServiceErrorCode ServerUpgradeInProgressWebServiceErrorCode = new WebServiceErrorCode("ServerUpgradeInProgressWebServiceErrorCode", qxwebJNI.BaseWebService_ServerUpgradeInProgressWebServiceErrorCode_get());
    public final static WebServiceErrorCode RemoteWipeWebServiceErrorCode = new WebServiceErrorCode("RemoteWipeWebServiceErrorCode", qxwebJNI.BaseWebService_RemoteWipeWebServiceErrorCode_get());
    public final static WebServiceErrorCode ParsingFailedWebServiceErrorCode = new WebServiceErrorCode("ParsingFailedWebServiceErrorCode", qxwebJNI.BaseWebService_ParsingFailedWebServiceErrorCode_get());
    public final static WebServiceErrorCode InvalidSchemaWebServiceErrorCode = new WebServiceErrorCode("InvalidSchemaWebServiceErrorCode", qxwebJNI.BaseWebService_InvalidSchemaWebServiceErrorCode_get());
    public final static WebServiceErrorCode ApplicationBugWebServiceErrorCode = new WebServiceErrorCode("ApplicationBugWebServiceErrorCode", qxwebJNI.BaseWebService_ApplicationBugWebServiceErrorCode_get());

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Fast path: if a value equals its own array index, for example value 3 stored at index 3, it
     * is returned directly. Otherwise the array is scanned linearly, and an unmatched value such
     * as 99 throws IllegalArgumentException.
     */
    public static WebServiceErrorCode swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + WebServiceErrorCode.class + " with value " + swigValue);
    }

    /**
     * Without an explicit value, takes the running counter and advances it.
     */
    private WebServiceErrorCode(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private WebServiceErrorCode(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    /**
     * Copies another constant's value, giving an alias for the same number.
     */
    private WebServiceErrorCode(String swigName, WebServiceErrorCode swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Lists all 15 constants in declaration order. Static initializers run top to bottom, so the
     * constants above already exist when this array is built.
     */
    private static WebServiceErrorCode[] swigValues = { JsonSchemaValidationWebServiceErrorCode, InvalidCredentialsWebServiceErrorCode, EnforceVersionUpgradeWebServiceErrorCode, MiscIssueWebServiceErrorCode, ClientHasStaleDataWebServiceErrorCode, NotContactAnymoreWebServiceErrorCode, NotMemberOfGroupWebServiceErrorCode, PublicKeyNotSetWebServiceErrorCode, AccessDeniedWebServiceErrorCode, NoUpdateSinceLastUpdatedEpoch, ServerUpgradeInProgressWebServiceErrorCode, RemoteWipeWebServiceErrorCode, ParsingFailedWebServiceErrorCode, InvalidSchemaWebServiceErrorCode, ApplicationBugWebServiceErrorCode };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * A native listener with a Java override point. Native code calling onRequestFinished is routed
   * to a Java subclass's override through the director link made in the public constructor.
   */
  public static class RequestListener {

    protected transient boolean swigCMemOwn;
    
    private transient long swigCPtr;

    protected RequestListener(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(RequestListener obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    /* Synchronized, to prevent concurrent Java threads from destroying the underlying C++ object at the same time. */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          // Unlike the outer class, an owned listener can be freed from Java.
          qxwebJNI.delete_BaseWebService_RequestListener(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    protected void finalize() {
      delete();
    }

    public void onRequestFinished(QliqWebError err) {
      // Calling this base version goes straight to the native implementation; err is passed as
      // both a pointer and an object.
      qxwebJNI.BaseWebService_RequestListener_onRequestFinished(swigCPtr, this, QliqWebError.getCPtr(err), err);
    }

    /**
     * Clears ownership first, so delete only drops the pointer and leaves the native object alive.
     */
    protected void swigDirectorDisconnect() {
      swigCMemOwn = false;
      delete();
    }

    /**
     * The flag and the native side are updated together, so Java and native code agree on who
     * frees the object.
     */
    public void swigReleaseOwnership() {
      swigCMemOwn = false;
      qxwebJNI.BaseWebService_RequestListener_change_ownership(this, swigCPtr, false);
    }

    public void swigTakeOwnership() {
      swigCMemOwn = true;
      qxwebJNI.BaseWebService_RequestListener_change_ownership(this, swigCPtr, true);
    }

    public RequestListener() {
      this(qxwebJNI.new_BaseWebService_RequestListener(), true);
      // Creates and owns the native listener, then links it back to this Java instance so native
      // callbacks reach Java overrides.
      qxwebJNI.BaseWebService_RequestListener_director_connect(this, swigCPtr, true, true);
    }

  }

}
