package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's Version (native pjsip library): the version text of the stack, here the
 * stand-in's own.
 */
public class Version {
  private final String full;

  Version(String full) {
    this.full = full;
  }

  public String getFull() {
    return full;
  }
}
