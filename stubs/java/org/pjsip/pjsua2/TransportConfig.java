package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's TransportConfig (native pjsip library): local port (0 = any free port)
 * and the TLS settings of a transport.
 */
public class TransportConfig {
  int port;
  private final TlsConfig tlsConfig = new TlsConfig();

  public void setPort(int value) {
    port = value;
  }

  public TlsConfig getTlsConfig() {
    return tlsConfig;
  }

  public synchronized void delete() {
  }
}
