package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's TlsConfig (native pjsip library): the TLS protocol version of a TLS
 * transport.
 */
public class TlsConfig {
  pjsip_ssl_method method;

  public void setMethod(pjsip_ssl_method value) {
    method = value;
  }
}
