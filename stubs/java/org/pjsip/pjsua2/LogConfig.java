package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's LogConfig (native pjsip library): up to which level the stack logs, the
 * writer that receives each entry and the decoration (pj_log_decoration bits) of each line.
 */
public class LogConfig {
  int level = 5;
  int consoleLevel = 4;
  int decor = pj_log_decoration.PJ_LOG_HAS_SENDER.swigValue() | pj_log_decoration.PJ_LOG_HAS_TIME.swigValue()
      | pj_log_decoration.PJ_LOG_HAS_MICRO_SEC.swigValue() | pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()
      | pj_log_decoration.PJ_LOG_HAS_SPACE.swigValue();
  LogWriter writer;

  public void setLevel(long value) {
    level = (int) value;
  }

  public void setConsoleLevel(long value) {
    consoleLevel = (int) value;
  }

  public long getDecor() {
    return decor;
  }

  public void setDecor(long value) {
    decor = (int) value;
  }

  public void setWriter(LogWriter value) {
    writer = value;
  }
}
