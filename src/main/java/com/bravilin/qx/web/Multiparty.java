/*
 * Java handle to a native multiparty contact, a kind of SipContact with a name and a list of
 * participants. parseJson builds one from JSON text, contains checks whether a given qliqId is
 * among its participants, and getParticipants hands back the list as a
 * MultipartyParticipantVector. The nested Participant pairs a qliqId with a role. Every wrapper
 * created here by a public constructor or factory owns its native object, and delete or finalize
 * frees it.
 */
package com.bravilin.qx.web;

public class Multiparty extends SipContact {
  private transient long swigCPtr;

  protected Multiparty(long cPtr, boolean cMemoryOwn) {
    super(qxwebJNI.Multiparty_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Multiparty obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static Multiparty parseJson(String json) {
    // The result is marked owned, so deleting or collecting the returned object frees its native
    // memory.
    return new Multiparty(qxwebJNI.Multiparty_parseJson(json), true);
  }

  public boolean contains(String qliqId) {
    return qxwebJNI.Multiparty_contains(swigCPtr, this, qliqId);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_Multiparty(swigCPtr);
      }
      swigCPtr = 0;
    }
    // After clearing its own pointer, the SipContact part clears its own as well.
    super.delete();
  }

  public String displayName() {
    return qxwebJNI.Multiparty_displayName(swigCPtr, this);
  }

  protected void finalize() {
    delete();
  }

  public String getName() {
    return qxwebJNI.Multiparty_name_get(swigCPtr, this);
  }

  public MultipartyParticipantVector getParticipants() {
    // The vector is wrapped as owned, so its delete or finalize frees that native vector
    // independently of this contact.
    return new MultipartyParticipantVector(qxwebJNI.Multiparty_getParticipants(swigCPtr, this), true);
  }

  public boolean isEmpty() {
    return qxwebJNI.Multiparty_isEmpty(swigCPtr, this);
  }

  public void setName(String value) {
    qxwebJNI.Multiparty_name_set(swigCPtr, this, value);
  }

  /**
   * This nested Participant is a different type from com.bravilin.qx.web.Participant in the same
   * package.
   */
  public static class Participant {
    /**
     * Native address of this participant; 0 after delete.
     */
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;
    
    protected Participant(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }
    
    protected static long getCPtr(Participant obj) {
      // A null participant becomes address 0, so native calls receive a null pointer.
      return (obj == null) ? 0 : obj.swigCPtr;
    }
    
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          qxwebJNI.delete_Multiparty_Participant(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
    
    protected void finalize() {
      delete();
    }
    
    public String getQliqId() {
      return qxwebJNI.Multiparty_Participant_qliqId_get(swigCPtr, this);
    }
    
    public String getRole() {
      return qxwebJNI.Multiparty_Participant_role_get(swigCPtr, this);
    }
    
    public boolean isEmpty() {
      return qxwebJNI.Multiparty_Participant_isEmpty(swigCPtr, this);
    }
    
    public void setQliqId(String value) {
      qxwebJNI.Multiparty_Participant_qliqId_set(swigCPtr, this, value);
    }
    
    public void setRole(String value) {
      qxwebJNI.Multiparty_Participant_role_set(swigCPtr, this, value);
    }
    
    public Participant() {
      this(qxwebJNI.new_Multiparty_Participant__SWIG_0(), true);
    }
    
    /**
     * Each overload creates a separate owned native participant: empty, with qliqId and role, or
     * with qliqId only.
     */
    public Participant(String qliqId, String role) {
      this(qxwebJNI.new_Multiparty_Participant__SWIG_1(qliqId, role), true);
    }
    
    public Participant(String qliqId) {
      this(qxwebJNI.new_Multiparty_Participant__SWIG_2(qliqId), true);
    }
    
  }
  
  public Multiparty() {
    this(qxwebJNI.new_Multiparty__SWIG_0(), true);
  }
  
  public Multiparty(SipContact other) {
    // Builds a multiparty from any SipContact by passing its native address, or 0 when other is
    // null.
    this(qxwebJNI.new_Multiparty__SWIG_1(SipContact.getCPtr(other), other), true);
  }
  
}
