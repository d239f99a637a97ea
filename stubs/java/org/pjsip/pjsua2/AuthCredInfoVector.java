package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for pjsua2's AuthCredInfoVector (SWIG std::vector of the native pjsip library).
 */
public class AuthCredInfoVector {
  final List<AuthCredInfo> items = new ArrayList<>();

  public void clear() {
    items.clear();
  }

  public void add(AuthCredInfo x) {
    items.add(x);
  }
}
