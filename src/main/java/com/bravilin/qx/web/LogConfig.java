/*
 * Holds logging settings, a log level and a log-database flag, in a native object reached through
 * qxwebJNI. load returns a new wrapper that owns its object, the setters change that object, and
 * save hands its pointer back to native code.
 */
package com.bravilin.qx.web;

public class LogConfig {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected LogConfig(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LogConfig obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static LogConfig load() {
    return new LogConfig(qxwebJNI.LogConfig_load(), true);
  }

  public static void save(LogConfig value) {
    // A null value is passed as pointer 0.
    qxwebJNI.LogConfig_save(LogConfig.getCPtr(value), value);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_LogConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public boolean getIsLogDatabaseEnabled() {
    return qxwebJNI.LogConfig_isLogDatabaseEnabled_get(swigCPtr, this);
  }

  /**
   * The native int is mapped through LogLevel.swigToEnum, which throws if no constant has that
   * value.
   */
  public LogLevel getLogLevel() {
    return LogLevel.swigToEnum(qxwebJNI.LogConfig_logLevel_get(swigCPtr, this));
  }

  public void setIsLogDatabaseEnabled(boolean value) {
    qxwebJNI.LogConfig_isLogDatabaseEnabled_set(swigCPtr, this, value);
  }

  /**
   * A null value throws NullPointerException here, before the native call.
   */
  public void setLogLevel(LogLevel value) {
    qxwebJNI.LogConfig_logLevel_set(swigCPtr, this, value.swigValue());
  }

  public LogConfig() {
    this(qxwebJNI.new_LogConfig(), true);
  }

}
