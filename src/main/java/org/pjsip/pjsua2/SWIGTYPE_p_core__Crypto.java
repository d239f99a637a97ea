/*
 * Opaque holder for a native address. It has no ownership flag and no delete, ignores futureUse,
 * and its no-argument constructor stores 0.
 */
package org.pjsip.pjsua2;

public class SWIGTYPE_p_core__Crypto {
  private transient long swigCPtr;

  protected SWIGTYPE_p_core__Crypto(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SWIGTYPE_p_core__Crypto obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected SWIGTYPE_p_core__Crypto() {
    swigCPtr = 0;
  }

}
