package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's Endpoint (native pjsip library): creates and destroys the SIP stack,
 * applies the logging and user agent settings and creates transports. The stack itself is the
 * stand-in in pjsua2JNI.
 */
public class Endpoint {

  public void libCreate() throws Exception {
    pjsua2JNI.Endpoint_libCreate();
  }

  public Version libVersion() {
    return new Version(pjsua2JNI.VERSION);
  }

  public void libInit(EpConfig prmEpConfig) throws Exception {
    pjsua2JNI.Endpoint_libInit(prmEpConfig);
  }

  public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
    return pjsua2JNI.Endpoint_transportCreate(type, cfg);
  }

  public void libDestroy() throws Exception {
    pjsua2JNI.Endpoint_libDestroy();
  }

  public synchronized void delete() {
  }
}
