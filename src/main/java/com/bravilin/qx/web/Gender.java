/*
 * A fixed set of four constants whose int codes are read from the native side when the class
 * loads. swigValue returns a constant's code, and swigToEnum maps a code back to its constant.
 */
package com.bravilin.qx.web;

public final class Gender {
  public final static Gender Unknown = new Gender("Unknown", qxwebJNI.Gender_Unknown_get());
  public final static Gender Male = new Gender("Male", qxwebJNI.Gender_Male_get());
  public final static Gender Female = new Gender("Female", qxwebJNI.Gender_Female_get());
  public final static Gender Other = new Gender("Other", qxwebJNI.Gender_Other_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Tries the code as an array index first, which finds the constant when its code equals its
   * position in swigValues. Otherwise it scans all four constants, and it throws
   * IllegalArgumentException if none carries the code.
   */
  public static Gender swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + Gender.class + " with value " + swigValue);
  }

  private Gender(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Besides storing the code, sets swigNext to one past it, the code the name-only constructor
   * would give the next constant.
   */
  private Gender(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private Gender(String swigName, Gender swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Declared after the four constants, so they are already built when this array is filled, in
   * declaration order.
   */
  private static Gender[] swigValues = { Unknown, Male, Female, Other };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
