package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's SipTxOption (native pjsip library): extra headers of an outgoing request.
 */
public class SipTxOption {
  SipHeaderVector headers = new SipHeaderVector();

  public void setHeaders(SipHeaderVector value) {
    headers = value;
  }
}
