/*
 * Wraps a native web client that Java code can only receive as a pointer, never create or free. It
 * also defines two integer-backed enumerations, ServerType and HttpMethod. Each constant carries a
 * name for toString and an integer for native calls, and swigToEnum maps an integer back to its
 * constant.
 */
package com.bravilin.qx.web;

public class WebClient {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Protected and the only constructor, so instances come from code that already holds a native
   * pointer.
   */
  protected WebClient(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(WebClient obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Freeing is refused: an owned client clears its flag and throws UnsupportedOperationException
   * without zeroing the pointer, so a second call finds it unowned and just sets the pointer to 0.
   * There is no finalize, so the collector never reaches this path.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  public final static class ServerType {
    public final static ServerType RegularServer = new ServerType("RegularServer");
    public final static ServerType FileServer = new ServerType("FileServer");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Tries the array slot equal to the value first, then scans all constants, then throws. With
     * RegularServer 0 and FileServer 1, swigToEnum(1) hits the slot directly, while swigToEnum(5)
     * fails the bounds check, matches nothing in the scan and throws IllegalArgumentException.
     */
    public static ServerType swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + ServerType.class + " with value " + swigValue);
    }

    /**
     * Numbers constants in declaration order from the static counter, so RegularServer gets 0 and
     * FileServer 1.
     */
    private ServerType(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private ServerType(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private ServerType(String swigName, ServerType swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private static ServerType[] swigValues = { RegularServer, FileServer };
    /**
     * This initializer runs after the constants are built, when the counter has already been
     * advanced from its default 0, and it resets the counter to 0.
     */
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  public final static class HttpMethod {
    /**
     * Counted the same way as ServerType: Get 0, Put 1, Post 2, Delete 3.
     */
    public final static HttpMethod Get = new HttpMethod("Get");
    public final static HttpMethod Put = new HttpMethod("Put");
    public final static HttpMethod Post = new HttpMethod("Post");
    public final static HttpMethod Delete = new HttpMethod("Delete");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    public static HttpMethod swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + HttpMethod.class + " with value " + swigValue);
    }

    private HttpMethod(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private HttpMethod(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private HttpMethod(String swigName, HttpMethod swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private static HttpMethod[] swigValues = { Get, Put, Post, Delete };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

}
