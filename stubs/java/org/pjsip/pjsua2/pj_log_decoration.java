package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's pj_log_decoration (pjlib log decoration bits of the native pjsip
 * library), with the bits the stand-in stack applies to its log lines.
 */
public enum pj_log_decoration {
  PJ_LOG_HAS_TIME(16),
  PJ_LOG_HAS_MICRO_SEC(32),
  PJ_LOG_HAS_SENDER(64),
  PJ_LOG_HAS_NEWLINE(128),
  PJ_LOG_HAS_CR(256),
  PJ_LOG_HAS_SPACE(512);

  private final int swigValue;

  pj_log_decoration(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }
}
