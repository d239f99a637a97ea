package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's SipHeader (native pjsip library): one header name and value that the
 * stand-in stack writes into an outgoing request.
 */
public class SipHeader {
  String hName = "";
  String hValue = "";

  public void setHName(String value) {
    hName = value;
  }

  public void setHValue(String value) {
    hValue = value;
  }
}
