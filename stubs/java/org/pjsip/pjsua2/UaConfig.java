package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's UaConfig (native pjsip library): the User-Agent header value.
 */
public class UaConfig {
  String userAgent = "";

  public void setUserAgent(String value) {
    userAgent = value;
  }
}
