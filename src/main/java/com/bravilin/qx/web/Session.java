/*
 * Exposes a native session to Java: its data directory, tester mode, message retention days,
 * lifecycle notifications, reset, and its current state. instance() wraps the native object
 * without owning it, so dropping or deleting a wrapper never destroys the session. state() turns
 * the native integer into one of three State constants through swigToEnum.
 */
package com.bravilin.qx.web;

public class Session {
  /**
   * Native session address; zero after delete().
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected Session(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(Session obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Each call makes a new non-owning wrapper around the address from the native instance call, so
   * delete() on it only clears the address.
   */
  public static Session instance() {
    return new Session(qxwebJNI.Session_instance(), false);
  }
  
  public String dataDirectoryPath() {
    return qxwebJNI.Session_dataDirectoryPath(swigCPtr, this);
  }
  
  /**
   * With ownership false, which instance() always sets, this only zeroes the address. An owning
   * wrapper clears its flag and then throws, since the native object cannot be destroyed from
   * here.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        // The flag is cleared before the throw, so a second delete() takes the non-owning path and
        // zeroes the address.
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }
  
  public boolean isTesterMode() {
    return qxwebJNI.Session_isTesterMode(swigCPtr, this);
  }
  
  public int messageRetentionPeriodDays() {
    return qxwebJNI.Session_messageRetentionPeriodDays(swigCPtr, this);
  }
  
  public void notifyForegroundStatusChanged(boolean isForegroundApp) {
    qxwebJNI.Session_notifyForegroundStatusChanged(swigCPtr, this, isForegroundApp);
  }
  
  public void notifySessionFinished() {
    qxwebJNI.Session_notifySessionFinished(swigCPtr, this);
  }
  
  public void notifySessionFinishing() {
    qxwebJNI.Session_notifySessionFinishing(swigCPtr, this);
  }
  
  public void notifySessionStarted() {
    qxwebJNI.Session_notifySessionStarted(swigCPtr, this);
  }
  
  public void reset() {
    qxwebJNI.Session_reset(swigCPtr, this);
  }
  
  public void setIsTesterMode(boolean on) {
    qxwebJNI.Session_setIsTesterMode(swigCPtr, this, on);
  }
  
  public void setMessageRetentionPeriodDays(int days) {
    qxwebJNI.Session_setMessageRetentionPeriodDays(swigCPtr, this, days);
  }
  
  /**
   * Throws IllegalArgumentException if the native state has no matching constant.
   */
  public State state() {
    return State.swigToEnum(qxwebJNI.Session_state(swigCPtr, this));
  }
  
  /**
   * Enum-like class whose constants are numbered in declaration order: Finished 0, Started 1,
   * Finishing 2.
   */
  public final static class State {
    public final static State Finished = new State("Finished");
    public final static State Started = new State("Started");
    public final static State Finishing = new State("Finishing");
    
    public final int swigValue() {
      return swigValue;
    }
    
    public String toString() {
      return swigName;
    }
    
    /**
     * Fast path when the value equals its array index, for example 1 gives swigValues[1], which is
     * Started; otherwise a linear scan, and failing both, for example 5 or -1, an exception.
     */
    public static State swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + State.class + " with value " + swigValue);
    }
    
    /**
     * Takes the next number from swigNext, so the three constants get 0, 1 and 2 as the class
     * initializes in declaration order.
     */
    private State(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }
    
    private State(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }
    
    private State(String swigName, State swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }
    
    /**
     * Indexed so that a value's position equals its number, which the fast path in swigToEnum
     * relies on.
     */
    private static State[] swigValues = { Finished, Started, Finishing };
    /**
     * Declared after the constants, so its initializer runs after they have used it and puts it
     * back to 0.
     */
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

}
