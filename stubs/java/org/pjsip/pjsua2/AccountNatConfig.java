package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's AccountNatConfig (native pjsip library). The stand-in stack uses the
 * SIP outbound instance id (sent as +sip.instance in the Contact of REGISTER); contact rewriting
 * and ICE have nothing to do on loopback and are only kept.
 */
public class AccountNatConfig {
  int contactRewriteUse = 1;
  int contactUseSrcPort = 1;
  boolean iceEnabled;
  String sipOutboundInstanceId = "";

  public void setContactRewriteUse(int value) {
    contactRewriteUse = value;
  }

  public void setContactUseSrcPort(int value) {
    contactUseSrcPort = value;
  }

  public void setIceEnabled(boolean value) {
    iceEnabled = value;
  }

  public void setSipOutboundInstanceId(String value) {
    sipOutboundInstanceId = value;
  }
}
