/*
 * Wraps a practitioner record behind a long handle. Each getter and setter passes swigCPtr and
 * this to qxwebJNI and keeps no value in Java. The public constructor creates and owns a new
 * record. delete releases an owned record once and zeroes the handle, and finalize calls delete
 * when the wrapper is collected.
 */
package com.bravilin.qx.web;

/**
 * Represents a user.
 * 
 * Practitioner represents a user (e.g. doctor, therapist)
 */
public class Practitioner {
  /**
   * True only when this wrapper must release the record in delete.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected Practitioner(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null Practitioner is passed on as handle 0.
   */
  protected static long getCPtr(Practitioner obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Synchronized and safe to repeat. Ownership is cleared before the release and the handle is
   * zeroed after it, so a later call from finalize finds 0 and does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_Practitioner(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public String getFirstName() {
    return qxwebJNI.Practitioner_firstName_get(swigCPtr, this);
  }

  public String getHl7Id() {
    return qxwebJNI.Practitioner_hl7Id_get(swigCPtr, this);
  }

  public long getId() {
    return qxwebJNI.Practitioner_id_get(swigCPtr, this);
  }

  public String getLastName() {
    return qxwebJNI.Practitioner_lastName_get(swigCPtr, this);
  }

  public String getMiddleName() {
    return qxwebJNI.Practitioner_middleName_get(swigCPtr, this);
  }

  public String getQliqId() {
    return qxwebJNI.Practitioner_qliqId_get(swigCPtr, this);
  }

  public String getUuid() {
    return qxwebJNI.Practitioner_uuid_get(swigCPtr, this);
  }

  public boolean isEmpty() {
    return qxwebJNI.Practitioner_isEmpty(swigCPtr, this);
  }

  public void setFirstName(String value) {
    qxwebJNI.Practitioner_firstName_set(swigCPtr, this, value);
  }

  public void setHl7Id(String value) {
    qxwebJNI.Practitioner_hl7Id_set(swigCPtr, this, value);
  }

  public void setId(long value) {
    qxwebJNI.Practitioner_id_set(swigCPtr, this, value);
  }

  public void setLastName(String value) {
    qxwebJNI.Practitioner_lastName_set(swigCPtr, this, value);
  }

  public void setMiddleName(String value) {
    qxwebJNI.Practitioner_middleName_set(swigCPtr, this, value);
  }

  public void setQliqId(String value) {
    qxwebJNI.Practitioner_qliqId_set(swigCPtr, this, value);
  }

  public void setUuid(String value) {
    qxwebJNI.Practitioner_uuid_set(swigCPtr, this, value);
  }

  public Practitioner() {
    this(qxwebJNI.new_Practitioner(), true);
  }

}
