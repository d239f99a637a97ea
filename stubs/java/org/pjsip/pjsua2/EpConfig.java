package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's EpConfig (native pjsip library): logging and user agent settings given
 * to Endpoint.libInit.
 */
public class EpConfig {
  private final LogConfig logConfig = new LogConfig();
  private final UaConfig uaConfig = new UaConfig();

  public LogConfig getLogConfig() {
    return logConfig;
  }

  public UaConfig getUaConfig() {
    return uaConfig;
  }
}
