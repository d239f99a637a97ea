package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for pjsua2's SipHeaderVector (SWIG std::vector of the native pjsip library).
 */
public class SipHeaderVector {
  final List<SipHeader> items = new ArrayList<>();

  public void add(SipHeader x) {
    items.add(x);
  }
}
