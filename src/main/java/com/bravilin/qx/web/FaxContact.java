/*
 * Wraps a native fax contact record: every getter and setter forwards the stored native address to
 * qxwebJNI, so values live only in native memory. Besides the plain fields, isEmpty and
 * toMultiLineString are computed by native code. delete or finalize frees the record only when
 * this wrapper owns it, as instances from the public constructor do.
 */
package com.bravilin.qx.web;

public class FaxContact {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected FaxContact(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(FaxContact obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Synchronized and guarded by the zeroed address, so repeated or concurrent calls free the
   * native object at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_FaxContact(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public String getContactName() {
    return qxwebJNI.FaxContact_contactName_get(swigCPtr, this);
  }

  public int getDatabaseId() {
    return qxwebJNI.FaxContact_databaseId_get(swigCPtr, this);
  }

  public String getFaxNumber() {
    return qxwebJNI.FaxContact_faxNumber_get(swigCPtr, this);
  }

  public String getGroupQliqId() {
    return qxwebJNI.FaxContact_groupQliqId_get(swigCPtr, this);
  }

  public boolean getIsCreatedByUser() {
    return qxwebJNI.FaxContact_isCreatedByUser_get(swigCPtr, this);
  }

  public String getOrganization() {
    return qxwebJNI.FaxContact_organization_get(swigCPtr, this);
  }

  public String getUuid() {
    return qxwebJNI.FaxContact_uuid_get(swigCPtr, this);
  }

  public String getVoiceNumber() {
    return qxwebJNI.FaxContact_voiceNumber_get(swigCPtr, this);
  }

  /**
   * Answered entirely by native code; no Java field is consulted.
   */
  public boolean isEmpty() {
    return qxwebJNI.FaxContact_isEmpty(swigCPtr, this);
  }

  public void setContactName(String value) {
    qxwebJNI.FaxContact_contactName_set(swigCPtr, this, value);
  }

  public void setDatabaseId(int value) {
    qxwebJNI.FaxContact_databaseId_set(swigCPtr, this, value);
  }

  public void setFaxNumber(String value) {
    qxwebJNI.FaxContact_faxNumber_set(swigCPtr, this, value);
  }

  public void setGroupQliqId(String value) {
    qxwebJNI.FaxContact_groupQliqId_set(swigCPtr, this, value);
  }

  public void setIsCreatedByUser(boolean value) {
    qxwebJNI.FaxContact_isCreatedByUser_set(swigCPtr, this, value);
  }

  public void setOrganization(String value) {
    qxwebJNI.FaxContact_organization_set(swigCPtr, this, value);
  }

  public void setUuid(String value) {
    qxwebJNI.FaxContact_uuid_set(swigCPtr, this, value);
  }

  public void setVoiceNumber(String value) {
    qxwebJNI.FaxContact_voiceNumber_set(swigCPtr, this, value);
  }

  /**
   * The text is built by native code and passed back as a Java String.
   */
  public String toMultiLineString() {
    return qxwebJNI.FaxContact_toMultiLineString(swigCPtr, this);
  }

  public FaxContact() {
    // Creates a native record and takes ownership of it, so this instance's delete frees it.
    this(qxwebJNI.new_FaxContact(), true);
  }
}
