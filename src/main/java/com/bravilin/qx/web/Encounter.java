/*
 * Wraps a native encounter record. The Java object keeps only the native address and an ownership
 * flag, and each accessor reads or writes the matching native field through qxwebJNI. The location
 * and patient come back as fresh wrappers that do not own their native memory, and setters hand
 * native code both the address and the Java object. Status constants take their ints from native
 * code, while getStatus and setStatus carry the raw int, so conversion goes through
 * Status.swigToEnum.
 */
package com.bravilin.qx.web;

public class Encounter {
  /**
   * delete clears this before the native free, so the free happens once. It is false for wrappers
   * that only borrow an address.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected Encounter(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Encounter obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Synchronized so two threads calling delete cannot both pass the ownership check and free the
   * native object twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_Encounter(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public String getAlternateVisitId() {
    return qxwebJNI.Encounter_alternateVisitId_get(swigCPtr, this);
  }

  public long getId() {
    return qxwebJNI.Encounter_id_get(swigCPtr, this);
  }

  public String getLastUpdateReason() {
    return qxwebJNI.Encounter_lastUpdateReason_get(swigCPtr, this);
  }

  public LocationHl7 getLocation() {
    // An address of 0 becomes null. Otherwise the wrapper is built with ownership false, so
    // deleting or finalizing it never frees the native location.
    long cPtr = qxwebJNI.Encounter_location_get(swigCPtr, this);
    return (cPtr == 0) ? null : new LocationHl7(cPtr, false);
  }

  public Patient getPatient() {
    // Same rule as getLocation: null for address 0, and the returned Patient never frees its
    // native object.
    long cPtr = qxwebJNI.Encounter_patient_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Patient(cPtr, false);
  }

  public String getPeriodEnd() {
    return qxwebJNI.Encounter_periodEnd_get(swigCPtr, this);
  }

  public String getPeriodStart() {
    return qxwebJNI.Encounter_periodStart_get(swigCPtr, this);
  }

  public String getPreadmitNumber() {
    return qxwebJNI.Encounter_preadmitNumber_get(swigCPtr, this);
  }

  public String getRawJson() {
    return qxwebJNI.Encounter_rawJson_get(swigCPtr, this);
  }

  /**
   * Returns the raw int. Status.swigToEnum turns it into a constant and throws
   * IllegalArgumentException when no constant has that value.
   */
  public int getStatus() {
    return qxwebJNI.Encounter_status_get(swigCPtr, this);
  }

  public String getUuid() {
    return qxwebJNI.Encounter_uuid_get(swigCPtr, this);
  }

  public String getVisitNumber() {
    return qxwebJNI.Encounter_visitNumber_get(swigCPtr, this);
  }

  public boolean isEmpty() {
    return qxwebJNI.Encounter_isEmpty(swigCPtr, this);
  }

  public void setAlternateVisitId(String value) {
    qxwebJNI.Encounter_alternateVisitId_set(swigCPtr, this, value);
  }

  public void setId(long value) {
    qxwebJNI.Encounter_id_set(swigCPtr, this, value);
  }

  public void setLastUpdateReason(String value) {
    qxwebJNI.Encounter_lastUpdateReason_set(swigCPtr, this, value);
  }

  public void setLocation(LocationHl7 value) {
    qxwebJNI.Encounter_location_set(swigCPtr, this, LocationHl7.getCPtr(value), value);
  }

  public void setPatient(Patient value) {
    qxwebJNI.Encounter_patient_set(swigCPtr, this, Patient.getCPtr(value), value);
  }

  public void setPeriodEnd(String value) {
    qxwebJNI.Encounter_periodEnd_set(swigCPtr, this, value);
  }

  public void setPeriodStart(String value) {
    qxwebJNI.Encounter_periodStart_set(swigCPtr, this, value);
  }

  public void setPreadmitNumber(String value) {
    qxwebJNI.Encounter_preadmitNumber_set(swigCPtr, this, value);
  }

  public void setRawJson(String value) {
    qxwebJNI.Encounter_rawJson_set(swigCPtr, this, value);
  }

  public void setStatus(int value) {
    qxwebJNI.Encounter_status_set(swigCPtr, this, value);
  }

  public void setUuid(String value) {
    qxwebJNI.Encounter_uuid_set(swigCPtr, this, value);
  }

  public void setVisitNumber(String value) {
    qxwebJNI.Encounter_visitNumber_set(swigCPtr, this, value);
  }

  public String summaryTextForRecentsList() {
    return qxwebJNI.Encounter_summaryTextForRecentsList(swigCPtr, this);
  }

  public Encounter() {
    this(qxwebJNI.new_Encounter(), true);
  }

public final static class Status {
    /**
     * Each constant reads its int from native code when the class is initialized, so the numbers
     * are not fixed in Java. The two-argument constructor also sets swigNext to the value plus
     * one.
     */
    public final static Status UnknownStatus = new Status("UnknownStatus", qxwebJNI.Encounter_UnknownStatus_get());
    public final static Status PlannedStatus = new Status("PlannedStatus", qxwebJNI.Encounter_PlannedStatus_get());
    public final static Status ArrivedStatus = new Status("ArrivedStatus", qxwebJNI.Encounter_ArrivedStatus_get());
    public final static Status InProgressStatus = new Status("InProgressStatus", qxwebJNI.Encounter_InProgressStatus_get());
    public final static Status OnLeaveStatus = new Status("OnLeaveStatus", qxwebJNI.Encounter_OnLeaveStatus_get());
    public final static Status FinishedStatus = new Status("FinishedStatus", qxwebJNI.Encounter_FinishedStatus_get());
    public final static Status CancelledStatus = new Status("CancelledStatus", qxwebJNI.Encounter_CancelledStatus_get());

    public final int swigValue() {
      return swigValue;
    }

    @Override
    public String toString() {
      return swigName;
    }

    public static Status swigToEnum(int swigValue) {
      // The index shortcut hits only when a native value equals its position in swigValues.
      // Otherwise the loop compares each constant, and an unknown value throws.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + Status.class + " with value " + swigValue);
    }

    private Status(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private Status(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private Status(String swigName, Status swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * This order must match the declaration order above for the index shortcut to apply when the
     * native values run consecutively from 0.
     */
    private static Status[] swigValues = { UnknownStatus, PlannedStatus, ArrivedStatus, InProgressStatus, OnLeaveStatus, FinishedStatus, CancelledStatus };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

}
