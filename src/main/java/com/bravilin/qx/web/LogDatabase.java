/*
 * Exposes native log database settings. Most of them are static calls that go straight to qxwebJNI
 * and keep no state on the Java side: enable flags for SIP, web, push notifications and change
 * notifications, a retention period, and a switch that sets them all at once. An instance only
 * holds a native pointer, with the same ownership and delete rules as the other wrappers in this
 * package.
 */
package com.bravilin.qx.web;

public class LogDatabase {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected LogDatabase(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Static, so callers can get the path without creating an instance.
   */
  public static String defaultPath(String dbDir) {
    return qxwebJNI.LogDatabase_defaultPath(dbDir);
  }

  protected static long getCPtr(LogDatabase obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static boolean isChangeNotificationEnabled() {
    return qxwebJNI.LogDatabase_isChangeNotificationEnabled();
  }

  public static boolean isDefaultInstanceOpen() {
    return qxwebJNI.LogDatabase_isDefaultInstanceOpen();
  }

  public static boolean isPushNotificationEnabled() {
    return qxwebJNI.LogDatabase_isPushNotificationEnabled();
  }

  public static boolean isSipEnabled() {
    return qxwebJNI.LogDatabase_isSipEnabled();
  }

  public static boolean isWebEnabled() {
    return qxwebJNI.LogDatabase_isWebEnabled();
  }

  /**
   * Read counterpart of setRetentionPeriod, whose parameter is named hours.
   */
  public static int retentionPeriod() {
    return qxwebJNI.LogDatabase_retentionPeriod();
  }

  /**
   * Sets all the flags in one call; the tags argument is passed on unchanged.
   */
  public static void setAllLogsEnabled(boolean isEnabled, String tags) {
    qxwebJNI.LogDatabase_setAllLogsEnabled(isEnabled, tags);
  }

  public static void setChangeNotificationEnabled(boolean value) {
    qxwebJNI.LogDatabase_setChangeNotificationEnabled(value);
  }

  public static void setPushNotificationEnabled(boolean value) {
    qxwebJNI.LogDatabase_setPushNotificationEnabled(value);
  }

  public static void setRetentionPeriod(int hours) {
    qxwebJNI.LogDatabase_setRetentionPeriod(hours);
  }

  public static void setSipEnabled(boolean value) {
    qxwebJNI.LogDatabase_setSipEnabled(value);
  }

  public static void setWebEnabled(boolean value) {
    qxwebJNI.LogDatabase_setWebEnabled(value);
  }

  /**
   * Frees the native object only when this wrapper owns it, then zeroes the pointer so later calls
   * skip the free.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_LogDatabase(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Creates and owns a new native object; none of the static methods use it.
   */
  public LogDatabase() {
    this(qxwebJNI.new_LogDatabase(), true);
  }

}
