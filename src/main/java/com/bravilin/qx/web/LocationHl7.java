/*
 * Wraps a native location record with six text fields: bed, building, facility, floor, point of
 * care and room. Each getter and setter is a qxwebJNI call on the native pointer this object
 * holds. When swigCMemOwn is true the wrapper owns the native object, and delete or finalization
 * frees it once and then zeroes the pointer.
 */
package com.bravilin.qx.web;

public class LocationHl7 {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * cMemoryOwn decides whether delete frees the native object; the public no-argument constructor
   * passes true.
   */
  protected LocationHl7(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, so callers can pass null through as pointer 0.
   */
  protected static long getCPtr(LocationHl7 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * A second call does nothing because the pointer is already 0. A wrapper that does not own the
   * object only drops its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_LocationHl7(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public String getBed() {
    return qxwebJNI.LocationHl7_bed_get(swigCPtr, this);
  }

  public String getBuilding() {
    return qxwebJNI.LocationHl7_building_get(swigCPtr, this);
  }

  public String getFacility() {
    return qxwebJNI.LocationHl7_facility_get(swigCPtr, this);
  }

  public String getFloor() {
    return qxwebJNI.LocationHl7_floor_get(swigCPtr, this);
  }

  public String getPointOfCare() {
    return qxwebJNI.LocationHl7_pointOfCare_get(swigCPtr, this);
  }

  public String getRoom() {
    return qxwebJNI.LocationHl7_room_get(swigCPtr, this);
  }

  public boolean isEmpty() {
    return qxwebJNI.LocationHl7_isEmpty(swigCPtr, this);
  }

  public void setBed(String value) {
    qxwebJNI.LocationHl7_bed_set(swigCPtr, this, value);
  }

  public void setBuilding(String value) {
    qxwebJNI.LocationHl7_building_set(swigCPtr, this, value);
  }

  public void setFacility(String value) {
    qxwebJNI.LocationHl7_facility_set(swigCPtr, this, value);
  }

  public void setFloor(String value) {
    qxwebJNI.LocationHl7_floor_set(swigCPtr, this, value);
  }

  public void setPointOfCare(String value) {
    qxwebJNI.LocationHl7_pointOfCare_set(swigCPtr, this, value);
  }

  public void setRoom(String value) {
    qxwebJNI.LocationHl7_room_set(swigCPtr, this, value);
  }

  public String singleLineString() {
    return qxwebJNI.LocationHl7_singleLineString(swigCPtr, this);
  }

  /**
   * Creates a new native record and takes ownership of it.
   */
  public LocationHl7() {
    this(qxwebJNI.new_LocationHl7(), true);
  }

}
