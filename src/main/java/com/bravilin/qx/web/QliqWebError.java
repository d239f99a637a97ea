package com.bravilin.qx.web;

/**
 * A simple structure to store information about web service error.
 *
 */
public class QliqWebError {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected QliqWebError(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(QliqWebError obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_QliqWebError(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public int getCode() {
    return qxwebJNI.QliqWebError_code_get(swigCPtr, this);
  }

  public void setCode(int value) {
    qxwebJNI.QliqWebError_code_set(swigCPtr, this, value);
  }

  public int getNetworkErrorOrHttpStatus() {
    return qxwebJNI.QliqWebError_networkErrorOrHttpStatus_get(swigCPtr, this);
  }

  public void setNetworkErrorOrHttpStatus(int value) {
    qxwebJNI.QliqWebError_networkErrorOrHttpStatus_set(swigCPtr, this, value);
  }

  public String getMessage() {
    return qxwebJNI.QliqWebError_message_get(swigCPtr, this);
  }

  public void setMessage(String value) {
    qxwebJNI.QliqWebError_message_set(swigCPtr, this, value);
  }

  public int networkError() {
    return qxwebJNI.QliqWebError_networkError(swigCPtr, this);
  }

  public int httpStatus() {
    return qxwebJNI.QliqWebError_httpStatus(swigCPtr, this);
  }

  public int jsonError() {
    return qxwebJNI.QliqWebError_jsonError(swigCPtr, this);
  }

  public static QliqWebError applicationError(String message) {
    return new QliqWebError(qxwebJNI.QliqWebError_applicationError(message), true);
  }

  public static QliqWebError fromMessage(String message) {
    return new QliqWebError(qxwebJNI.QliqWebError_fromMessage(message), true);
  }

  public void setHttpStatus(int status) {
    qxwebJNI.QliqWebError_setHttpStatus(swigCPtr, this, status);
  }

  public void setNetworkError(int error) {
    qxwebJNI.QliqWebError_setNetworkError(swigCPtr, this, error);
  }

  public boolean isError() {
    return qxwebJNI.QliqWebError_isError(swigCPtr, this);
  }

  public String toString() {
  return qxwebJNI.QliqWebError_toString(swigCPtr, this);
  }

  public QliqWebError(int networkErrorOrHttpStatus) {
    this(qxwebJNI.new_QliqWebError__SWIG_0(networkErrorOrHttpStatus), true);
  }

  public QliqWebError() {
    this(qxwebJNI.new_QliqWebError__SWIG_1(), true);
  }

  public QliqWebError(int code, String message) {
    this(qxwebJNI.new_QliqWebError__SWIG_2(code, message), true);
  }

  public QliqWebError(String message, QliqWebError reasonError) {
    this(qxwebJNI.new_QliqWebError__SWIG_3(message, QliqWebError.getCPtr(reasonError), reasonError), true);
  }

  public final static class CustomErrorCode {
    public final static CustomErrorCode ApplicationError = new CustomErrorCode("ApplicationError", qxwebJNI.QliqWebError_ApplicationError_get());
    public final static CustomErrorCode SubError = new CustomErrorCode("SubError", qxwebJNI.QliqWebError_SubError_get());

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    public static CustomErrorCode swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + CustomErrorCode.class + " with value " + swigValue);
    }

    private CustomErrorCode(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private CustomErrorCode(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private CustomErrorCode(String swigName, CustomErrorCode swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private static CustomErrorCode[] swigValues = { ApplicationError, SubError };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

}
