package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's SendInstantMessageParam (native pjsip library): body, content type,
 * extra headers and the opaque user data handed back in onInstantMessageStatus.
 */
public class SendInstantMessageParam {
  String contentType = "text/plain";
  String content = "";
  private final SipTxOption txOption = new SipTxOption();
  SWIGTYPE_p_void userData;

  public void setContent(String value) {
    content = value;
  }

  public void setContentType(String value) {
    contentType = value;
  }

  public SipTxOption getTxOption() {
    return txOption;
  }

  public void setUserData(SWIGTYPE_p_void value) {
    userData = value;
  }
}
