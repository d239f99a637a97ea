package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's SWIG opaque pointer type void* (native pjsip library). The app keeps a
 * number in it (its message sequence number) and reads it back with getCPtr, so both are public.
 */
public class SWIGTYPE_p_void {
  private transient long swigCPtr;

  public SWIGTYPE_p_void(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  public static long getCPtr(SWIGTYPE_p_void obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
