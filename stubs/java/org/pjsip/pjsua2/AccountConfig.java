package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's AccountConfig (SWIG class of the native pjsip library, which no registry
 * serves): the account's SIP URI and its registration, SIP and NAT settings. Read by the stand-in
 * stack in pjsua2JNI when the account is created.
 */
public class AccountConfig {
  String idUri = "";
  private final AccountRegConfig regConfig = new AccountRegConfig();
  private final AccountSipConfig sipConfig = new AccountSipConfig();
  private final AccountNatConfig natConfig = new AccountNatConfig();

  public void setIdUri(String value) {
    idUri = value;
  }

  public AccountRegConfig getRegConfig() {
    return regConfig;
  }

  public AccountSipConfig getSipConfig() {
    return sipConfig;
  }

  public AccountNatConfig getNatConfig() {
    return natConfig;
  }
}
