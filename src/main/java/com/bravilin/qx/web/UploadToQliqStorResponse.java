/*
 * Wraps an upload response held behind a long handle and defines UploaderErrorCode, a class-based
 * enum whose constants read their integer values from qxwebJNI during class initialization.
 * swigValue and toString return a constant's integer and name, and swigToEnum maps an integer back
 * to its constant. delete on the response releases the underlying object at most once, and only
 * when owned.
 */
package com.bravilin.qx.web;

public class UploadToQliqStorResponse {
  private transient long swigCPtr;

  protected transient boolean swigCMemOwn;

  protected UploadToQliqStorResponse(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  protected static long getCPtr(UploadToQliqStorResponse obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_UploadToQliqStorResponse(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Static fields initialize in textual order: the six constants first, then swigValues, which
   * therefore holds all six as non-null, and then swigNext, which is reset to 0 after the
   * constants have set it.
   */
  public static final class UploaderErrorCode {
    public final static UploaderErrorCode SuccessUploaderErrorCode = new UploaderErrorCode("SuccessUploaderErrorCode", qxwebJNI.UploadToQliqStorResponse_SuccessUploaderErrorCode_get());

    public final static UploaderErrorCode BadRequestUploaderErrorCode = new UploaderErrorCode("BadRequestUploaderErrorCode", qxwebJNI.UploadToQliqStorResponse_BadRequestUploaderErrorCode_get());

    public final static UploaderErrorCode WrongKeyUploaderErrorCode = new UploaderErrorCode("WrongKeyUploaderErrorCode", qxwebJNI.UploadToQliqStorResponse_WrongKeyUploaderErrorCode_get());

    public final static UploaderErrorCode CorruptedUploadUploaderErrorCode = new UploaderErrorCode("CorruptedUploadUploaderErrorCode", qxwebJNI.UploadToQliqStorResponse_CorruptedUploadUploaderErrorCode_get());

    public final static UploaderErrorCode DecryptionFailedUploaderErrorCode = new UploaderErrorCode("DecryptionFailedUploaderErrorCode", qxwebJNI.UploadToQliqStorResponse_DecryptionFailedUploaderErrorCode_get());

    public final static UploaderErrorCode ThirdPartyFailureErrorCode = new UploaderErrorCode("ThirdPartyFailureErrorCode", qxwebJNI.UploadToQliqStorResponse_ThirdPartyFailureErrorCode_get());

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * The fast path treats the value as an index and accepts it only if the constant there has
     * that value; if the values were 0 to 5, swigToEnum(3) would return swigValues[3] directly.
     * Negative or mismatched values fall through to a linear scan, and a value that matches no
     * constant throws IllegalArgumentException.
     */
    public static UploaderErrorCode swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + UploaderErrorCode.class + " with value " + swigValue);
    }

    /**
     * Takes the next number from swigNext, one past the last value assigned.
     */
    private UploaderErrorCode(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private UploaderErrorCode(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    /**
     * Copies another constant's value, which makes an alias, and continues numbering after it.
     */
    private UploaderErrorCode(String swigName, UploaderErrorCode swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private static UploaderErrorCode[] swigValues = { SuccessUploaderErrorCode, BadRequestUploaderErrorCode, WrongKeyUploaderErrorCode, CorruptedUploadUploaderErrorCode, DecryptionFailedUploaderErrorCode, ThirdPartyFailureErrorCode };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  public UploadToQliqStorResponse() {
    this(qxwebJNI.new_UploadToQliqStorResponse(), true);
  }

}
