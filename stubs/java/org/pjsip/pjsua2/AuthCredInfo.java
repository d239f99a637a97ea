package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's AuthCredInfo (native pjsip library): one digest credential. dataType 0
 * means data is the plain password, 1 that it is the MD5 digest of user:realm:password; realm
 * "*" answers any realm.
 */
public class AuthCredInfo {
  final String scheme;
  final String realm;
  final String username;
  final int dataType;
  final String data;

  public AuthCredInfo(String scheme, String realm, String user_name, int data_type, String data) {
    this.scheme = scheme;
    this.realm = realm;
    this.username = user_name;
    this.dataType = data_type;
    this.data = data;
  }
}
