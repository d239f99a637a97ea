/*
 * Wraps a native web-service object that adds or removes a fax contact and reports the outcome
 * through a callback. Each Java object holds a native address in swigCPtr, and the ownership flag
 * it checks comes from BaseWebService. call hands the contact, the integer value of an Operation
 * and a ResultCallback to native code. delete frees native memory only while this object owns it,
 * then lets the base class clear its own state.
 */
package com.bravilin.qx.web;

public class ModifyFaxContactsWebService extends BaseWebService {
  private transient long swigCPtr;

  protected ModifyFaxContactsWebService(long cPtr, boolean cMemoryOwn) {
    // The base class gets the address converted to its own type, while this class keeps the
    // unconverted address for its own native calls.
    super(qxwebJNI.ModifyFaxContactsWebService_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ModifyFaxContactsWebService obj) {
    // A null wrapper maps to address 0, so native code receives a null pointer instead of Java
    // throwing.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void call(FaxContact contact, Operation operation, ResultCallback callback) {
    // operation must not be null, because swigValue() is called on it before the native call.
    qxwebJNI.ModifyFaxContactsWebService_call(swigCPtr, this, FaxContact.getCPtr(contact), contact, operation.swigValue(), ResultCallback.getCPtr(callback), callback);
  }

  public synchronized void delete() {
    // delete can be called more than once: after the first call swigCPtr is 0 and the native free
    // is skipped. The flag is cleared before the free, so finalize cannot free the same memory a
    // second time.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_ModifyFaxContactsWebService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Each constant takes the next number from swigNext, so Add is 0 and Remove is 1; these integers
   * are what native code receives.
   */
  public final static class Operation {
    public final static Operation Add = new Operation("Add");
    public final static Operation Remove = new Operation("Remove");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    public static Operation swigToEnum(int swigValue) {
      // The fast path works when a constant's value equals its array index; otherwise a linear
      // search runs, and a value with no match, such as 2, throws IllegalArgumentException.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + Operation.class + " with value " + swigValue);
    }

    private Operation(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private Operation(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      // An explicit value moves swigNext on, so a constant declared after this one would be
      // numbered from value + 1.
      swigNext = swigValue+1;
    }

    private Operation(String swigName, Operation swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private final int swigValue;
    private final String swigName;
    /**
     * Static fields initialize in textual order, so Add and Remove are built while swigNext still
     * holds its default 0; the explicit = 0 below runs only after them.
     */
    private static Operation[] swigValues = { Add, Remove };
    private static int swigNext = 0;
  }

  /**
   * Frees the native object when the wrapper is collected, if delete was not called first.
   */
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
    
    protected static long getCPtr(ResultCallback obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }
    
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          qxwebJNI.delete_ModifyFaxContactsWebService_ResultCallback(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
    
    protected void finalize() {
      delete();
    }
    
    public void run(QliqWebError error) {
      qxwebJNI.ModifyFaxContactsWebService_ResultCallback_run(swigCPtr, this, QliqWebError.getCPtr(error), error);
    }
    
    /**
     * Ownership is dropped first, so the delete that follows only clears the pointer and frees no
     * native memory.
     */
    protected void swigDirectorDisconnect() {
      swigCMemOwn = false;
      delete();
    }
    
    public void swigReleaseOwnership() {
      swigCMemOwn = false;
      // The native side is told about the change as well, so Java and native code agree on who
      // frees the callback.
      qxwebJNI.ModifyFaxContactsWebService_ResultCallback_change_ownership(this, swigCPtr, false);
    }
    
    public void swigTakeOwnership() {
      swigCMemOwn = true;
      qxwebJNI.ModifyFaxContactsWebService_ResultCallback_change_ownership(this, swigCPtr, true);
    }
    
    public ResultCallback() {
      this(qxwebJNI.new_ModifyFaxContactsWebService_ResultCallback(), true);
      // Links the newly created native callback back to this Java object, passing this as the
      // object native code should use.
      qxwebJNI.ModifyFaxContactsWebService_ResultCallback_director_connect(this, swigCPtr, true, true);
    }
  }
  
  public ModifyFaxContactsWebService(WebClient client) {
    // The client's native address and the client object are both passed so the service is built
    // around that client.
    this(qxwebJNI.new_ModifyFaxContactsWebService__SWIG_0(WebClient.getCPtr(client), client), true);
  }
  
  public ModifyFaxContactsWebService() {
    this(qxwebJNI.new_ModifyFaxContactsWebService__SWIG_1(), true);
  }
  
}
