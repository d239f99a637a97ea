/*
 * Wraps a patient record held behind a long handle. Every accessor and helper passes swigCPtr
 * together with this to a static qxwebJNI call and returns or forwards the result, so the Java
 * object keeps no field values of its own. Objects come either from the public constructor, which
 * creates and owns a new record, or from the protected constructor, which other wrappers such as
 * PatientVector use and which may only borrow the record. delete releases an owned record once and
 * zeroes the handle. finalize calls delete again at collection, where the zero handle makes that
 * call do nothing.
 */
package com.bravilin.qx.web;

/**
 * Represents a patient.
 * 
 * Patient represents a patient.
 */
public class Patient {
  /**
   * When true, delete asks qxwebJNI to release the record. A wrapper made with false, such as an
   * element read through PatientVector.get, only drops its handle.
   */
  protected transient boolean swigCMemOwn;
  /**
   * Passed as the first argument of every qxwebJNI call and set to 0 by delete, so the object must
   * not be used after it is deleted.
   */
  private transient long swigCPtr;

  /**
   * Adopts an existing handle, and cMemoryOwn decides whether this wrapper is responsible for
   * releasing it.
   */
  protected Patient(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Lets other wrappers in the package hand a Patient to qxwebJNI. A null Patient becomes handle
   * 0.
   */
  protected static long getCPtr(Patient obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * 
   * Returns patient age.
   */
  public int age() {
    return qxwebJNI.Patient_age(swigCPtr, this);
  }

  /**
   * Synchronized so that an explicit call and the finalizer cannot both see a non-zero handle and
   * release the record twice. Ownership is cleared before the release call and the handle is
   * zeroed afterwards. For example, a first call on an owned record releases it and sets swigCPtr
   * to 0, and a second call finds 0 and returns at once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_Patient(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String demographicsText() {
    return qxwebJNI.Patient_demographicsText(swigCPtr, this);
  }

  public String displayName() {
    return qxwebJNI.Patient_displayName(swigCPtr, this);
  }

  /**
   * Runs delete when the collector reclaims the wrapper, which covers records the caller never
   * deleted.
   */
  protected void finalize() {
    delete();
  }

  public String fullName() {
    return qxwebJNI.Patient_fullName(swigCPtr, this);
  }

  /**
   * Every getter and setter from here to setUuid has the same shape. Each reads or writes one
   * field of the record by handle through qxwebJNI, and nothing is cached on the Java side.
   */
  public String getAddress() {
    return qxwebJNI.Patient_address_get(swigCPtr, this);
  }

  public String getAlternatePatientId() {
    return qxwebJNI.Patient_alternatePatientId_get(swigCPtr, this);
  }

  public String getDateOfBirth() {
    return qxwebJNI.Patient_dateOfBirth_get(swigCPtr, this);
  }

  public String getDateOfDeath() {
    return qxwebJNI.Patient_dateOfDeath_get(swigCPtr, this);
  }

  public boolean getDeceased() {
    return qxwebJNI.Patient_deceased_get(swigCPtr, this);
  }

  public String getDriversLicenseNumber() {
    return qxwebJNI.Patient_driversLicenseNumber_get(swigCPtr, this);
  }

  public String getEmail() {
    return qxwebJNI.Patient_email_get(swigCPtr, this);
  }

  public String getFirstName() {
    return qxwebJNI.Patient_firstName_get(swigCPtr, this);
  }

  public Gender getGender() {
    // The field crosses qxwebJNI as an int, and Gender.swigToEnum maps it back to an enum
    // constant.
    return Gender.swigToEnum(qxwebJNI.Patient_gender_get(swigCPtr, this));
  }

  public String getHl7Id() {
    return qxwebJNI.Patient_hl7Id_get(swigCPtr, this);
  }

  public String getHl7RawPid() {
    return qxwebJNI.Patient_hl7RawPid_get(swigCPtr, this);
  }

  public long getId() {
    return qxwebJNI.Patient_id_get(swigCPtr, this);
  }

  public String getInsurance() {
    return qxwebJNI.Patient_insurance_get(swigCPtr, this);
  }

  public String getLanguage() {
    return qxwebJNI.Patient_language_get(swigCPtr, this);
  }

  public String getLastName() {
    return qxwebJNI.Patient_lastName_get(swigCPtr, this);
  }

  public String getLastUpdateReason() {
    return qxwebJNI.Patient_lastUpdateReason_get(swigCPtr, this);
  }

  public String getMaritalStatus() {
    return qxwebJNI.Patient_maritalStatus_get(swigCPtr, this);
  }

  public String getMasterPatientIndex() {
    return qxwebJNI.Patient_masterPatientIndex_get(swigCPtr, this);
  }

  public String getMedicalRecordNumber() {
    return qxwebJNI.Patient_medicalRecordNumber_get(swigCPtr, this);
  }

  public String getMiddleName() {
    return qxwebJNI.Patient_middleName_get(swigCPtr, this);
  }

  public String getNationality() {
    return qxwebJNI.Patient_nationality_get(swigCPtr, this);
  }

  public String getPatientAccountNumber() {
    return qxwebJNI.Patient_patientAccountNumber_get(swigCPtr, this);
  }

  public String getPhoneHome() {
    return qxwebJNI.Patient_phoneHome_get(swigCPtr, this);
  }

  public String getPhoneWork() {
    return qxwebJNI.Patient_phoneWork_get(swigCPtr, this);
  }

  public Attachment getPhoto() {
    // A zero handle yields null. Otherwise the Attachment is built with ownership false, so its
    // delete only drops the handle and never asks qxwebJNI to release the photo.
    long cPtr = qxwebJNI.Patient_photo_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Attachment(cPtr, false);
  }

  public String getRace() {
    return qxwebJNI.Patient_race_get(swigCPtr, this);
  }

  public String getSocialSecurityNumber() {
    return qxwebJNI.Patient_socialSecurityNumber_get(swigCPtr, this);
  }

  public String getUuid() {
    return qxwebJNI.Patient_uuid_get(swigCPtr, this);
  }

  public boolean isEmpty() {
    return qxwebJNI.Patient_isEmpty(swigCPtr, this);
  }

  public void setAddress(String value) {
    qxwebJNI.Patient_address_set(swigCPtr, this, value);
  }

  public void setAlternatePatientId(String value) {
    qxwebJNI.Patient_alternatePatientId_set(swigCPtr, this, value);
  }

  public void setDateOfBirth(String value) {
    qxwebJNI.Patient_dateOfBirth_set(swigCPtr, this, value);
  }

  public void setDateOfDeath(String value) {
    qxwebJNI.Patient_dateOfDeath_set(swigCPtr, this, value);
  }

  public void setDeceased(boolean value) {
    qxwebJNI.Patient_deceased_set(swigCPtr, this, value);
  }

  public void setDriversLicenseNumber(String value) {
    qxwebJNI.Patient_driversLicenseNumber_set(swigCPtr, this, value);
  }

  public void setEmail(String value) {
    qxwebJNI.Patient_email_set(swigCPtr, this, value);
  }

  public void setFirstName(String value) {
    qxwebJNI.Patient_firstName_set(swigCPtr, this, value);
  }

  public void setGender(Gender value) {
    // The enum is sent as its int swigValue, so a null Gender throws NullPointerException before
    // qxwebJNI is reached.
    qxwebJNI.Patient_gender_set(swigCPtr, this, value.swigValue());
  }

  public void setHl7Id(String value) {
    qxwebJNI.Patient_hl7Id_set(swigCPtr, this, value);
  }

  public void setHl7RawPid(String value) {
    qxwebJNI.Patient_hl7RawPid_set(swigCPtr, this, value);
  }

  public void setId(long value) {
    qxwebJNI.Patient_id_set(swigCPtr, this, value);
  }

  public void setInsurance(String value) {
    qxwebJNI.Patient_insurance_set(swigCPtr, this, value);
  }

  public void setLanguage(String value) {
    qxwebJNI.Patient_language_set(swigCPtr, this, value);
  }

  public void setLastName(String value) {
    qxwebJNI.Patient_lastName_set(swigCPtr, this, value);
  }

  public void setLastUpdateReason(String value) {
    qxwebJNI.Patient_lastUpdateReason_set(swigCPtr, this, value);
  }

  public void setMaritalStatus(String value) {
    qxwebJNI.Patient_maritalStatus_set(swigCPtr, this, value);
  }

  public void setMasterPatientIndex(String value) {
    qxwebJNI.Patient_masterPatientIndex_set(swigCPtr, this, value);
  }

  public void setMedicalRecordNumber(String value) {
    qxwebJNI.Patient_medicalRecordNumber_set(swigCPtr, this, value);
  }

  public void setMiddleName(String value) {
    qxwebJNI.Patient_middleName_set(swigCPtr, this, value);
  }

  public void setNationality(String value) {
    qxwebJNI.Patient_nationality_set(swigCPtr, this, value);
  }

  public void setPatientAccountNumber(String value) {
    qxwebJNI.Patient_patientAccountNumber_set(swigCPtr, this, value);
  }

  public void setPhoneHome(String value) {
    qxwebJNI.Patient_phoneHome_set(swigCPtr, this, value);
  }

  public void setPhoneWork(String value) {
    qxwebJNI.Patient_phoneWork_set(swigCPtr, this, value);
  }

  public void setPhoto(Attachment value) {
    // Passes the handle obtained from Attachment.getCPtr together with the Attachment object
    // itself.
    qxwebJNI.Patient_photo_set(swigCPtr, this, Attachment.getCPtr(value), value);
  }

  public void setRace(String value) {
    qxwebJNI.Patient_race_set(swigCPtr, this, value);
  }

  public void setSocialSecurityNumber(String value) {
    qxwebJNI.Patient_socialSecurityNumber_set(swigCPtr, this, value);
  }

  public void setUuid(String value) {
    qxwebJNI.Patient_uuid_set(swigCPtr, this, value);
  }

  /**
   * 
   * Generates log string for patient.
   */
  public String toLogString() {
    return qxwebJNI.Patient_toLogString(swigCPtr, this);
  }

  /**
   * Creates a fresh record through qxwebJNI and owns it, so delete or finalize releases it.
   */
  public Patient() {
    this(qxwebJNI.new_Patient(), true);
  }

}
