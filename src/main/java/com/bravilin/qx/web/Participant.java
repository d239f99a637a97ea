/*
 * Java handle to a native participant record holding a doctor (a Practitioner), a Type and free
 * text. Getters and setters each forward to the matching native field with this object's address.
 * Type turns between the Java constants and the integers native code stores, numbered 0 to 5 in
 * declaration order. This class is unrelated to Multiparty.Participant.
 */
package com.bravilin.qx.web;

public class Participant {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Participant(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Participant obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_Participant(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public Practitioner getDoctor() {
    long cPtr = qxwebJNI.Participant_doctor_get(swigCPtr, this);
    // A 0 address becomes null; otherwise the Practitioner is not owned, so deleting it frees
    // nothing in this record.
    return (cPtr == 0) ? null : new Practitioner(cPtr, false);
  }

  public Type getType() {
    // The stored integer is mapped back to a constant; a value outside 0 to 5 throws
    // IllegalArgumentException.
    return Type.swigToEnum(qxwebJNI.Participant_type_get(swigCPtr, this));
  }

  public String getTypeText() {
    return qxwebJNI.Participant_typeText_get(swigCPtr, this);
  }

  public boolean isEmpty() {
    return qxwebJNI.Participant_isEmpty(swigCPtr, this);
  }

  public void setDoctor(Practitioner value) {
    // A null doctor is sent as address 0.
    qxwebJNI.Participant_doctor_set(swigCPtr, this, Practitioner.getCPtr(value), value);
  }

  public void setType(Type value) {
    // value must not be null, since swigValue() is called on it.
    qxwebJNI.Participant_type_set(swigCPtr, this, value.swigValue());
  }

  public void setTypeText(String value) {
    qxwebJNI.Participant_typeText_set(swigCPtr, this, value);
  }

  public final static class Type {
    /**
     * Unknown is 0, AdmittingDoctor 1, AttendingDoctor 2, ConsultingDoctor 3, ReferringDoctor 4
     * and TypeCount 5.
     */
    public final static Type Unknown = new Type("Unknown");
    public final static Type AdmittingDoctor = new Type("AdmittingDoctor");
    public final static Type AttendingDoctor = new Type("AttendingDoctor");
    public final static Type ConsultingDoctor = new Type("ConsultingDoctor");
    public final static Type ReferringDoctor = new Type("ReferringDoctor");
    public final static Type TypeCount = new Type("TypeCount");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    public static Type swigToEnum(int swigValue) {
      // For these six values, index and value match, so the direct lookup succeeds without the
      // search.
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

    private final int swigValue;
    private final String swigName;
    private static Type[] swigValues = { Unknown, AdmittingDoctor, AttendingDoctor, ConsultingDoctor, ReferringDoctor, TypeCount };
    private static int swigNext = 0;
  }

  public Participant() {
    this(qxwebJNI.new_Participant(), true);
  }

}
