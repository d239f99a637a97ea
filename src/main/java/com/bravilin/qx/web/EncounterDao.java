/*
 * Looks up an encounter by uuid in native code; the class itself carries only the usual native
 * address and ownership state.
 */
package com.bravilin.qx.web;

public class EncounterDao {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected EncounterDao(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(EncounterDao obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static Encounter selectOneByUuid(String uuid) {
    // The result is always a non-null wrapper that owns the native Encounter, so its delete or
    // finalize frees it.
    return new Encounter(qxwebJNI.EncounterDao_selectOneByUuid(uuid), true);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_EncounterDao(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public EncounterDao() {
    this(qxwebJNI.new_EncounterDao(), true);
  }
}
