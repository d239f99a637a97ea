package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's OnRegStateParam (native pjsip library): the final status of a REGISTER
 * and the granted expiration in seconds (-1 when the account is not registered).
 */
public class OnRegStateParam {
  private final int code;
  private final int expiration;

  OnRegStateParam(int code, int expiration) {
    this.code = code;
    this.expiration = expiration;
  }

  public pjsip_status_code getCode() {
    return pjsip_status_code.swigToEnum(code);
  }

  public int getExpiration() {
    return expiration;
  }
}
