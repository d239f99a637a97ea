/*
 * Wraps a native contact record with an id, a public and private key, and a Type. Field access
 * goes through qxwebJNI getters and setters on the native address, and Type maps native integers
 * to five constants whose numbers are read from native code. Wrappers built by the public
 * constructors own and free their native object.
 */
package com.bravilin.qx.web;

public class SipContact {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected SipContact(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(SipContact obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Synchronized check-then-clear, so delete() and finalize() free an owned native contact at most
   * once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_SipContact(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  public String getPrivateKey() {
    return qxwebJNI.SipContact_privateKey_get(swigCPtr, this);
  }
  
  public String getPublicKey() {
    return qxwebJNI.SipContact_publicKey_get(swigCPtr, this);
  }
  
  public String getQliqId() {
    return qxwebJNI.SipContact_qliqId_get(swigCPtr, this);
  }
  
  /**
   * Throws IllegalArgumentException if the native type number matches no Type constant.
   */
  public Type getType() {
    return Type.swigToEnum(qxwebJNI.SipContact_type_get(swigCPtr, this));
  }
  
  public boolean isEmpty() {
    return qxwebJNI.SipContact_isEmpty(swigCPtr, this);
  }
  
  public void setPrivateKey(String value) {
    qxwebJNI.SipContact_privateKey_set(swigCPtr, this, value);
  }
  
  public void setPublicKey(String value) {
    qxwebJNI.SipContact_publicKey_set(swigCPtr, this, value);
  }
  
  public void setQliqId(String value) {
    qxwebJNI.SipContact_qliqId_set(swigCPtr, this, value);
  }
  
  /**
   * Only the constant's number is sent, so a null value throws NullPointerException before any
   * native call.
   */
  public void setType(Type value) {
    qxwebJNI.SipContact_type_set(swigCPtr, this, value.swigValue());
  }
  
  public SipContact() {
    this(qxwebJNI.new_SipContact__SWIG_0(), true);
  }
  
  /**
   * Creates an owned native contact with the given type, which must not be null.
   */
  public SipContact(Type type) {
    this(qxwebJNI.new_SipContact__SWIG_1(type.swigValue()), true);
  }
  
  /**
   * Each constant's number comes from a native getter, so the numbering is decided by native code,
   * not by declaration order.
   */
  public final static class Type {
    public final static Type Uknown = new Type("Uknown", qxwebJNI.SipContact_Type_Uknown_get());
    public final static Type User = new Type("User", qxwebJNI.SipContact_Type_User_get());
    public final static Type Group = new Type("Group", qxwebJNI.SipContact_Type_Group_get());
    public final static Type MultiParty = new Type("MultiParty", qxwebJNI.SipContact_Type_MultiParty_get());
    public final static Type Role = new Type("Role", qxwebJNI.SipContact_Type_Role_get());
    
    public final int swigValue() {
      return swigValue;
    }
    
    public String toString() {
      return swigName;
    }
    
    /**
     * The fast path works only when a constant's number equals its array position; any other
     * number is found by scanning all five, and an unknown one throws.
     */
    public static Type swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + Type.class + " with value " + swigValue);
    }
    
    private Type(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }
    
    /**
     * Used by every constant here, so the numbers are whatever native code reports; swigNext is
     * set to that number plus one.
     */
    private Type(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }
    
    private Type(String swigName, Type swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }
    
    /**
     * Array order matches declaration order; the swigToEnum fast path hits only for constants
     * whose native number equals their index.
     */
    private static Type[] swigValues = { Uknown, User, Group, MultiParty, Role };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

}
