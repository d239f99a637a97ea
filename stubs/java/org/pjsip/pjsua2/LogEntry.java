package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's LogEntry (native pjsip library): one log line of the stack.
 */
public class LogEntry {
  private final int level;
  private final String msg;

  LogEntry(int level, String msg) {
    this.level = level;
    this.msg = msg;
  }

  public int getLevel() {
    return level;
  }

  public String getMsg() {
    return msg;
  }
}
