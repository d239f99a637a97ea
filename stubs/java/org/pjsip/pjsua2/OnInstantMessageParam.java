package org.pjsip.pjsua2;

/**
 * Stand-in for pjsua2's OnInstantMessageParam (native pjsip library): an incoming MESSAGE, with
 * the whole received message in rdata.
 */
public class OnInstantMessageParam {
  private final String fromUri;
  private final String toUri;
  private final String contentType;
  private final String msgBody;
  private final long rdata;

  OnInstantMessageParam(String fromUri, String toUri, String contentType, String msgBody, long rdata) {
    this.fromUri = fromUri;
    this.toUri = toUri;
    this.contentType = contentType;
    this.msgBody = msgBody;
    this.rdata = rdata;
  }

  public String getFromUri() {
    return fromUri;
  }

  public String getToUri() {
    return toUri;
  }

  public String getContentType() {
    return contentType;
  }

  public String getMsgBody() {
    return msgBody;
  }

  public SipRxData getRdata() {
    return new SipRxData(rdata, false);
  }
}
