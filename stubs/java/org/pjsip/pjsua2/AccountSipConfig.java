package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's AccountSipConfig (native pjsip library): digest credentials, outbound
 * proxies (the first one is where requests go) and the transport the account uses.
 */
public class AccountSipConfig {
  private final AuthCredInfoVector authCreds = new AuthCredInfoVector();
  private final StringVector proxies = new StringVector();
  int transportId = -1;

  public AuthCredInfoVector getAuthCreds() {
    return authCreds;
  }

  public StringVector getProxies() {
    return proxies;
  }

  public void setTransportId(int value) {
    transportId = value;
  }
}
