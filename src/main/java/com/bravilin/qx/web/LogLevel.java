/*
 * Defines three log levels as constants whose integer values are read from native code when the
 * class loads. swigValue sends a level to native code, and swigToEnum maps a native integer back
 * to a constant, as LogConfig does for its log level.
 */
package com.bravilin.qx.web;

public final class LogLevel {
  public final static LogLevel Normal = new LogLevel("Normal", qxwebJNI.LogLevel_Normal_get());
  public final static LogLevel Verbose = new LogLevel("Verbose", qxwebJNI.LogLevel_Verbose_get());
  public final static LogLevel Debug = new LogLevel("Debug", qxwebJNI.LogLevel_Debug_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Uses a fast path when a value equals its array position: with values 0, 1 and 2, swigToEnum(1)
   * returns swigValues[1] directly. Other values fall back to a linear scan, and a value that
   * matches no constant throws IllegalArgumentException.
   */
  public static LogLevel swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + LogLevel.class + " with value " + swigValue);
  }

  private LogLevel(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private LogLevel(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private LogLevel(String swigName, LogLevel swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Static fields are initialized in text order, so this array must come after the three constants
   * or it would hold nulls. For the same reason, swigNext is set back to 0 after the constants'
   * constructors have changed it.
   */
  private static LogLevel[] swigValues = { Normal, Verbose, Debug };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
