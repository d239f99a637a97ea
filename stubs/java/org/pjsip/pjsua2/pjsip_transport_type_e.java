package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's pjsip_transport_type_e (native pjsip library). The IPv6 kinds are the
 * IPv4 value with bit 128 set, as in pjsip.
 */
public enum pjsip_transport_type_e {
  PJSIP_TRANSPORT_UDP(1),
  PJSIP_TRANSPORT_TCP(2),
  PJSIP_TRANSPORT_TLS(3),
  PJSIP_TRANSPORT_TCP6(130),
  PJSIP_TRANSPORT_TLS6(131);

  private final int swigValue;

  pjsip_transport_type_e(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }
}
