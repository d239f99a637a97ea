package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's LogWriter director (native pjsip library): the app subclasses it and the
 * stand-in stack calls write for each log entry within the configured level.
 */
public class LogWriter {
  public void write(LogEntry entry) {
  }

  public synchronized void delete() {
  }
}
