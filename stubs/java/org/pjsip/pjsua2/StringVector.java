package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for pjsua2's StringVector (SWIG std::vector of the native pjsip library).
 */
public class StringVector {
  final List<String> items = new ArrayList<>();

  public void clear() {
    items.clear();
  }

  public void add(String x) {
    items.add(x);
  }
}
