package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's OnInstantMessageStatusParam (native pjsip library): the final status of
 * a sent MESSAGE, the user data given when sending, and the response in rdata (an empty message
 * when the status was made locally, e.g. 408 after no answer or 503 when the server is not
 * reachable).
 */
public class OnInstantMessageStatusParam {
  private final SWIGTYPE_p_void userData;
  private final String toUri;
  private final int code;
  private final long rdata;

  OnInstantMessageStatusParam(SWIGTYPE_p_void userData, String toUri, int code, long rdata) {
    this.userData = userData;
    this.toUri = toUri;
    this.code = code;
    this.rdata = rdata;
  }

  public SWIGTYPE_p_void getUserData() {
    return userData;
  }

  public String getToUri() {
    return toUri;
  }

  public int getCodeWithoutValidation() {
    return code;
  }

  public SipRxData getRdata() {
    return new SipRxData(rdata, false);
  }
}
