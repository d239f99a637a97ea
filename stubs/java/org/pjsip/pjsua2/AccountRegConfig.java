package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's AccountRegConfig (native pjsip library): registrar, the extra headers
 * sent with each REGISTER, and the retry intervals after a failed registration.
 */
public class AccountRegConfig {
  String registrarUri = "";
  boolean registerOnAdd = true;
  int timeoutSec = 300;
  int retryIntervalSec = 300;
  int firstRetryIntervalSec = 0;
  SipHeaderVector headers = new SipHeaderVector();

  public void setRegistrarUri(String value) {
    registrarUri = value;
  }

  public void setFirstRetryIntervalSec(int value) {
    firstRetryIntervalSec = value;
  }

  public void setRetryIntervalSec(int value) {
    retryIntervalSec = value;
  }

  public void setHeaders(SipHeaderVector value) {
    headers = value;
  }
}
