package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's pjsip_ssl_method (native pjsip library): the TLS version of a TLS
 * transport.
 */
public enum pjsip_ssl_method {
  PJSIP_TLSV1_2_METHOD(33);

  private final int swigValue;

  pjsip_ssl_method(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }
}
