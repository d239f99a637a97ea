/*
 * Wraps a native device-status record through qxwebJNI. Each instance holds only a native address
 * in swigCPtr, and every getter and setter forwards that address to a JNI call. Lock and wipe
 * states cross the boundary as plain ints, which LockState and WipeState map to and from fixed
 * constants. swigCMemOwn decides whether delete, called directly or from finalize, frees the
 * native object; instances made by the public constructor own theirs.
 */
package com.bravilin.qx.web;

/** Contains detailed device status information
 */
public class DeviceStatus {
  /**
   * True when this wrapper must free the native object; delete clears it before freeing, so the
   * native delete runs at most once.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected DeviceStatus(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DeviceStatus obj) {
    // A null wrapper maps to address 0, so null can be passed on to native calls.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static String lockStateToDisplayString(DeviceStatus.LockState state) {
    // A null state throws NullPointerException here, before any native call, because swigValue is
    // read from it.
    return qxwebJNI.DeviceStatus_lockStateToDisplayString(state.swigValue());
  }

  public static String wipeStateToDisplayString(DeviceStatus.WipeState state) {
    return qxwebJNI.DeviceStatus_wipeStateToDisplayString(state.swigValue());
  }

  public synchronized void delete() {
    // Zeroing swigCPtr turns a second call into a no-op, including the call from finalize after an
    // explicit delete; a non-owning wrapper only drops its address.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_DeviceStatus(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public boolean getIsBatterySaveMode() {
    return qxwebJNI.DeviceStatus_isBatterySaveMode_get(swigCPtr, this);
  }

  public DeviceStatus.LockState getLockState() {
    // The native int is mapped back through swigToEnum, which throws IllegalArgumentException for
    // any value outside 0 to 3.
    return DeviceStatus.LockState.swigToEnum(qxwebJNI.DeviceStatus_lockState_get(swigCPtr, this));
  }

  public DeviceStatus.WipeState getWipeState() {
    return DeviceStatus.WipeState.swigToEnum(qxwebJNI.DeviceStatus_wipeState_get(swigCPtr, this));
  }

  public void setIsBatterySaveMode(boolean value) {
    qxwebJNI.DeviceStatus_isBatterySaveMode_set(swigCPtr, this, value);
  }

  public void setLockState(DeviceStatus.LockState value) {
    qxwebJNI.DeviceStatus_lockState_set(swigCPtr, this, value.swigValue());
  }

  public void setWipeState(DeviceStatus.WipeState value) {
    qxwebJNI.DeviceStatus_wipeState_set(swigCPtr, this, value.swigValue());
  }

  public DeviceStatus() {
    this(qxwebJNI.new_DeviceStatus(), true);
  }

public final static class LockState {
    /**
     * Values come from declaration order through swigNext: Unlocked 0, Locking 1, Locked 2,
     * Unlocking 3. Reordering these lines changes the ints sent to native code.
     */
    public final static LockState Unlocked = new LockState("Unlocked");
    public final static LockState Locking = new LockState("Locking");
    public final static LockState Locked = new LockState("Locked");
    public final static LockState Unlocking = new LockState("Unlocking");

    public final int swigValue() {
      return swigValue;
    }

    @Override
    public String toString() {
      return swigName;
    }

    public static LockState swigToEnum(int swigValue) {
      // Fast path: every constant's value equals its index, so swigToEnum(2) returns
      // swigValues[2], Locked, without scanning.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + LockState.class + " with value " + swigValue);
    }

    private LockState(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private LockState(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private LockState(String swigName, LockState swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * The constants must be listed in their numeric order for the index lookup in swigToEnum to
     * hit.
     */
    private static LockState[] swigValues = { Unlocked, Locking, Locked, Unlocking };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

public final static class WipeState {
    /**
     * Numbered as for LockState: None 0, Wiping 1, Wiped 2. swigToEnum(3) finds no match and
     * throws.
     */
    public final static WipeState None = new WipeState("None");
    public final static WipeState Wiping = new WipeState("Wiping");
    public final static WipeState Wiped = new WipeState("Wiped");

    public final int swigValue() {
      return swigValue;
    }

    @Override
    public String toString() {
      return swigName;
    }

    public static WipeState swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + WipeState.class + " with value " + swigValue);
    }

    private WipeState(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private WipeState(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private WipeState(String swigName, WipeState swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private static WipeState[] swigValues = { None, Wiping, Wiped };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

}
