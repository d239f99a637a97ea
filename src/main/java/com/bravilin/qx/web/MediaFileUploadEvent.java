/*
 * Wraps one native upload-event record whose address is kept in swigCPtr, so every getter and
 * setter forwards to qxwebJNI with that address and this object. The Type constants take their int
 * values from native code. A wrapper either owns the native record, when made by the public
 * constructor, or only borrows it, as with elements returned by a vector's get. delete frees an
 * owned record once and then zeroes the address. finalize calls delete as a fallback, so any call
 * made after delete passes address zero to the native side.
 */
package com.bravilin.qx.web;

public class MediaFileUploadEvent {
  /**
   * True when this wrapper must free the native record. It is cleared before the native delete so
   * that a repeated delete cannot free the record twice.
   */
  protected transient boolean swigCMemOwn;
  /**
   * Native address; zero means there is no record or it has already been released.
   */
  private transient long swigCPtr;

  protected MediaFileUploadEvent(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Lets the other wrappers in this package pass the native address on; a null wrapper maps to
   * address zero.
   */
  protected static long getCPtr(MediaFileUploadEvent obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Synchronized so that an explicit delete and finalize cannot both see a nonzero address and
   * free it. A borrowed wrapper only drops its address and leaves the record to its owner.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_MediaFileUploadEvent(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public int getDatabaseId() {
    return qxwebJNI.MediaFileUploadEvent_databaseId_get(swigCPtr, this);
  }

  public String getMessage() {
    return qxwebJNI.MediaFileUploadEvent_message_get(swigCPtr, this);
  }

  public Type getType() {
    // Maps the native int to its Type constant; an int with no matching constant makes swigToEnum
    // throw IllegalArgumentException.
    return Type.swigToEnum(qxwebJNI.MediaFileUploadEvent_type_get(swigCPtr, this));
  }

  public int getUploadDatabaseId() {
    return qxwebJNI.MediaFileUploadEvent_uploadDatabaseId_get(swigCPtr, this);
  }

  public boolean isEmpty() {
    return qxwebJNI.MediaFileUploadEvent_isEmpty(swigCPtr, this);
  }

  public void setDatabaseId(int value) {
    qxwebJNI.MediaFileUploadEvent_databaseId_set(swigCPtr, this, value);
  }

  public void setMessage(String value) {
    qxwebJNI.MediaFileUploadEvent_message_set(swigCPtr, this, value);
  }

  public void setType(Type value) {
    // A null value throws NullPointerException at swigValue before any native call is made.
    qxwebJNI.MediaFileUploadEvent_type_set(swigCPtr, this, value.swigValue());
  }

  public void setUploadDatabaseId(int value) {
    qxwebJNI.MediaFileUploadEvent_uploadDatabaseId_set(swigCPtr, this, value);
  }

  public String timestampToUiText() {
    return qxwebJNI.MediaFileUploadEvent_timestampToUiText(swigCPtr, this);
  }

  public String typeToString() {
    return qxwebJNI.MediaFileUploadEvent_typeToString__SWIG_0(swigCPtr, this);
  }

  /**
   * Static overload that computes the text natively from a type and a share type, without needing
   * an event instance.
   */
  public static String typeToString(Type type, MediaFileUpload.ShareType shareType) {
    return qxwebJNI.MediaFileUploadEvent_typeToString__SWIG_1(type.swigValue(), shareType.swigValue());
  }

  public static String typeToString(Type type) {
    return qxwebJNI.MediaFileUploadEvent_typeToString__SWIG_2(type.swigValue());
  }

  /**
   * Creates a fresh native record and owns it, so delete or finalize frees it.
   */
  public MediaFileUploadEvent() {
    this(qxwebJNI.new_MediaFileUploadEvent(), true);
  }

  /**
   * Typesafe enum whose constants read their int values from native code during class
   * initialisation, so the values follow the native definition rather than declaration order.
   */
  public static final class Type {
    public final static Type NoneType = new Type("NoneType", qxwebJNI.MediaFileUploadEvent_NoneType_get());
    public final static Type CreatedType = new Type("CreatedType", qxwebJNI.MediaFileUploadEvent_CreatedType_get());
    public final static Type SyncedType = new Type("SyncedType", qxwebJNI.MediaFileUploadEvent_SyncedType_get());
    public final static Type StartedType = new Type("StartedType", qxwebJNI.MediaFileUploadEvent_StartedType_get());
    public final static Type CloudFailedType = new Type("CloudFailedType", qxwebJNI.MediaFileUploadEvent_CloudFailedType_get());
    public final static Type CloudSucceededType = new Type("CloudSucceededType", qxwebJNI.MediaFileUploadEvent_CloudSucceededType_get());
    public final static Type QliqStorFailedType = new Type("QliqStorFailedType", qxwebJNI.MediaFileUploadEvent_QliqStorFailedType_get());
    public final static Type QliqStorSucceededType = new Type("QliqStorSucceededType", qxwebJNI.MediaFileUploadEvent_QliqStorSucceededType_get());
    public final static Type ThirdPartyFailedType = new Type("ThirdPartyFailedType", qxwebJNI.MediaFileUploadEvent_ThirdPartyFailedType_get());
    public final static Type ThirdPartySucceededType = new Type("ThirdPartySucceededType", qxwebJNI.MediaFileUploadEvent_ThirdPartySucceededType_get());

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * The fast path assumes the values run contiguously from zero. For example, value 3 checks
     * swigValues[3] and returns it if that constant's value is 3. Otherwise a linear scan runs,
     * and if nothing matches the method throws.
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
     * Also sets swigNext to one past this value, so a later name-only constructor would continue
     * numbering from here.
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
     * Static initialisers run in text order, so this table is filled after the constants exist and
     * holds them in declaration order.
     */
    private static Type[] swigValues = { NoneType, CreatedType, SyncedType, StartedType, CloudFailedType, CloudSucceededType, QliqStorFailedType, QliqStorSucceededType, ThirdPartyFailedType, ThirdPartySucceededType };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

}
