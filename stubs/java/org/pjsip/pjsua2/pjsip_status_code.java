package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's pjsip_status_code (native pjsip library): the SIP status codes that the
 * stand-in stack and the SIP stand-in server give. As with SWIG, a code without a constant cannot
 * be turned into one (which is why OnInstantMessageStatusParam also has
 * getCodeWithoutValidation).
 */
public enum pjsip_status_code {
  PJSIP_SC_OK(200),
  PJSIP_SC_ACCEPTED(202),
  PJSIP_SC_BAD_REQUEST(400),
  PJSIP_SC_UNAUTHORIZED(401),
  PJSIP_SC_FORBIDDEN(403),
  PJSIP_SC_NOT_FOUND(404),
  PJSIP_SC_METHOD_NOT_ALLOWED(405),
  PJSIP_SC_NOT_ACCEPTABLE(406),
  PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED(407),
  PJSIP_SC_REQUEST_TIMEOUT(408),
  PJSIP_SC_TEMPORARILY_UNAVAILABLE(480),
  PJSIP_SC_REQUEST_PENDING(491),
  PJSIP_SC_UNDECIPHERABLE(493),
  PJSIP_SC_INTERNAL_SERVER_ERROR(500),
  PJSIP_SC_NOT_IMPLEMENTED(501),
  PJSIP_SC_SERVICE_UNAVAILABLE(503);

  private final int swigValue;

  pjsip_status_code(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  static pjsip_status_code swigToEnum(int swigValue) {
    for (pjsip_status_code code : values()) {
      if (code.swigValue == swigValue) {
        return code;
      }
    }
    throw new IllegalArgumentException("No enum " + pjsip_status_code.class + " with value " + swigValue);
  }
}
